/*
 * Helpers with no state of their own except one Classes instance, which is used to build
 * PrayerObjects. The prayer logic works in the device's local time: timeOfDay turns an "HH:mm"
 * string into a Calendar for today or a later day, and getNextPrayerTime compares those against
 * the current time shifted by the early minutes. The file helpers read and write whole UTF-8
 * strings in the app's private storage and turn a missing file or an IOException into "".
 */
package com.lorlatia.zt.qibla.Methods;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.lorlatia.zt.qibla.Classes;
import com.lorlatia.zt.qibla.R;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Shared helpers: Persian digits, dates, the times cache in internal storage, and the next prayer.
 */
public class Methods {

    private Classes classes = new Classes();

    public boolean isTablet(Context context) {
        // The mask isolates the screen-size bits, so both large and xlarge screens count as
        // tablets.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Western digits become Persian ones: "12:05" gives "۱۲:۰۵".
     */
    public String ReplaceNumber(String text) {
        StringBuilder builder = new StringBuilder(text);
        for (int i = 0; i < builder.length(); i++) {
            char c = builder.charAt(i);
            // Each digit is shifted from '۰' by its value, so '7' becomes '۷'; every other
            // character, including digits already Persian, is left alone.
            if (c >= '0' && c <= '9')
                builder.setCharAt(i, (char) ('۰' + (c - '0')));
        }
        return builder.toString();
    }

    public int DPtoPX(int dp) {
        // Uses the system's display density, so 40 dp at density 2.75 gives 110 px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * English month names, so "dd MMM yyyy" matches the times server's "readable" dates.
     */
    public String calendarToString(Calendar calendar, String format) {
        return dateToString(calendar.getTime(), format);
    }

    public String dateToString(Date date, String format) {
        // A new formatter for each call, using the device's default time zone, so callers never
        // share one SimpleDateFormat instance.
        return new SimpleDateFormat(format, Locale.ENGLISH).format(date);
    }

    /**
     * A missing file reads as "".
     */
    public String readFromFile(String name, Context context) {
        // Reads from the app's private files directory; the stream is closed by
        // try-with-resources.
        try (InputStream in = context.openFileInput(name)) {
            return readAll(in);
        } catch (FileNotFoundException e) {
            // FileNotFoundException is an IOException, so it has to be caught first to be told
            // apart and to skip the stack trace.
            return "";
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    public void writeToFile(String name, String data, Context context) {
        // MODE_PRIVATE replaces any earlier contents of the file rather than appending to them.
        try (OutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE)) {
            out.write(data.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String readFromAssets(Context context, String name) throws IOException {
        try (InputStream in = context.getAssets().open(name)) {
            return readAll(in);
        }
    }

    private String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0)
            out.write(buffer, 0, n);
        return out.toString("UTF-8");
    }

    /**
     * "05:12 (+0330)" gives "05:12".
     */
    public String RemoveTimeZone(String time) {
        // Trims, then keeps the text before the first space; a time with no space comes back
        // whole.
        return time.trim().split(" ")[0];
    }

    /**
     * The first of today's seven times that is still ahead, else tomorrow's first. Without
     * tomorrow's times (a failed year-end fetch), today's first time one day later stands in.
     */
    public Classes.PrayerObject getNextPrayerTime(Context context, Classes.PrayerTime todayTime, Classes.PrayerTime tomorrowTime) {
        return getNextPrayerTime(context, todayTime, tomorrowTime, 0);
    }

    /**
     * The same, for an alarm that rings early minutes before its prayer: the first time whose
     * alarm is still ahead.
     */
    public Classes.PrayerObject getNextPrayerTime(Context context, Classes.PrayerTime todayTime, Classes.PrayerTime tomorrowTime, int early) {
        String[] names = context.getResources().getStringArray(R.array.prayer_names);
        Calendar now = Calendar.getInstance();
        // Example: at 04:50 with early 15, the comparison is against 05:05, so a 05:00 time counts
        // as passed and the next time is chosen.
        now.add(Calendar.MINUTE, early);
        if (todayTime != null) {
            // Walks the times in array order, so the first one still ahead wins.
            for (int i = 0; i < 7; i++) {
                Calendar time = timeOfDay(todayTime.getTime(i), 0);
                // after is strict: a time exactly equal to the shifted now counts as already
                // passed. The returned date is the prayer time itself, not the alarm time.
                if (time.after(now))
                    return classes.new PrayerObject(time.getTime(), names[i], "امروز", i);
            }
        }
        // At least one of the two days must be non-null, since next is read below.
        Classes.PrayerTime next = tomorrowTime != null ? tomorrowTime : todayTime;
        // When it falls back, today's first time is moved one day on, for a result like "05:12"
        // tomorrow.
        return classes.new PrayerObject(timeOfDay(next.getTime0(), 1).getTime(), names[0], "فردا", 0);
    }

    /**
     * Expects bare "HH:mm": a suffix like " (+0330)" would make parseInt throw, so RemoveTimeZone
     * must run first. Seconds and milliseconds are zeroed so comparisons go by the minute, and
     * Calendar.add carries month and year ends.
     */
    private Calendar timeOfDay(String time, int dayOffset) {
        String[] parts = time.split(":");
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, dayOffset);
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]));
        calendar.set(Calendar.MINUTE, Integer.parseInt(parts[1]));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * Draws text with an asset font into a bitmap, for RemoteViews that can't use the font.
     */
    public Bitmap getTextBitmap(Context context, String text, int color, int sizeSp, String font) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(Typeface.createFromAsset(context.getAssets(), font));
        // The size in sp is turned into pixels with scaledDensity, so it follows the user's font
        // scale.
        paint.setTextSize(sizeSp * context.getResources().getDisplayMetrics().scaledDensity);
        paint.setColor(color);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Width and height are at least 1 px, because createBitmap rejects 0; an empty text gives
        // a 1-px-wide bitmap.
        int width = Math.max(1, (int) Math.ceil(paint.measureText(text)));
        int height = Math.max(1, (int) Math.ceil(metrics.descent - metrics.ascent));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The baseline is set at −ascent so the tallest glyphs touch the top edge and descenders
        // fit within the height.
        new Canvas(bitmap).drawText(text, 0, -metrics.ascent, paint);
        return bitmap;
    }

    /**
     * 3,723,000 ms gives "01:02:03".
     */
    public String milliSecondsToTimer(long milliseconds) {
        // A negative time is shown as "00:00:00"; hours don't wrap at 24, so 90,000,000 ms gives
        // "25:00:00".
        long seconds = Math.max(0, milliseconds) / 1000;
        return String.format(Locale.ENGLISH, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
