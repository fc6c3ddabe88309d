/*
 * Shares state with MainActivity: it writes hasSensor and needleDegree there and reads prayerTimes
 * and currentPrayerTime. onResume registers the preference listener and the sensors, computes the
 * bearing from the stored location and starts the countdown, and onPause undoes all three. Each
 * sensor reading turns the needle. Each timer tick pushes the remaining time to MainActivity, and
 * when the timer reaches zero it restarts for the following prayer.
 */
package com.lorlatia.zt.qibla.Fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.lorlatia.zt.qibla.Classes;
import com.lorlatia.zt.qibla.MainActivity;
import com.lorlatia.zt.qibla.Methods.Methods;
import com.lorlatia.zt.qibla.R;

import java.util.Calendar;

/**
 * The Qibla needle and the countdown to the next prayer. The needle is turned by bearing minus
 * the device's azimuth, so it keeps pointing at the Kaaba as the device turns.
 */
public class CompassFragment extends Fragment implements SensorEventListener {

    /**
     * Decimal degrees, also used by MapFragment for the Kaaba marker and the distance.
     */
    static final double KAABA_LAT = 21.4225;
    static final double KAABA_LNG = 39.8262;

    public TextView timerName;
    public TextView nextTimeValue;
    TextView timerValue;
    TextView qiblaDegree;
    TextView sensorMessage;
    ImageView needle;

