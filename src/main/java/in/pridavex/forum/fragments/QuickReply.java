/*
 * Dialog that collects a reply's text and an optional picture and hands them to a
 * QuickReplyListener. newInstance stores the listener and the new dialog in static fields. The
 * reply button passes the text, the picture bytes and that stored dialog to replied, and leaves
 * closing the dialog to the listener. On Android 6.0 and later, picking a picture starts with a
 * storage permission request, and onRequestPermissionsResult opens the chooser when it is granted.
 * onActivityResult compresses the chosen picture to JPEG bytes held in image until the reply is
 * sent.
 */
package in.pridavex.forum.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import in.pridavex.forum.ForumApplication;
import in.pridavex.forum.R;
import in.pridavex.forum.utils.ImageDeliveryUtils;

import java.io.ByteArrayOutputStream;

public class QuickReply extends DialogFragment {

    /**
     * The chooser's request code; onActivityResult handles only results carrying it.
     */
    private static final int YOUR_SELECT_PICTURE_REQUEST_CODE = 123;
    /**
     * Permission request code, matched in onRequestPermissionsResult.
     */
    private static final int READ_EXTERNAL_STORAGE = 29;
    Toolbar toolbar;
    EditText reply;
    Button dismiss, advance, replyBtn, addImage;

    /**
     * The instance last built by newInstance; the reply button passes this one to replied, which
     * may dismiss it.
     */
    static QuickReply fragment;
    static QuickReplyListener quickReplyListener;
    ImageView takePicture;
    private ImageDeliveryUtils imageUtils;

    public QuickReply() {
    }

    /**
     * Each call overwrites both static fields, and the reply button reads them at click time.
     */
    public static QuickReply newInstance(QuickReplyListener quickReplyListener) {
        QuickReply.quickReplyListener = quickReplyListener;
        fragment = new QuickReply();
        return fragment;
    }

    /**
     * Stays null until a picture is chosen; null tells replied to save the comment without an
     * attachment.
     */
    private byte[] image = null;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

// Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated with no parent because the AlertDialog builder takes the view through setView.
        View view = inflater.inflate(R.layout.fragment_quick_reply, null);
        imageUtils = new ImageDeliveryUtils(getActivity());
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        reply = (EditText) view.findViewById(R.id.quickReplyText);
        dismiss = (Button) view.findViewById(R.id.dismiss);
        replyBtn = (Button) view.findViewById(R.id.reply);
        advance = (Button) view.findViewById(R.id.advance);
        addImage = (Button) view.findViewById(R.id.addImageBtn);

        toolbar.setTitle("Reply");
        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        takePicture = (ImageView) view.findViewById(R.id.takePicture);
        // Tapping the preview starts the same pick flow as the add-image button, so a new choice
        // replaces the held picture.
        takePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                    ForumApplication.loadPermissions(getActivity(),READ_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }else{
                startActivityForResult(imageUtils.getPickImageChooserIntent(getActivity()), YOUR_SELECT_PICTURE_REQUEST_CODE);
            }}
        });

        addImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                    ForumApplication.loadPermissions(getActivity(),READ_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }else{
                    startActivityForResult(imageUtils.getPickImageChooserIntent(getActivity()), YOUR_SELECT_PICTURE_REQUEST_CODE);
                }
            }
        });

        replyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty string is rejected. Example: a reply of three spaces passes and is
                // sent.
                if(reply.getText().toString().isEmpty()){
                    reply.setError("Please enter a reply.");
                }else{
                    // The dialog stays open here; the listener dismisses it after a successful
                    // save.
                    quickReplyListener.replied(reply.getText().toString(), image,fragment);
                }
            }
        });

        advance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        builder.setView(view);
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set in onStart, once the dialog window exists: full width, with height fitted to the
        // content.
        int dialogWidth = WindowManager.LayoutParams.MATCH_PARENT;
        int dialogHeight = WindowManager.LayoutParams.WRAP_CONTENT;

        if (getDialog() != null)
            getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode){
            case READ_EXTERNAL_STORAGE:{
                // The length check covers an empty result array. Only the first permission, read
                // access, decides whether the chooser opens.
                if (grantResults.length>0&& grantResults[0]== PackageManager.PERMISSION_GRANTED){
                    startActivityForResult(imageUtils.getPickImageChooserIntent(getActivity()), YOUR_SELECT_PICTURE_REQUEST_CODE);
                }else{
                    Snackbar.make(reply,"You denied permission(s), you won't be able to upload pic. :-(",Snackbar.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or another request code leaves any previously chosen picture in place.
        if ((resultCode == Activity.RESULT_OK) && (requestCode == YOUR_SELECT_PICTURE_REQUEST_CODE)) {
            Uri selectedImageUri = imageUtils.getPickImageResultUri(data);
            Bitmap bitmap = imageUtils.getBitmapFromUri(selectedImageUri);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // JPEG quality 20 of 100 keeps the uploaded bytes small.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 20, stream);
            image = stream.toByteArray();
            takePicture.setImageBitmap(bitmap);
            takePicture.setVisibility(View.VISIBLE);
            // The add button is hidden once a picture is held; the preview can still be tapped to
            // choose again.
            addImage.setVisibility(View.GONE);
        }
    }

    public interface QuickReplyListener {
        /**
         * Called with non-empty text, the picture bytes or null, and the dialog to close after
         * saving.
         */
        public void replied(String text, byte[] picture, QuickReply quickReply);
    }
}
