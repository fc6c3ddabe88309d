/*
 * Full-screen list of the cities held by MainActivity, with the saved city preselected. UpdateList
 * reads the city id from the arguments, builds the adapter, then highlights that city and scrolls
 * to it; row taps update cityId through the adapter callback. Confirming writes cityId to the
 * USER_LOCATION preference, notifies MainActivity through CityChanged, then goes back, while close
 * or back discards the choice. A banner ad stays hidden until one loads.
 */
package com.lorlatia.zt.qibla.Fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlatia.zt.qibla.Adapters.CityAdapter;
import com.lorlatia.zt.qibla.MainActivity;
import com.lorlatia.zt.qibla.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class ChooseCityFragment extends Fragment {

    RecyclerView itemList;
    CityAdapter adapter;
    TextView backBtn;

    /**
     * Row index highlighted in the adapter. It starts at 0 and keeps its value when no city
     * matches.
     */
    int position = 0;
    /**
     * Id of the city to save, not a list position.
     */
    int cityId = 0;

    private AdView mAdView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.choose_city_dialog, container, false);

        itemList = rootView.findViewById(R.id.itemList);
        backBtn = rootView.findViewById(R.id.backBtn);

        mAdView = rootView.findViewById(R.id.adView);
        // Hidden so no empty banner space shows if no ad loads; onAdLoaded reveals it.
        mAdView.setVisibility(View.GONE);
        MobileAds.initialize(getContext(), initializationStatus -> {
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                mAdView.setVisibility(View.VISIBLE);
            }
        });

        backBtn.setOnClickListener(v -> {
            ((MainActivity) getActivity()).GoBack();
        });

        UpdateList();

        rootView.findViewById(R.id.closeDialogBtn).setOnClickListener(v -> {
            ((MainActivity) getActivity()).GoBack();
        });

        rootView.findViewById(R.id.setDialogBtn).setOnClickListener(v -> {
            // Saves the id last set by UpdateList or a row tap. apply writes asynchronously, and
            // MainActivity is told before the fragment leaves.
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
            editor.putInt("USER_LOCATION", cityId);
            editor.apply();

            ((MainActivity) getActivity()).CityChanged();
            ((MainActivity) getActivity()).GoBack();
        });

        return rootView;
    }

    void UpdateList() {
        cityId = getArguments().getInt("id", 0);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        itemList.setLayoutManager(mLayoutManager);
        // The callback maps a tapped row position to that city's id. cityId therefore always holds
        // an id, while position only tracks the initial highlight.
        adapter = new CityAdapter(getActivity(), ((MainActivity) getActivity()).cityList, position -> this.cityId = ((MainActivity) getActivity()).cityList.get(position).getId());

        itemList.setAdapter(adapter);
        // 0 means no saved city, so the else branch takes the first entry's id and highlights row
        // 0.
        if (cityId != 0) {
            // Linear search by id. For example, if the saved id belongs to the entry at index 12,
            // position becomes 12 and the list scrolls there. With no match, position stays as it
            // was (0 on the first call) while cityId keeps the unmatched id.
            for (int i = 0; i < ((MainActivity) getActivity()).cityList.size(); i++) {
                if (cityId == ((MainActivity) getActivity()).cityList.get(i).getId()) {
                    position = i;
                    break;
                }
            }
            // mSelectedPosition is set directly on the adapter, so notifyDataSetChanged is needed
            // to redraw the highlight.
            adapter.mSelectedPosition = position;
            adapter.notifyDataSetChanged();
            itemList.scrollToPosition(position);
        } else {
            cityId = ((MainActivity) getActivity()).cityList.get(0).getId();
            adapter.mSelectedPosition = position;
            adapter.notifyDataSetChanged();
        }

    }

}
