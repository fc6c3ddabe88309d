/*
 * Lets the user pick a location on a Mapbox map, starting from the coordinates passed as the lat,
 * lng and alt arguments. When the map is ready, UpdateMap centers on the start point, places a
 * marker, and from then on moves that single marker to wherever the map is tapped. The location
 * button can instead move the marker to the device's last known position. Confirming saves the
 * marker's coordinates and the unchanged altitude to shared preferences, clears the saved city id
 * and tells MainActivity through LocationChanged; the fragment also forwards its lifecycle calls
 * to the MapView.
 */
package com.lorlatia.zt.qibla.Fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.lorlatia.zt.qibla.Dialogs.ConsentDialog;
import com.lorlatia.zt.qibla.MainActivity;
import com.lorlatia.zt.qibla.Methods.Methods;
import com.lorlatia.zt.qibla.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mapbox.mapboxsdk.annotations.Icon;
import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;

public class ChooseMapFragment extends Fragment {

    FloatingActionButton locationBtn;
    FloatingActionButton switchBtn;
    TextView distanceValue;
    MapView mapView;
    /**
     * Null until onMapReady runs, so code that touches the map must wait for that callback.
     */
    MapboxMap mapboxMap;
    TextView backBtn;

    private Methods methods = new Methods();
    /**
     * Start point read from the arguments in UpdateMap.
     */
    LatLng userLocation;

    boolean servicesWereOff = false;
    private AdView mAdView;

