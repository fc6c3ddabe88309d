/* Stand-in for the Mapbox Maps SDK (a map renderer, not rebuilt here): a plain view that keeps the camera, style and markers, draws the markers and turns a tap into the LatLng under it. */
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.geometry.LatLng;

public class MapView extends FrameLayout {
    /** Web Mercator: the world is 512 dp wide at zoom 0 and doubles with each zoom level. */
    private static final double TILE_SIZE = 512;
    private final MapboxMap map = new MapboxMap(this);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean destroyed = false;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        handler.post(() -> {
            if (!destroyed)
                callback.onMapReady(map);
        });
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onLowMemory() {
    }

    /** Both the fragment's onDestroyView and onDestroy call this, so a second call is harmless. */
    public void onDestroy() {
        destroyed = true;
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    private double worldSize() {
        return TILE_SIZE * Math.pow(2, map.getCameraPosition().zoom) * getResources().getDisplayMetrics().density;
    }

    private static double[] toWorld(LatLng point, double size) {
        double sin = Math.sin(Math.toRadians(point.getLatitude()));
        double x = (point.getLongitude() + 180) / 360 * size;
        double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size;
        return new double[]{x, y};
    }

    /** The screen point of a LatLng, the camera's target being the view's centre. */
    public PointF toScreenLocation(LatLng point) {
        double size = worldSize();
        double[] center = toWorld(map.getCameraPosition().target, size);
        double[] world = toWorld(point, size);
        return new PointF((float) (world[0] - center[0] + getWidth() / 2.0), (float) (world[1] - center[1] + getHeight() / 2.0));
    }

    /** The LatLng under a screen point. */
    public LatLng fromScreenLocation(PointF point) {
        double size = worldSize();
        double[] center = toWorld(map.getCameraPosition().target, size);
        double x = center[0] + point.x - getWidth() / 2.0;
        double y = center[1] + point.y - getHeight() / 2.0;
        double lng = x / size * 360 - 180;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / size))));
        return new LatLng(lat, lng);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            LatLng point = fromScreenLocation(new PointF(event.getX(), event.getY()));
            for (MapboxMap.OnMapClickListener listener : map.clickListeners) {
                if (listener.onMapClick(point))
                    break;
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String style = map.getStyleUri();
        canvas.drawColor(style != null && style.contains("satellite") ? Color.rgb(0x3E, 0x4A, 0x3D) : Color.rgb(0xE8, 0xE4, 0xD8));
        for (Marker marker : map.markers) {
            Bitmap bitmap = marker.getIcon() == null ? null : marker.getIcon().getBitmap();
            if (bitmap == null)
                continue;
            PointF p = toScreenLocation(marker.getPosition());
            canvas.drawBitmap(bitmap, p.x - bitmap.getWidth() / 2f, p.y - bitmap.getHeight() / 2f, null);
        }
    }
}
