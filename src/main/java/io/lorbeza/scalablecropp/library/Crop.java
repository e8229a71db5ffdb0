package io.lorbeza.scalablecropp.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

/**
 * Starts the crop screen for an image file and reads its result:
 * <pre>
 * Crop.prepare(path).ratio(1, 1).startFrom(fragment);
 * ...
 * Crop.onActivityResult(requestCode, resultCode, data, listener);
 * </pre>
 */
public class Crop {

    /* Request code of the crop screen; below 65536 as support fragments require. */
    public static final int REQUEST_CROP = 6709;

    static final String EXTRA_IMAGE_PATH = "io.lorbeza.scalablecropp.IMAGE_PATH";
    static final String EXTRA_ASPECT_X = "io.lorbeza.scalablecropp.ASPECT_X";
    static final String EXTRA_ASPECT_Y = "io.lorbeza.scalablecropp.ASPECT_Y";
    static final String EXTRA_CROPPED_PATH = "io.lorbeza.scalablecropp.CROPPED_PATH";
    static final String EXTRA_MESSAGE = "io.lorbeza.scalablecropp.MESSAGE";

    private Crop() {
    }

    public static Builder prepare(String imagePath) {
        return new Builder(imagePath);
    }

    /**
     * Returns true when the result is the crop screen's own (whatever its result code); then, on
     * RESULT_OK, the listener gets the path of the cropped JPEG. A cancelled or failed crop does
     * not call the listener.
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data, ImageCropListener listener) {
        if (requestCode != REQUEST_CROP) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK && data != null && listener != null) {
            String croppedFilePath = data.getStringExtra(EXTRA_CROPPED_PATH);
            if (croppedFilePath != null) {
                listener.onImageCropped(croppedFilePath, data.getStringExtra(EXTRA_MESSAGE));
            }
        }
        return true;
    }

    public interface ImageCropListener {
        /**
         * @param croppedFilePath path of the cropped JPEG, never null
         * @param msg             a short message for the user
         */
        void onImageCropped(String croppedFilePath, String msg);
    }

    public static class Builder {
        private final String imagePath;
        private int aspectX = 1;
        private int aspectY = 1;

        Builder(String imagePath) {
            this.imagePath = imagePath;
        }

        /**
         * Width to height of the crop, e.g. 1, 1 for a square. Non-positive values give a square.
         */
        public Builder ratio(int x, int y) {
            if (x > 0 && y > 0) {
                aspectX = x;
                aspectY = y;
            } else {
                aspectX = 1;
                aspectY = 1;
            }
            return this;
        }

        /**
         * Starts the crop screen; the result comes to the fragment's onActivityResult with
         * {@link #REQUEST_CROP}. Nothing happens when the fragment is not attached.
         */
        public Builder startFrom(Fragment fragment) {
            Context context = fragment.getActivity();
            if (context != null) {
                fragment.startActivityForResult(getIntent(context), REQUEST_CROP);
            }
            return this;
        }

        Intent getIntent(Context context) {
            Intent intent = new Intent(context, CropActivity.class);
            intent.putExtra(EXTRA_IMAGE_PATH, imagePath);
            intent.putExtra(EXTRA_ASPECT_X, aspectX);
            intent.putExtra(EXTRA_ASPECT_Y, aspectY);
            return intent;
        }
    }
}
