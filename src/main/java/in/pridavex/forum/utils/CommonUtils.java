/*
 * Helpers that gate posting and commenting: isDetailsAvailable checks whether the current user has
 * a linked profile, and showUpdateProfileDialog tells the user to complete one.
 */
package in.pridavex.forum.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.parse.ParseUser;

public class CommonUtils {

    /* Returns if user has completed profile */
    public static boolean isDetailsAvailable() {
        // Requires a logged-in user. Parse's getBoolean yields false when isVet is absent, so such
        // users are checked for userDetails rather than vetProfileId.
        boolean isVet = ParseUser.getCurrentUser().getBoolean("isVet");
        if (isVet) {
            if (ParseUser.getCurrentUser().getParseObject("vetProfileId") != null) {
                return true;
            }
        } else {
            if (ParseUser.getCurrentUser().getParseObject("userDetails") != null) {
                return true;
            }
        }
        return false;
    }

    public static void showUpdateProfileDialog(Activity activity) {
        AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
        alertDialog.setTitle("Pet Vet");
        alertDialog.setMessage("You need to update your details before you can post or comment...!!!");
        // The listener is empty, so tapping the button only dismisses the dialog.
        alertDialog.setButton("ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.show();
    }
}
