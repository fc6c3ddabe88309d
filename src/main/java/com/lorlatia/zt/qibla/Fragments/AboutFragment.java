/*
 * Inflates the about layout, fills in the app name and the installed versionName with Persian
 * digits, and sends the back button to MainActivity.GoBack.
 */
package com.lorlatia.zt.qibla.Fragments;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lorlatia.zt.qibla.MainActivity;
import com.lorlatia.zt.qibla.Methods.Methods;
import com.lorlatia.zt.qibla.R;

/**
 * The app's name, version and a short text.
 */
public class AboutFragment extends Fragment {

    Methods methods = new Methods();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.about_fragment, container, false);

        ((TextView) rootView.findViewById(R.id.appName)).setText(getString(R.string.app_name));
        String version = "";
        try {
            // The app looks up its own package, so NameNotFoundException is not expected; if it
            // were thrown, version would stay "" and the label would show an empty version.
            version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) rootView.findViewById(R.id.appVersion)).setText(getString(R.string.version, methods.ReplaceNumber(version)));

        // The cast means this fragment must be hosted by MainActivity, or the click throws
        // ClassCastException.
        rootView.findViewById(R.id.backBtn).setOnClickListener(v -> {
            ((MainActivity) getActivity()).GoBack();
        });
        return rootView;
    }
}
