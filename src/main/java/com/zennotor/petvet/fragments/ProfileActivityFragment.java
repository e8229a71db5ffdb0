/*
 * Shows the signed-in Parse user's email, name, mobile number, address and picture, and in edit
 * mode saves changes to the user's "userDetails" object. onCreateView binds the views and builds a
 * progress dialog, and onViewCreated fills them through prepareUI. A tap on the picture leads to
 * the image chooser, either directly or after a storage permission request. onActivityResult sends
 * the chosen image to a crop, and the cropped bitmap is kept as compressed bytes in image. The
 * save menu item runs updateUserDetails, which validates the fields, uploads any new picture and
 * hands over to saveDetailsInBackground. isEditMode is shared by all of these: it decides whether
 * fields are editable and which menu item is visible.
 */
package com.zennotor.petvet.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zennotor.petvet.PetVetApplication;
import com.zennotor.petvet.R;
import com.zennotor.petvet.models.UsersDetails;
import com.zennotor.petvet.ui.LoginDispatcher;
import com.makeramen.roundedimageview.RoundedImageView;
import com.parse.GetCallback;
import com.parse.ParseACL;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import in.pridavex.Common;
import in.pridavex.ImageDeliveryUtils;

import io.lorbeza.scalablecropp.library.Crop;

import java.io.ByteArrayOutputStream;

public class ProfileActivityFragment extends Fragment {


    /**
     * Marks the chooser's result so the switch in onActivityResult can pick it out.
     */
    private static final int YOUR_SELECT_PICTURE_REQUEST_CODE = 123;
    /**
     * Serves as the permission request code and is matched in onRequestPermissionsResult.
     */
    private static final int READ_EXTERNAL_STORAGE = 29;
    /**
     * The host activity, captured in onAttach; it is told about a profile save only after the save
     * succeeds.
     */
    private OnFragmentInteractionListener mListener;
    @Bind(R.id.emailTV)
    TextView email;
    @Bind(R.id.mobileNumberTV)
    TextView mobile;
    @Bind(R.id.addressTV)
    TextView address;
    @Bind(R.id.profileWidget)
    LinearLayout profilePicWidget;
    @Bind(R.id.txtFirstName)
    TextView name;
    @Bind(R.id.pet_pic)
    RoundedImageView circleImageView;


    /**
     * Set by updateUserDetails and then read by saveDetailsInBackground, so the save must always
     * follow the validation step that fills it.
     */
    UsersDetails userDetails;
    /**
     * Built in onCreateView because it needs a Context; it is shown while a save runs and
     * dismissed on every outcome of that save.
     */
    ProgressDialog loading = null;
    /**
     * JPEG bytes of the last cropped picture; null means no new picture was chosen, and the save
     * then leaves the stored picture unchanged.
     */
    private byte[] image;

    /**
     * False shows read-only fields and the logout item; true shows editable fields and the save
     * item.
     */
    private boolean isEditMode = false;
    private ImageDeliveryUtils imageUtils;

    public ProfileActivityFragment() {
        image = null;
    }

