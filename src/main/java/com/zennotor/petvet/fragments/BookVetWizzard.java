/*
 * Lets the user pick a date and time slot for a vet appointment, then passes the choice to a
 * confirmation screen. Clinic and vet ids come from fragment arguments or, failing that, from a
 * bundle in the activity's intent, which can also carry the vet's sitting days. When the view is
 * created, the first selectable day of the coming week (or tomorrow) is written to the date
 * button, and slots for it are fetched from a Parse cloud function. The date picker callback
 * repeats this for a chosen date. Fetched slots fill the time slot adapter and are grouped under
 * time-of-day headers, and submit needs a selected slot.
 */
package com.zennotor.petvet.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zennotor.petvet.R;
import com.zennotor.petvet.adapters.TimeSlotAdapter;
import com.zennotor.petvet.models.VetAddress;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import in.pridavex.Common;
import in.pridavex.custom.SectionedGridRecyclerViewAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Use the {@link BookVetWizzard#newInstance} factory method to
 * create an instance of this fragment.
 */
public class BookVetWizzard extends Fragment implements com.wdullaer.materialdatetimepicker.date.DatePickerDialog.OnDateSetListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Both ids are sent with every slot request, and submit passes clinicId on.
     */
    String clinicId = null;
    String vetProfileId = null;
    /**
     * A single Calendar reused by every onDateSet call and set to the picked day before slots are
     * requested.
     */
    Calendar newDate = Calendar.getInstance();
    ProgressDialog progressDialog = null;
    RecyclerView recyclerView = null;
    TimeSlotAdapter timeSlotAdapter = null;
    /**
     * Filled once in onCreateView; getDateOfVisit opens the picker on its first entry.
     */
    Calendar[] selectable;

    @Bind(R.id.dateBtn)
    Button appointmentDate;

    /**
     * Stays empty unless the intent bundle supplies day names. An empty list offers all of the
     * next seven days, while a filled one offers only those weekdays.
     */
    private List<String> sittingDays = new ArrayList<>();

    private OnFragmentInteractionListener mListener;

    public BookVetWizzard() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param clinicId Clinic id.
     * @param vetProfileId Vet profile id.
     * @return A new instance of fragment BookVetWizzard.
     */
    public static BookVetWizzard newInstance(String clinicId, String vetProfileId) {
        BookVetWizzard fragment = new BookVetWizzard();
        Bundle args = new Bundle();
        // These keys are the ones onCreate reads back.
        args.putString("clinicId", clinicId);
        args.putString("vetProfileId", vetProfileId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments take precedence, and only the else branch reads sitting days, so a fragment
        // built by newInstance never restricts the days.
        if (getArguments() != null) {
            clinicId = getArguments().getString("clinicId");
            vetProfileId = getArguments().getString("vetProfileId");
        } else {
            Bundle bundle = getActivity().getIntent().getParcelableExtra("bundle");
            clinicId = bundle.getString("clinicId");
            vetProfileId = bundle.getString("vetProfileId");
            sittingDays = bundle.getStringArrayList("sittingDays");
            VetAddress vetAddress = new VetAddress();
            vetAddress.getDaysOfSittingToString(sittingDays);
        }
        // Required for onPrepareOptionsMenu to be called, where menu items are hidden.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_book_vet_wizzard,container,false);
        ButterKnife.bind(this, view);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        timeSlotAdapter = new TimeSlotAdapter();
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        appointmentDate.setText("Select Date");
        // The date button text is set before each setTimeSlots call here because that method reads
        // the date from the text, not from its Calendar argument.
        selectable = getSelectableDays();
        if(selectable.length > 0) {
            appointmentDate.setText(Common.convertDateToString(selectable[0].getTime()));
            setTimeSlots(selectable[0]);
        } else {
            Calendar date = Calendar.getInstance();
            // Calendar is lenient, so day + 1 past the month's end rolls over: day 31 of a 31-day
            // month becomes day 1 of the next month.
            date.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH) + 1);
            appointmentDate.setText(Common.convertDateToString(date.getTime()));
            setTimeSlots(date);
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A picker shown by getDateOfVisit is held by the activity's fragment manager under the
        // tag "DOB". Registering this fragment again makes a picker that outlived an earlier
        // instance report to the current one.
        com.wdullaer.materialdatetimepicker.date.DatePickerDialog dpd = (com.wdullaer.materialdatetimepicker.date.DatePickerDialog)
                getActivity()
                .getFragmentManager()
                .findFragmentByTag("DOB");
        if (dpd != null) dpd.setOnDateSetListener(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the first two items, so the menu must hold at least two items or getItem throws.
        menu.getItem(0).setVisible(false);
        menu.getItem(1).setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int month, int day) {
        // month is zero-based, so day 5 and month 2 give "5/3/" plus the year; the dd/MM/yyyy
        // parse below accepts the single digits.
        String selectedDate = day + "/" + (month+1) + "/"  + year;
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        Date pickedDate = null;
        try {
            pickedDate = sdf.parse(selectedDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // set(year, month, day) leaves the hour and minute untouched, so newDate keeps the current
        // time of day.
        newDate.set(year, month, day);
        // pickedDate is midnight of the picked day, so comparing it with the current instant
        // rejects today as well as past days. Only tomorrow onward is accepted.
        if (new Date().before(pickedDate)) {
            // The text must be set before setTimeSlots, which reads the date from it.
            appointmentDate.setText(selectedDate);
            // The dialog is not cancelable and is dismissed in the cloud callback.
            progressDialog.show();
            setTimeSlots(newDate, progressDialog);
        } else {
            Snackbar.make(getView(),"How can you possibly set next schedule to the past ?",Snackbar.LENGTH_LONG).show();
        }
    }

    private void setTimeSlots(Calendar newDate) {
        setTimeSlots(newDate, null, null);
    }

    private void setTimeSlots(Calendar newDate, ProgressDialog progressDialog) {
        setTimeSlots(newDate, progressDialog, null);
    }

    private void setTimeSlots(Calendar newDate, View view) {
        setTimeSlots(newDate, null, view);
    }

    /**
     * Sends clinicId, vetId and the date parsed from the button text to the
     * "getAvailableTimeSlots" cloud function; the Calendar argument is not read. When the call
     * returns, with or without an error, a non-null dialog is dismissed and a non-null view is
     * hidden.
     */
    private void setTimeSlots(Calendar newDate, final ProgressDialog progressDialog, final View view) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        Map<String, Object> params = new HashMap<>();
        params.put("clinicId", clinicId);
        params.put("vetId", vetProfileId);
        try {
            // A text that does not match dd/MM/yyyy is logged, and the request goes out without
            // dateOfAppointment.
            params.put("dateOfAppointment", sdf.parse(appointmentDate.getText().toString()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        ParseCloud.callFunctionInBackground("getAvailableTimeSlots", params, new FunctionCallback<ArrayList<HashMap<String, String>>>() {
            @Override
            public void done(ArrayList<HashMap<String, String>> timeSlots, com.parse.ParseException e) {
                if(progressDialog != null) {
                    progressDialog.dismiss();
                }
                if(view != null) {
                    view.setVisibility(View.GONE);
                }
                if (e == null) {
                    recyclerView.setHasFixedSize(true);
                    // The returned slots replace the adapter's items before the sectioned wrapper
                    // is rebuilt around it.
                    timeSlotAdapter.clear();
                    timeSlotAdapter.addItems(timeSlots);
                    timeSlotAdapter.notifyDataSetChanged();
                    // Group consecutive slots into sections by their time of day
                    List<SectionedGridRecyclerViewAdapter.Section> sections = new ArrayList<SectionedGridRecyclerViewAdapter.Section>();
                    // With no slots, the recycler view keeps whatever adapter it had.
                    if(timeSlots.size() > 0) {
                        // A section opens at each index where timeOfDay differs from the previous
                        // slot's, ignoring case: "morning", "Morning", "evening" give sections at
                        // 0 (MORNING) and 2 (EVENING).
                        String previousTimeOfDay = timeSlots.get(0).get("timeOfDay");
                        sections.add(new SectionedGridRecyclerViewAdapter.Section(0, previousTimeOfDay.toUpperCase()));
                        for (int i = 0; i < timeSlots.size(); i++) {
                            if(!previousTimeOfDay.equalsIgnoreCase(timeSlots.get(i).get("timeOfDay"))) {
                                previousTimeOfDay = timeSlots.get(i).get("timeOfDay");
                                sections.add(new SectionedGridRecyclerViewAdapter.Section(i,previousTimeOfDay.toUpperCase()));
                            }
                        }
                        // Pre-sized array that toArray fills.
                        SectionedGridRecyclerViewAdapter.Section[] dummy = new SectionedGridRecyclerViewAdapter.Section[sections.size()];
                        SectionedGridRecyclerViewAdapter sectionedAdapter = new SectionedGridRecyclerViewAdapter(getActivity(),R.layout.section,R.id.section_text,recyclerView,timeSlotAdapter);
                        sectionedAdapter.setSections(sections.toArray(dummy));
                        recyclerView.setAdapter(sectionedAdapter);
                    }
                } else {
                    // Only the numeric Parse error code is shown.
                    Toast.makeText(getContext(), e.getCode() + "", Toast.LENGTH_LONG).show();
                }

            }
        });
    }

    @OnClick(R.id.backBtn)
    public void back(View view) {
        getActivity().onBackPressed();
    }

    @OnClick(R.id.nextButton)
    public void submit(View view) {
        // A slot counts as chosen only when the adapter's selection holds a slotId.
        if(timeSlotAdapter.getSelectedValues().get("slotId") == null) {
            Snackbar.make(getView(),"Please select a slot.",Snackbar.LENGTH_SHORT).show();
        } else {
            // The activity's intent bundle is extended with the chosen date, slot and clinic and
            // handed to the confirmation fragment.
            Bundle bundle = getActivity().getIntent().getParcelableExtra("bundle");
            bundle.putString("dateOfAppointment", appointmentDate.getText().toString());
            bundle.putString("slotTime", timeSlotAdapter.getSelectedValues().get("slotTime"));
            bundle.putString("slotId", timeSlotAdapter.getSelectedValues().get("slotId"));
            bundle.putString("clinicId", clinicId);
            // "clinic" is forwarded only when the fragment has arguments.
            if (getArguments() != null) {
                bundle.putString("clinic", getArguments().getString("clinic"));
            }
            // Adding the transaction to the back stack makes the back button return to this step.
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragmentRoot, BookingConfirmationFragmet.newInstance(bundle),"BookConfirmation")
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .addToBackStack(null)
                    .commit();
        }
    }

    @OnClick(R.id.dateBtn)
    public void getDateOfVisit(TextView textView) {
        Common.hideKeyboard(getContext(), textView);
        Calendar.getInstance();
        // The picker opens on the first selectable day, and its allowed days are recomputed, so
        // they are counted from the moment the picker opens.
        com.wdullaer.materialdatetimepicker.date.DatePickerDialog dpd = com.wdullaer.materialdatetimepicker.date.DatePickerDialog.newInstance(
                this,
                selectable[0].get(Calendar.YEAR),
                selectable[0].get(Calendar.MONTH) ,
                selectable[0].get(Calendar.DAY_OF_MONTH)
        );
        dpd.setSelectableDays(getSelectableDays());
        dpd.show(getActivity().getFragmentManager(),"DOB");
    }

    // The next seven days, limited to the vet's sitting days when those are known
    private Calendar[] getSelectableDays() {
        List<Calendar> selectedDays = new ArrayList<>();
        Calendar[] calendars = {Calendar.getInstance(),
                Calendar.getInstance(),
                Calendar.getInstance(),
                Calendar.getInstance(),
                Calendar.getInstance(),
                Calendar.getInstance(),
                Calendar.getInstance(),
                Calendar.getInstance()};
        if(sittingDays.size() > 0) {
            // Offsets start at 1, so today is never offered: entry i lies i + 1 days ahead at the
            // current time of day.
            for(int i = 0; i < 7; i++) {
                calendars[i].add(Calendar.DAY_OF_MONTH,i + 1);
                // Day names are compared in English long form, such as "Monday", and contains is
                // case-sensitive, so sittingDays must use that exact spelling.
                if(sittingDays.contains(calendars[i].getDisplayName(Calendar.DAY_OF_WEEK,Calendar.LONG,Locale.ENGLISH))) {
                    selectedDays.add(calendars[i]);
                }
            }
        } else {
            for(int i = 0; i < 7; i++) {
                calendars[i].add(Calendar.DAY_OF_MONTH,i + 1);
                selectedDays.add(calendars[i]);
            }
        }
        // The array is empty when no sitting day falls within the next seven days.
        return selectedDays.toArray(new Calendar[selectedDays.size()]);
    }
}
