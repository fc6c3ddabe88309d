/*
 * Checks which prayer Methods.getNextPrayerTime picks, using days whose times fall clearly before
 * or after the current moment. setUp shifts the default time zone so that local time is noon. The
 * helper at builds the expected local instant. tearDown puts back the zone that the field saved
 * when the test object was built. The cases cover a later time today, rolling over to the next day
 * with or without that day's times, and the optional early-minutes argument.
 */
package com.lorlatia.zt.qibla;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.lorlatia.zt.qibla.Methods.Methods;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** The rule the alarms and the countdown rest on: which prayer comes next. */
@RunWith(RobolectricTestRunner.class)
public class NextPrayerTest {
    Methods methods = new Methods();
    Classes classes = new Classes();
    Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds the test instance before running setUp, so this field still holds the original
     * zone when tearDown restores it.
     */
    TimeZone zone = TimeZone.getDefault();

    /** A zone in which it is now 12:00, so that the times below fall before or after now at any hour. */
    @Before
    public void setUp() {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        int minutes = utc.get(Calendar.HOUR_OF_DAY) * 60 + utc.get(Calendar.MINUTE);
        // The offset is noon minus the current UTC time. At 09:30 UTC, minutes is 570 and the
        // offset is (720 − 570) × 60000 = 9,000,000 ms, which is UTC+2:30, so local time reads
        // 12:00. Seconds are ignored, so local time stays within the 12:00 minute.
        TimeZone.setDefault(new SimpleTimeZone((12 * 60 - minutes) * 60000, "noon"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /**
     * Builds today's date moved by dayOffset, at the given local hour and minute with seconds and
     * milliseconds zeroed, so it equals getDate exactly.
     */
    Calendar at(int dayOffset, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, dayOffset);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    @Test
    public void laterTimeTodayIsNext() {
        // The leading blank is followed by seven times for indexes 0 to 6. At noon, indexes 0 to 2
        // (00:00) have passed, so index 3 at 23:59 is the first still ahead.
        Classes.PrayerTime today = classes.new PrayerTime("", "00:00", "00:00", "00:00", "23:59", "23:59", "23:59", "23:59");
        Classes.PrayerObject next = methods.getNextPrayerTime(context, today, null);
        assertEquals(3, next.getIndex());
        assertEquals("اذان عصر", next.getName());
        assertEquals("امروز", next.getText());
        assertEquals(at(0, 23, 59).getTime(), next.getDate());
    }

    @Test
    public void afterIshaTomorrowsFajrIsNextAndWithoutTomorrowTodaysStandsIn() {
        // Every time of this day is 00:00 and already past at noon, so the answer has to come from
        // the next day's first time.
        Classes.PrayerTime today = classes.new PrayerTime("", "00:00", "00:00", "00:00", "00:00", "00:00", "00:00", "00:00");
        Classes.PrayerTime tomorrow = classes.new PrayerTime("", "05:01", "06:30", "12:00", "15:20", "17:10", "17:30", "18:20");
        Classes.PrayerObject next = methods.getNextPrayerTime(context, today, tomorrow);
        assertEquals(0, next.getIndex());
        assertEquals("فردا", next.getText());
        assertEquals(at(1, 5, 1).getTime(), next.getDate());

        // With null for the next day, today's first time (00:00) is moved one day ahead.
        assertEquals(at(1, 0, 0).getTime(), methods.getNextPrayerTime(context, today, null).getDate());
    }

    @Test
    public void alarmSkipsAPrayerWhoseEarlyAlarmHasPassed() {
        // At noon, indexes 0 and 1 have passed and index 2 at 12:10 is ten minutes away.
        Classes.PrayerTime today = classes.new PrayerTime("", "05:00", "06:30", "12:10", "15:20", "17:10", "17:30", "18:20");
        assertEquals(2, methods.getNextPrayerTime(context, today, null).getIndex());
        assertEquals(2, methods.getNextPrayerTime(context, today, null, 5).getIndex());
        // With 15 early minutes the 12:10 alarm would fall at 11:55, already past, so index 3 is
        // chosen. Its date is the prayer time itself, not the alarm time.
        Classes.PrayerObject alarm = methods.getNextPrayerTime(context, today, null, 15);
        assertEquals(3, alarm.getIndex());
        assertEquals(at(0, 15, 20).getTime(), alarm.getDate());
    }
}
