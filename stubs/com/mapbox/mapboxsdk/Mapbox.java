/* Stand-in for the Mapbox Maps SDK (a map renderer, not rebuilt here): a plain view that keeps the camera, style and markers, draws the markers and turns a tap into the LatLng under it. */
package com.mapbox.mapboxsdk;

import android.content.Context;

public class Mapbox {
    private static Mapbox instance;
    private final String accessToken;

    private Mapbox(String accessToken) {
        this.accessToken = accessToken;
    }

    public static synchronized Mapbox getInstance(Context context, String accessToken) {
        if (instance == null)
            instance = new Mapbox(accessToken);
        return instance;
    }
}
