/*
 * Shows the details of a chosen vet time slot passed in through the argument bundle, lets the user
 * pick one of the pets pinned on the device, and books the visit. Booking runs as a chain of
 * background callbacks: the selected pet is first saved with read access added for the vet, then
 * the appointment is saved, then up to LIMIT recent medical records and vaccinations of that pet
 * get the same access and a confirmation dialog is shown. onCreate must read the arguments before
 * onCreateView puts them on screen. The fields appointments, petParseAcl and progressDialog are
 * set in bookAppointment or onCreateView and read later by those callbacks.
 */
package com.zennotor.petvet.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zennotor.petvet.PetVetApplication;
import com.zennotor.petvet.R;
import com.zennotor.petvet.models.Appointments;
import com.zennotor.petvet.models.MedicalRecords;
import com.zennotor.petvet.models.Pets;
import com.zennotor.petvet.models.Vaccination;
import com.koushikdutta.ion.Ion;
import com.makeramen.roundedimageview.RoundedImageView;
import com.parse.FindCallback;
import com.parse.ParseACL;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 */
public class BookingConfirmationFragmet extends Fragment {

    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Largest number of medical records, and separately of vaccinations, whose ACL saveAppointment
     * updates.
     */
    private static final int LIMIT = 5;

    @Bind(R.id.petSpinner)
    Spinner petSpinner;
    @Bind(R.id.docNameTv)
    TextView docName;
    @Bind(R.id.tv_clinic_name)
    TextView clinicName;
    @Bind(R.id.dateTime)
    TextView dateTime;
    @Bind(R.id.purposeOfVisitEt)
    EditText purposeOfVisit;
    @Bind(R.id.docImage)
    com.makeramen.roundedimageview.RoundedImageView docImage;

    /**
     * Stays null until the local pet query in onCreateView returns; bookAppointment uses it only
     * after checking that the spinner has a selection.
     */
    PetSpinnerAdapter petSpinnerAdapter = null;
    /**
     * Booking details copied from the arguments in onCreate; dateOfAppointment must be
     * day/month/year with a four-digit year for bookAppointment to parse it.
     */
    String clinicId = null, vetProfileId = null, dateOfAppointment = null, slotTime = null, slotId = null;
    /**
     * vetId is given write access to the appointment and read access to the pet, so it must be the
     * vet's user id as Parse ACLs expect.
     */
    String vetName = null, clinic = null, vetAddress = null, vetId = null, imageUrl = "";
    ProgressDialog progressDialog = null;
    Appointments appointments;
    Calendar date;
    /**
     * The selected pet's ACL after vet read access is added; reused for the medical records and
     * vaccinations so they become readable by the same users as the pet.
     */
    ParseACL petParseAcl;

