/*
 * Lists the current pet's vaccination records in a recycler view, filled by a Parse query that the
 * adapter runs. onCreateView binds the views, builds the query factory and adapter, and registers
 * this fragment for load results. onLoaded then shows or hides the empty-list layout. onResume
 * reloads the list. Each row shows its vaccines and certificate and has a Delete menu:
 * deleteVaccine shows a progress dialog, deletes the record in the background and reloads on
 * success. A date picker under the tag "DOB" reports to onDateSet, and onResume reattaches it.
 */
package com.zennotor.petvet.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zennotor.petvet.ImageViewer;
import com.zennotor.petvet.PetVetApplication;
import com.zennotor.petvet.R;
import com.zennotor.petvet.adapters.ParseUltimateRecyclerQueryAdapter;
import com.zennotor.petvet.models.Vaccination;
import com.koushikdutta.ion.Ion;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.parse.DeleteCallback;
import com.parse.ParseQuery;
import com.parse.ParseQueryAdapter;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import in.pridavex.Common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Vaccination Fragment.
 */

public class VaccinationFragment extends Fragment implements DatePickerDialog.OnDateSetListener, ParseUltimateRecyclerQueryAdapter.OnQueryLoadListener<Vaccination> {
    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Created in onCreateView; onResume and deleteVaccine call it, so they rely on onCreateView
     * having run first.
     */
    VaccinationAdaptor vaccinationAdaptor;
    @Bind(R.id.vaccination_crv)
    UltimateRecyclerView customUltimateRecyclerview;
    @Bind(R.id.emptyVacListView)
    RelativeLayout emptyVacView;

    LinearLayoutManager linearLayoutManager;
    /**
     * Created in onCreateView, shown by deleteVaccine and dismissed in its callback.
     */
    private ProgressDialog loading;
    private String mParam1;
    private String mParam2;

    /**
     * Storing the strings in the arguments bundle keeps them across recreation; onCreate copies
     * them into mParam1 and mParam2.
     */
    public static VaccinationFragment newInstance(String param1, String param2) {
        VaccinationFragment fragment = new VaccinationFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Android recreates fragments through a public no-argument constructor, so this one must stay.
     */
    public VaccinationFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was made with the constructor instead of
        // newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        List<Vaccination> vaccinationsList = new ArrayList<Vaccination>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_vaccination, null);
        // Must come before customUltimateRecyclerview is used below, since binding is what fills
        // that field.
        ButterKnife.bind(this, view);

        linearLayoutManager = new LinearLayoutManager(getActivity());
        // create reads the current pet each time it builds a query, so a query built after the pet
        // changes filters by the new pet.
        ParseQueryAdapter.QueryFactory<Vaccination> vaccinationQueryFactory =
                new ParseQueryAdapter.QueryFactory<Vaccination>() {
                    public ParseQuery<Vaccination> create() {
                        ParseQuery<Vaccination> vaccinationQuery = new ParseQuery<Vaccination>(Vaccination.class);
                        vaccinationQuery.whereEqualTo("petId", PetVetApplication.getCurrentPet());
                        // Newest records come first; updatedAt only orders records with equal
                        // createdAt.
                        vaccinationQuery.orderByDescending("createdAt");
                        vaccinationQuery.addDescendingOrder("updatedAt");
                        return vaccinationQuery;
                    }
                };
        loading = new ProgressDialog(getContext());
        loading.setMessage("Deleting Note...");
        // Not cancelable, so the dialog stays until the delete callback dismisses it.
        loading.setCancelable(false);


        vaccinationAdaptor = new VaccinationAdaptor(vaccinationQueryFactory, true);
        customUltimateRecyclerview.setLayoutManager(linearLayoutManager);
        customUltimateRecyclerview.setAdapter(vaccinationAdaptor);
        // Registering here makes onLoaded toggle the empty-list layout after every load.
        vaccinationAdaptor.addOnQueryLoadListener(this);

        return view;
    }

