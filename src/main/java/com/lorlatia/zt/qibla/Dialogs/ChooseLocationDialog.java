/*
 * Offers two ways to set the user's location: from a city list or from a map. Each button reads
 * the current saved location from default shared preferences, asks MainActivity to open the
 * matching screen with it, then dismisses the dialog. onResume sizes the window the same way the
 * color dialog does.
 */
package com.lorlatia.zt.qibla.Dialogs;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.lorlatia.zt.qibla.MainActivity;
import com.lorlatia.zt.qibla.Methods.Methods;
import com.lorlatia.zt.qibla.R;

public class ChooseLocationDialog extends DialogFragment {

    Button chooseCityBtn;
    Button chooseMapBtn;
    Methods methods = new Methods();

    public ChooseLocationDialog() {

    }

    public static ChooseLocationDialog newInstance() {
        ChooseLocationDialog fragment = new ChooseLocationDialog();
        // No arguments are passed; the empty bundle just gives getArguments a non-null value.
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.choose_location_dialog, container, false);

        chooseCityBtn = rootView.findViewById(R.id.chooseCityBtn);
        chooseMapBtn = rootView.findViewById(R.id.chooseMapBtn);

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.fade_animation;

        chooseCityBtn.setOnClickListener(v -> {
            // 0 is the value ChooseMapFragment saves after a map pick. ChooseCityFragment treats 0
            // as no city chosen and selects the first entry.
            int cityId = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("USER_LOCATION", 0);
            ((MainActivity) getActivity()).OpenChooseCityFragment(cityId);
            dismiss();
        });

        chooseMapBtn.setOnClickListener(v -> {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // Coordinates are stored as strings and parsed back, and a missing key yields 0.0.
            // ChooseMapFragment writes them with String.valueOf, which parseDouble reads back
            // exactly.
            double user_lat = Double.parseDouble(settings.getString("USER_LAT", "0"));
            double user_lng = Double.parseDouble(settings.getString("USER_LNG", "0"));
            double user_alt = Double.parseDouble(settings.getString("USER_ALT", "0"));

            ((MainActivity) getActivity()).OpenChooseMapFragment(user_lat, user_lng, user_alt);
            dismiss();
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Size the dialog relative to the screen width; narrower on tablets
        Window window = getDialog().getWindow();
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Same sizing rule as the color dialog: 98% of screen width, or 50% on tablets.
        int width = (int) (metrics.widthPixels * 0.98);

        if (methods.isTablet(getActivity())) {
            width = (int) (metrics.widthPixels * 0.50);
        }

        window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
    }

}
