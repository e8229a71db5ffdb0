package in.pridavex.forum.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Picks an image from the device and reads it back as a bitmap.
 */
public class ImageDeliveryUtils {

    /* Pictures are decoded with their longest side at most this many pixels. */
    private static final int MAX_DECODE_SIZE = 2048;

    private Activity activity;

    public ImageDeliveryUtils(Activity activity) {
        this.activity = activity;
    }

    /**
     * A chooser over the apps that can pick an image. The activity is kept to read the result.
     */
    public Intent getPickImageChooserIntent(Activity activity) {
        if (activity != null) {
            this.activity = activity;
        }
        Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.setType("image/*");
        galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
        return Intent.createChooser(galleryIntent, "Select source");
    }

    /**
     * The Uri of the picked image, or null when the result carries none.
     */
    public Uri getPickImageResultUri(Intent data) {
        if (data == null) {
            return null;
        }
        return data.getData();
    }

    /**
     * Decodes the image behind the Uri, scaled down when very large. Null when it cannot be read.
     */
    public Bitmap getBitmapFromUri(Uri uri) {
        if (uri == null || activity == null) {
            return null;
        }
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            decode(uri, bounds);
            BitmapFactory.Options options = new BitmapFactory.Options();
            int sample = 1;
            while (bounds.outWidth / (sample * 2) >= MAX_DECODE_SIZE || bounds.outHeight / (sample * 2) >= MAX_DECODE_SIZE) {
                sample *= 2;
            }
            options.inSampleSize = sample;
            return decode(uri, options);
        } catch (Exception e) {
            return null;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    private Bitmap decode(Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream in = activity.getContentResolver().openInputStream(uri);
        if (in == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }
}
