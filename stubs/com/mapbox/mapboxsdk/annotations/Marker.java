/* Stand-in for the Mapbox Maps SDK (a map renderer, not rebuilt here): a plain view that keeps the camera, style and markers, draws the markers and turns a tap into the LatLng under it. */
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

public class Marker {
    private LatLng position;
    private final Icon icon;
    private Runnable onChange;

    Marker(MarkerOptions options) {
        position = options.position;
        icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        if (onChange != null)
            onChange.run();
    }

    public Icon getIcon() {
        return icon;
    }

    /** The map redraws itself through this when the marker moves. */
    public void setOnChange(Runnable onChange) {
        this.onChange = onChange;
    }
}
