package in.pridavex;

import android.app.Activity;

/**
 * The forum's image picker for the app's screens, which may also create it before they have an
 * activity: the activity is then taken from {@link #getPickImageChooserIntent(Activity)}.
 */
public class ImageDeliveryUtils extends in.pridavex.forum.utils.ImageDeliveryUtils {

    public ImageDeliveryUtils() {
        super(null);
    }

    public ImageDeliveryUtils(Activity activity) {
        super(activity);
    }
}
