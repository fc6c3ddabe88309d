/*
 * Shows the day's seven prayer times with an alarm toggle beside each one, and switches between
 * that list and a status message. onCreateView binds the views, wires the toggle clicks and then
 * calls Initialize. Initialize fills the times from the hosting MainActivity's currentPrayerTime,
 * or, when that is null, shows a reading or error message chosen by the "TIME_STATUS" preference.
 * While the fragment is resumed, a receiver for the "times" broadcast drives the same views. Alarm
 * states are kept as "ALARM_LIST_<index>" booleans in the default shared preferences, and
 * CheckIcons repaints the icons from them.
 */
package com.lorlatia.zt.qibla.Fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.lorlatia.zt.qibla.Classes;
import com.lorlatia.zt.qibla.MainActivity;
import com.lorlatia.zt.qibla.Methods.Methods;
import com.lorlatia.zt.qibla.R;
import com.spournasseh.calendartool.CalendarTool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TimeFragment extends Fragment {

    TextView timeDate;
    public TextView timerValue;
    public TextView timerName;
    public TextView nextTimeValue;
    LinearLayout timeHolder;
    TextView timeStatus;

    Methods methods = new Methods();
    TextView timeValue1;
    TextView timeValue2;
    TextView timeValue3;
    TextView timeValue4;
    TextView timeValue5;
    TextView timeValue6;
    TextView timeValue7;
    Classes classes = new Classes();
    CalendarTool tool = new CalendarTool();

    List<TextView> iconList = new ArrayList<>();
    List<TextView> timeTextList = new ArrayList<>();

    /**
     * These ids are the same ones bound to timeValue1 to timeValue7 below, so the list entries and
     * those fields refer to the same TextViews.
     */
    List<Integer> timeTextIds = Arrays.asList(R.id.timeValue1, R.id.timeValue2, R.id.timeValue3, R.id.timeValue4, R.id.timeValue5, R.id.timeValue6, R.id.timeValue7);
    List<Integer> iconIds = Arrays.asList(R.id.timeIcon1, R.id.timeIcon2, R.id.timeIcon3, R.id.timeIcon4, R.id.timeIcon5, R.id.timeIcon6, R.id.timeIcon7);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.time_fragment, container, false);

        timeDate = view.findViewById(R.id.timeDate);
        timerValue = view.findViewById(R.id.timerValue);
        timerName = view.findViewById(R.id.timerName);
        nextTimeValue = view.findViewById(R.id.nextTimeValue);
        timeHolder = view.findViewById(R.id.timeHolder);
        timeStatus = view.findViewById(R.id.timeStatus);

        timeValue1 = view.findViewById(R.id.timeValue1);
        timeValue2 = view.findViewById(R.id.timeValue2);
        timeValue3 = view.findViewById(R.id.timeValue3);
        timeValue4 = view.findViewById(R.id.timeValue4);
        timeValue5 = view.findViewById(R.id.timeValue5);
        timeValue6 = view.findViewById(R.id.timeValue6);
        timeValue7 = view.findViewById(R.id.timeValue7);

        // Icon and time lists are paired by index, so iconIds and timeTextIds must keep the same
        // length and order. Index k is also the preference key suffix: tapping timeIcon3 or
        // timeValue3 toggles "ALARM_LIST_2". Both are filled anew for each view.
        iconList.clear();
        timeTextList.clear();
        for (int k = 0; k < iconIds.size(); k++) {
            iconList.add(view.findViewById(iconIds.get(k)));
            timeTextList.add(view.findViewById(timeTextIds.get(k)));

            // Anonymous listeners can only capture effectively final locals, so each listener gets
            // its own copy of the loop index.
            final int finalK = k;
            iconList.get(k).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A missing key reads as false, so the first tap turns the alarm on. apply()
                    // updates the in-memory preferences at once, so the CheckIcons call right
                    // after already sees the new value.
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    boolean state = preferences.getBoolean("ALARM_LIST_" + finalK, false);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("ALARM_LIST_" + finalK, !state);
                    editor.apply();
                    CheckIcons();
                }
            });

            // This repeats the icon's toggle, so tapping either the icon or the time flips the
            // same key.
            timeTextList.get(k).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    boolean state = preferences.getBoolean("ALARM_LIST_" + finalK, false);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("ALARM_LIST_" + finalK, !state);
                    editor.apply();
                    CheckIcons();
                }
            });
        }

        // The date is set only here, so the "times" broadcast never refreshes it.
        timeDate.setText(methods.ReplaceNumber(tool.getIranianStringShort()));

        Initialize();

        return view;
    }

    /**
     * Casts the activity to MainActivity, so this fragment must be hosted by that activity and
     * must be attached when this runs.
     */
    public void Initialize() {
        if (((MainActivity) getActivity()).currentPrayerTime != null) {
            timeHolder.setVisibility(View.VISIBLE);
            timeStatus.setVisibility(View.GONE);

            CheckIcons();

            // The getters are offset by one from the views: getTime0 fills timeValue1, and so on
            // up to getTime6 for timeValue7.
            timeValue1.setText(methods.ReplaceNumber(((MainActivity) getActivity()).currentPrayerTime.getTime0()));
            timeValue2.setText(methods.ReplaceNumber(((MainActivity) getActivity()).currentPrayerTime.getTime1()));
            timeValue3.setText(methods.ReplaceNumber(((MainActivity) getActivity()).currentPrayerTime.getTime2()));
            timeValue4.setText(methods.ReplaceNumber(((MainActivity) getActivity()).currentPrayerTime.getTime3()));
            timeValue5.setText(methods.ReplaceNumber(((MainActivity) getActivity()).currentPrayerTime.getTime4()));
            timeValue6.setText(methods.ReplaceNumber(((MainActivity) getActivity()).currentPrayerTime.getTime5()));
            timeValue7.setText(methods.ReplaceNumber(((MainActivity) getActivity()).currentPrayerTime.getTime6()));

        } else {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // A missing value or 0 shows the reading message and 2 shows the error message. Any
            // other value, such as 1, leaves both views as they are.
            if (preferences.getInt("TIME_STATUS", 0) == 0) {
                timeHolder.setVisibility(View.GONE);
                timeStatus.setVisibility(View.VISIBLE);
                timeStatus.setText(getString(R.string.status_reading));

            } else if (preferences.getInt("TIME_STATUS", 0) == 2) {
                timeHolder.setVisibility(View.GONE);
                timeStatus.setVisibility(View.VISIBLE);
                timeStatus.setText(getString(R.string.status_error));
            }
        }
    }

    /**
     * Before onCreateView fills iconList, the loop has nothing to visit. For example, if only
     * "ALARM_LIST_2" is true, the third icon shows the on glyph in white and the other six show
     * the off glyph in lightWhite.
     */
    void CheckIcons() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        for (int i = 0; i < iconList.size(); i++) {
            if (preferences.getBoolean("ALARM_LIST_" + i, false)) {
                iconList.get(i).setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                iconList.get(i).setText(getString(R.string.alarmOnIcon));
            } else {
                iconList.get(i).setTextColor(ContextCompat.getColor(getActivity(), R.color.lightWhite));
                iconList.get(i).setText(getString(R.string.alarmOffIcon));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration here and removal in onPause keep the receiver active only while the
        // fragment is resumed. The two calls must stay balanced, because unregistering a receiver
        // that is not registered throws IllegalArgumentException.
        getActivity().registerReceiver(timeBroadcastReceiver, new IntentFilter("times"));
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(timeBroadcastReceiver);
    }

    /**
     * Builds a separate fragment with an empty argument bundle. Because this is an instance
     * method, the caller needs an existing TimeFragment to call it.
     */
    public TimeFragment newInstance() {
        TimeFragment fragment = new TimeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    private BroadcastReceiver timeBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "status" extra defaults to 0, so it shows the reading message.
            int status = intent.getIntExtra("status", 0);
            if (status == 0) {
                timeHolder.setVisibility(View.GONE);
                timeStatus.setVisibility(View.VISIBLE);
                timeStatus.setText(getString(R.string.status_reading));

            } else if (status == 2) {
                timeHolder.setVisibility(View.GONE);
                timeStatus.setVisibility(View.VISIBLE);
                timeStatus.setText(getString(R.string.status_error));

            } else {
                // Any status other than 0 or 2 shows the list and calls Initialize. If
                // currentPrayerTime is still null at that point, Initialize can hide the list
                // again based on "TIME_STATUS".
                timeHolder.setVisibility(View.VISIBLE);
                timeStatus.setVisibility(View.GONE);
                Initialize();

            }
        }
    };
}
