/* Stand-in for the Mapbox Maps SDK (a map renderer, not rebuilt here): a plain view that keeps the camera, style and markers, draws the markers and turns a tap into the LatLng under it. */
package com.mapbox.mapboxsdk.annotations;

import android.content.Context;
import android.graphics.Bitmap;

public class IconFactory {
    private static final IconFactory instance = new IconFactory();

    public static IconFactory getInstance(Context context) {
        return instance;
    }

    public Icon fromBitmap(Bitmap bitmap) {
        return new Icon(bitmap);
    }
}
