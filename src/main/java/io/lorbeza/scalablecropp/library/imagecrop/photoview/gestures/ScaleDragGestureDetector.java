/*
 * Turns one-finger drags and two-finger pinches into listener calls. Each touch event first goes
 * to the platform ScaleGestureDetector, whose onScale passes finite scale factors and their focus
 * point to the listener. The action switch then follows one active pointer and reports its
 * movement since the previous event as a drag, but only while no scale is in progress. The last
 * position and the active pointer id carry over from one event to the next, so events must arrive
 * in order, starting from the down.
 */
package io.lorbeza.scalablecropp.library.imagecrop.photoview.gestures;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * One finger drags, two fingers scale; reports to an {@link OnGestureListener}.
 */
public class ScaleDragGestureDetector implements GestureDetector {
    private final ScaleGestureDetector scaleDetector;
    private OnGestureListener listener;
    private float lastX;
    private float lastY;
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;

    public ScaleDragGestureDetector(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // Non-finite factors never reach the listener, and returning false leaves the
                // detector measuring from its previous span.
                if (Float.isNaN(factor) || Float.isInfinite(factor)) {
                    return false;
                }
                if (listener != null) {
                    listener.onScale(factor, detector.getFocusX(), detector.getFocusY());
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The scale detector sees every event, including moves during a drag, so a pinch can start
        // as soon as a second finger lands.
        scaleDetector.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = ev.getPointerId(0);
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE: {
                int index = ev.findPointerIndex(activePointerId);
                // If the tracked pointer is absent from this event (index -1), no drag is
                // reported.
                if (index < 0) {
                    break;
                }
                float x = ev.getX(index);
                float y = ev.getY(index);
                if (!isScaling() && listener != null) {
                    listener.onDrag(x - lastX, y - lastY);
                }
                // The position updates even while scaling, so the first drag after a pinch starts
                // from where the finger is instead of jumping.
                lastX = x;
                lastY = y;
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                int index = ev.getActionIndex();
                if (ev.getPointerId(index) == activePointerId) {
                    // Tracking passes to a remaining finger: if index 0 lifts, index 1 is tracked,
                    // and otherwise index 0. Resetting lastX and lastY keeps the distance between
                    // the two fingers from being reported as a drag.
                    int newIndex = index == 0 ? 1 : 0;
                    activePointerId = ev.getPointerId(newIndex);
                    lastX = ev.getX(newIndex);
                    lastY = ev.getY(newIndex);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
            default:
                break;
        }
        // Every event is consumed, so the rest of the gesture keeps arriving here.
        return true;
    }

    @Override
    public boolean isScaling() {
        return scaleDetector.isInProgress();
    }

    @Override
    public void setOnGestureListener(OnGestureListener listener) {
        this.listener = listener;
    }
}
