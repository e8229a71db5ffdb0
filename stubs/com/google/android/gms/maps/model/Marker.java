// Stand-in for Google Play services (not the real library): a marker on a GoogleMap, made by
// GoogleMap.addMarker. showInfoWindow builds the info window through the map's InfoWindowAdapter
// (getInfoWindow, or getInfoContents when that returns null) and keeps the resulting View, which
// getInfoWindowView returns (stand-in only). Nothing is drawn.
package com.google.android.gms.maps.model;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {

    private final GoogleMap map;
    private final LatLng position;
    private final String title;
    private final String snippet;
    private View infoWindowView;
    private boolean infoWindowShown;

    /** Stand-in only: used by GoogleMap.addMarker. */
    public Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
    }

    public void showInfoWindow() {
        View view = null;
        GoogleMap.InfoWindowAdapter adapter = map.getInfoWindowAdapter();
        if (adapter != null) {
            view = adapter.getInfoWindow(this);
            if (view == null) {
                view = adapter.getInfoContents(this);
            }
        }
        infoWindowView = view;
        infoWindowShown = true;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    /**
     * Stand-in only: the View built by the last showInfoWindow (null before it, or when the
     * adapter gave none).
     */
    public View getInfoWindowView() {
        return infoWindowView;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }
}
