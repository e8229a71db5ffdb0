/*
 * Shares every pet in the map given to newInstance with one email address, as read-only or full
 * access. onCreate reads the map from the arguments, and onCreateDialog inflates the form and
 * wires the radio group and buttons. A share click validates the email and builds one pending
 * SharePets request per pet id. It also adds public read access to each pet. The pets are saved
 * first and the requests after them. On success it reports RESULT_OK to the target fragment and
 * closes, so the caller must set a target fragment before showing it.
 */
package com.zennotor.petvet.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zennotor.petvet.R;
import com.zennotor.petvet.models.Pets;
import com.zennotor.petvet.models.SharePets;
import com.parse.ParseACL;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * {@link SharePetsDialogFragment} is a fragment that is shown as a
 * AlertDialog and handles the sharing access functions.
 * Use the {@link SharePetsDialogFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SharePetsDialogFragment extends DialogFragment implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {
    @Bind(R.id.sharingEmail)
    EditText email;
    @Bind(R.id.accessType)
    RadioGroup accessType;
    @Bind(R.id.sharePets)
    Button sharePets;
    @Bind(R.id.dismiss)
    Button dismiss;

    private static final String PET_ID = "PET_ID";
    private static final String PET_NAME = "PET_NAME";

    private String petId;

    private String petName;
    /**
     * Keyed by pet object id; only the keys are used when building share requests.
     */
    HashMap<String, String> sharablePets;

    private int accessTypeState = SharePets.READONLY;

    List<String> petsObjectIds = new ArrayList<>();


    public SharePetsDialogFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param sharablePets pets that can be shared, keyed by object id.
     * @return A new instance of fragment SharePetsDialogFragment.
     */
    public static SharePetsDialogFragment newInstance(HashMap<String, String> sharablePets) {
        SharePetsDialogFragment fragment = new SharePetsDialogFragment();
        Bundle args = new Bundle();
        // Kept in the arguments as a Serializable, so the map is restored when the fragment is
        // recreated.
        args.putSerializable("sharablePets", sharablePets);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the map is absent, sharablePets stays null.
        if (getArguments() != null && getArguments().getSerializable("sharablePets") != null) {
            try {
                // An unchecked cast; a failure is only printed, and the map stays null.
                sharablePets = (HashMap<String, String>) getArguments().getSerializable("sharablePets");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Inflated with no parent, because the AlertDialog becomes the view's container through
        // setView.
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_share_pets_dialog, null);
        builder.setTitle("Share Pets")
                .setView(view);
        // Binding must happen after inflation and before the listeners below are attached to the
        // bound views.
        ButterKnife.bind(this, view);
        accessType.setOnCheckedChangeListener(this);
        sharePets.setOnClickListener(this);
        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharePetsDialogFragment.this.dismiss();
            }
        });

        return builder.create();

    }

    /**
     * Maps the checked radio button to a SharePets access constant; ids other than these two leave
     * the state unchanged.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.readOnly:
                accessTypeState = SharePets.READONLY;
                break;
            case R.id.fullAccess:
                accessTypeState = SharePets.READWRITE;
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // An empty email gets an inline error and nothing is saved.
        if (email.getText().length() == 0)
            email.setError("Please enter an email address");
        else {
            // Matching ignores case, so the user's own address in different capitals is still
            // refused.
            if (email.getText().toString().equalsIgnoreCase(ParseUser.getCurrentUser().getEmail())) {
                Toast.makeText(getContext(), "It works, you don't have to try with your own email id.", Toast.LENGTH_SHORT).show();
            } else {
                // The request's recipient field takes a list; here it holds the single typed
                // address.
                List<String> emails = new ArrayList<String>();
                emails.add(email.getText().toString());

                List<Pets> petsList = new ArrayList<Pets>();
                final List<SharePets> sharePetsList = new ArrayList<SharePets>();
                // One request and one pet reference are made per key; for example, 3 pets give 3
                // requests and 3 pet updates.
                for (String key : sharablePets.keySet()) {
                    SharePets shareRequest = new SharePets();
                    // Anything other than the read-only button, including no selection at all (id
                    // -1), gives READWRITE.
                    if (accessType.getCheckedRadioButtonId() == R.id.readOnly)
                        shareRequest.setAccessType(SharePets.READONLY);
                    else
                        shareRequest.setAccessType(SharePets.READWRITE);
                    shareRequest.setFrom(ParseUser.getCurrentUser());
                    shareRequest.setTo(emails);
                    // Points at the pet by id only; nothing is fetched from the server.
                    shareRequest.setPet(ParseObject.createWithoutData(Pets.class, key));
                    shareRequest.setParseAcl(shareRequest);
                    shareRequest.setStatus("pending");
                    sharePetsList.add(shareRequest);

                    // Shared pets must be publicly readable
                    Pets pets = ParseObject.createWithoutData(Pets.class, key);
                    ParseACL parseACL = pets.getACL();
                    parseACL.setPublicReadAccess(true);
                    pets.setACL(parseACL);
                    petsList.add(pets);
                }
                final ProgressDialog progressDialog = new ProgressDialog(getContext());
                progressDialog.setMessage("Please wait");
                progressDialog.setCancelable(false);
                progressDialog.show();
                // The requests are saved only after all pet updates succeed, so a failed pet
                // update leaves no pending request behind.
                ParseObject.saveAllInBackground(petsList, new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        if (e == null) {
                            ParseObject.saveAllInBackground(sharePetsList, new SaveCallback() {
                                @Override
                                public void done(ParseException e) {
                                    // Dismissed before the isAdded check, so the progress dialog
                                    // closes even when the fragment has been detached.
                                    progressDialog.dismiss();
                                    // Nothing is left to report to once the dialog has left its
                                    // activity, as after a rotation.
                                    if (!isAdded()) return;
                                    if (e == null) {
                                        // Passes the target request code and the activity's own
                                        // intent as the result data; the dialog then closes.
                                        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, getActivity().getIntent());
                                        dismiss();
                                    } else {
                                        Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        } else {
                            progressDialog.dismiss();
                            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }
    }
}
