/*
 * Contract for detectors that consume MotionEvents, report whether a scale gesture is in progress,
 * and send gestures to an OnGestureListener.
 */
package io.lorbeza.scalablecropp.library.imagecrop.photoview.gestures;

import android.view.MotionEvent;

/**
 * Detector for gestures
 */
public interface GestureDetector {

    boolean onTouchEvent(MotionEvent ev);

    boolean isScaling();

    void setOnGestureListener(OnGestureListener listener);

}
