/*
 * Reads the image path and ratio from the starting intent, decodes the image and places cropRect
 * in the decoded bitmap's pixel coordinates; that rectangle is shared by the gesture callbacks,
 * the overlay and crop(). Drags and pinches arrive in screen pixels, are converted with the
 * displayed image's scale, change cropRect, keepInside shifts it back over the image, and the
 * overlay is redrawn. The bitmap and the overlay are layers of one drawable, so both are fitted by
 * the same image matrix. Each failure shows a toast and finishes with RESULT_CANCELED and a
 * message.
 */
package io.lorbeza.scalablecropp.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.zennotor.petvet.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import io.lorbeza.scalablecropp.library.imagecrop.photoview.gestures.GestureDetector;
import io.lorbeza.scalablecropp.library.imagecrop.photoview.gestures.OnGestureListener;
import io.lorbeza.scalablecropp.library.imagecrop.photoview.gestures.ScaleDragGestureDetector;

/**
 * The crop screen. Shows the image with a crop window of the requested ratio, at first the
 * largest centred one; a drag moves the window and a pinch resizes it. Crop writes the window as
 * a JPEG in the cache directory and returns its path (see {@link Crop#onActivityResult}).
 */
public class CropActivity extends Activity implements OnGestureListener {

    /* The image is decoded with its longest side at most this many pixels. */
    private static final int MAX_SOURCE_SIZE = 2048;
    /* Smallest side of the crop window, in image pixels. */
    private static final float MIN_CROP_SIZE = 48f;
    /**
     * Marks the files deleteOldCrops removes from the cache directory, so only the newest crop is
     * kept.
     */
    private static final String CROPPED_PREFIX = "cropped_";

    private ImageView cropImage;
    private Bitmap source;
    /**
     * In pixels of source, not of the screen.
     */
    private final RectF cropRect = new RectF();
    /**
     * Width over height of the crop window.
     */
    private float aspect = 1f;
    private CropOverlay overlay;
    private GestureDetector gestureDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        cropImage = (ImageView) findViewById(R.id.cropImage);
        Button cropBtn = (Button) findViewById(R.id.cropBtn);

        Intent intent = getIntent();
        // Non-positive values leave the aspect at 1; 16 and 9 give about 1.78.
        int aspectX = intent.getIntExtra(Crop.EXTRA_ASPECT_X, 1);
        int aspectY = intent.getIntExtra(Crop.EXTRA_ASPECT_Y, 1);
        if (aspectX > 0 && aspectY > 0) {
            aspect = aspectX / (float) aspectY;
        }

        // A null path, an unreadable file or a failed decode ends the screen before any listener
        // is set.
        source = loadBitmap(intent.getStringExtra(Crop.EXTRA_IMAGE_PATH));
        if (source == null) {
            fail("Could not load the image.");
            return;
        }
        // For a 2000 × 1500 image and aspect 1, the window is 1500 × 1500, offset by (2000 − 1500)
        // / 2 = 250 across and 0 down, so it spans 250 to 1750.
        float[] size = maxCropSize();
        cropRect.set(0, 0, size[0], size[1]);
        cropRect.offset((source.getWidth() - size[0]) / 2f, (source.getHeight() - size[1]) / 2f);

        overlay = new CropOverlay();
        cropImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The overlay's intrinsic size equals the bitmap's, so the FIT_CENTER matrix scales both
        // layers alike and the window lines up with the image.
        cropImage.setImageDrawable(new LayerDrawable(new Drawable[]{new BitmapDrawable(getResources(), source), overlay}));