    /**
     * The single marker on the map. AddMarker creates it, after which it is only repositioned, so
     * taps never add a second one.
     */
    Marker marker = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.choose_map_dialog, container, false);

        locationBtn = rootView.findViewById(R.id.locationBtn);
        switchBtn = rootView.findViewById(R.id.switchBtn);
        distanceValue = rootView.findViewById(R.id.distanceValue);
        mapView = rootView.findViewById(R.id.mapView);
        backBtn = rootView.findViewById(R.id.backBtn);

        mAdView = rootView.findViewById(R.id.adView);
        mAdView.setVisibility(View.GONE);
        MobileAds.initialize(getContext(), initializationStatus -> {
            // Initialize admob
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

        // MapView needs onCreate with the saved state before the map can load; getMapAsync then
        // delivers the map once it is ready.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(MapboxMap mapboxMap_) {
                mapboxMap = mapboxMap_;
                // Placing the marker must wait for the map, so UpdateMap runs from this callback
                // and not from onCreateView.
                UpdateMap();
            }
        });

        locationBtn.setOnClickListener(v -> {
            CheckLocationServices();
        });

        rootView.findViewById(R.id.setDialogBtn).setOnClickListener(v -> {
            // marker is only set once the map is ready, so confirming earlier leaves preferences
            // untouched and just goes back.
            if (marker != null) {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                // USER_LOCATION 0 marks the location as a map pick rather than a city, and
                // ChooseCityFragment treats 0 as no city chosen.
                editor.putInt("USER_LOCATION", 0);
                editor.putString("USER_LAT", String.valueOf(marker.getPosition().getLatitude()));
                editor.putString("USER_LNG", String.valueOf(marker.getPosition().getLongitude()));
                // The map changes only latitude and longitude. The altitude passed in is saved
                // back unchanged, or as 0.0 if the argument is missing.
                editor.putString("USER_ALT", String.valueOf(getArguments().getDouble("alt")));
                editor.apply();

                ((MainActivity) getActivity()).LocationChanged();
            }
            ((MainActivity) getActivity()).GoBack();
        });

        rootView.findViewById(R.id.closeDialogBtn).setOnClickListener(v -> {
            ((MainActivity) getActivity()).GoBack();
        });

        return rootView;
    }

    void CheckLocationServices() {
        // Checks both the GPS and network providers; only when both are off does it ask the user
        // to open location settings.
        LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;
        // isProviderEnabled can throw; a failed check leaves its flag false, so that provider
        // counts as disabled.
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }
        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }
        if (!gps_enabled && !network_enabled) {
            // notify user
            servicesWereOff = true;
            ConsentDialog dialog = ConsentDialog.newInstance(getString(R.string.service_title), getString(R.string.service_text), getString(R.string.settings), getString(R.string.cancel));
            dialog.SetListener(new ConsentDialog.OnSetClickListener() {
                @Override
                public void onAccept() {
                    // Opens the system location settings. Nothing here repeats the lookup
                    // afterwards, so the user must tap the location button again.
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                }

                @Override
                public void onReject() {

                }
            });
            dialog.show(getActivity().getSupportFragmentManager(), "consentDialog");
        } else {
            // Without either fine or coarse location permission the lookup is skipped silently; no
            // permission is requested here.
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            FusedLocationProviderClient locationClient = LocationServices.getFusedLocationProviderClient(getActivity());
            // The listener is tied to the activity. getLastLocation can yield null when there is
            // no recent fix, and in that case nothing changes; nor before the map is ready or once
            // the fragment has left.
            locationClient.getLastLocation().addOnSuccessListener(getActivity(), new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    if (location != null && mapboxMap != null && isAdded()) {
                        LatLng user_loc = new LatLng(location.getLatitude(), location.getLongitude());
                        Bitmap largeIcon = ((BitmapDrawable) getResources().getDrawable(R.drawable.person_marker)).getBitmap();
                        // The marker drawable is scaled to a square of methods.DPtoPX(56) pixels
                        // per side, the same size used in UpdateMap and on map taps.
                        Bitmap smallIcon = Bitmap.createScaledBitmap(largeIcon, methods.DPtoPX(56), methods.DPtoPX(56), false);

                        // Reuses the existing marker when there is one, keeping a single marker on
                        // the map.
                        if (marker != null) {
                            marker.setPosition(user_loc);
                        } else {
                            AddMarker(user_loc, smallIcon, "موقعیت شما");
                        }

                        // Zoom 16 with a 300 ms animation, matching the initial view.
                        CameraPosition position = new CameraPosition.Builder().target(user_loc).zoom(16).build();
                        mapboxMap.animateCamera(CameraUpdateFactory.newCameraPosition(position), 300);
                    }
                }
            });
        }
    }

    public void UpdateMap() {
        // Missing lat or lng arguments default to 0.0.
        userLocation = new LatLng(getArguments().getDouble("lat"), getArguments().getDouble("lng"));
        CameraPosition position = new CameraPosition.Builder().target(userLocation).zoom(16).build();
        mapboxMap.animateCamera(CameraUpdateFactory.newCameraPosition(position), 300);
        Bitmap largeIcon = ((BitmapDrawable) getResources().getDrawable(R.drawable.person_marker)).getBitmap();
        Bitmap smallIcon = Bitmap.createScaledBitmap(largeIcon, methods.DPtoPX(56), methods.DPtoPX(56), false);
        AddMarker(userLocation, smallIcon, "موقعیت شما");

        // Loads the streets style from its Mapbox style URL.
        mapboxMap.setStyle("mapbox://styles/mapbox/streets-v11");

        // Each tap moves the marker to the tapped point and returns true, consuming the click.
        mapboxMap.addOnMapClickListener(new MapboxMap.OnMapClickListener() {
            @Override
            public boolean onMapClick(@NonNull LatLng point) {
                if (marker != null) {
                    marker.setPosition(point);
                } else {
                    // Only reached if no marker exists yet; builds the icon the same way as above.
                    Bitmap largeIcon = ((BitmapDrawable) getResources().getDrawable(R.drawable.person_marker)).getBitmap();
                    Bitmap smallIcon = Bitmap.createScaledBitmap(largeIcon, methods.DPtoPX(56), methods.DPtoPX(56), false);
                    AddMarker(point, smallIcon, "موقعیت شما");
                }
                return true;
            }
        });
    }

    /**
     * Creates the icon from the bitmap and records the new marker in the marker field, which the
     * set button and later moves rely on.
     */
    public void AddMarker(LatLng coordinate, Bitmap target, String title) {
        Icon icon = IconFactory.getInstance(getActivity()).fromBitmap(target);
        marker = mapboxMap.addMarker(new MarkerOptions().position(coordinate).icon(icon).title(title));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each lifecycle override calls the fragment's own method first, then the matching MapView
        // method, as MapView needs these calls to manage its rendering and resources.
        mapView.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The MapView is part of this fragment's view, so it is destroyed along with the view.
        mapView.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets MapView store its state so that onCreate can restore it from savedInstanceState.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

}
