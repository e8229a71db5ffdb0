/*
 * Records a vaccination for the current pet. It loads the vaccine names of the pet's species from
 * Parse into a checkbox list, takes the date given and the next due date from a date picker, and
 * can attach a certificate photo. Saving runs saveVaccine, which checks the fields and may upload
 * the photo first. saveVaccinationInBackground then adds the checked vaccines and saves the
 * record. On success, create stores two alarms in SQLite before the next date and closes the
 * activity. State is shared through three fields: selectedVaccines is filled by the row
 * checkboxes, dateField holds the view that opened the picker, and image is set by
 * onActivityResult.
 */
package com.zennotor.petvet.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zennotor.petvet.PetVetApplication;
import com.zennotor.petvet.R;
import com.zennotor.petvet.alarm.AlarmService;
import com.zennotor.petvet.alarm.Util;
import com.zennotor.petvet.alarm.models.Alarm;
import com.zennotor.petvet.alarm.models.AlarmTime;
import com.zennotor.petvet.models.Reminder;
import com.zennotor.petvet.models.Vaccination;
import com.parse.GetCallback;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import in.pridavex.Common;
import in.pridavex.ImageDeliveryUtils;
import in.pridavex.custom.WrappingLinearLayoutManager;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class AddVaccinesActivityFragment extends Fragment implements DatePickerDialog.OnDateSetListener {
    /**
     * Request code for the storage permission prompt, matched in onRequestPermissionsResult.
     */
    private final static int READ_EXTERNAL_STORAGE = 29;
    LinearLayoutManager layout;
    /**
     * Request code for the image picker, matched in onActivityResult.
     */
    private static final int YOUR_SELECT_PICTURE_REQUEST_CODE = 123;
    private ImageDeliveryUtils imageUtils;

    TextView dateField;
    /**
     * JPEG bytes of the chosen certificate; while null, the vaccination is saved without an
     * attachment.
     */
    private byte[] image = null;
    VaccinationAdaptor vaccinationAdaptor;
    ProgressDialog loading = null;
    /**
     * Static so that the static ViewHolder can write to it. It maps adapter position to vaccine
     * label, and every instance of the fragment shares it.
     */
    static HashMap<Integer, String> selectedVaccines =  null;

    @Bind(R.id.vaccine_rv)
    RecyclerView vaccineRv;
    @Bind(R.id.nxtScheduleBtn)
    TextView nextScheduleBtn;
    @Bind(R.id.vaccineDateButton)
    TextView vaccineDateButton;
    @Bind(R.id.vaccineName)
    EditText vaccineName;
    @Bind(R.id.vaccinationCertificate)
    ImageView vaccinationCertificate;
    @Bind(R.id.addVacCerBtn)
    Button addVacCertificateBtn;

    private SQLiteDatabase db;

    public AddVaccinesActivityFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        imageUtils = new ImageDeliveryUtils(getActivity());
        // Database that create uses to persist alarms and alarm times.
        db = PetVetApplication.db;




    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_add_vaccins, container, false);
        ButterKnife.bind(this, view);
        // After recreation, the field whose picker is still open.
        if (savedInstanceState != null) dateField = (TextView) view.findViewById(savedInstanceState.getInt("dateField"));

        layout = new LinearLayoutManager(getActivity());


        vaccineRv.setLayoutManager(new WrappingLinearLayoutManager(getContext()));
        vaccineRv.setNestedScrollingEnabled(false);
        vaccineRv.setHasFixedSize(false);


        loading = new ProgressDialog(getContext());
        loading.setTitle("Adding Vaccines");
        loading.setCancelable(false);

        // A fresh map for each created view, so checks from an earlier view are dropped.
        selectedVaccines = new HashMap<>();


        // Fetches only the vaccines key of the first Species row whose specie matches the current
        // pet.
        ParseQuery<ParseObject> speciesParseQuery = new ParseQuery<ParseObject>("Species");
        speciesParseQuery.whereEqualTo("specie", PetVetApplication.getCurrentPet().getSpecie());
        speciesParseQuery.selectKeys(Arrays.asList("vaccines"));
        speciesParseQuery.getFirstInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject species, com.parse.ParseException e) {
                // On a query error or a missing list, no adapter is set and the list stays empty.
                if (e == null && species.getList("vaccines") != null) {
                    vaccineRv.setAdapter(new VaccinationAdaptor(species.<String>getList("vaccines")));
                }
            }
        });

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the id of the date view whose picker is open, so onCreateView can find that view
        // again.
        if (dateField != null) outState.putInt("dateField", dateField.getId());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The picker is shown under this tag in the activity's FragmentManager; finding it here
        // points a still-open picker back at this fragment.
        DatePickerDialog dpd = (DatePickerDialog) getActivity().getFragmentManager().findFragmentByTag("DOB");
        if(dpd != null) dpd.setOnDateSetListener(this);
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
        // True only for save, so other menu items fall through to other handlers.
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.action_save:
                saveVaccine();
                break;
            default:
                result = false;
                break;
        }
        return result;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled picks and other request codes are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == YOUR_SELECT_PICTURE_REQUEST_CODE) {
            Uri selectedImageUri = imageUtils.getPickImageResultUri(data);
            Bitmap bitmap = imageUtils.getBitmapFromUri(selectedImageUri);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // JPEG quality 20 out of 100 keeps the stored bytes small, while the full bitmap is
            // still shown.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 20, stream);
            image = stream.toByteArray();
            vaccinationCertificate.setImageBitmap(bitmap);
            vaccinationCertificate.setVisibility(View.VISIBLE);
            // The button is hidden once a picture shows; tapping the image reopens the picker
            // because both views are bound to the same handler.
            addVacCertificateBtn.setVisibility(View.GONE);


        }



    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case READ_EXTERNAL_STORAGE:
                // Only grantResults[0] decides whether the picker opens.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivityForResult(imageUtils.getPickImageChooserIntent(getActivity()), YOUR_SELECT_PICTURE_REQUEST_CODE);
                } else {
                    Snackbar.make(getView(), "You denied permission, you won't be able to upload pic. :-(", Snackbar.LENGTH_SHORT).show();
                }
                break;
        }
    }


    /**
     * One handler serves both date fields. Which field opened the picker is remembered in
     * dateField so onDateSet knows where to write.
     */
    @OnClick({R.id.vaccineDateButton, R.id.nxtScheduleBtn})
    public void getNextScheduleDate(TextView textView) {

        Calendar now = Calendar.getInstance();
        DatePickerDialog dpd = null;
        // Next-schedule picker: it opens on tomorrow, and its minimum is tomorrow (today the 10th
        // gives a minimum of the 11th).
        if (textView.getId() == R.id.nxtScheduleBtn) {
            dpd = DatePickerDialog.newInstance(this, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH) + 1);
            now.add(Calendar.DATE, 1);
            dpd.setMinDate(now);
        }

        if (textView.getId() == R.id.vaccineDateButton) {
            dpd = DatePickerDialog.newInstance(this, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
            // Date-given picker: today is the latest date it allows.
            dpd.setMaxDate(now);

        }

        // For any other id dpd stays null and no picker appears, but dateField is still set.
        if (dpd != null) dpd.show(getActivity().getFragmentManager(), "DOB");
        // Must be assigned for onDateSet to route the picked date. That method reads
        // dateField.getId() without a null check.
        dateField = textView;

    }


    @OnClick({R.id.vaccinationCertificate, R.id.addVacCerBtn})
    public void addVaccinationCertificate(View button) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PetVetApplication.loadPermissions(getActivity(), READ_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            startActivityForResult(imageUtils.getPickImageChooserIntent(getActivity()), YOUR_SELECT_PICTURE_REQUEST_CODE);
        }
    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
        // The picker's month is zero-based, hence the +1: month 2 and day 5 give "5/3/" followed
        // by the year; dd/MM/yyyy also parses single digits.
        String selectedDate = day + "/" + (month + 1) + "/" + year;
        final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Date pickedDate = null;
        try {
            pickedDate = sdf.parse(selectedDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        switch (dateField.getId()) {
            case R.id.vaccineDateButton:
                // A parsed date falls at midnight, which is before the current moment, so today
                // passes here and any future date is rejected.
                if (new Date().after(pickedDate)) {
                    dateField.setText(selectedDate);
                } else {
                    Snackbar.make(getView(), "Please select a valid date", Snackbar.LENGTH_LONG).show();
                }
                break;
            case R.id.nxtScheduleBtn:
                // For the same reason today fails this check, which agrees with the picker's
                // minimum of tomorrow.
                if (new Date().before(pickedDate)) {
                    dateField.setText(selectedDate);
                } else {
                    Snackbar.make(getView(), "How can you possibly set next schedule to the past ?", Snackbar.LENGTH_LONG).show();
                }
                break;
            // Reached only when dateField is neither of the two date views.
            default:
                Snackbar.make(getView(), "Not a valid date, try again", Snackbar.LENGTH_LONG).show();
        }
    }

    private void saveVaccine() {
        final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Date date = null;
        Date nextDate = null;
            try {
                // Both texts must parse as dd/MM/yyyy. If the first fails, the second is never
                // parsed, and either null leads to the "fill all the fields" message.
                date = sdf.parse(vaccineDateButton.getText().toString());
                nextDate = sdf.parse(nextScheduleBtn.getText().toString());
            } catch (ParseException e) {
                e.printStackTrace();
            }

        if (date != null && nextDate != null) {
            // Names of up to 20 characters pass; longer ones get a snackbar and nothing is saved.
            if (vaccineName.getText() != null && vaccineName.getText().length() <= 20)

            {
                // Not cancelable. It is dismissed only in the save callback of
                // saveVaccinationInBackground.
                loading.show();
                final Vaccination vaccination = new Vaccination();
                vaccination.setParentId(PetVetApplication.getCurrentPet());
                try {
                    // Parsed again from the same texts, which already parsed above.
                    vaccination.setDateOfVaccination(sdf.parse(vaccineDateButton.getText().toString()));
                    vaccination.setNextVaccinationSchedule(sdf.parse(nextScheduleBtn.getText().toString()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                vaccination.setVaccineName(vaccineName.getText().toString());

                if (image != null) {

                    // The file upload must finish before the record is saved so the record can
                    // point at the stored file; on failure the dialog closes and nothing is saved.
                    final ParseFile attachmentFile = new ParseFile("vaccinationCertificate.jpg", image);
                    attachmentFile.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(com.parse.ParseException e) {
                            if (e != null) {
                                loading.dismiss();
                                Snackbar.make(getView(), e.getMessage(), Snackbar.LENGTH_LONG).show();
                                return;
                            }
                            vaccination.setVaccinationCertificate(attachmentFile);
                            saveVaccinationInBackground(vaccination);
                        }
                    });
                } else {


                    saveVaccinationInBackground(vaccination);
                }


            } else
                Snackbar.make(getView(), "Vaccine name should be 20 or less characters.", Snackbar.LENGTH_LONG).show();
        } else
            Snackbar.make(getView(), "Please fill all the fields", Snackbar.LENGTH_LONG).show();

    }


    private void saveVaccinationInBackground(final Vaccination vaccination) {

        // The list follows the HashMap's iteration order, not row order.
        vaccination.setVaccines(new ArrayList<String>(selectedVaccines.values()));
        // Gives the record the same access rules as the pet.
        vaccination.setACL(PetVetApplication.getCurrentPet().getACL());
        vaccination.saveInBackground(new SaveCallback() {
            @Override
            public void done(com.parse.ParseException e) {
                loading.dismiss();
                if (e == null) {
                    // Reminders are made only after a successful save; the next date and name are
                    // read from the fields at that moment.
                    create(nextScheduleBtn.getText().toString(), vaccineName.getText().toString());
                    Toast.makeText(getContext(), "saved", Toast.LENGTH_LONG).show();
                    getActivity().finish();

                } else if (e.getMessage().equals("object not found for update")) {
                    Snackbar.make(getView(), "Sorry, you are not authorized to edit the pet\u2019s profile.", Snackbar.LENGTH_INDEFINITE).show();
                } else {
                    Snackbar.make(getView(), e.getMessage(), Snackbar.LENGTH_INDEFINITE).show();
                }
            }
        });

    }

    /**
     * Static, so it holds no fragment reference. Its check listener writes to the static
     * selectedVaccines under the position stored by onBindViewHolder.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.checkVaccine)
        CheckBox vaccine;
        Integer position;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            vaccine.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checking adds this row's label under its position and unchecking removes it,
                    // so the map has one entry per checked row.
                    if (isChecked) {
                        selectedVaccines.put(position, vaccine.getText().toString());
                    } else {
                        selectedVaccines.remove(position);
                    }
                }
            });
        }
    }

    /**
     * Shows one checkbox row per vaccine name from the species list.
     */
    public class VaccinationAdaptor extends RecyclerView.Adapter<ViewHolder> {

        List<String> vaccinesList;

        public VaccinationAdaptor(List<String> list) {
            vaccinesList = list;
        }


        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vaccines_add_item, parent, false);
            ViewHolder vh = new ViewHolder(view);
            return vh;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.position = position;
            // Appending "" turns a null entry into the text "null".
            holder.vaccine.setText(vaccinesList.get(position) + "");
        }

        public String getItem(int position) {
            return vaccinesList.get(position);
        }

        @Override
        public int getItemCount() {
            return vaccinesList.size();
        }

    }

    /**
     * args[0] is the next date as dd/MM/yyyy and args[1] the vaccine name. Null args or an empty
     * first argument does nothing. Each of the two reminders becomes an Alarm row plus an
     * AlarmTime row, and the service is started once per alarm.
     */
    public void create(String... args) {
        if(args != null && !TextUtils.isEmpty(args[0])){
            List<Reminder> reminders = new ArrayList<>(2);

            // One reminder a week before the next vaccination, one a day before
            Reminder weekBeforeReminder = new Reminder();
            weekBeforeReminder.setOccurrence(1);
            weekBeforeReminder.setMedicineName(vaccineName.getText().toString());
            weekBeforeReminder.setReminderTime("10:00 AM");
            // The next date 20/05 gives a start of 13/05 and an end on 13/05 three years later.
            weekBeforeReminder.setStartDate(addDaysToDate(args[0], -7));
            weekBeforeReminder.setEndDate(addYearsToDate(addDaysToDate(args[0], -7), 3));

            Reminder dayBeforeReminder = new Reminder();
            // The week-before reminder reads vaccineName directly, while this one uses args[1];
            // the call in saveVaccinationInBackground passes the same text.
            dayBeforeReminder.setMedicineName(args[1]);
            dayBeforeReminder.setOccurrence(1);
            dayBeforeReminder.setReminderTime("10:00 AM");
            dayBeforeReminder.setStartDate(addDaysToDate(args[0], -1));
            dayBeforeReminder.setEndDate(addYearsToDate(addDaysToDate(args[0], -1), 3));

            reminders.add(weekBeforeReminder);
            reminders.add(dayBeforeReminder);

            int index = 0;
            for (Reminder reminder : reminders){
                String date = reminder.getStartDate();
                String name = reminder.getMedicineName();
                String time = null;
                try {
                    // If the conversion throws, time stays null and the AlarmTime is saved without
                    // a time.
                    time = Common.convertTo24HoursFormat(reminder.getReminderTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                String toDate = reminder.getEndDate();
                Alarm alarm = new Alarm();
                alarm.setName(name);
                alarm.setType("vaccination");
                alarm.setPet(PetVetApplication.getCurrentPet().getName());
                alarm.setSound(true);
                AlarmTime alarmTime = new AlarmTime();
                alarm.setFromDate(date);
                alarm.setToDate(toDate);

                alarm.setInterval(Util.concat(0, " ", 0, " ", 0, " ", 0, " ", 1));

                // The returned row id links the AlarmTime to this alarm and is passed to the
                // service.
                long id = alarm.persist(db);

                alarmTime.setAt(time);
                alarmTime.setAlarmId(id);

                // Relies on the add order above: the week-before reminder gets "7" and the
                // day-before reminder gets "1".
                if(index == 0){
                    alarmTime.setDays("7");
                }else{
                    alarmTime.setDays("1");
                }

                alarmTime.persist(db);
                index++;
                Intent startIntent = new Intent(getContext(), AlarmService.class);
                startIntent.putExtra("alarm_id", String.valueOf(id));
                // The POPULATE action and the alarm_id extra, sent as a string, tell AlarmService
                // which alarm to load.
                startIntent.setAction("POPULATE");
                getContext().startService(startIntent);
            }

        }
    }


    private String addDaysToDate(String date, int days) {

        final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Date parsedDate = null;
        try {
            parsedDate = sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(parsedDate);
        // DAY_OF_YEAR rolls across months and years: 03/01 minus 7 days gives 27/12 of the
        // previous year.
        calendar.add(Calendar.DAY_OF_YEAR, days);
        return sdf.format(calendar.getTime());
    }

    private String addYearsToDate(String date, int years) {

        final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Date parsedDate = null;
        try {
            parsedDate = sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(parsedDate);
        // Calendar clamps the day to the target month, so 29/02 plus 3 years gives 28/02.
        calendar.add(Calendar.YEAR, years);
        return sdf.format(calendar.getTime());
    }
}
