/*
 * Drives the profile screen through Robolectric the way a user would. Each test signs up a new
 * user and reaches ProfileActivity through the dashboard's profile menu item, then works its menu
 * items and fields. The tests cover logging out, saving edited details with a picked and cropped
 * picture, and field validation that must leave nothing saved. Saved values are read back from the
 * Parse store and from a newly opened screen. In the picture flow, each result handed back to the
 * activity reuses the intent that was captured at the step before.
 */
package com.zennotor.petvet;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.zennotor.petvet.models.UsersDetails;
import com.zennotor.petvet.ui.LoginDispatcher;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import io.lorbeza.scalablecropp.library.CropActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileActivityTest extends AppTestCase {

    /* Opens the profile the way the user does: the dashboard's profile item. */
    private static ProfileActivity openProfile() {
        // setup() takes the dashboard through create, start and resume, so its options menu exists
        // before the click.
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        shadowOf(dashboard).clickMenuItem(R.id.action_profile);
        // The started intent is consumed here and reused to build ProfileActivity, so any extras
        // the dashboard puts on it reach the profile.
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
    }

    /**
     * Only valid for ids of EditText views; any other view type throws ClassCastException at the
     * cast.
     */
    private static EditText field(Activity activity, int id) {
        return (EditText) activity.findViewById(id);
    }

    /**
     * All three fields are overwritten on every call, so a validation case cannot inherit text
     * from the case before it.
     */
    private static void type(Activity activity, String name, String mobile, String address) {
        field(activity, R.id.txtFirstName).setText(name);
        field(activity, R.id.mobileNumberTV).setText(mobile);
        field(activity, R.id.addressTV).setText(address);
    }

    @Test
    public void logOutReturnsToLoginDispatcher() throws Exception {
        newUser();
        ProfileActivity profile = openProfile();
        // Logging out must both clear the Parse session and start the login screen.
        shadowOf(profile).clickMenuItem(R.id.action_logout);
        assertNull(ParseUser.getCurrentUser());
        Intent next = shadowOf(profile).getNextStartedActivity();
        assertEquals(LoginDispatcher.class.getName(), next.getComponent().getClassName());
        // Exact equality means any extra flag fails; NEW_TASK with CLEAR_TASK starts the login
        // screen in a fresh task, so Back cannot return to the profile.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        LoginDispatcher login = Robolectric.buildActivity(LoginDispatcher.class, next).setup().get();
        // Finding the email field shows that the dispatcher laid out its sign-in screen once no
        // user was signed in.
        assertNotNull(login.findViewById(R.id.email));
    }

    @Test
    public void editSaveWithCroppedPictureAndReopen() throws Exception {
        ParseUser user = newUser();
        final ProfileActivity profile = openProfile();
        // Checks, before any editing, that the screen loaded the signed-in user's account.
        assertEquals(user.getEmail(), ((TextView) profile.findViewById(R.id.emailTV)).getText().toString());

        shadowOf(profile).clickMenuItem(R.id.action_edit_profile);
        // Edit mode is detected through the mobile field becoming enabled.
        assertTrue(field(profile, R.id.mobileNumberTV).isEnabled());
        type(profile, "Asha Rao", "9876543210", "12 Hill Road, Pune");

        // The picture: permission, picker, crop.
        profile.findViewById(R.id.pet_pic).performClick();
        String[] asked = shadowOf(profile).getLastRequestedPermission().requestedPermissions;
        // The request code and permission list are read from the activity's own last request, so
        // its result handling matches them; the two grants assume exactly two permissions were
        // asked for.
        profile.onRequestPermissionsResult(shadowOf(profile).getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // After the grant the activity starts a chooser for result; its intent is kept so the
        // picked file can be routed back to it.
        ShadowActivity.IntentForResult chooser = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        File png = new File(profile.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A 900x500 PNG written to the cache directory stands in for the picked picture,
            // returned as a file Uri.
            Bitmap.createBitmap(900, 500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // receiveResult matches the chooser's intent, so onActivityResult gets the request code
        // the activity used.
        shadowOf(profile).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        Intent cropIntent = shadowOf(profile).getNextStartedActivityForResult().intent;
        // The picked image goes on to CropActivity, which is built from the exact intent the
        // profile started.
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, cropIntent).setup().get();
        crop.findViewById(R.id.cropBtn).performClick();
        // The crop button sets CropActivity's result, and that code and intent are delivered back
        // to the profile as if the crop screen had returned.
        shadowOf(profile).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        shadowOf(profile).clickMenuItem(R.id.action_profile_save);
        // Saving does not complete synchronously, so the test polls until the success snackbar
        // appears.
        await(() -> "Profile Updated successfully...!!!".equals(snackbar(profile)));

        // Reads the details through the current user's userDetails pointer, from the store rather
        // than from the screen.
        UsersDetails saved = ParseQuery.getQuery(UsersDetails.class)
                .get(ParseUser.getCurrentUser().getParseObject("userDetails").getObjectId());
        assertEquals("Asha Rao", saved.getName());
        // The mobile number is stored as a Long; 9876543210 is above the int maximum of
        // 2147483647.
        assertEquals(Long.valueOf(9876543210L), saved.getPhoneNumber());
        assertEquals("12 Hill Road, Pune", saved.getAddress());
        byte[] picture = saved.getProfilePic().getData();
        // Decoding the stored bytes checks the uploaded file itself, not the bitmap the view
        // shows.
        Bitmap bitmap = BitmapFactory.decodeByteArray(picture, 0, picture.length);
        // The 500x500 crop, scaled down to the 400 limit.
        assertEquals(400, bitmap.getWidth());
        assertEquals(400, bitmap.getHeight());

        // A second activity has to load the details from the store, so this checks the save round
        // trip.
        final ProfileActivity again = openProfile();
        // The fields fill asynchronously; once the name has arrived, the other two are read
        // directly.
        await(() -> "Asha Rao".equals(field(again, R.id.txtFirstName).getText().toString()));
        assertEquals("9876543210", field(again, R.id.mobileNumberTV).getText().toString());
        assertEquals("12 Hill Road, Pune", field(again, R.id.addressTV).getText().toString());
    }

    @Test
    public void invalidDetailsShowFieldErrorAndSaveNothing() throws Exception {
        ParseUser user = newUser();
        ProfileActivity profile = openProfile();
        shadowOf(profile).clickMenuItem(R.id.action_edit_profile);
        // Each row holds name, mobile, address, the id of the field that must show the error, and
        // the error text. The name has 26 letters against a limit of 25. The mobile numbers
        // include one with nine digits and one with a hyphen.
        Object[][] cases = {
                {"", "9876543210", "Pune", R.id.txtFirstName, "Please enter your name."},
                {"abcdefghijklmnopqrstuvwxyz", "9876543210", "Pune", R.id.txtFirstName, "Name should not be more than 25 characters."},
                {"Asha", "", "Pune", R.id.mobileNumberTV, "Please enter your mobile no."},
                {"Asha", "9876543210", "", R.id.addressTV, "Please enter address, max 200 letters."},
                {"Asha", "987654321", "Pune", R.id.mobileNumberTV, "Enter a valid phone number."},
                {"Asha", "98765-4321", "Pune", R.id.mobileNumberTV, "Enter a valid phone number."},
        };
        for (Object[] c : cases) {
            type(profile, (String) c[0], (String) c[1], (String) c[2]);
            shadowOf(profile).clickMenuItem(R.id.action_profile_save);
            // String.valueOf turns a missing error into "null", so the comparison fails instead of
            // throwing.
            assertEquals(c[4], String.valueOf(field(profile, (Integer) c[3]).getError()));
            // Clearing the error means the next case cannot pass on a message left over from this
            // one.
            field(profile, (Integer) c[3]).setError(null);
        }
        // After every rejected save, the user fetched from the store still has no userDetails
        // pointer.
        assertNull(ParseUser.getQuery().get(user.getObjectId()).get("userDetails"));
    }
}
