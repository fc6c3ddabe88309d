/*
 * Robolectric tests of the compass page. Each test builds MainActivity and finds the
 * CompassFragment by the tag the pager's adapter gives page 1. They check the bearing shown for
 * the stored city with and without a rotation-vector sensor. They also check that a sensor event
 * turns the needle to the bearing minus the device's azimuth, and that choosing another city from
 * the list changes the bearing.
 */
package com.lorlatia.zt.qibla.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlatia.zt.qibla.MainActivity;
import com.lorlatia.zt.qibla.R;
import com.lorlatia.zt.qibla.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** The Qibla compass page (job 7), with Tehran as the stored location. */
@RunWith(RobolectricTestRunner.class)
public class CompassTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so every activity starts from the same server and saved city.
        TestSupport.startServer();
        TestSupport.saveCity(1);
    }

    CompassFragment compass(MainActivity activity) {
        // FragmentPagerAdapter tags its pages android:switcher:<pager id>:<position>, so position
        // 1 is the page cast here to CompassFragment.
        return (CompassFragment) activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1");
    }

    @Test
    public void sensorTurnsNeedleByBearingLessAzimuth() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        // The sensor is registered before the activity is built, because hasSensor is asserted
        // straight after setup.
        shadowOf(sensors).addSensor(rotation);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        CompassFragment fragment = compass(activity);

        assertTrue(activity.hasSensor);
        // The text holds the whole degrees of the 218.4 bearing, written in Persian digits.
        assertTrue(fragment.qiblaDegree.getText().toString().contains("۲۱۸"));
        assertEquals(View.GONE, fragment.sensorMessage.getVisibility());

        // A device turned to face east: azimuth 90°, a rotation of -90° about the vertical axis.
        float half = (float) Math.toRadians(-45);
        // A rotation vector is a quaternion (x, y, z, w) = (axis times sin(θ/2), cos(θ/2)). With θ
        // = -90° about z, half is -45°, giving z = sin(-45°) ≈ -0.707 and w ≈ 0.707.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(rotation).setValues(new float[]{0, 0, (float) Math.sin(half), (float) Math.cos(half)}).build());
        // Needle rotation is bearing minus azimuth: 218.4 - 90 = 128.4, within 0.5.
        assertEquals(218.4 - 90, fragment.needle.getRotation(), 0.5);
        assertEquals(218.4 - 90, activity.needleDegree, 0.5);
    }

    @Test
    public void withoutSensorThePageSaysSo() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        CompassFragment fragment = compass(activity);
        assertFalse(activity.hasSensor);
        assertEquals(View.VISIBLE, fragment.sensorMessage.getVisibility());
        // With no sensor, no azimuth is subtracted, so the needle sits at the bearing itself.
        assertEquals(218.4, fragment.needle.getRotation(), 0.5);
    }

    @Test
    public void bearingFollowsCityChosenFromList() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        CompassFragment fragment = compass(activity);
        activity.chooseLocationBtn.performClick();
        // Idling the main looper lets the dialog's fragment transaction commit before the dialog
        // is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("chooseLocationDialog")).getView().findViewById(R.id.chooseCityBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        View list = activity.getSupportFragmentManager().findFragmentByTag("chooseCityFragment").getView();
        ((RecyclerView) list.findViewById(R.id.itemList)).findViewHolderForAdapterPosition(1).itemView.performClick();
        list.findViewById(R.id.setDialogBtn).performClick();
        // The new city's bearing arrives later, so the test polls until the text shows 235 (234.7
        // rounded) in Persian digits.
        TestSupport.waitFor(() -> fragment.qiblaDegree.getText().toString().contains("۲۳۵"));
        assertEquals(234.7, fragment.needle.getRotation(), 0.5);
    }
}
