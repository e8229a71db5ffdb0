// Stand-in for Google Play services (not the real library): the map of a MapView. It renders
// nothing; it keeps the camera target and zoom (moveCamera), the markers (addMarker), the info
// window adapter and the my-location flag, and the stand-in-only getters below expose them.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {

    /** Builds the info window of a marker (see Marker.showInfoWindow). */
    public interface InfoWindowAdapter {

        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<>();
    private LatLng cameraTarget = new LatLng(0, 0);
    private float cameraZoom;
    private InfoWindowAdapter infoWindowAdapter;
    private boolean myLocationEnabled;

    GoogleMap() {
    }

    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
        cameraZoom = update.zoom;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /** Stand-in only: the adapter set by setInfoWindowAdapter, or null. */
    public InfoWindowAdapter getInfoWindowAdapter() {
        return infoWindowAdapter;
    }

    /** Stand-in only: where the camera points ((0, 0) until moveCamera). */
    public LatLng getCameraTarget() {
        return cameraTarget;
    }

    /** Stand-in only: the camera's zoom level (0 until moveCamera). */
    public float getCameraZoom() {
        return cameraZoom;
    }

    /** Stand-in only: the markers added so far, in order. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }
}
