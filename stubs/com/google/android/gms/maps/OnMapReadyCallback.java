// Stand-in for Google Play services (not the real library): called by MapView.getMapAsync with
// the view's GoogleMap.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
