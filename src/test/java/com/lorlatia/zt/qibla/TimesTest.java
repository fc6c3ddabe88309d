/*
 * Covers prayer-time loading, alarm switches, scheduled alarms and the countdown. It starts
 * MainActivity against the local server, then reads preferences, saved files, views, and
 * Robolectric's alarm and notification shadows. start waits until currentPrayerTime is set, so
 * each test begins after the day's times are parsed. tomorrow finds the next day's entry in the
 * activity's list, so a test can compute the same next prayer as the app, even late in the day.
 */
package com.lorlatia.zt.qibla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lorlatia.zt.qibla.Methods.Methods;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;

/** Prayer times, alarm switches, alarms and the countdown (jobs 3–6). */
@RunWith(RobolectricTestRunner.class)
public class TimesTest {
    Methods methods = new Methods();
    Context context;
    SharedPreferences preferences;
    /**
     * The current year is part of the saved times file names checked below.
     */
    int year = Calendar.getInstance().get(Calendar.YEAR);

    @Before
    public void setUp() throws Exception {
        // The server is started before each test, since every launch of the activity requests
        // times from it.
        TestSupport.startServer();
        context = RuntimeEnvironment.getApplication();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * setup takes the activity through create, start and resume. The wait then holds until the
     * times are parsed and currentPrayerTime is set.
     */
    MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitFor(() -> activity.currentPrayerTime != null);
        return activity;
    }

