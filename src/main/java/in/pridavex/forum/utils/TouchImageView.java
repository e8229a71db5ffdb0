/*
 * Holds the pinch zoom as a factor over the fitted image (zoom) and a drawing matrix. At zoom 1
 * the view draws with the fitted scale type; the first pinch copies the matrix that type produced
 * into matrix and switches to MATRIX, after which pinches scale and drags translate that matrix,
 * and applyMatrix shifts it so the image stays over the view. Zoom returns to the fitted type when
 * it falls to about 1, on a double tap, on a new image and on a size change. Each touch goes to
 * both a scale and drag detector and a tap detector.
 */
package in.pridavex.forum.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import io.lorbeza.scalablecropp.library.imagecrop.photoview.gestures.OnGestureListener;
import io.lorbeza.scalablecropp.library.imagecrop.photoview.gestures.ScaleDragGestureDetector;

/**
 * An ImageView that zooms with a pinch (up to 4x), pans while zoomed and returns to its own
 * scale type on a double tap or when a new image is set. While zoomed it draws with a MATRIX
 * scale type built from the fitted image.
 */
public class TouchImageView extends ImageView {

    /**
     * Relative to the fitted image, where zoom is 1.
     */
    private static final float MAX_ZOOM = 4f;

    private ScaleDragGestureDetector scaleDragDetector;
    private GestureDetector tapDetector;
    private final Matrix matrix = new Matrix();
    private final RectF bounds = new RectF();
    /**
     * The type restored by resetZoom; it is null only while the super constructor runs.
     */
    private ScaleType fitScaleType;
    /**
     * Kept between 1 and MAX_ZOOM by zoomBy.
     */
    private float zoom = 1f;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // A MATRIX type from the layout is replaced by FIT_CENTER, since the zoom needs a fitted
        // type to start from and return to.
        fitScaleType = getScaleType() == ScaleType.MATRIX ? ScaleType.FIT_CENTER : getScaleType();
        // The super call bypasses this class's override.
        super.setScaleType(fitScaleType);
        scaleDragDetector = new ScaleDragGestureDetector(context);
        scaleDragDetector.setOnGestureListener(new OnGestureListener() {
            @Override
            public void onDrag(float dx, float dy) {
                panBy(dx, dy);
            }

            // Flings are ignored, so the image stops where the finger leaves it.
            @Override
            public void onFling(float startX, float startY, float velocityX, float velocityY) {
            }

            @Override
            public void onScale(float scaleFactor, float focusX, float focusY) {
                zoomBy(scaleFactor, focusX, focusY);
            }
        });
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A single tap becomes a click only once it cannot be part of a double tap.
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                resetZoom();
                return true;
            }
        });
    }

    /**
     * The scale type used while not zoomed.
     */
    @Override
    public void setScaleType(ScaleType scaleType) {
        // MATRIX is never remembered as the fitted type, though it is still applied when not
        // zoomed.
        if (scaleType != ScaleType.MATRIX) {
            fitScaleType = scaleType;
        }
        // While zoomed the new type is only stored, and resetZoom applies it.
        if (zoom <= 1f) {
            super.setScaleType(scaleType);
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Each image setter resets before the image changes, so a new image always starts fitted.
        resetZoom();
        super.setImageDrawable(drawable);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        resetZoom();
        super.setImageBitmap(bm);
    }

    @Override
    public void setImageResource(int resId) {
        resetZoom();
        super.setImageResource(resId);
    }

    @Override
    public void setImageURI(Uri uri) {
        resetZoom();
        super.setImageURI(uri);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The old matrix was built for the previous size, so the view goes back to the fitted
        // image.
        resetZoom();
    }

    /**
     * Back to the fitted image. Also called from the super constructor, before the fields are set.
     */
    private void resetZoom() {
        // Nothing to restore before init has run.
        if (fitScaleType == null) {
            return;
        }
        zoom = 1f;
        if (getScaleType() != fitScaleType) {
            super.setScaleType(fitScaleType);
        }
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        Drawable drawable = getDrawable();
        // Images without an intrinsic size, such as a plain color, cannot be zoomed.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        // Only the first pinch step copies the fitted matrix; later steps build on matrix.
        if (zoom <= 1f) {
            // Start from the matrix the fitted scale type draws with.
            matrix.set(getImageMatrix());
            super.setScaleType(ScaleType.MATRIX);
        }
        // The factor is recomputed after clamping so the matrix and zoom agree. At zoom 3.5 a
        // factor of 1.5 would give 5.25, clamped to 4, so the matrix scales by 4 / 3.5 ≈ 1.14.
        float newZoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * factor));
        factor = newZoom / zoom;
        zoom = newZoom;
        // The focus is in view coordinates; the image matrix works inside the padding, so the
        // padding is subtracted.
        matrix.postScale(factor, factor, focusX - getPaddingLeft(), focusY - getPaddingTop());
        applyMatrix();
        // Near 1 the view snaps back to the fitted type, dropping the small float drift the matrix
        // has built up.
        if (zoom <= 1.01f) {
            resetZoom();
        }
    }

    private void panBy(float dx, float dy) {
        // An unzoomed image cannot be panned.
        if (zoom <= 1f) {
            return;
        }
        matrix.postTranslate(dx, dy);
        applyMatrix();
    }

    /* Keeps the image over the view: centred when smaller, with no gap at the edges when larger. */
    private void applyMatrix() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        // The image's displayed rectangle comes from mapping its intrinsic rectangle through the
        // matrix; the view's space excludes the padding.
        bounds.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(bounds);
        float viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        matrix.postTranslate(correction(bounds.left, bounds.right, viewWidth),
                correction(bounds.top, bounds.bottom, viewHeight));
        setImageMatrix(matrix);
        invalidate();
    }

    /**
     * The shift for one axis. In a 1000-pixel space, an image from 50 to 650 is shorter and moves
     * by (1000 − 600) / 2 − 50 = 150 to sit at 200 to 800. A larger image from 100 to 2100 moves
     * by −100, one from −1500 to 500 moves by 500, and one from −200 to 1800 stays.
     */
    private static float correction(float start, float end, float size) {
        float length = end - start;
        if (length <= size) {
            return (size - length) / 2f - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see each event: one for pinch and drag, the other for taps.
        scaleDragDetector.onTouchEvent(event);
        tapDetector.onTouchEvent(event);
        if (zoom > 1f && getParent() != null) {
            // Keep a parent pager or scroll view from taking the pan.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Always consumed, so the later events of a gesture keep arriving.
        return true;
    }
}
