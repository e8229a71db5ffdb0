/*
 * Starts the cropping activity with the intent Crop.prepare builds for a path and ratio. One test
 * checks that the saved result is the largest window of that ratio cut from a generated PNG, and
 * that its path comes back in the result. The other checks that a path with no image cancels with
 * a toast. The crop helper presses the crop button only when the activity has not already finished
 * during setup.
 */
package io.lorbeza.scalablecropp.library;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zennotor.petvet.AppTestCase;
import com.zennotor.petvet.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CropActivityTest extends AppTestCase {

    private static CropActivity crop(String path, int x, int y) {
        CropActivity activity = Robolectric.buildActivity(CropActivity.class,
                Crop.prepare(path).ratio(x, y).getIntent(RuntimeEnvironment.getApplication())).setup().get();
        // An activity that finished during setup gets no click.
        if (!activity.isFinishing()) {
            activity.findViewById(R.id.cropBtn).performClick();
        }
        return activity;
    }

    @Test
    public void cropIsLargestWindowOfTheRatio() throws Exception {
        // {image width, height, ratio x, y, expected crop width, height}; a non-positive ratio is square.
        int[][] cases = {{300, 400, 16, 9, 300, 169}, {400, 100, 16, 9, 178, 100}, {300, 400, 0, 5, 300, 300}};
        for (int[] c : cases) {
            // The same file is rewritten for each case.
            File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "source.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                Bitmap.createBitmap(c[0], c[1], Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            CropActivity activity = crop(png.getPath(), c[2], c[3]);
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            Bitmap cropped = BitmapFactory.decodeFile(shadowOf(activity).getResultIntent().getStringExtra(Crop.EXTRA_CROPPED_PATH));
            // One pixel of tolerance allows either rounding of a fractional side.
            assertTrue(Math.abs(cropped.getWidth() - c[4]) <= 1 && Math.abs(cropped.getHeight() - c[5]) <= 1);
        }
    }

    @Test
    public void unreadableImageCancels() {
        CropActivity activity = crop("/no/such/image.png", 1, 1);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals("Could not load the image.", ShadowToast.getTextOfLatestToast());
    }
}
