package com.zennotor.petvet;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.parse.ParseException;
import com.parse.ParseTestSupport;
import com.parse.ParseUser;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app's own classes under Robolectric against the local Parse Server (server/start.sh).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * Install-time permissions of the manifest, which a device grants on install (saveEventually
     * needs the network state).
     */
    @Before
    public void grantNormalPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
    }

    @After
    public void stopParse() {
        ParseUser.logOut();
        ParseTestSupport.destroy();
    }

    /**
     * Signs up (and so signs in) a new user with a unique e-mail.
     */
    protected static ParseUser newUser() throws ParseException {
        ParseUser user = new ParseUser();
        String email = "u" + UUID.randomUUID().toString().substring(0, 12) + "@example.com";
        user.setUsername(email);
        user.setEmail(email);
        user.setPassword("secret");
        user.signUp();
        return user;
    }

    /**
     * Runs the main looper, where Parse delivers its callbacks, until the condition holds.
     */
    protected static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out");
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * The text of the Snackbar the activity shows, or null.
     */
    protected static String snackbar(Activity activity) {
        TextView text = (TextView) activity.getWindow().getDecorView()
                .findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** Whether a Snackbar with this text is on the activity's screen. */
    protected static boolean snackbarShows(Activity activity, String message) {
        shadowOf(Looper.getMainLooper()).idle();
        return findText(activity.getWindow().getDecorView(), message);
    }

    private static boolean findText(View view, String message) {
        if (view.getId() == android.support.design.R.id.snackbar_text
                && message.equals(((TextView) view).getText().toString())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (findText(((ViewGroup) view).getChildAt(i), message)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Waits for the activity to start the given screen, passing over the others it started (the
     * dashboard asks for the location permission through an activity).
     */
    protected static Intent started(final Activity activity, final Class<?> screen) throws Exception {
        final Intent[] found = new Intent[1];
        await(() -> {
            for (Intent next = shadowOf(activity).getNextStartedActivity(); next != null && found[0] == null;
                 next = shadowOf(activity).getNextStartedActivity()) {
                if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    protected static byte[] png(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * After a tap on an "add picture" control: grants the permission asked for, then answers the
     * chooser that opens with a small PNG written into the cache directory.
     */
    protected static void pickPicture(Activity activity) throws Exception {
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertNotNull("no permission asked", asked);
        int[] granted = new int[asked.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
        File file = new File(activity.getCacheDir(), "pick.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png(40, 30));
        }
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }
}
