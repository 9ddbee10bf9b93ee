// Stand-in for the Google Maps SDK's GoogleMap: keeps the markers, the info-window adapter, the
// camera-idle listener, the camera position and the UI flags, with no drawing.
// Google Play services is not available here.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {
    /** Supplies the views of a marker's info window. */
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    /** Called when the camera has stopped moving. */
    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private InfoWindowAdapter infoWindowAdapter;
    private OnCameraIdleListener onCameraIdleListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable cameraIdle = () -> {
        if (onCameraIdleListener != null) {
            onCameraIdleListener.onCameraIdle();
        }
    };
    // A new map looks at latitude 0, longitude 0 with zoom and bearing 0.
    private CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(0, 0)).build();
    private boolean myLocationEnabled;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, () -> infoWindowAdapter);
        markers.add(marker);
        return marker;
    }

    /** Removes every marker from the map. */
    public void clear() {
        markers.clear();
    }

    /** The markers now on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.applyTo(cameraPosition);
        cameraStopped();
    }

    /** Moves at once; the camera-idle call follows as when an animation ends. */
    public void animateCamera(CameraUpdate update) {
        cameraPosition = update.applyTo(cameraPosition);
        cameraStopped();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    // As on the real map, the idle callback comes after the movement, on the main looper; moves
    // made before it runs end in one idle call.
    private void cameraStopped() {
        mainHandler.removeCallbacks(cameraIdle);
        mainHandler.post(cameraIdle);
    }
}