    String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void savedCityShowsTodaysTimesInPersianDigits() {
        TestSupport.saveCity(1);
        MainActivity activity = start();
        activity.pager.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();

        // TIME_STATUS is 1 after a good load. The next test shows it becomes 2 after a parse
        // failure.
        assertEquals(1, preferences.getInt("TIME_STATUS", -1));
        // The fetched times are saved under a file name made of the year and the city id.
        assertFalse(methods.readFromFile("times_" + year + "_1.ini", context).isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.timeHolder).getVisibility());
        // timeValue1 shows the time at index 0 after ReplaceNumber, so the view numbers run one
        // ahead of the indexes.
        assertEquals(methods.ReplaceNumber(activity.currentPrayerTime.getTime0()), text(activity, R.id.timeValue1));
        // The pattern accepts only Persian digits, so any Latin digit left unreplaced fails it.
        assertTrue(text(activity, R.id.timeValue7).matches("[۰-۹]{2}:[۰-۹]{2}"));
        assertTrue(text(activity, R.id.timeDate).matches("۱۴[۰-۹]{2}/[۰-۹]{1,2}/[۰-۹]{1,2}"));
    }

    @Test
    public void malformedAnswerShowsErrorAndReadingStatus() {
        TestSupport.saveCity(1);
        MainActivity activity = start();
        activity.pager.setCurrentItem(0);
        // A data object with no fields cannot be parsed as times. The parse therefore stores
        // status 2 and shows status_error.
        activity.ParsePrayerTimesData("{\"status\":\"OK\",\"data\":{}}", "");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, preferences.getInt("TIME_STATUS", -1));
        assertEquals(context.getString(R.string.status_error), text(activity, R.id.timeStatus));

        // The activity's receiver for the times action changes the status label; status 0 maps to
        // status_reading.
        activity.sendBroadcast(new Intent("times").putExtra("status", 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(context.getString(R.string.status_reading), text(activity, R.id.timeStatus));
    }

    @Test
    public void failedRequestShowsErrorToast() {
        // A latitude of 95 lies outside −90 to 90. With no saved city, the request built from
        // these coordinates fails, and the error toast is shown.
        preferences.edit().putString("USER_LAT", "95").putString("USER_LNG", "10").commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(context.getString(R.string.error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappingTimeOrIconTogglesItsAlarm() {
        TestSupport.saveCity(1);
        MainActivity activity = start();
        // timeValue3 toggles ALARM_LIST_2: views count from 1 and the preference keys count from
        // 0.
        activity.findViewById(R.id.timeValue3).performClick();
        assertTrue(preferences.getBoolean("ALARM_LIST_2", false));
        assertEquals(context.getString(R.string.alarmOnIcon), text(activity, R.id.timeIcon3));
        // The icon toggles the same key, so this second tap turns the alarm off again.
        activity.findViewById(R.id.timeIcon3).performClick();
        assertFalse(preferences.getBoolean("ALARM_LIST_2", true));
        assertEquals(context.getString(R.string.alarmOffIcon), text(activity, R.id.timeIcon3));

        // The pager's adapter detaches a page and attaches it again, which builds its view anew.
        Fragment page = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
        activity.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        // The view rebuilt after attach must be wired again. Its icon still flips the saved switch
        // and shows the new state.
        page.getView().findViewById(R.id.timeIcon3).performClick();
        assertTrue(preferences.getBoolean("ALARM_LIST_2", false));
        assertEquals(context.getString(R.string.alarmOnIcon), ((TextView) page.getView().findViewById(R.id.timeIcon3)).getText().toString());
    }

    @Test
    public void nextPrayerAlarmIsSetEarlyMinutesBefore() {
        TestSupport.saveCity(1);
        // With EARLY_VALUE 10, a prayer at 12:10 gets an alarm at 12:00.
        preferences.edit().putInt("EARLY_VALUE", 10).commit();
        MainActivity activity = start();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // The alarm is set after the times load, which may take several looper turns, so the test
        // waits for it.
        TestSupport.waitFor(() -> alarms.peekNextScheduledAlarm() != null);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The expected prayer uses the same inputs as the app: today's times, the next day's entry
        // and 10 early minutes. A prayer whose alarm time has passed is therefore skipped here
        // too.
        Classes.PrayerObject next = methods.getNextPrayerTime(activity, activity.currentPrayerTime, tomorrow(activity), 10);
        assertEquals(next.getDate().getTime() - 10 * 60000, alarm.triggerAtTime);
        // The alarm's PendingIntent keeps the intent it was made from, and that intent carries the
        // prayer's index.
        assertEquals(next.getIndex(), shadowOf(alarm.operation).getSavedIntent().getIntExtra("PRAYER_INDEX", -1));
    }

    @Test
    public void deviceLocationTimesAreReadForAlarms() {
        // With coordinates and no city id, times are fetched for the location. They are saved
        // under id 0 followed by the city name.
        preferences.edit().putString("USER_LAT", "35.6892").putString("USER_LNG", "51.389").putString("USER_CITY", "تهران").commit();
        start();
        assertFalse(methods.readFromFile("times_" + year + "_0_تهران.ini", context).isEmpty());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        TestSupport.waitFor(() -> alarms.peekNextScheduledAlarm() != null);
    }

    @Test
    public void receiverNotifiesOnlyWhenThatPrayersSwitchIsOn() {
        TestSupport.saveCity(1);
        start();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // At the year's end the alarm follows a fetch, so it is waited for.
        TestSupport.waitFor(() -> alarms.peekNextScheduledAlarm() != null);
        ShadowAlarmManager.ScheduledAlarm startAlarm = alarms.peekNextScheduledAlarm();
        // The intent names index 2 (timeValue3's switch). ALARM_LIST_2 is unset here, so that
        // switch counts as off.
        Intent intent = new Intent(context, MainActivity.AlarmBroadcastReceiver.class).putExtra("PRAYER_NAME", "اذان ظهر").putExtra("PRAYER_INDEX", 2);
        new MainActivity.AlarmBroadcastReceiver().onReceive(context, intent);
        // While the switch is off, no notification with id 1001 is posted.
        assertNull(shadowOf(manager).getNotification(1001));
        // The scheduled alarm is still the one start() set, so the receiver neither cancels nor
        // replaces it while the switch is off.
        assertEquals(startAlarm, alarms.peekNextScheduledAlarm());

        // Turning on only this prayer's switch makes the same intent post a notification.
        preferences.edit().putBoolean("ALARM_LIST_2", true).commit();
        new MainActivity.AlarmBroadcastReceiver().onReceive(context, intent);
        assertNotNull(shadowOf(manager).getNotification(1001));
        // The receiver cancels the alarm that start() set and schedules the next one itself.
        TestSupport.waitFor(() -> alarms.peekNextScheduledAlarm() != null && alarms.peekNextScheduledAlarm() != startAlarm);
        // A single scheduled alarm shows the new one replaced the old rather than being added
        // beside it.
        assertEquals(1, alarms.getScheduledAlarms().size());
        // Like the activity's, the receiver's alarm still fires while the device idles.
        assertTrue(alarms.peekNextScheduledAlarm().allowWhileIdle);
    }

    @Test
    public void countdownRunsOnCompassPageAndMirrorsToTimePage() {
        TestSupport.saveCity(1);
        MainActivity activity = start();
        View compass = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1").getView();
        // The countdown text starts out empty, and a non-empty text shows the timer has ticked.
        TestSupport.waitFor(() -> ((TextView) compass.findViewById(R.id.timerValue)).getText().length() > 0);
        assertTrue(((TextView) compass.findViewById(R.id.timerValue)).getText().toString().matches("[۰-۹]{2}:[۰-۹]{2}:[۰-۹]{2}"));

        activity.pager.setCurrentItem(0);
        // Advancing the looper by one second lets the timer tick after the page switch, so the
        // time page receives the mirrored values.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View time = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0").getView();
        assertEquals(((TextView) compass.findViewById(R.id.timerName)).getText().toString(), ((TextView) time.findViewById(R.id.timerName)).getText().toString());
        assertTrue(((TextView) time.findViewById(R.id.timerValue)).getText().toString().matches("[۰-۹]{2}:[۰-۹]{2}:[۰-۹]{2}"));
    }

    /**
     * Formats tomorrow as "dd MMM yyyy" and scans prayerTimes for the entry with that date. The
     * last match wins. If the list holds no such day, the result is null, and getNextPrayerTime
     * then falls back to today's times moved a day ahead.
     */
    Classes.PrayerTime tomorrow(MainActivity activity) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, 1);
        String date = methods.calendarToString(cal, "dd MMM yyyy");
        Classes.PrayerTime found = null;
        for (Classes.PrayerTime time : activity.prayerTimes)
            if (time.getDate().equals(date))
                found = time;
        return found;
    }
}
