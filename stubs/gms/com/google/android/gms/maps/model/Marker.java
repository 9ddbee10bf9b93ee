// Stand-in for the Google Maps SDK's Marker: a marker on a GoogleMap (made by addMarker) with its
// title, position, icon and tag; opening its info window asks the map's InfoWindowAdapter for the
// window's view. Google Play services is not available here.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.function.Supplier;

public final class Marker {
    private final String title;
    private final LatLng position;
    private final BitmapDescriptor icon;
    private final Supplier<GoogleMap.InfoWindowAdapter> infoWindowAdapter;
    private Object tag;

    /** {@code infoWindowAdapter} gives the map's adapter at the time the window opens. */
    public Marker(MarkerOptions options, Supplier<GoogleMap.InfoWindowAdapter> infoWindowAdapter) {
        this.title = options.title;
        this.position = options.position;
        this.icon = options.icon;
        this.infoWindowAdapter = infoWindowAdapter;
    }

    public String getTitle() {
        return title;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    /**
     * Opens this marker's info window: the adapter's getInfoWindow view, or, when that is null,
     * its getInfoContents view. Without an adapter the map's own window has nothing to ask.
     */
    public void showInfoWindow() {
        GoogleMap.InfoWindowAdapter adapter = infoWindowAdapter.get();
        if (adapter != null && adapter.getInfoWindow(this) == null) {
            adapter.getInfoContents(this);
        }
    }
}
