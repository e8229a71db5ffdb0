/*
 * Shows a pet's weight or height history in a dialog and lets the user add a new measurement.
 * newInstance stores the kind in the arguments. onCreateDialog binds the views, builds one
 * Parse-backed adapter per kind, and wires the list, date label, input and button for the chosen
 * kind. The date picker reports to onDateSet, which keeps the chosen date in selectedDate and on
 * the label. addWeight or addHeight then read the label, selectedDate and the typed value, save a
 * new record in the background, reload the list and copy the value onto the current pet.
 */
package com.zennotor.petvet.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zennotor.petvet.PetVetApplication;
import com.zennotor.petvet.R;
import com.zennotor.petvet.adapters.ParseRecyclerQueryAdapter;
import com.zennotor.petvet.models.Height;
import com.zennotor.petvet.models.Weight;
import com.parse.ParseACL;
import com.parse.ParseQuery;
import com.parse.ParseQueryAdapter;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import in.pridavex.Common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class FragmentDialog extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    /**
     * Both adapters are created in onCreateDialog, but only the one matching the dialog's kind is
     * attached to the list, and each save callback reloads its own adapter.
     */
    WeightRecyclerAdapter weightRecyclerAdapter = null;
    HeightRecyclerAdapter heightRecyclerAdapter = null;
    /**
     * Argument keys and values: newInstance writes TITLE, QUERY_TYPE and TYPE, and onCreateDialog
     * reads TITLE and TYPE back.
     */
    public static final String QUERY_TYPE = "QUERY_TYPE";
    public static final String WEIGHT = "weight";
    public static final String HEIGHT = "height";
    public static final String TITLE = "TITLE";
    /**
     * Field the history queries sort on, newest measurement first.
     */
    public static final String DATE_OF_MEASURE = "date_of_measure";
    private static final String TYPE = "TYPE";
    LinearLayoutManager linearLayoutManager;

    @Bind(R.id.dialog_fragment_rv)
    RecyclerView dialogFragmentRv;


    /**
     * Builds a dialog for one kind. 0 selects weight, and any other value selects height, so 1, 2
     * or -1 all give the height title and the "height" query type.
     */
    public static FragmentDialog newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt(TYPE, type);
        args.putString(TITLE, type == 0 ? "Weight History" : "Height History");
        args.putString(QUERY_TYPE, type == 0 ? WEIGHT : HEIGHT);
        FragmentDialog fragment = new FragmentDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Bind(R.id.selectDateTv)
    TextView selectDate;

    @Bind(R.id.valueTv)
    EditText value;

    @Bind(R.id.addBtn)
    Button add;

    /**
     * Modal progress dialog created in onCreateDialog that the user can't cancel; each save path
     * dismisses it once its save result arrives.
     */
    ProgressDialog loading = null;
    /**
     * Date picked in the picker as day/month/year text, parsed again with dd/MM/yyyy when a record
     * is saved; it stays null until a date is picked.
     */
    String selectedDate;

    @NonNull
    @Override

    public Dialog onCreateDialog(Bundle savedInstanceState) {


        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated without a parent because the AlertDialog hosts the view; the views are bound
        // right after, before any bound field is touched.
        View v = inflater.inflate(R.layout.fragment_dialog_weight_height, null);

        builder.setTitle(getArguments().getString(TITLE)).setView(v);

        // Fills dialogFragmentRv, selectDate, value and add through the generated binder;
        // everything below uses these fields.
        ButterKnife.bind(this, v);

        loading = new ProgressDialog(getContext());
        loading.setTitle("Pet Vet");
        loading.setCancelable(false);

        linearLayoutManager = new LinearLayoutManager(getActivity());

            // Each factory matches records whose petId equals the current pet's object id, sorted
            // by date of measure with the newest first. The current pet is read again each time
            // create runs.
            ParseQueryAdapter.QueryFactory<Weight> weightQueryFactory =
                    new ParseQueryAdapter.QueryFactory<Weight>() {
                        public ParseQuery<Weight> create() {
                            ParseQuery<Weight> petsQuery = new ParseQuery<Weight>(Weight.class);
                            petsQuery.whereEqualTo("petId", PetVetApplication.getCurrentPet().getObjectId());
                            petsQuery.orderByDescending(DATE_OF_MEASURE);
                            return petsQuery;
                        }
                    };
            ParseQueryAdapter.QueryFactory<Height> heightQueryFactory =
                    new ParseQueryAdapter.QueryFactory<Height>() {
                        public ParseQuery<Height> create() {
                            ParseQuery<Height> petsQuery = new ParseQuery<Height>(Height.class);
                            petsQuery.whereEqualTo("petId", PetVetApplication.getCurrentPet().getObjectId());
                            petsQuery.orderByDescending(DATE_OF_MEASURE);
                            return petsQuery;
                        }
                    };
            // Both adapters pass true for hasStableIds to the shared base adapter.
            weightRecyclerAdapter = new WeightRecyclerAdapter(weightQueryFactory, true);
            heightRecyclerAdapter = new HeightRecyclerAdapter(heightQueryFactory, true);

            dialogFragmentRv.setLayoutManager(linearLayoutManager);

            selectDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picker opens on today's date, and its result goes to onDateSet because
                    // this fragment is the listener.
                    Calendar now = Calendar.getInstance();
                    DatePickerDialog dpd = DatePickerDialog.newInstance(
                            FragmentDialog.this, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)
                    );
                    // The picker is shown through the activity's framework FragmentManager, not
                    // this support fragment's own manager.
                    dpd.show(getActivity().getFragmentManager(), "DOB");
                }
            });

            // TYPE 0 sets up the weight form with the two-decimal key filter; any other TYPE sets
            // up the height form, which gets no custom key listener.
            if (getArguments().getInt(TYPE) == 0) {
                dialogFragmentRv.setAdapter(weightRecyclerAdapter);
                add.setText("Add Weight");
                value.setKeyListener(new CustomDecimalFilter());
                value.setHint("Weight(Kg)");
                loading.setMessage("Adding Weight");
                add.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        addWeight();

                    }
                });
            } else {
                dialogFragmentRv.setAdapter(heightRecyclerAdapter);
                add.setText("Add Height");
                value.setHint("Height( cm )");
                loading.setMessage("Adding Height");

                add.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        addHeight();

                    }
                });
            }

        return builder.create();
    }

    /**
     * Validates the input, then saves a Weight record in the background; the progress dialog stays
     * up until the save callback runs.
     */
    private void addWeight() {

        // An empty field only shows an error on the input and saves nothing.
        if (value.getText().length() > 0 && !value.getText().toString().isEmpty()) {

            if (!TextUtils.isEmpty(value.getText().toString())) {
                loading.show();
            }

            Weight weight = new Weight();
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            try {
                // The picked date is used only when the label is non-empty and has changed from
                // its default "Select Date" text, compared in upper case so any casing matches.
                // Otherwise the measure is stamped with the current time.
                if (!TextUtils.isEmpty(selectDate.getText().toString()) && !selectDate.getText().toString().toUpperCase().equals("SELECT DATE")) {
                    weight.setDateOfMeasure(sdf.parse(selectedDate));
                } else {
                    Calendar cal = Calendar.getInstance();
                    weight.setDateOfMeasure(cal.getTime());
                }
            } catch (ParseException e) {
                // A parse failure is only logged, and the record is then saved without a date of
                // measure set here.
                e.printStackTrace();
            }
            // Links the record to the signed-in user and to the current pet's object id, the same
            // id the history query filters on.
            weight.setOwnerOfPet(ParseUser.getCurrentUser());
            weight.setParentId(PetVetApplication.getCurrentPet().getObjectId());
            weight.setWeight(Double.valueOf(value.getText().toString()));

            weight.saveInBackground(new SaveCallback() {
                @Override
                public void done(com.parse.ParseException e) {


                    // Dismissed before the outcome is checked, so both success and failure release
                    // the modal dialog.
                    loading.dismiss();
                    if (e == null) {
                        Toast.makeText(getContext(), "Add Weight : SUCCESS", Toast.LENGTH_LONG).show();
                        // Reloading runs the query factory again, so the new record appears in
                        // date order.
                        weightRecyclerAdapter.loadObjects();
                        weightRecyclerAdapter.notifyDataSetChanged();

                        // The pet's ACL is read before the change and set back unchanged. The pet
                        // is then queued with saveEventually, which stores it when a connection
                        // allows.
                        ParseACL parseACL = PetVetApplication.getCurrentPet().getACL();

                        PetVetApplication.getCurrentPet().setCurrentWeight(Double.valueOf(value.getText().toString()));
                        PetVetApplication.getCurrentPet().setACL(parseACL);
                        PetVetApplication.getCurrentPet().saveEventually();


                    } else {
                        Toast.makeText(getContext(), "Error Occured, try again...!!!", Toast.LENGTH_SHORT).show();
                    }


                }
            });
        } else {
            value.setError("Did you forget to input the value ?");
        }
    }

    /**
     * Follows the same flow as addWeight, but the progress dialog stays up through a second save
     * of the pet, and a failed pet save falls back to saveEventually.
     */
    private void addHeight() {

        if (value.getText().length() > 0 && !value.getText().toString().isEmpty()) {

            loading.show();
            Height height = new Height();
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            try {
                // Same rule as for weight: an empty label, or one still reading Select Date in any
                // casing, means the current time is used.
                if (!TextUtils.isEmpty(selectDate.getText().toString()) && !selectDate.getText().toString().toUpperCase().equals("SELECT DATE") && selectDate.getText().toString().length() > 0) {
                    height.setDateOfMeasure(sdf.parse(selectedDate));
                } else {
                    Calendar cal = Calendar.getInstance();
                    height.setDateOfMeasure(cal.getTime());
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            height.setOwnerOfPet(ParseUser.getCurrentUser());
            height.setParentId(PetVetApplication.getCurrentPet().getObjectId());
            height.setHeight(Double.valueOf(value.getText().toString()));
            // Save order: the Height record first, then the pet's current height, but only if the
            // record save succeeds.
            height.saveInBackground(new SaveCallback() {
                @Override
                public void done(com.parse.ParseException e) {


                    if (e == null) {
                        Toast.makeText(getContext(), "Add Height : SUCCESS", Toast.LENGTH_LONG).show();
                        heightRecyclerAdapter.loadObjects();
                        heightRecyclerAdapter.notifyDataSetChanged();


                        PetVetApplication.getCurrentPet().setCurrentHeight(Double.valueOf(value.getText().toString()));
                        PetVetApplication.getCurrentPet().setACL(PetVetApplication.getCurrentPet().getACL());
                        // On success this callback only dismisses the dialog. On failure it tells
                        // the user and queues the pet to save later.
                        PetVetApplication.getCurrentPet().saveInBackground(new SaveCallback() {
                            @Override
                            public void done(com.parse.ParseException e) {
                                loading.dismiss();
                                if (e != null) {
                                    Toast.makeText(getContext(), "Will eventually save the wt/ht", Toast.LENGTH_SHORT).show();
                                    PetVetApplication.getCurrentPet().setACL(PetVetApplication.getCurrentPet().getACL());
                                    PetVetApplication.getCurrentPet().saveEventually();
                                }
                            }
                        });


                    } else {
                        // The record save failed, so the pet is left unchanged and the dialog is
                        // released here.
                        loading.dismiss();
                        Toast.makeText(getContext(), "Error Occured, try again...!!!", Toast.LENGTH_SHORT).show();

                    }

                }
            });
        } else {
            value.setError("Did you forget to input the value ?");
        }

    }

    /**
     * Receives the picker's choice. The month is zero-based, hence the +1, so month index 0 with
     * day 5 gives "5/1/" followed by the year.
     */
    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {

        selectedDate = day + "/" + (month + 1) + "/" + year;
        // The dd/MM/yyyy pattern still parses a single-digit day and month, such as 5/1.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Date parsedDate = null;
        try {
            parsedDate = sdf.parse(selectedDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Only a date before now is accepted and shown on the label. Today counts too, because the
        // parsed value is midnight of that day.
        if (new Date().after(parsedDate)) {
            selectDate.setText(selectedDate);
        } else {
            Toast.makeText(getContext(), "Invalid Date. You cannot be sure when your pet is gonna born!", Toast.LENGTH_LONG).show();
            // The date saved with the value stays the one the label shows.
            selectedDate = selectDate.getText().toString();
        }
    }

    /**
     * Binds each Weight row as its formatted date of measure and the weight followed by " Kg";
     * rows use the shared ViewHolder and the history item layout.
     */
    public class WeightRecyclerAdapter extends ParseRecyclerQueryAdapter<Weight, ViewHolder> {


        public WeightRecyclerAdapter(final ParseQueryAdapter.QueryFactory<Weight> factory, boolean hasStableIds) {
            super(factory, hasStableIds);
        }

        @Override
        public ViewHolder getViewHolder(View view) {
            return null;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
            // Inflated with the parent for layout params but not attached, since RecyclerView adds
            // the view itself.
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.height_weight_history_recycler_item, viewGroup, false);
            ViewHolder vh = new ViewHolder(view);
            return vh;
        }

        @Override
        public int getAdapterItemCount() {
            return 0;
        }

        @Override
        public long generateHeaderId(int position) {
            return 0;
        }


        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.date.setText(Common.convertDateToString(getItem(position).getDateOfMeasure()));
            holder.value.setText(getItem(position).getWeight() + " Kg");
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup) {
            return null;
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        }


    }

    /**
     * Mirrors WeightRecyclerAdapter for Height records, showing the height with a " cm" suffix.
     */
    public class HeightRecyclerAdapter extends ParseRecyclerQueryAdapter<Height, ViewHolder> {


        public HeightRecyclerAdapter(final ParseQueryAdapter.QueryFactory<Height> factory, boolean hasStableIds) {
            super(factory, hasStableIds);
        }

        @Override
        public ViewHolder getViewHolder(View view) {
            return null;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.height_weight_history_recycler_item, viewGroup, false);
            ViewHolder vh = new ViewHolder(view);
            return vh;
        }

        @Override
        public int getAdapterItemCount() {
            return 0;
        }

        @Override
        public long generateHeaderId(int position) {
            return 0;
        }


        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.date.setText(Common.convertDateToString(getItem(position).getDateOfMeasure()));
            holder.value.setText(getItem(position).getHeight() + " cm");
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup) {
            return null;
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        }


    }

    /**
     * Static, so the adapters create it without a dialog instance; the constructor binds date and
     * value through the generated holder binder.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.weightHeightDateTV)
        TextView date;

        @Bind(R.id.weightHeightValueTV)
        TextView value;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

    }

    /**
     * Key listener for the weight field. The base DigitsKeyListener allows only unsigned decimal
     * input, and filter further caps the digits after the point at digits, which defaults to 2.
     */
    public class CustomDecimalFilter extends DigitsKeyListener {

        public CustomDecimalFilter() {
            // Passes false for sign and true for the decimal point.
            super(false, true);
        }

        private int digits = 2;

        /**
         * Changes the cap used by later filter calls; text already in the field is not checked
         * again.
         */
        public void setDigits(int d) {
            digits = d;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {

            // The base filter first drops characters that aren't digits or a valid point; a
            // non-null result replaces the inserted text.
            CharSequence out = super.filter(source, start, end, dest, dstart, dend);

            // if changed, replace the source
            if (out != null) {
                source = out;
                start = 0;
                end = out.length();
            }

            int len = end - start;

            // if deleting, source is empty
            // and deleting can't break anything
            if (len == 0) {
                return source;
            }

            int dlen = dest.length();

            // Find the position of the decimal .
            for (int i = 0; i < dstart; i++) {
                // Only a point before the insert position counts here. For dest "12.3" with the
                // cursor at 4, inserting "4" gives 4 - 3 + 1 = 2 decimals and is kept, while
                // another digit into "12.34" gives 3 and is rejected.
                if (dest.charAt(i) == '.') {
                    // being here means, that a number has
                    // been inserted after the dot
                    // check if the amount of digits is right
                    return (dlen - (i + 1) + len > digits) ?
                            "" :
                            new SpannableStringBuilder(source, start, end);
                }
            }

            // When the inserted text holds the point, the decimals are the chars after dend plus
            // the inserted chars after the point. Typing "." at index 2 of "1234" gives 2 + 0 = 2
            // and is kept, while at index 1 it gives 3 and is rejected.
            for (int i = start; i < end; ++i) {
                if (source.charAt(i) == '.') {
                    // being here means, dot has been inserted
                    // check if the amount of digits is right
                    if ((dlen - dend) + (end - (i + 1)) > digits)
                        return "";
                    else
                        break;
                }
            }


            // if the dot is after the inserted part,
            // nothing can break
            return new SpannableStringBuilder(source, start, end);

        }
    }


}