        gestureDetector = new ScaleDragGestureDetector(this);
        gestureDetector.setOnGestureListener(this);
        cropImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });

        cropBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                crop();
            }
        });
    }

    /**
     * Decodes the file scaled down to MAX_SOURCE_SIZE and turned upright from its EXIF orientation.
     */
    private Bitmap loadBitmap(String path) {
        if (path == null || !new File(path).canRead()) {
            return null;
        }
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            // Reads only the size; no pixels are allocated.
            BitmapFactory.decodeFile(path, bounds);
            BitmapFactory.Options options = new BitmapFactory.Options();
            int sample = 1;
            // The sample size doubles until both sides fit. For 5000 × 3000: 5000 > 2048, 2500 >
            // 2048, then 1250 fits, so the sample is 4 and the bitmap is about 1250 × 750.
            while (bounds.outWidth / sample > MAX_SOURCE_SIZE || bounds.outHeight / sample > MAX_SOURCE_SIZE) {
                sample *= 2;
            }
            options.inSampleSize = sample;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null) {
                return null;
            }
            int degrees = exifRotation(path);
            if (degrees != 0) {
                Matrix rotation = new Matrix();
                rotation.postRotate(degrees);
                // A new, turned bitmap; a turn of 90 or 270 degrees swaps its width and height.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotation, true);
            }
            return bitmap;
        } catch (OutOfMemoryError e) {
            return null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static int exifRotation(String path) {
        try {
            // A missing tag reads as normal; any value other than these three turns, mirrored ones
            // included, gives no rotation.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            // Unreadable EXIF data leaves the image as decoded.
            return 0;
        }
    }

    /* Width and height of the largest window of the ratio that fits in the image. */
    private float[] maxCropSize() {
        // Starts from the full width and falls back to the full height when the window would be
        // too tall. Aspect 16/9 on 1000 × 1000 gives 1000 × 562.5; aspect 1 on 2000 × 1500 gives
        // 1500 × 1500.
        float width = source.getWidth();
        float height = width / aspect;
        if (height > source.getHeight()) {
            height = source.getHeight();
            width = height * aspect;
        }
        return new float[]{width, height};
    }

    private void crop() {
        // Rounded to whole pixels, the units Bitmap.createBitmap takes.
        Rect rect = new Rect(Math.round(cropRect.left), Math.round(cropRect.top),
                Math.round(cropRect.right), Math.round(cropRect.bottom));
        // intersect clips the rectangle to the bitmap and returns false when they do not overlap;
        // a rectangle left with no width or height also fails.
        if (!rect.intersect(0, 0, source.getWidth(), source.getHeight()) || rect.isEmpty()) {
            fail("Could not crop the image.");
            return;
        }
        FileOutputStream out = null;
        try {
            Bitmap cropped = Bitmap.createBitmap(source, rect.left, rect.top, rect.width(), rect.height());
            // Runs before the new file is written, so an earlier crop, including one already
            // returned, is removed.
            deleteOldCrops();
            // The timestamp makes each crop's name new.
            File file = new File(getCacheDir(), CROPPED_PREFIX + System.currentTimeMillis() + ".jpg");
            out = new FileOutputStream(file);
            // A false return from compress takes the same path as a write error.
            if (!cropped.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                throw new IOException("JPEG compression failed");
            }
            // Closed here so a write error is reported before the result is set; out is cleared so
            // finally does not close it twice.
            out.close();
            out = null;
            Intent data = new Intent();
            data.putExtra(Crop.EXTRA_CROPPED_PATH, file.getAbsolutePath());
            data.putExtra(Crop.EXTRA_MESSAGE, "Image cropped.");
            setResult(RESULT_OK, data);
            finish();
        } catch (IOException e) {
            fail("Could not save the cropped image.");
        } catch (OutOfMemoryError e) {
            fail("The image is too large to crop.");
        } finally {
            // Only when an exception left the stream open.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private void deleteOldCrops() {
        File[] files = getCacheDir().listFiles();
        // listFiles returns null when the directory cannot be listed.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.getName().startsWith(CROPPED_PREFIX)) {
                file.delete();
            }
        }
    }

    /**
     * The message goes both to a toast and into the cancelled result; Crop.onActivityResult does
     * not pass it to the listener for a cancelled result.
     */
    private void fail(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        Intent data = new Intent();
        data.putExtra(Crop.EXTRA_MESSAGE, msg);
        setResult(RESULT_CANCELED, data);
        finish();
    }

    /* Screen pixels per image pixel, from the fitted image matrix. */
    private float displayScale() {
        float[] values = new float[9];
        cropImage.getImageMatrix().getValues(values);
        // FIT_CENTER scales both axes alike, so the x scale serves for y too. An image 1000 pixels
        // wide shown 500 wide gives 0.5.
        return values[Matrix.MSCALE_X];
    }

    @Override
    public void onDrag(float dx, float dy) {
        float scale = displayScale();
        // A non-positive scale cannot convert the drag, so it is skipped.
        if (scale <= 0) {
            return;
        }
        // Screen pixels become image pixels: at scale 0.5, a 10-pixel drag moves the window 20
        // image pixels.
        cropRect.offset(dx / scale, dy / scale);
        keepInside();
        overlay.invalidateSelf();
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        // The window stops where the finger leaves it.
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        float[] max = maxCropSize();
        // The smallest side is MIN_CROP_SIZE, or the largest window's shorter side when that is
        // smaller, so a tiny image still allows a window of its own size.
        float min = Math.min(MIN_CROP_SIZE, Math.min(max[0], max[1]));
        float width = cropRect.width() * scaleFactor;
        // The lower bound keeps the shorter side at min: wider windows need a width of min ×
        // aspect, taller ones a width of min. For aspect 2 in a 1000 × 500 window limit, a pinch
        // by 0.1 from width 400 gives 40, raised to 96 with a height of 48.
        width = Math.min(max[0], Math.max(width, aspect >= 1f ? min * aspect : min));
        float height = width / aspect;
        float centerX = cropRect.centerX();
        float centerY = cropRect.centerY();
        // Resized about its own centre, not the pinch focus.
        cropRect.set(centerX - width / 2f, centerY - height / 2f, centerX + width / 2f, centerY + height / 2f);
        keepInside();
        overlay.invalidateSelf();
    }

    /**
     * Shifts without resizing; onScale caps the window at the largest one that fits and a drag
     * keeps its size, so a shift always brings it fully over the image.
     */
    private void keepInside() {
        float dx = 0;
        float dy = 0;
        if (cropRect.left < 0) {
            dx = -cropRect.left;
        } else if (cropRect.right > source.getWidth()) {
            dx = source.getWidth() - cropRect.right;
        }
        if (cropRect.top < 0) {
            dy = -cropRect.top;
        } else if (cropRect.bottom > source.getHeight()) {
            dy = source.getHeight() - cropRect.bottom;
        }
        cropRect.offset(dx, dy);
    }

    /**
     * Dims the image outside the crop window and outlines the window. Drawn over the image in
     * its pixel coordinates.
     */
    private class CropOverlay extends Drawable {
        private final Paint dim = new Paint();
        private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF window = new RectF();

        CropOverlay() {
            // Partly transparent black dims the image around the window.
            dim.setColor(0x99000000);
            border.setColor(0xFFFFFFFF);
            border.setStyle(Paint.Style.STROKE);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            // Maps bitmap pixels to the bounds the layer drawable gives; with bounds the size of
            // the bitmap both factors are 1.
            float sx = b.width() / (float) source.getWidth();
            float sy = b.height() / (float) source.getHeight();
            window.set(b.left + cropRect.left * sx, b.top + cropRect.top * sy,
                    b.left + cropRect.right * sx, b.top + cropRect.bottom * sy);
            // Four bands, above, below, left and right of the window, leave the window clear and
            // dim no area twice.
            canvas.drawRect(b.left, b.top, b.right, window.top, dim);
            canvas.drawRect(b.left, window.bottom, b.right, b.bottom, dim);
            canvas.drawRect(b.left, window.top, window.left, window.bottom, dim);
            canvas.drawRect(window.right, window.top, b.right, window.bottom, dim);
            float scale = displayScale();
            float strokePx = 2f * getResources().getDisplayMetrics().density;
            // The canvas carries the image matrix, so the stroke is divided by its scale to show
            // about 2dp on screen. At density 2 and scale 0.5, the 4-pixel stroke becomes 8 image
            // pixels, which show as 4.
            border.setStrokeWidth(scale > 0 ? strokePx / scale : strokePx);
            canvas.drawRect(window, border);
        }

        @Override
        public int getIntrinsicWidth() {
            // Equal to the bitmap so the layer drawable fits the overlay to the same area as the
            // image.
            return source.getWidth();
        }

        @Override
        public int getIntrinsicHeight() {
            return source.getHeight();
        }

        /**
         * Alpha is not applied; the overlay always draws with its own colors.
         */
        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            // Translucent because the dimming paint is partly transparent.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
