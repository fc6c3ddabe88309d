/*
 * Binds three stored preferences to controls and writes each change back at once with apply(). The
 * screen-on switch stores SCREEN_ON. The seek bar stores EARLY_VALUE and asks MainActivity to
 * reschedule alarms on every change. The colour button opens ChooseColorDialog and saves the
 * chosen position to COLOR, which CompassFragment picks up through its preference listener.
 */
package com.lorlatia.zt.qibla.Fragments;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.lorlatia.zt.qibla.Dialogs.ChooseColorDialog;
import com.lorlatia.zt.qibla.MainActivity;
import com.lorlatia.zt.qibla.Methods.Methods;
import com.lorlatia.zt.qibla.R;

/**
 * SCREEN_ON (applied by OpenHomeFragment), EARLY_VALUE (minutes before each alarm) and COLOR,
 * a position 0–24 in ChooseColorDialog's swatches (-1: none chosen), used for the compass needle.
 */
public class SettingFragment extends Fragment {

    Methods methods = new Methods();
    View colorPreview;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.setting_fragment, container, false);
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        rootView.findViewById(R.id.backBtn).setOnClickListener(v -> {
            ((MainActivity) getActivity()).GoBack();
        });

        Switch screenOnSwitch = rootView.findViewById(R.id.screenOnSwitch);
        // Off unless it was turned on before.
        screenOnSwitch.setChecked(preferences.getBoolean("SCREEN_ON", false));
        screenOnSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> preferences.edit().putBoolean("SCREEN_ON", isChecked).apply());

        final TextView earlyValue = rootView.findViewById(R.id.earlyValue);
        SeekBar earlySeekBar = rootView.findViewById(R.id.earlySeekBar);
        // The saved value is restored before the listener is attached, so opening the screen
        // neither writes EARLY_VALUE nor calls SetAlarms.
        earlySeekBar.setProgress(preferences.getInt("EARLY_VALUE", 0));
        // Read back from the bar, which clamps the stored value to its own range.
        earlyValue.setText(methods.ReplaceNumber(String.valueOf(earlySeekBar.getProgress())));
        earlySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                earlyValue.setText(methods.ReplaceNumber(String.valueOf(progress)));
                // This runs for each step while dragging, so EARLY_VALUE is written and SetAlarms
                // is called many times in one drag.
                preferences.edit().putInt("EARLY_VALUE", progress).apply();
                // The pending alarm moves with the new number of minutes.
                ((MainActivity) getActivity()).SetAlarms();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        colorPreview = rootView.findViewById(R.id.colorPreview);
        ShowColor(preferences.getInt("COLOR", -1));
        rootView.findViewById(R.id.colorBtn).setOnClickListener(v -> {
            // The dialog gets the current position so it can mark it; −1 means none is chosen.
            ChooseColorDialog dialog = ChooseColorDialog.newInstance(preferences.getInt("COLOR", -1));
            dialog.SetListener(color -> {
                // apply updates memory at once and notifies preference listeners, so
                // CompassFragment's needle changes colour while the disk write finishes in the
                // background.
                preferences.edit().putInt("COLOR", color).apply();
                ShowColor(color);
            });
            dialog.show(getActivity().getSupportFragmentManager(), "chooseColorDialog");
        });

        return rootView;
    }

    void ShowColor(int position) {
        // Positions outside 0–24 are never passed to getColorRes; they show white.
        colorPreview.setBackgroundColor(position >= 0 && position < 25 ? ContextCompat.getColor(getActivity(), getColorRes(getActivity(), position)) : Color.WHITE);
    }

    /**
     * R.color.color1 to color25 for positions 0–24, the order of ChooseColorDialog's swatches.
     */
    public static int getColorRes(android.content.Context context, int position) {
        // Position 0 asks for "color1"; getIdentifier returns 0 for a name that doesn't exist,
        // such as "color26", which is why callers check the range first.
        return context.getResources().getIdentifier("color" + (position + 1), "color", context.getPackageName());
    }
}
