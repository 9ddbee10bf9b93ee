// Stand-in for the Google Maps SDK's CameraUpdate: a camera move that GoogleMap applies.
// Google Play services is not available here.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    // Exactly one of the two is set: a new target (zoom and bearing kept) or a whole position.
    private final LatLng target;
    private final CameraPosition position;

    CameraUpdate(LatLng target, CameraPosition position) {
        this.target = target;
        this.position = position;
    }

    /** The camera position that results from applying this update to {@code current}. */
    CameraPosition applyTo(CameraPosition current) {
        if (position != null) {
            return position;
        }
        return new CameraPosition.Builder()
                .target(target)
                .zoom(current.zoom)
                .bearing(current.bearing)
                .build();
    }
}
