/*
 * Drives the map screen and the settings screen of a MainActivity built before each test. Results
 * are read from the activity's fields, its views and the default SharedPreferences. The map test
 * waits for the map object, then checks the distance text, the two markers, the style switch, the
 * location button's zoom, and that back hides the fragment container. The settings test changes
 * the screen-on switch, the early seek bar and the colour, then checks what was stored, the wake
 * lock and the compass needle's tint.
 */
package com.lorlatia.zt.qibla.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.lorlatia.zt.qibla.MainActivity;
import com.lorlatia.zt.qibla.R;
import com.lorlatia.zt.qibla.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;

/** The map screen (job 9) and the settings with the colour dialog (job 11). */
@RunWith(RobolectricTestRunner.class)
public class MapAndSettingsTest {
    MainActivity activity;
    SharedPreferences preferences;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.saveCity(1);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // These are the same default preferences the app writes to, so stored settings can be read
        // back directly.
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    @Test
    public void mapShowsLocationKaabaAndDistance() {
        activity.mapBtn.performClick();
        // The map object is set some time after the click, so the test polls instead of asserting
        // at once.
        TestSupport.waitFor(() -> activity.mapFragment.mapboxMap != null);
        MapFragment map = activity.mapFragment;

        // 1944 in Persian digits is the distance expected for the stored city.
        assertTrue(map.distanceValue.getText().toString().contains("۱۹۴۴"));
        assertEquals(2, map.mapboxMap.getMarkers().size());
        // The second marker's latitude is checked to within 1e-9; the first marker's position is
        // not checked.
        assertEquals(21.4225, map.mapboxMap.getMarkers().get(1).getPosition().getLatitude(), 1e-9);
        map.switchBtn.performClick();
        assertEquals(MapFragment.SATELLITE, map.mapboxMap.getStyleUri());
        map.locationBtn.performClick();
        // A delta of 0 demands a zoom of exactly 16.
        assertEquals(16, map.mapboxMap.getCameraPosition().zoom, 0);

        map.getView().findViewById(R.id.backBtn).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.fragmentContainer).getVisibility());
    }

    @Test
    public void settingsAreStoredAndUsed() {
        activity.MainMenuClick(4);
        View settings = activity.settingFragment.getView();
        settings.findViewById(R.id.screenOnSwitch).performClick();
        ((SeekBar) settings.findViewById(R.id.earlySeekBar)).setProgress(15);
        // Moving the seek bar stores its value at once, while settings are still open.
        assertEquals(15, preferences.getInt("EARLY_VALUE", 0));
        assertEquals("۱۵", ((TextView) settings.findViewById(R.id.earlyValue)).getText().toString());

        settings.findViewById(R.id.colorBtn).performClick();
        // The colour dialog is added through the fragment manager, so the looper is idled before
        // it is found by tag.
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("chooseColorDialog")).getView();
        dialog.findViewById(R.id.color5).performClick();
        dialog.findViewById(R.id.color6).performClick();
        // Tapping color6 after color5 clears color5's text, so the second choice replaces the
        // first.
        assertEquals("", ((TextView) dialog.findViewById(R.id.color5)).getText().toString());
        dialog.findViewById(R.id.setDialogBtn).performClick();
        // The stored index 6 is checked at the end against R.color.color7, so stored indices and
        // colour names differ by one.
        assertEquals(6, preferences.getInt("COLOR", -1));

        settings.findViewById(R.id.backBtn).performClick();
        // The switch value and the wake lock are both checked only after settings are left with
        // back.
        assertTrue(preferences.getBoolean("SCREEN_ON", false));
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // Coming home again keeps the one lock, so turning the setting off releases it.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        activity.MainMenuClick(4);
        activity.settingFragment.getView().findViewById(R.id.backBtn).performClick();
        activity.MainMenuClick(4);
        // This tap turns the screen-on setting back off, and the back press after it applies the
        // change.
        activity.settingFragment.getView().findViewById(R.id.screenOnSwitch).performClick();
        activity.settingFragment.getView().findViewById(R.id.backBtn).performClick();
        assertFalse(lock.isHeld());
        CompassFragment compass = (CompassFragment) activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1");
        int chosen = ContextCompat.getColor(activity, R.color.color7);
        // assertEquals depends on PorterDuffColorFilter comparing by colour and mode, so a newly
        // built filter can equal the needle's filter.
        assertEquals(new PorterDuffColorFilter(chosen, PorterDuff.Mode.SRC_IN), compass.needle.getColorFilter());
    }
}