    /**
     * The bundle is empty, so the fragment needs no arguments and the factory only attaches that
     * bundle.
     */
    public static ProfileActivityFragment newInstance() {
        Bundle args = new Bundle();
        ProfileActivityFragment fragment = new ProfileActivityFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        // Binding must happen before onViewCreated, because prepareUI and the click listener use
        // the bound fields.
        ButterKnife.bind(this, view);
        loading = new ProgressDialog(getContext());
        loading.setTitle("Updating Profile");
        loading.setCancelable(false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        prepareUI();
        // A tap never opens the chooser on API 23+ directly; there it waits for the permission
        // result handled in onRequestPermissionsResult.
        circleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // On API level >= 23 the storage permissions are requested first,
                // the chooser is launched once they are granted
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    //M - Handled by PetVetApplication: Refer - loadPermissions method
                    PetVetApplication.loadPermissions(getActivity(), READ_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                } else {
                    //Lower version of M
                    startActivityForResult(imageUtils.getPickImageChooserIntent(getActivity()), YOUR_SELECT_PICTURE_REQUEST_CODE);
                }
            }
        });
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast fails here, at attach time, instead of later when a successful save tries to
        // notify the host.
        try {
            mListener = (OnFragmentInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, the fragment gets no onPrepareOptionsMenu or onOptionsItemSelected calls.
        setHasOptionsMenu(true);
        // Created before any view exists, so the picture click and permission callbacks can always
        // rely on it.
        imageUtils = new ImageDeliveryUtils();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The menu must already contain both items, because findItem returns null for a missing
        // id. Exactly one of save and logout is visible at any time.
        if (isEditMode) {
            menu.findItem(R.id.action_profile_save).setVisible(true);
            menu.findItem(R.id.action_logout).setVisible(false);

        } else {
            menu.findItem(R.id.action_profile_save).setVisible(false);
            menu.findItem(R.id.action_logout).setVisible(true);

        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().onBackPressed();
                break;
            case R.id.action_logout:
                logout();
                break;
            case R.id.action_profile_save:
                // Validation and the network save run asynchronously, so this case returns before
                // the save is done.
                updateUserDetails();
                isEditMode = false;
                break;

        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Evaluate the requested permission result using the request code generated
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case READ_EXTERNAL_STORAGE:
                // Android hands back an empty grantResults when the request is interrupted, so the
                // length is checked first. Only the first permission, read storage, decides the
                // outcome.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //true - Handle the permission granted flow here
                    startActivityForResult(imageUtils.getPickImageChooserIntent(getActivity()), YOUR_SELECT_PICTURE_REQUEST_CODE);
                } else {
                    //false - - Handle the permission denied flow here
                    Snackbar.make(getView(), "You denied permission, you won't be able to upload pic. :-(", Snackbar.LENGTH_SHORT).show();
                }
                break;
        }
    }


    /**
     * Does nothing in edit mode. Otherwise it disables mobile and address and sets TYPE_NULL on
     * them so no keyboard opens, then fills the fields from the current user and its details. A
     * signed-in user is required, because getCurrentUser() is dereferenced directly.
     */
    public void prepareUI() {
        if (!isEditMode) {
            mobile.setEnabled(false);
            mobile.setInputType(InputType.TYPE_NULL);
            address.setEnabled(false);
            address.setInputType(InputType.TYPE_NULL);
            profilePicWidget.setVisibility(View.GONE);
            email.setText(ParseUser.getCurrentUser().getEmail());

            UsersDetails userDetails = (UsersDetails) ParseUser.getCurrentUser().get("userDetails");
            if (userDetails != null) {
                // Loads the details from the server only when they are not already fetched; the
                // callback runs later and fills the views.
                userDetails.fetchIfNeededInBackground(new GetCallback<UsersDetails>() {
                    @Override
                    public void done(UsersDetails object, ParseException e) {
                        // On failure the fields keep their inflated text and no error is shown.
                        if (e != null) return;
                        Common.loadInBackground(object.getProfilePic(), circleImageView);

                        // Concatenating with "" turns the stored number into text; for example
                        // 9876543210 becomes "9876543210".
                        mobile.setText("" + object.getPhoneNumber());
                        address.setText(object.getAddress());
                        name.setText(object.getName());
                    }
                });
            }
        }
    }

    /**
     * Opposite of the read-only branch of prepareUI. Invalidating the options menu makes
     * onPrepareOptionsMenu run again, so logout is swapped for save.
     */
    public void setUpProfileEdit() {
        isEditMode = true;
        profilePicWidget.setVisibility(View.VISIBLE);
        mobile.setInputType(InputType.TYPE_CLASS_PHONE);
        mobile.setEnabled(true);
        address.setInputType(InputType.TYPE_CLASS_TEXT);
        address.setEnabled(true);
        getActivity().invalidateOptionsMenu();
    }


    /**
     * Validates the entered details and saves them to the current user's details object.
     */
    private void updateUserDetails() {
        try {
            // Refreshes the user so the "userDetails" pointer is current; if this fails, the trace
            // is printed and the cached user is used.
            ParseUser.getCurrentUser().fetchIfNeeded();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        userDetails = (UsersDetails) ParseUser.getCurrentUser().get("userDetails");
        if (userDetails != null) {
            userDetails = (UsersDetails) ParseUser.getCurrentUser().get("userDetails");
        } else {
            // A user without details gets a new object, which becomes linked to the user in
            // saveDetailsInBackground.
            userDetails = new UsersDetails();
        }
        /**
         validate name
         */
        if (name.getText().toString().isEmpty()) {
            name.setError("Please enter your name.");
        } else if (name.getText().length() > 25) {
            name.setError("Name should not be more than 25 characters.");
        } else if (mobile.getText().toString().isEmpty()) {
            mobile.setError("Please enter your mobile no.");
        } else if(address.getText().length()<=0 || address.getText().length()>200){
            address.setError("Please enter address, max 200 letters.");
        } else {

            // Shown before the phone number check, so the invalid-number branch below must dismiss
            // it again.
            loading.show();
            userDetails.setName(name.getText().toString());

            // Exactly 10 digits are required, and they are stored as a long, so leading zeros
            // are lost. For example, "0123456789" is stored as 123456789 and shown again with 9
            // digits.
            if (mobile.getText() != null && mobile.getText().length() == 10 && TextUtils.isDigitsOnly(mobile.getText())) {
                userDetails.setPhoneNumber(Long.parseLong(mobile.getText().toString()));
                userDetails.setAddress(address.getText().toString());
                if (image != null) {
                    // The picture is uploaded first, so the details can point at a saved file.
                    final ParseFile parseFile = new ParseFile("profile.png", image);
                    parseFile.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(final ParseException e) {
                            //Hide background overlay.
                            if (e != null) {
                                loading.dismiss();
                                //Try to save details instead of failing to catch errors by user
                                saveDetailsInBackground(null);
                                Snackbar.make(getView(), "Error uploading profile pic...", Snackbar.LENGTH_LONG).show();
                            } else {
                                // Only a file that uploaded successfully is attached to the
                                // details.
                                saveDetailsInBackground(parseFile);
                            }
                        }
                    });

                } else {
                    //save details in background
                    saveDetailsInBackground(null);
                }
            } else {
                // Nothing is saved; the other field values stay as typed, for a retry.
                mobile.setError("Enter a valid phone number.");
                loading.dismiss();
            }
        }

    }

    /**
     * Save UserDetails In Background thread.
     * Passing parseFile as NULL keeps the current profile picture.
     */
    private void saveDetailsInBackground(final ParseFile parseFile) {
        // Assigns any new picture, sets the details object's access rules, links it to the current
        // user and saves the user. Any outcome dismisses the progress dialog.
        if (parseFile != null)
            userDetails.setProfilePic(parseFile);
        // The owner can read and write and everyone can read; this replaces whatever access the
        // details object had before.
        ParseACL parseACL = new ParseACL();
        parseACL.setReadAccess(ParseUser.getCurrentUser(), true);
        parseACL.setWriteAccess(ParseUser.getCurrentUser(), true);
        parseACL.setPublicReadAccess(true);
        userDetails.setACL(parseACL);
        // Saving the user below also saves this changed details object, because Parse saves dirty
        // objects the user points to.
        ParseUser.getCurrentUser().put("userDetails", userDetails);

        ParseUser.getCurrentUser().saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                loading.dismiss();
                // On success the menu goes back to logout, the host is notified and the
                // application-wide picture is updated with parseFile, which is null when no new
                // picture was sent.
                if (e == null) {
                    Snackbar.make(getView(), "Profile Updated successfully...!!!", Snackbar.LENGTH_SHORT).show();
                    PetVetApplication.setProfilePic(parseFile);
                    isEditMode = false;
                    getActivity().invalidateOptionsMenu();
                    mListener.onFragmentInteraction();
                }
                if (e != null)
                    Snackbar.make(getView(), "Err: " + e.getMessage(), Snackbar.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * The switch runs only for RESULT_OK results that Crop.onActivityResult does not claim; a crop
     * result is handled by Crop, which calls onImageCropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent result) {

        //Cropping the image or selecting the good point of the image
        if (resultCode == Activity.RESULT_OK && !Crop.onActivityResult(requestCode, resultCode, result, new Crop.ImageCropListener() {
            @Override
            public void onImageCropped(String filePath, String msg) {
                // Shows the full cropped bitmap, then keeps a scaled copy compressed as JPEG at
                // quality 50 in image, for upload on the next save.
                Bitmap croppedBitmap = BitmapFactory.decodeFile(filePath);
                circleImageView.setImageBitmap(croppedBitmap);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                Bitmap scaledBitmap = Common.scaleDownImage(croppedBitmap, 400f, true);
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
                image = out.toByteArray();
            }
        })) {
            switch (requestCode) {
                case YOUR_SELECT_PICTURE_REQUEST_CODE:
                    Uri selectedImageUri = imageUtils.getPickImageResultUri(result);
                    // The picked URI is turned into a file path, and ratio(10, 10) asks for a crop
                    // with equal width and height.
                    Crop.prepare(Common.getPath(getContext(), selectedImageUri)).ratio(10, 10).startFrom(this);
                    break;
            }

        }

    }

    private void logout() {
        ParseUser.logOut();
        Intent intent = new Intent(getActivity(), LoginDispatcher.class);
        // Clearing the task removes this screen from the back stack, so Back cannot return to a
        // signed-out profile.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * A host activity must implement this, or onAttach throws.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction();
    }


}
