/*
 * Screen for creating a pet note, or for viewing and then editing an existing one, with an
 * optional picked image. onViewCreated reads the START_FOR extra of the launching intent. For
 * UPDATE_NOTE it fills the fields from PetVetApplication's current note and starts read-only; for
 * any other value it starts in edit mode. The isEditMode flag then controls which fields are
 * enabled, which menu action shows, and whether tapping the image opens the picker. Saving checks
 * field lengths, uploads any picked image as a ParseFile, then saves the note with the current
 * pet's ACL and closes the activity on success.
 */
package com.zennotor.petvet.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zennotor.petvet.PetVetApplication;
import com.zennotor.petvet.R;
import com.zennotor.petvet.models.Notes;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.SaveCallback;

import in.pridavex.Common;
import in.pridavex.ImageDeliveryUtils;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;

public class AddNoteFragment extends Fragment{

    /**
     * Request code for the storage permission request. onRequestPermissionsResult matches on this
     * value to open the picker.
     */
    private static final int READ_EXTERNAL_STORAGE = 29;
    private static final int YOUR_SELECT_PICTURE_REQUEST_CODE = 123;

    private ImageDeliveryUtils imageUtils;

    /**
     * The flag is static, so every instance shares one value and it outlives a single fragment.
     * onViewCreated sets it in both branches, and the edit menu action and saveNote change it
     * later.
     */
    private static boolean isEditMode = false;

    @Bind(R.id.noteNameTv)
    EditText name;

    @Bind(R.id.noteContentTV)
    EditText content;

    @Bind(R.id.attachmentIv)
    ImageView attachment;

    @Bind(R.id.editNoteBtn)
    TextView dateView;

    @Bind(R.id.addImageBtn)
    Button addImage;

    ProgressDialog loading = null;

    /**
     * Holds the JPEG bytes from the last image picked in onActivityResult. It stays null until an
     * image is picked, and saveNote uploads an attachment only when it is non-null.
     */
    private byte[] image = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        imageUtils = new ImageDeliveryUtils(getActivity());
        // A single non-cancelable dialog serves every save path. saveNote shows it, and the upload
        // error callbacks or saveNoteInBackground dismiss it.
        loading = new ProgressDialog(getContext());
        loading.setCancelable(false);
        loading.setTitle("Loading...");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_note, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        dateView.setText(Common.convertDateToString(Calendar.getInstance().getTime()));

        attachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In read-only mode a tap does nothing, so the attachment cannot change until the
                // edit action is chosen.
                if(isEditMode){
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // On Android M and later the picker is not opened here. It opens from
                        // onRequestPermissionsResult once request code 29 comes back with the
                        // first permission granted.
                        PetVetApplication.loadPermissions(getActivity(), READ_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                    else {
                        startActivityForResult(imageUtils.getPickImageChooserIntent(getActivity()), YOUR_SELECT_PICTURE_REQUEST_CODE);
                    }
                }
            }
        });

        addImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isEditMode){
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        PetVetApplication.loadPermissions(getActivity(), READ_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                    else {
                        startActivityForResult(imageUtils.getPickImageChooserIntent(getActivity()), YOUR_SELECT_PICTURE_REQUEST_CODE);
                    }
                }
            }
        });

        // UPDATE_NOTE opens the current note read-only: its image is shown and the add-image
        // button is hidden. Any other value is a new note, which starts editable.
        if(getActivity().getIntent().getStringExtra("START_FOR").equals("UPDATE_NOTE")){
            name.setText(PetVetApplication.getCurrentNote().getNoteName());
            content.setText(PetVetApplication.getCurrentNote().getNoteContent());
            Common.loadInBackground(PetVetApplication.getCurrentNote().getAttachment(), attachment);
            addImage.setVisibility(View.GONE);
            attachment.setVisibility(View.VISIBLE);
            isEditMode = false;
        }
        else{
            isEditMode = true;
        }

        setUiEditModes(isEditMode);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Exactly one of edit and save is visible, chosen by isEditMode. The edit action calls
     * invalidateOptionsMenu so this method runs again and shows save.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if(isEditMode){
            menu.findItem(R.id.action_edit).setVisible(false);
            menu.findItem(R.id.action_save).setVisible(true);
        }
        else{
            menu.findItem(R.id.action_edit).setVisible(true);
            menu.findItem(R.id.action_save).setVisible(false);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Stays false for any other item, so the framework keeps looking for a handler.
        boolean result = false;

        switch (item.getItemId()){
            case R.id.action_save:
                // Saving finishes in the background and closes the activity on success; saveNote
                // clears the mode only when the note is valid, so a refused note stays editable.
                saveNote();
                result = true;
                break;
            case R.id.action_edit:
                isEditMode = true;
                setUiEditModes(true);
                getActivity().invalidateOptionsMenu();
                result = true;
                break;
        }
        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode){
            case READ_EXTERNAL_STORAGE:
                // Only the first result is checked. That is READ_EXTERNAL_STORAGE, because it is
                // passed first in the permission request.
                if(grantResults.length>0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    startActivityForResult(imageUtils.getPickImageChooserIntent(getActivity()), YOUR_SELECT_PICTURE_REQUEST_CODE);

                }else {
                    Snackbar.make(getView(), "You denied permission, you won't be able to upload pic. :-(", Snackbar.LENGTH_SHORT).show();
                }
                return;
        }
    }

    private void saveNote() {
        // An invalid note only gets error marks on its fields. The mode is unchanged and no dialog
        // or upload starts.
        if(isValid()){
            isEditMode = false;
            loading.show();
            if(getActivity().getIntent().getStringExtra("START_FOR").equals("UPDATE_NOTE")){
                final Notes note = PetVetApplication.getCurrentNote();
                note.setNoteName(name.getText().toString());
                note.setNoteContent(content.getText().toString());
                // The image file is uploaded first, and the note is saved only inside that
                // upload's success callback. A failed upload dismisses the dialog and shows the
                // error without saving the note.
                if(image != null) {
                    final ParseFile attachmentFile = new ParseFile("attachment.png", image);
                    attachmentFile.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            if (e != null) {
                                loading.dismiss();
                                Snackbar.make(getView(), e.getMessage(), Snackbar.LENGTH_LONG).show();
                                return;
                            }
                            note.setAttachment(attachmentFile);
                            saveNoteInBackground(note);
                        }
                    });
                }
                else{
                    saveNoteInBackground(note);
                }
            }
            else{
                // A new note is tied to PetVetApplication's current pet before its fields are
                // filled.
                final Notes note = new Notes();
                note.setPet(PetVetApplication.getCurrentPet());
                note.setNoteName(name.getText().toString());
                note.setNoteContent(content.getText().toString());
                if(image != null) {
                    final ParseFile attachmentFile = new ParseFile("attachment.png", image);
                    attachmentFile.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            if (e != null) {
                                loading.dismiss();
                                Snackbar.make(getView(), e.getMessage(), Snackbar.LENGTH_LONG).show();
                                return;
                            }
                            note.setAttachment(attachmentFile);
                            saveNoteInBackground(note);
                        }
                    });
                }
                else{
                    saveNoteInBackground(note);
                }

            }
        }
    }

    /**
     * Both limits are checked independently, so both fields can be flagged in one pass. For
     * example, a 25-character name and a 150-character content mark only the name. Exactly 20 or
     * 200 characters passes, and so does empty text.
     */
    private boolean isValid() {
        boolean valid = true;

        if(name.getText().length() > 20){
            name.setError("Max 20 characters.");
            valid = false;
        }

        if(content.getText().length() > 200){
            content.setError("Max 200 characters.");
            valid = false;
        }

        return valid;
    }

    private void saveNoteInBackground(Notes note) {
        // The note gets the current pet's ACL, so it takes the same access rules as its pet.
        note.setACL(PetVetApplication.getCurrentPet().getACL());
        note.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                loading.dismiss();
                if (e != null) {
                    // The error is matched by its exact message text; that message gets the
                    // not-authorized text, and every other error shows its own message. Both
                    // Snackbars stay until dismissed.
                    if (e.getMessage().equals("object not found for update")) {
                        Snackbar.make(getView(), "Sorry, you are not authorized to edit the pet\u2019s profile.", Snackbar.LENGTH_INDEFINITE).show();
                    }
                    else{
                        Snackbar.make(getView(), e.getMessage(), Snackbar.LENGTH_INDEFINITE).show();
                    }
                } else {
                    Toast.makeText(getContext(), "saved", Toast.LENGTH_LONG).show();
                    // RESULT_OK lets the launching activity know the note was saved before this
                    // screen closes.
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed pick leaves the image and the view unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == YOUR_SELECT_PICTURE_REQUEST_CODE) {
                Uri selectedImageUri = imageUtils.getPickImageResultUri(data);
                Bitmap bitmap = imageUtils.getBitmapFromUri(selectedImageUri);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // The image is compressed as JPEG at quality 50, and each new pick replaces the
                // previous bytes. The image view then shows the bitmap and the add button is
                // hidden.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
                image = stream.toByteArray();

                attachment.setImageBitmap(bitmap);
                attachment.setVisibility(View.VISIBLE);
                addImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only the two text fields are toggled here. Image taps are gated by isEditMode in the click
     * listeners instead.
     */
    private void setUiEditModes(boolean editable) {
        name.setEnabled(editable);
        content.setEnabled(editable);
    }

}