    public BookingConfirmationFragmet() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment BookingConfirmationFragmet.
     */
    public static BookingConfirmationFragmet newInstance(String param1, String param2) {
        BookingConfirmationFragmet fragment = new BookingConfirmationFragmet();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The bundle should carry the keys read in onCreate: clinicId, vetProfileId, slotId, slotTime,
     * dateOfAppointment, name, clinic, address, id and imageUrl.
     */
    public static BookingConfirmationFragmet newInstance(Bundle bundle) {
        BookingConfirmationFragmet fragmet = new BookingConfirmationFragmet();
        fragmet.setArguments(bundle);
        return fragmet;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            clinicId = getArguments().getString("clinicId");
            vetProfileId = getArguments().getString("vetProfileId");
            slotId = getArguments().getString("slotId");
            slotTime = getArguments().getString("slotTime");
            dateOfAppointment = getArguments().getString("dateOfAppointment");
            vetName = getArguments().getString("name");
            clinic = getArguments().getString("clinic");
            vetAddress = getArguments().getString("address");
            vetId = getArguments().getString("id");
            // A missing imageUrl becomes an empty string, so Ion is not handed null in
            // onCreateView.
            imageUrl = getArguments().getString("imageUrl") != null ? getArguments().getString("imageUrl") : "";
        }
        // Without this call onPrepareOptionsMenu would not run, and the host's items it hides
        // would stay visible.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_booking_confirmation_fragmet, container, false);
        ButterKnife.bind(this, view);
        docName.setText(vetName);
        clinicName.setText(clinic);
        dateTime.setText(dateOfAppointment + ", " + slotTime);
        // Not cancelable, so a back press or outside tap cannot close it; only the save callbacks
        // dismiss it.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setCancelable(false);
        Ion.with(docImage).load(imageUrl);
        ParseQuery<Pets> petsQuery = new ParseQuery(Pets.class);
        // Reads only pets pinned on the device under the PETSLIST pin, with no network request.
        petsQuery.fromLocalDatastore();
        petsQuery.fromPin("PETSLIST");
        petsQuery.orderByDescending("createdAt");
        petsQuery.orderByDescending("updatedAt");
        petsQuery.findInBackground(new FindCallback<Pets>() {
            @Override
            public void done(List<Pets> objects, ParseException e) {
                // A fresh adapter is built on each load and replaces the spinner's earlier one, so
                // pets are not listed twice.
                petSpinnerAdapter = new PetSpinnerAdapter();
                petSpinnerAdapter.addItems(objects);
                petSpinner.setAdapter(petSpinnerAdapter);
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
        // Hides the first two items of the menu the host built; that menu must hold at least two
        // items, or getItem throws.
        menu.getItem(0).setVisible(false);
        menu.getItem(1).setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }

    @OnClick(R.id.bookButton)
    public void bookAppointment(final View view) {
        // No pet to book for until the pinned pets are listed.
        if (petSpinner.getSelectedItem() == null) {
            Snackbar.make(view, "No Pets", Snackbar.LENGTH_SHORT).show();
            return;
        }
        progressDialog.setMessage("Please wait...");
        progressDialog.show();
        // The appointment can be changed by the vet and by the current user, and read by anyone.
        ParseACL parseACL = new ParseACL();
        parseACL.setWriteAccess(vetId, true);
        parseACL.setWriteAccess(ParseUser.getCurrentUser(), true);
        parseACL.setPublicReadAccess(true);
        appointments = new Appointments();
        appointments.setACL(parseACL);
        appointments.setClient();
        appointments.setClinicId(clinicId);
        appointments.setVetProfileId(vetProfileId);
        // Spinner positions match the adapter's list indexes, so the selected position picks the
        // pet shown in the spinner.
        appointments.setPet(petSpinnerAdapter.getItem(petSpinner.getSelectedItemPosition()));
        appointments.setSlotTime(slotTime);
        appointments.setPurposeOfVisit(purposeOfVisit.getText().toString());
        appointments.setVetId(vetId);
        // Points at the TimeSlots row with this id without fetching it; the same id is also stored
        // as plain text just below.
        appointments.setTimeSlot(ParseObject.createWithoutData("TimeSlots", slotId));
        appointments.setActiveState(true);
        appointments.setTimeSlotId(slotId);
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        try {
            // If the string does not match the pattern, the exception is only printed and the
            // appointment is saved without a date of appointment.
            Date parsedDate = sdf.parse(dateOfAppointment);
            date = Calendar.getInstance();
            date.setTime(parsedDate);
            appointments.setDateOfAppointment(date.getTime());

        } catch (java.text.ParseException e) {
            e.printStackTrace();
        }
        // The vet gets read access to the selected pet; the changed ACL is set on the pet and kept
        // in petParseAcl for saveAppointment.
        petParseAcl = petSpinnerAdapter.getItem(petSpinner.getSelectedItemPosition()).getACL();
        petParseAcl.setReadAccess(vetId, true);
        Pets pet = petSpinnerAdapter.getItem(petSpinner.getSelectedItemPosition());
        pet.setACL(petParseAcl);
        // The appointment is saved only after this pet save succeeds, so a failure here books
        // nothing and only closes the progress dialog with a message.
        pet.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e != null) {
                    progressDialog.dismiss();
                    // The server message "object not found for update" is taken to mean the
                    // current user may not change this pet; any other error is shown as reported,
                    // and the indefinite snackbar stays until dismissed.
                    if (e.getMessage().equals("object not found for update")) {
                        Snackbar.make(getView(), "Sorry, you are not authorized to book an appointment for this pet.", Snackbar.LENGTH_INDEFINITE).show();
                    } else {
                        Snackbar.make(getView(), e.getMessage(), Snackbar.LENGTH_INDEFINITE).show();
                    }
                } else {
                    saveAppointment(appointments, view);

                }
            }
        });
    }

    /**
     * Saves the appointment and dismisses the progress dialog on either outcome; only on success
     * does it pass petParseAcl on to the pet's records and show the confirmation.
     */
    private void saveAppointment(Appointments appointments, final View view) {
        appointments.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                progressDialog.dismiss();
                if (e != null) {
                    Snackbar.make(view, e.getMessage(), Snackbar.LENGTH_SHORT).show();
                } else {
                    // Up to LIMIT of the newest medical records and vaccinations of the
                    // booked pet get the vet-readable ACL. saveEventually queues
                    // each save, so these may finish after the confirmation is shown.
                    ParseQuery<MedicalRecords> medicalRecordsQuery = new ParseQuery(MedicalRecords.class);
                    // Medical records link to the pet through the field "pet" and vaccinations
                    // below through "petId"; both are matched against the pet object.
                    medicalRecordsQuery.whereEqualTo("pet", appointments.getPet());
                    medicalRecordsQuery.orderByDescending("createdAt");
                    medicalRecordsQuery.orderByDescending("updatedAt");
                    medicalRecordsQuery.setLimit(LIMIT);
                    medicalRecordsQuery.findInBackground(new FindCallback<MedicalRecords>() {
                        @Override
                        public void done(List<MedicalRecords> objects, ParseException e) {
                            // A failed query is ignored, leaving those records with their old ACL
                            // while the booking still counts as confirmed.
                            if (e != null) return;
                            for (MedicalRecords medicalRecords : objects) {
                                medicalRecords.setACL(petParseAcl);
                                medicalRecords.saveEventually();
                            }
                        }
                    });
                    ParseQuery<Vaccination> petsVaccinationQuery = new ParseQuery<Vaccination>(Vaccination.class);
                    petsVaccinationQuery.whereEqualTo("petId", appointments.getPet());
                    petsVaccinationQuery.orderByDescending("createdAt");
                    petsVaccinationQuery.orderByDescending("updatedAt");
                    petsVaccinationQuery.setLimit(LIMIT);
                    petsVaccinationQuery.findInBackground(new FindCallback<Vaccination>() {
                        @Override
                        public void done(List<Vaccination> objects, ParseException e) {
                            if (e != null) return;
                            for (Vaccination vaccination : objects) {
                                vaccination.setACL(petParseAcl);
                                vaccination.saveEventually();
                            }
                        }
                    });
                    showConfirmedDialog();
                }
            }
        });

    }

    private void showConfirmedDialog() {
        String title = "Booked";
        // Built from the argument strings as given, so the date appears in the same form the
        // caller passed.
        String message = "Your appointment with " + vetName + " has been confirmed for " + dateOfAppointment + " at " + slotTime + ".";
        // Skips the dialog when the fragment has left its activity or the activity is already
        // finishing, since a dialog cannot be shown on it then.
        if (getActivity() != null && !getActivity().isFinishing()) {
            AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
            alertDialog.setTitle(title);
            alertDialog.setMessage(message);
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Closing the dialog also finishes the host activity, ending the
                            // booking flow.
                            getActivity().finish();
                        }
                    });

            alertDialog.show();
        }

    }

    /**
     * Spinner adapter over a plain list of pets shown by name, kept in the order the query
     * returned them.
     */
    private class PetSpinnerAdapter extends BaseAdapter {

        private List<Pets> mItems = new ArrayList<>();

        public void clear() {
            mItems.clear();
        }

        public void addItem(Pets pet) {
            mItems.add(pet);
        }

        public void addItems(List<Pets> pets) {
            mItems.addAll(pets);
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Pets getItem(int i) {
            return mItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as the id.
            return i;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View v = null;
            // A view is reused only if its tag marks it as a dropdown row; the closed spinner and
            // the dropdown use different layouts, so a view of the other kind is inflated anew.
            if (convertView == null || !convertView.getTag().toString().equals("DROPDOWN")) {
                v = getActivity().getLayoutInflater().inflate(R.layout.ui_spinner_item_dropdown, parent, false);
                v.setTag("DROPDOWN");
            } else {
                v = convertView;
            }
            // Both spinner layouts must contain a TextView with the id android.R.id.text1.
            TextView textView = ((TextView) v.findViewById(android.R.id.text1));
            textView.setText(getTitle(position));
            return v;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = null;
            if (convertView == null || !convertView.getTag().toString().equals("NON_DROPDOWN")) {
                v = getActivity().getLayoutInflater().inflate(R.layout.ui_spinner_item, parent, false);
                v.setTag("NON_DROPDOWN");
            } else {
                v = convertView;
            }
            TextView textView = ((TextView) v.findViewById(android.R.id.text1));
            textView.setText(getTitle(position));
            return v;
        }

        private String getTitle(int position) {
            // Any position outside the list shows "No Pets" instead of throwing; with two pets,
            // position 2 falls back to it.
            return position >= 0 && position < mItems.size() ? mItems.get(position).getName() : "No Pets";
        }
    }
}
