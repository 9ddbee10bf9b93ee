// Stand-in for the Google Maps SDK's OnMapReadyCallback: receives the map once it is ready.
// Google Play services is not available here.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
