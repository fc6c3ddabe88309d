/*
 * Robolectric tests of how MainActivity gets its first location and how the location is changed
 * later. Location services and permissions are set on the shadow LocationManager and application
 * before the activity is built, because setup already starts the activity's location path. Each
 * test reads the outcome from the default SharedPreferences, the location label, and the times
 * file read through Methods.readFromFile. That file's name carries the current year and the
 * location id. TestSupport.waitFor polls for results that arrive after the activity's own
 * requests.
 */
package com.lorlatia.zt.qibla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlatia.zt.qibla.Methods.Methods;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/** The first location, and choosing one from the city list or the map (jobs 2 and 8). */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    Methods methods = new Methods();
    Context context;
    SharedPreferences preferences;
    LocationManager locationManager;
    /**
     * Taken from the clock so the expected file names match the current year.
     */
    int year = Calendar.getInstance().get(Calendar.YEAR);

    @Before
    public void setUp() throws Exception {
        // No city is saved here, unlike the other test classes, so each test sets up its own
        // start.
        TestSupport.startServer();
        context = RuntimeEnvironment.getApplication();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    View dialogView(MainActivity activity, String tag) {
        // Idles the main looper first because dialog fragments are added by a pending transaction,
        // and until it runs findFragmentByTag finds nothing.
        shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getView();
    }

    @Test
    public void servicesOffAskAndCancelFallsBackToFirstCity() {
        // With services off, the first dialog shown is the consent dialog carrying the service
        // title text.
        shadowOf(locationManager).setLocationEnabled(false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View dialog = dialogView(activity, "consentDialog");
        assertTrue(TestSupport.texts(dialog).contains(context.getString(R.string.service_title)));

        // Rejecting falls back to city 1. Waiting for currentPrayerTime ensures loading has
        // finished before the stored location is checked.
        dialog.findViewById(R.id.rejectBtn).performClick();
        TestSupport.waitFor(() -> activity.currentPrayerTime != null);
        assertEquals(1, preferences.getInt("USER_LOCATION", 0));
        assertEquals("تهران", activity.chooseLocationText.getText().toString());
    }

    @Test
    public void grantedPermissionStoresDeviceLocationAndLoadsTimes() {
        shadowOf(locationManager).setLocationEnabled(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Setup has already requested location permission with request code 1, which the manual
        // result below answers with the same code.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);

        // Permissions are granted and a last known GPS fix is set only after setup. The permission
        // callback is then invoked by hand, as if the user had allowed it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(32.6539);
        location.setLongitude(51.666);
        location.setAltitude(1574);
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        TestSupport.waitFor(() -> activity.currentPrayerTime != null);
        assertEquals("32.6539", preferences.getString("USER_LAT", ""));
        // Altitude is stored as the text of a double, so 1574 becomes 1574.0.
        assertEquals("1574.0", preferences.getString("USER_ALT", ""));
        assertEquals(context.getString(R.string.current_location), activity.chooseLocationText.getText().toString());
        // A device location is stored under id 0, and its times file name ends in _0_.ini.
        assertFalse(methods.readFromFile("times_" + year + "_0_.ini", context).isEmpty());
    }

    @Test
    public void grantedPermissionWithoutLastLocationFallsBackToFirstCity() {
        // Permissions are granted before the activity is built, but no last known location is set,
        // so there is no fix to store and city 1 is used.
        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitFor(() -> activity.currentPrayerTime != null);
        assertEquals(1, preferences.getInt("USER_LOCATION", 0));
        assertEquals("تهران", activity.chooseLocationText.getText().toString());
    }

    @Test
    public void cityChosenFromListIsSavedShownAndLoaded() {
        TestSupport.saveCity(1);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.chooseLocationBtn.performClick();
        dialogView(activity, "chooseLocationDialog").findViewById(R.id.chooseCityBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        View list = activity.getSupportFragmentManager().findFragmentByTag("chooseCityFragment").getView();
        RecyclerView items = list.findViewById(R.id.itemList);
        // Tapping list position 1 leads to stored location id 2, as asserted below.
        items.findViewHolderForAdapterPosition(1).itemView.performClick();
        list.findViewById(R.id.setDialogBtn).performClick();

        // A chosen city's times file is named with its id and no trailing underscore, unlike the
        // file for location id 0.
        TestSupport.waitFor(() -> !methods.readFromFile("times_" + year + "_2.ini", context).isEmpty());
        assertEquals(2, preferences.getInt("USER_LOCATION", 0));
        assertEquals("36.2605", preferences.getString("USER_LAT", ""));
        assertEquals("مشهد", activity.chooseLocationText.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.fragmentContainer).getVisibility());
    }

    @Test
    public void pointTappedOnMapIsSavedAndLoaded() {
        TestSupport.saveCity(1);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.chooseLocationBtn.performClick();
        dialogView(activity, "chooseLocationDialog").findViewById(R.id.chooseMapBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        View map = activity.getSupportFragmentManager().findFragmentByTag("chooseMapFragment").getView();
        View mapView = map.findViewById(R.id.mapView);
        long now = SystemClock.uptimeMillis();
        // A single ACTION_UP 100 px right of the map's centre acts as the tap. Only the x offset
        // is non-zero, so latitude is expected to stay at 35.6892 while longitude lands between
        // 51.389 and 51.4.
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, mapView.getWidth() / 2f + 100, mapView.getHeight() / 2f, 0));
        map.findViewById(R.id.setDialogBtn).performClick();

        TestSupport.waitFor(() -> !methods.readFromFile("times_" + year + "_0_.ini", context).isEmpty());
        // A point picked on the map is stored as id 0, the same id as a device location, and it
        // shares that times file name.
        assertEquals(0, preferences.getInt("USER_LOCATION", -1));
        assertEquals(35.6892, Double.parseDouble(preferences.getString("USER_LAT", "")), 1e-6);
        double longitude = Double.parseDouble(preferences.getString("USER_LNG", ""));
        assertTrue(longitude > 51.389 && longitude < 51.4);
        // Confirms the map view was laid out. At width 0 the tap would have landed at x = 100
        // instead of 100 px right of the centre.
        assertNotEquals(0, mapView.getWidth());
    }
}