    @Override
    public void onDateSet(com.wdullaer.materialdatetimepicker.date.DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear counts from zero, hence the +1: dayOfMonth 5 with monthOfYear 0 gives "5/1/"
        // followed by the year.
        String selectedDate = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
        // When parsing, SimpleDateFormat accepts one-digit fields against dd and MM, so "5/1/..."
        // parses.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Date chosenDate = null;
        try {
            chosenDate = sdf.parse(selectedDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The parsed date is at midnight, so choosing today is already before now and shows the
        // message, as does any earlier day.
        if (!(new Date().before(chosenDate))) {
            Snackbar.make(getView(), "Invalid Date. You cannot be sure when your pet is gonna born!", Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A picker restored under tag "DOB" has lost its link to this instance, so the listener is
        // set again, using the same manager and tag that getNextScheduleDate shows it with.
        com.wdullaer.materialdatetimepicker.date.DatePickerDialog dpd = (com.wdullaer.materialdatetimepicker.date.DatePickerDialog) getActivity().getFragmentManager().findFragmentByTag("DOB");
        if (dpd != null) {
            dpd.setOnDateSetListener(this);
        }
        // Reloading on every resume picks up records changed while the fragment was hidden;
        // notifyDataSetChanged redraws the rows.
        vaccinationAdaptor.loadObjects();
        vaccinationAdaptor.notifyDataSetChanged();
    }

    /**
     * Opens the picker preset to today; the chosen date arrives in onDateSet.
     */
    private void getNextScheduleDate() {
        Calendar now = Calendar.getInstance();
        com.wdullaer.materialdatetimepicker.date.DatePickerDialog dpd = com.wdullaer.materialdatetimepicker.date.DatePickerDialog.newInstance(VaccinationFragment.this, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        dpd.show(getActivity().getFragmentManager(), "DOB");
    }

    public class VaccinationAdaptor extends ParseUltimateRecyclerQueryAdapter<Vaccination, ViewHolder> {

        public VaccinationAdaptor(ParseQueryAdapter.QueryFactory<Vaccination> queryFactory, boolean hasStableIds) {
            super(queryFactory, hasStableIds);
        }

        @Override
        public ViewHolder getViewHolder(View view) {
            return null;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
            // The parent supplies layout params; attachToRoot is false because the recycler view
            // attaches rows itself.
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(
                    R.layout.vaccination_item, viewGroup, false);

            return new ViewHolder(v);
        }

        @Override
        public int getAdapterItemCount() {
            return 0;
        }

        @Override
        public long generateHeaderId(int position) {
            return 0;
        }

        /**
         * Fills one row and records its vaccination and certificate URL on the holder, for the
         * row's click and menu handlers.
         */
        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            holder.vaccineDate.setText("Vaccinated on " + Common.convertDateToString(getItem(position).getDateOfVaccination()));
            holder.nextScheduleBtn.setText(Common.convertDateToString(getItem(position).getNextVaccinationSchedule()));
            holder.vaccineName.setText(getItem(position).getVaccineName());
            // The row's list of vaccines, as tall as all of them: a list in a row is given no
            // height of its own to scroll in.
            List<String> vaccines = getItem(position).getVaccines() != null ? getItem(position).getVaccines() : new ArrayList<String>();
            ArrayAdapter<String> vaccinesAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, vaccines);
            holder.vacLists.setAdapter(vaccinesAdapter);
            int height = 0;
            // Each vaccine row is measured unconstrained, and dividers are counted only between
            // rows: three rows of 48 px with 2 px dividers give 48*3 + 2*2 = 148.
            for (int i = 0; i < vaccines.size(); i++) {
                View vaccine = vaccinesAdapter.getView(i, null, holder.vacLists);
                vaccine.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                height += vaccine.getMeasuredHeight() + (i > 0 ? holder.vacLists.getDividerHeight() : 0);
            }
            // The new height takes effect on the list's next layout pass.
            holder.vacLists.getLayoutParams().height = height;

            // Stored on the holder so the certificate click and the Delete menu act on the item
            // last bound to this row.
            holder.certificateUrl = setVacCertificate(getItem(position), holder.vaccinationCertificate);
            holder.vaccination = getItem(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup) {
            return null;
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        }

        /**
         * Returns the certificate's URL, or "" when there is none, and shows or hides the image to
         * match; for a null vaccination it returns "" and leaves visibility as it was.
         */
        private String setVacCertificate(Vaccination vaccination, ImageView certificateImage) {
            String vaccinationCertificateUrl = "";
            if (vaccination!=null) {
                if(vaccination.getVaccinationCertificate() !=null) {
                    vaccinationCertificateUrl = vaccination.getVaccinationCertificate().getUrl();
                    certificateImage.setVisibility(View.VISIBLE);
                }
                else {
                    vaccinationCertificateUrl = "";
                    certificateImage.setVisibility(View.GONE);
                }
            }
            // Ion loads the URL into the image; with no certificate it is given "" and the image
            // stays hidden.
            Ion.with(certificateImage).load(vaccinationCertificateUrl);
            return vaccinationCertificateUrl;
        }

    }

    /**
     * Holds one row's views, bound by ButterKnife, plus the vaccination and certificate URL that
     * onBindViewHolder last set for the row.
     */
    public class ViewHolder extends UltimateRecyclerviewViewHolder {
        @Bind(R.id.vacccinesList)
        ListView vacLists;
        @Bind(R.id.vacDateTxt)
        TextView vaccineDate;
        @Bind(R.id.nxtScheduleBtn)
        TextView nextScheduleBtn;
        @Bind(R.id.vaccineName)
        TextView vaccineName;
        @Bind(R.id.vaccinationCertificate)
        ImageView vaccinationCertificate;
        @Bind(R.id.overflow)
        ImageView overflow;

        Vaccination vaccination;
        String certificateUrl = "";

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // Disabled so taps on the vaccine rows inside the list do nothing.
            vacLists.setEnabled(false);
            overflow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click opens the context menu built by the listener registered below.
                    v.showContextMenu();
                }
            });
            overflow.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                @Override
                public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                    // The menu has a single Delete item; it deletes whichever vaccination the
                    // holder was bound to when it was tapped.
                    menu.add("Delete").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            deleteVaccine(vaccination);
                            return true;
                        }
                    });
                }
            });
        }

        /**
         * Opens the certificate viewer, passing the URL stored at bind time under the extra key
         * "URL".
         */
        @OnClick(R.id.vaccinationCertificate)
        public void viewCertificate(View view) {
            Intent intent = new Intent(view.getContext(), ImageViewer.class);
            intent.putExtra("URL",certificateUrl);
            view.getContext().startActivity(intent);
        }

    }

    /**
     * The dialog is dismissed on both outcomes. On success the list is reloaded, which removes the
     * deleted row and sends the new results to onLoaded for the empty-list check.
     */
    private void deleteVaccine(Vaccination vaccination) {
        loading.show();
        vaccination.deleteInBackground(new DeleteCallback() {
            @Override
            public void done(com.parse.ParseException e) {
                loading.dismiss();
                if (e == null) {
                    vaccinationAdaptor.loadObjects();
                } else {
                    // This server message is reported as a lack of permission, any other as it is.
                    if ("object not found for update".equals(e.getMessage()))
                        Snackbar.make(getView(), "Sorry, you are not authorized to delete the pet’s profile.", Snackbar.LENGTH_INDEFINITE).show();
                    else
                        Snackbar.make(getView(), e.getMessage(), Snackbar.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onLoading() {

    }

    /**
     * The empty-list layout shows only when the query returns no records; any results hide it.
     */
    @Override
    public void onLoaded(List<Vaccination> objects, Exception e) {
        if (objects.size() > 0) {
            emptyVacView.setVisibility(View.GONE);
        } else {
            emptyVacView.setVisibility(View.VISIBLE);
        }
    }
}
