/*
 * Lets the user compose a forum post with a title, a description and an optional image. An image
 * comes from a chooser, after a storage permission request on Android M and later, and is kept as
 * compressed JPEG bytes. The post menu action checks the profile details and the field lengths,
 * uploads the image first if there is one, and then saves the Posts object. After that save
 * succeeds it increments the "postCounter" Counter row, or creates it, and finishes the activity
 * with RESULT_OK.
 */
package in.pridavex.forum.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.parse.GetCallback;
import com.parse.ParseACL;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import in.pridavex.forum.ForumApplication;
import in.pridavex.forum.R;
import in.pridavex.forum.models.Posts;
import in.pridavex.forum.utils.CommonUtils;
import in.pridavex.forum.utils.ImageDeliveryUtils;

import java.io.ByteArrayOutputStream;

public class PostsAddActivityFragment extends Fragment {

    Button addImage;

    Posts post;

    /**
     * Stays null until a picture is chosen; a non-null value makes the post action upload a
     * ParseFile before saving the post.
     */
    private byte[] image = null;

    ProgressDialog progressDialog;
    EditText description, title;

    /**
     * Request code for the image chooser result; 291 is the code for the permission request.
     */
    private static final int YOUR_SELECT_PICTURE_REQUEST_CODE = 123;
    private static final int READ_EXTERNAL_STORAGE = 29;
    private ImageDeliveryUtils imageUtils;
    ImageView takePicture;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onOptionsItemSelected receives action_post.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_posts_add, container, false);

        // Created here, so the click handlers and onActivityResult depend on onCreateView having
        // run.
        imageUtils = new ImageDeliveryUtils(getActivity());

        title = (EditText) view.findViewById(R.id.titleText);
        description = (EditText) view.findViewById(R.id.descriptionText);
        progressDialog = new ProgressDialog(getActivity());

        progressDialog.setMessage("POSTING...");

        addImage = (Button) view.findViewById(R.id.addImageBtn);
        takePicture = (ImageView) view.findViewById(R.id.takePicture);

        takePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On M and later this only requests the permissions; the chooser opens in
                // onRequestPermissionsResult. Earlier versions grant them at install, so the
                // chooser opens directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    ForumApplication.loadPermissions(getActivity(), READ_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                else
                    startActivityForResult(imageUtils.getPickImageChooserIntent(getActivity()), YOUR_SELECT_PICTURE_REQUEST_CODE);
            }
        });

        // Same flow as the takePicture click, so either view can start an image pick.
        addImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    ForumApplication.loadPermissions(getActivity(), READ_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                else
                    startActivityForResult(imageUtils.getPickImageChooserIntent(getActivity()), YOUR_SELECT_PICTURE_REQUEST_CODE);
            }
        });


        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The method returns true for every item, whether or not it is action_post.
        if (item.getItemId() == R.id.action_post) {

            if(!CommonUtils.isDetailsAvailable()){
                CommonUtils.showUpdateProfileDialog(getActivity());
            } else if (isValid()) {
                progressDialog.show();
                // The file is uploaded first so the post can reference the saved file; if the
                // upload fails, the dialog is dismissed and no post is saved.
                if (image != null) {
                    final ParseFile parseFile = new ParseFile("attachment.png", image);
                    parseFile.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            if (e != null) {
                                progressDialog.dismiss();
                                Snackbar.make(getView(), "Error uploading profile pic...", Snackbar.LENGTH_LONG).show();
                                return;
                            }
                            savePostInBackground(parseFile);
                        }
                    });
                } else {
                    savePostInBackground(null);
                }
            }
        }
        return true;

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled picks and other request codes leave any earlier image unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == YOUR_SELECT_PICTURE_REQUEST_CODE) {
                Uri selectedImageUri = imageUtils.getPickImageResultUri(data);

                Bitmap bitmap = imageUtils.getBitmapFromUri(selectedImageUri);

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // JPEG quality 20 of 100 shrinks the bytes that are later uploaded.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 20, baos);

                image = baos.toByteArray();

                // Shows the chosen bitmap as a preview and hides the add button.
                takePicture.setImageBitmap(bitmap);
                takePicture.setVisibility(View.VISIBLE);
                addImage.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        switch (requestCode) {

            case READ_EXTERNAL_STORAGE:
                // Only the first result is checked, which is READ_EXTERNAL_STORAGE in the order
                // the click handlers request them.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    startActivityForResult(imageUtils.getPickImageChooserIntent(getActivity()), YOUR_SELECT_PICTURE_REQUEST_CODE);

                } else {

                    Snackbar.make(getView(), "You denied permission, you won't be able to upload pic. :-(", Snackbar.LENGTH_SHORT).show();
                }
                return;

        }
    }

    private void savePostInBackground(ParseFile parseFile) {
        // The same public read/write ACL is applied to the new post and to the Counter row.
        ParseACL parseACL = new ParseACL();
        parseACL.setPublicWriteAccess(true);
        parseACL.setPublicReadAccess(true);

        Posts posts = new Posts();
        if (parseFile != null)
            posts.setAttachment(parseFile);
        posts.setAuthor(ParseUser.getCurrentUser());
        posts.setTitle(title.getText().toString());
        posts.setDescription(description.getText().toString());
        posts.setLikes();
        posts.setACL(parseACL);
        posts.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                progressDialog.dismiss();
                if (e != null) {
                    Snackbar.make(getView(), e.getMessage(), Snackbar.LENGTH_LONG).show();
                } else {
                    // Runs only after the post saves. The counter is written with saveEventually,
                    // and the activity finishes without waiting for this query.
                    ParseQuery counterQuery = new ParseQuery("Counter");
                    counterQuery.whereEqualTo("counterType", "postCounter");
                    counterQuery.getFirstInBackground(new GetCallback() {
                        @Override
                        public void done(Object o, Throwable throwable) {
                            // This raw GetCallback's untyped done casts its arguments and forwards
                            // them to the typed overload below.
                            done((ParseObject) o, (ParseException) throwable);
                        }

                        @Override
                        public void done(ParseObject object, ParseException e) {
                            // An existing row is incremented by one; if there is none, a new
                            // "postCounter" row starts at 1.
                            if (object != null) {
                                object.increment("value");
                                object.setACL(parseACL);
                                object.saveEventually();
                            } else {
                                object = new ParseObject("Counter");
                                object.put("counterType", "postCounter");
                                object.put("value", 1);
                                object.setACL(parseACL);
                                object.saveEventually();
                            }
                        }
                    });

                    // RESULT_OK tells the launching activity that a post was saved.
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();

                }
            }
        });
    }

    /**
     * Both fields are checked so that both errors can show at once; empty fields pass because only
     * maximum lengths are enforced.
     */
    private boolean isValid() {
        boolean valid = true;

        if (title.length() > 100) {
            title.setError("Max 100 characters.");
            valid = false;
        }

        if (description.length() > 500) {
            description.setError("Max 500 characters.");
            valid = false;
        }

        return valid;
    }

    private boolean isDetailsAvailable() {

        // Vet users need a vetProfileId and other users need userDetails; getCurrentUser() is
        // dereferenced, so a logged-in user is required.
        if (ParseUser.getCurrentUser().getBoolean("isVet")) {
            return (ParseUser.getCurrentUser().getParseObject("vetProfileId") != null);
        } else {
            return (ParseUser.getCurrentUser().getParseObject("userDetails") != null);
        }
    }

    private void showUpdateProfileDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setTitle("Pet Vet");
        alertDialog.setMessage("You need to update your details before you can post or comment...!!!");
        // The Update button only shows a toast.
        alertDialog.setButton("Update", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(getContext(), "You clicked on OK", Toast.LENGTH_SHORT).show();
            }
        });
        alertDialog.show();
    }
}
