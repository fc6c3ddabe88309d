/*
 * Puts the stored location and the Kaaba on a map and shows the great-circle distance between
 * them. The distance is computed and shown at once in onCreateView. The markers and camera wait
 * for getMapAsync, and both buttons do nothing until that callback has set mapboxMap. Each
 * fragment lifecycle call is forwarded to the MapView, which needs them to run its map.
 */
package com.lorlatia.zt.qibla.Fragments;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lorlatia.zt.qibla.MainActivity;
import com.lorlatia.zt.qibla.Methods.Methods;
import com.lorlatia.zt.qibla.R;
import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;

/**
 * The stored location ("lat", "lng" arguments) and the Kaaba on the map, with the distance
 * between them. switchBtn toggles streets and satellite, locationBtn centres on the location.
 */
public class MapFragment extends Fragment {

    /**
     * Style URIs passed to setStyle; the two buttons switch between them.
     */
    static final String STREETS = "mapbox://styles/mapbox/streets-v11";
    static final String SATELLITE = "mapbox://styles/mapbox/satellite-v9";

    MapView mapView;
    MapboxMap mapboxMap;
    TextView distanceValue;
    FloatingActionButton switchBtn;
    FloatingActionButton locationBtn;
    LatLng userLocation;
    /**
     * Tracks which style is showing; it starts false to match the first setStyle(STREETS).
     */
    boolean satellite = false;
    private Methods methods = new Methods();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.map_fragment, container, false);
        mapView = rootView.findViewById(R.id.mapView);
        distanceValue = rootView.findViewById(R.id.distanceValue);
        switchBtn = rootView.findViewById(R.id.switchBtn);
        locationBtn = rootView.findViewById(R.id.locationBtn);

        rootView.findViewById(R.id.backBtn).setOnClickListener(v -> {
            ((MainActivity) getActivity()).GoBack();
        });

        // getDouble returns 0.0 for a missing key, so missing coordinates place the user at 0°N
        // 0°E; the arguments Bundle itself must be set.
        userLocation = new LatLng(getArguments().getDouble("lat"), getArguments().getDouble("lng"));
        // Rounded to whole kilometres: two points one degree of latitude apart give about 111.19,
        // shown as "۱۱۱".
        long km = Math.round(getDistance(userLocation.getLatitude(), userLocation.getLongitude(), CompassFragment.KAABA_LAT, CompassFragment.KAABA_LNG));
        distanceValue.setText(getString(R.string.distance, methods.ReplaceNumber(String.valueOf(km))));

        // The saved state must reach the MapView before getMapAsync and the lifecycle calls below.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(mapboxMap_ -> {
            mapboxMap = mapboxMap_;
            mapboxMap.setStyle(STREETS);
            AddMarker(userLocation, R.drawable.person_marker, "موقعیت شما");
            AddMarker(new LatLng(CompassFragment.KAABA_LAT, CompassFragment.KAABA_LNG), R.drawable.kaaba_marker, getString(R.string.kaaba));
            // Zoom 4 shows a wide region at first; locationBtn uses 16 for a street-level view.
            MoveCamera(userLocation, 4);
        });

        switchBtn.setOnClickListener(v -> {
            // A click before the map is ready is ignored, so the style flag never gets out of step
            // with the map.
            if (mapboxMap != null) {
                satellite = !satellite;
                mapboxMap.setStyle(satellite ? SATELLITE : STREETS);
            }
        });
        locationBtn.setOnClickListener(v -> {
            if (mapboxMap != null)
                MoveCamera(userLocation, 16);
        });

        return rootView;
    }

    /**
     * Great-circle distance in kilometres (haversine, mean earth radius 6371 km).
     */
    public static double getDistance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // atan2(√a, √(1−a)) equals asin(√a) for a in 0–1 and keeps precision near 0 and at
        // antipodal points; identical points give 0.
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    void AddMarker(LatLng coordinate, int drawable, String title) {
        // The drawable must be a BitmapDrawable, or the cast throws ClassCastException.
        Bitmap large = ((BitmapDrawable) getResources().getDrawable(drawable)).getBitmap();
        // Scaled to 40 dp square (120 px at density 3) without filtering, so both markers have the
        // same size whatever the source bitmap.
        Bitmap small = Bitmap.createScaledBitmap(large, methods.DPtoPX(40), methods.DPtoPX(40), false);
        mapboxMap.addMarker(new MarkerOptions().position(coordinate).icon(IconFactory.getInstance(getActivity()).fromBitmap(small)).title(title));
    }

    void MoveCamera(LatLng target, double zoom) {
        CameraPosition position = new CameraPosition.Builder().target(target).zoom(zoom).build();
        // A 300 ms animation towards the target and zoom.
        mapboxMap.animateCamera(CameraUpdateFactory.newCameraPosition(position), 300);
    }

    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();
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
    public void onDestroyView() {
        super.onDestroyView();
        // The MapView is destroyed together with the fragment's view, because a fragment on the
        // back stack can outlive its view.
        mapView.onDestroy();
    }
}
