// Stand-in for Google Play services (not the real library): a map view usable in XML layouts. It
// renders nothing (an empty FrameLayout). getMapAsync posts the callback to the main looper and
// hands it the view's one GoogleMap; a callback still pending when onDestroy is called is
// dropped. The other lifecycle forwards do nothing.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private GoogleMap map;
    private boolean destroyed;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onCreate(Bundle savedInstanceState) {
        destroyed = false;
    }

    public void onResume() {
    }

    public void onDestroy() {
        destroyed = true;
    }

    public void onLowMemory() {
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    if (map == null) {
                        map = new GoogleMap();
                    }
                    callback.onMapReady(map);
                }
            }
        });
    }
}