    Methods methods = new Methods();
    CountDownTimer countDownTimer;
    SensorManager sensorManager;
    /**
     * Degrees clockwise from north, 0–360; it stays 0 until UpdateBearing runs in onResume.
     */
    float qiblaBearing = 0;
    /**
     * The latest accelerometer and magnetometer readings, kept across events on the fallback path;
     * both must be present before a rotation matrix can be built.
     */
    float[] gravity;
    float[] geomagnetic;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.compass_fragment, container, false);
        timerName = view.findViewById(R.id.timerName);
        nextTimeValue = view.findViewById(R.id.nextTimeValue);
        timerValue = view.findViewById(R.id.timerValue);
        qiblaDegree = view.findViewById(R.id.qiblaDegree);
        sensorMessage = view.findViewById(R.id.sensorMessage);
        needle = view.findViewById(R.id.needle);
        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        return view;
    }

    /**
     * Initial great-circle bearing from the point to the Kaaba, 0–360° clockwise from north.
     */
    public static double getQiblaDegree(double latitude, double longitude) {
        // Example: at 0°N 39.8262°E deltaLambda is 0, so y is 0 and x is sin(phi2) > 0, giving 0°
        // (due north). At the same longitude but 50°N, x is about 0.235 − 0.713 < 0, giving 180°.
        double phi1 = Math.toRadians(latitude);
        double phi2 = Math.toRadians(KAABA_LAT);
        double deltaLambda = Math.toRadians(KAABA_LNG - longitude);
        double y = Math.sin(deltaLambda) * Math.cos(phi2);
        double x = Math.cos(phi1) * Math.sin(phi2) - Math.sin(phi1) * Math.cos(phi2) * Math.cos(deltaLambda);
        // atan2 gives −180..180; adding 360 and taking % 360 maps it onto 0..360, so −90 becomes
        // 270.
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity activity = (MainActivity) getActivity();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        UpdateColor(preferences);
        // Registered here and unregistered in onPause, so the listener is active only while the
        // fragment is resumed.
        preferences.registerOnSharedPreferenceChangeListener(preferenceListener);

        // The fused rotation vector is preferred, and accelerometer plus magnetometer is the
        // fallback; with neither, there is no live needle.
        Sensor rotation = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        if (rotation != null) {
            activity.hasSensor = sensorManager.registerListener(this, rotation, SensorManager.SENSOR_DELAY_UI);
        } else if (accelerometer != null && magnetometer != null) {
            // The single & is not short-circuit, so both registrations are always attempted;
            // hasSensor is true only if both succeed.
            activity.hasSensor = sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI)
                    & sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_UI);
        } else {
            activity.hasSensor = false;
        }
        // Without a sensor the needle shows the bearing from north, with a word on how to use it.
        sensorMessage.setVisibility(activity.hasSensor ? View.GONE : View.VISIBLE);
        // This must come after hasSensor is set, because UpdateBearing turns the needle itself
        // only when there is no sensor.
        UpdateBearing(preferences);

        InitializeTimer();
    }

    /**
     * The bearing from the stored location (USER_LAT/USER_LNG); with a sensor the needle follows
     * it at the next reading.
     */
    void UpdateBearing(SharedPreferences preferences) {
        MainActivity activity = (MainActivity) getActivity();
        // Both strings default to "0", so with no stored location the bearing is taken from 0°N
        // 0°E; a non-numeric string would throw NumberFormatException.
        qiblaBearing = (float) getQiblaDegree(Double.parseDouble(preferences.getString("USER_LAT", "0")), Double.parseDouble(preferences.getString("USER_LNG", "0")));
        // The label shows the rounded bearing: 218.6 becomes "۲۱۹".
        qiblaDegree.setText(getString(R.string.qibla_degree, methods.ReplaceNumber(String.valueOf(Math.round(qiblaBearing)))));
        if (!activity.hasSensor) {
            // needleDegree is set here and in onSensorChanged, so MainActivity always holds the
            // angle last drawn.
            activity.needleDegree = qiblaBearing;
            needle.setRotation(qiblaBearing);
        }
    }

    /**
     * The needle takes the colour chosen in the settings (COLOR), or stays white.
     */
    void UpdateColor(SharedPreferences preferences) {
        // Defaults to −1, and any value outside 0–24 clears the filter; SRC_IN paints the chosen
        // colour over the needle's opaque pixels and keeps its shape.
        int color = preferences.getInt("COLOR", -1);
        if (color >= 0 && color < 25)
            needle.setColorFilter(ContextCompat.getColor(getActivity(), SettingFragment.getColorRes(getActivity(), color)), PorterDuff.Mode.SRC_IN);
        else
            needle.clearColorFilter();
    }

    // A field, because preferences keep their listeners only weakly.
    private final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = (preferences, key) -> {
        // Other keys, such as EARLY_VALUE and SCREEN_ON, are ignored because they don't change
        // this screen.
        if ("COLOR".equals(key))
            UpdateColor(preferences);
        else if ("USER_LAT".equals(key) || "USER_LNG".equals(key))
            UpdateBearing(preferences);
    };

    @Override
    public void onPause() {
        super.onPause();
        // This mirrors onResume: the listener, both sensor registrations and the countdown all
        // stop while the fragment is not resumed.
        PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(preferenceListener);
        sensorManager.unregisterListener(this);
        if (countDownTimer != null)
            countDownTimer.cancel();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // A new matrix for each event; on the fallback path it is filled only once both readings
        // exist.
        float[] rotationMatrix = new float[9];
        if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
            SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
        } else {
            // Values are cloned because the event's array can be reused by the system for the next
            // reading.
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
                gravity = event.values.clone();
            else
                geomagnetic = event.values.clone();
            // getRotationMatrix returns false for unusable readings, such as in free fall; the
            // needle then keeps its last angle.
            if (gravity == null || geomagnetic == null || !SensorManager.getRotationMatrix(rotationMatrix, null, gravity, geomagnetic))
                return;
        }
        float[] orientation = new float[3];
        SensorManager.getOrientation(rotationMatrix, orientation);
        // orientation[0] is the azimuth in radians, −π..π, converted here to degrees.
        float azimuth = (float) Math.toDegrees(orientation[0]);
        // Java's % keeps the sign, hence the double modulo: with a bearing of 218 and an azimuth
        // of 250, −32 % 360 is −32, and (−32 + 360) % 360 is 328.
        float degree = ((qiblaBearing - azimuth) % 360 + 360) % 360;
        ((MainActivity) getActivity()).needleDegree = degree;
        needle.setRotation(degree);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Starts the countdown to the next prayer from the parsed times; does nothing before they
     * exist.
     */
    public void InitializeTimer() {
        MainActivity activity = (MainActivity) getActivity();
        // It returns quietly when the fragment is detached, has no view, or the times are not
        // parsed yet; onResume calls it again later.
        if (activity == null || getView() == null || activity.currentPrayerTime == null)
            return;
        // Tomorrow's date is formatted the same way as PrayerTime dates so it can be matched as a
        // string.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, 1);
        String tomorrow = methods.calendarToString(cal, "dd MMM yyyy");
        Classes.PrayerTime tomorrowTime = null;
        // A linear scan where the last match wins; if no entry matches, tomorrowTime stays null
        // and getNextPrayerTime falls back to today's first time one day later.
        for (Classes.PrayerTime prayerTime : activity.prayerTimes) {
            if (prayerTime.getDate().equals(tomorrow))
                tomorrowTime = prayerTime;
        }
        Classes.PrayerObject pObj = methods.getNextPrayerTime(activity, activity.currentPrayerTime, tomorrowTime);
        timerName.setText(pObj.getName() + ":");
        nextTimeValue.setText(methods.ReplaceNumber(methods.dateToString(pObj.getDate(), "HH:mm")) + " " + pObj.getText());
        // The gap from now to the prayer in milliseconds: a prayer 1 h 2 min 3 s away gives
        // 3,723,000.
        ContinueTimer((int) (pObj.getDate().getTime() - Calendar.getInstance().getTimeInMillis()));
    }

    /**
     * Counts down each second, mirrors it to the time page, and starts the next countdown at zero.
     */
    public void ContinueTimer(int milliseconds) {
        // The old timer is cancelled first, so only one countdown ever runs.
        if (countDownTimer != null)
            countDownTimer.cancel();
        // Ticks every 1000 ms; the remaining time is shown as HH:mm:ss in Persian digits.
        countDownTimer = new CountDownTimer(milliseconds, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                timerValue.setText(methods.ReplaceNumber(methods.milliSecondsToTimer(millisUntilFinished)));
                MainActivity activity = (MainActivity) getActivity();
                // getActivity is null once the fragment is detached, and the mirror update is then
                // skipped.
                if (activity != null)
                    activity.UpdateUpcommingTime(timerName.getText().toString(), nextTimeValue.getText().toString(), millisUntilFinished);
            }

            @Override
            public void onFinish() {
                // InitializeTimer reads the clock again, so the prayer just reached is no longer
                // ahead and the next one becomes the target.
                InitializeTimer();
            }
        };
        countDownTimer.start();
    }

    /**
     * This is an instance method, like TimeFragment's; it returns a new fragment with empty
     * arguments.
     */
    public CompassFragment newInstance() {
        CompassFragment fragment = new CompassFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
}
