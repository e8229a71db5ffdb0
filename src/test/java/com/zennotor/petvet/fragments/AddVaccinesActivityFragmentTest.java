/*
 * Robolectric tests for the vaccination form. The first test opens the form from the pet details
 * menu, ticks vaccines in the species checklist, sets a name and both dates, attaches a picture
 * and saves. It then checks the stored Vaccination, the reminder rows in the local alarm tables
 * and the services started for them. The second test covers the form's checks: missing fields, the
 * limits of both date pickers, name length, and a picker that outlives a recreated activity. Both
 * date fields open their picker under the same fragment tag, so the helpers find whichever picker
 * is open by that tag.
 */
package com.zennotor.petvet.fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.parse.ParseQuery;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.zennotor.petvet.AddVaccinesActivity;
import com.zennotor.petvet.PetDetails;
import com.zennotor.petvet.PetRecordsTestCase;
import com.zennotor.petvet.PetVetApplication;
import com.zennotor.petvet.R;
import com.zennotor.petvet.alarm.AlarmService;
import com.zennotor.petvet.models.Pets;
import com.zennotor.petvet.models.Species;
import com.zennotor.petvet.models.Vaccination;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AddVaccinesActivityFragmentTest extends PetRecordsTestCase {

    /**
     * Expected reminder days are compared as strings with the fromdate column, so they use this
     * day/month/year pattern; the fixed US locale keeps the digits independent of the default
     * locale.
     */
    private static final SimpleDateFormat DAY = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

    /** Taps the date field and returns the picker it opens. */
    private static DatePickerDialog openPicker(Activity activity, int field) {
        // The click only queues the dialog fragment transaction; idling runs it so the lookup by
        // tag can find the picker.
        activity.findViewById(field).performClick();
        idle();
        return (DatePickerDialog) activity.getFragmentManager().findFragmentByTag("DOB");
    }

    private static boolean refuses(DatePickerDialog picker, Calendar day) {
        // The fields are passed as Calendar reports them, so the month stays zero-based in the
        // same way that choose passes it.
        return picker.isOutOfRange(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
    }

    /** Taps the day in the picker, then OK. */
    private static void choose(DatePickerDialog picker, Calendar day) {
        // Selecting a day only moves the picker; the OK click below is what hands the date to the
        // activity, and idling lets the activity's reaction run before the next assertion.
        picker.onDayOfMonthSelected(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.ok).performClick();
        idle();
    }

    /**
     * A unique species name keeps this species apart from those saved by other tests; the vaccines
     * keep the given order, which the checklist test relies on.
     */
    private static Species newSpecies(String... vaccines) throws Exception {
        Species species = new Species();
        species.setSpecies(unique("Specie"));
        species.putVaccines(Arrays.asList(vaccines));
        species.save();
        return species;
    }

    /**
     * Returns the first column of each row from the app's SQLite database, or an empty list when
     * nothing matches; try-with-resources closes the cursor even if a read throws.
     */
    private static List<String> column(String sql) {
        List<String> values = new ArrayList<>();
        try (Cursor cursor = PetVetApplication.db.rawQuery(sql, null)) {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(0));
            }
        }
        return values;
    }

    @Test
    public void recordVaccinationWithCertificateAndReminders() throws Exception {
        // Three vaccines give three checklist rows, which are indexed 0 to 2 below.
        Species species = newSpecies("Rabies", "Parvovirus", "Distemper");
        Pets pet = newPet(species.getSpecie());
        PetDetails details = openPetDetails(pet, 0).get();
        shadowOf(details).clickMenuItem(R.id.action_add_vaccination);
        Intent started = shadowOf(details).getNextStartedActivity();
        assertEquals(AddVaccinesActivity.class.getName(), started.getComponent().getClassName());
        final AddVaccinesActivity activity = Robolectric.buildActivity(AddVaccinesActivity.class, started).setup().get();

        // The species' vaccines as a checklist; two are ticked.
        final RecyclerView checklist = (RecyclerView) activity.findViewById(R.id.vaccine_rv);
        // The adapter is set only after the species' vaccines are loaded, so the test polls for it
        // instead of reading it at once.
        await(() -> checklist.getAdapter() != null);
        // An exact width with an unspecified height makes the RecyclerView measure and lay out
        // every row, so all three CheckBoxes exist as children.
        checklist.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0);
        checklist.layout(0, 0, 1080, checklist.getMeasuredHeight());
        AddVaccinesActivityFragment.VaccinationAdaptor adaptor = (AddVaccinesActivityFragment.VaccinationAdaptor) checklist.getAdapter();
        assertEquals(3, checklist.getChildCount());
        // Row i must show the species' vaccine i, so the checklist keeps the species' own order.
        for (int i = 0; i < 3; i++) {
            assertEquals(species.getVaccines().get(i), adaptor.getItem(i));
            assertEquals(adaptor.getItem(i), ((CheckBox) checklist.getChildAt(i)).getText().toString());
        }
        // Ticking rows 0 and 2 selects Rabies and Distemper, the set expected in the saved record.
        checklist.getChildAt(0).performClick();
        checklist.getChildAt(2).performClick();

        ((EditText) activity.findViewById(R.id.vaccineName)).setText("Annual core vaccines");
        // The vaccination is dated day(0, 0) and the next one day(30, 0); the reminders asserted
        // below are derived from the second date.
        choose(openPicker(activity, R.id.vaccineDateButton), day(0, 0));
        choose(openPicker(activity, R.id.nxtScheduleBtn), day(30, 0));
        activity.findViewById(R.id.addVacCerBtn).performClick();
        pickPicture(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vaccinationCertificate).getVisibility());
        shadowOf(activity).clickMenuItem(R.id.action_save);
        // Saving runs in the background, and the activity finishes only when it is done, so the
        // queries below wait for that.
        await(activity::isFinishing);
        assertEquals("saved", ShadowToast.getTextOfLatestToast());

        Vaccination saved = ParseQuery.getQuery(Vaccination.class).whereEqualTo("petId", pet).getFirst();
        assertEquals("Annual core vaccines", saved.getVaccineName());
        // Both sides are compared as sets, so the order of the saved list is not tested.
        assertEquals(new HashSet<>(Arrays.asList("Rabies", "Distemper")), new HashSet<>(saved.getVaccines()));
        // Date equality means the stored values are exactly the instants that the day helper
        // returned.
        assertEquals(day(0, 0).getTime(), saved.getDateOfVaccination());
        assertEquals(day(30, 0).getTime(), saved.getNextVaccinationSchedule());
        assertNotNull(saved.getVaccinationCertificate());

        // Two reminders, a week and a day before the next date, at 10:00, each handed to the service.
        assertEquals(Arrays.asList(DAY.format(day(23, 0).getTime()), DAY.format(day(29, 0).getTime())),
                column("SELECT fromdate FROM alarm WHERE type = 'vaccination' AND pet = '" + pet.getName() + "' ORDER BY _id"));
        // In SQLite, || joins strings, so each row reads as its time followed by its day count: 7
        // and 1 match the two reminder days above.
        assertEquals(Arrays.asList("10:00 7", "10:00 1"), column("SELECT at || ' ' || days FROM alarmtime ORDER BY _id"));
        // Each alarm row must have its own POPULATE service start, carrying its id; the services
        // are expected in the same _id order.
        for (String id : column("SELECT _id FROM alarm ORDER BY _id")) {
            Intent service = shadowOf(activity.getApplication()).getNextStartedService();
            assertEquals(AlarmService.class.getName(), service.getComponent().getClassName());
            assertEquals(AlarmService.POPULATE, service.getAction());
            assertEquals(id, service.getStringExtra("alarm_id"));
        }
    }

    @Test
    public void datesAndNameAreChecked() throws Exception {
        Pets pet = newPet(newSpecies("Rabies").getSpecie());
        // The activity is built without an intent here, so the pet is set as the current pet
        // beforehand.
        setCurrentPet(pet);
        AddVaccinesActivity activity = Robolectric.buildActivity(AddVaccinesActivity.class).setup().get();
        EditText name = (EditText) activity.findViewById(R.id.vaccineName);
        name.setText("Rabies");
        // The name is the only field set, so saving is refused with the fill-all-fields message.
        shadowOf(activity).clickMenuItem(R.id.action_save);
        assertTrue(snackbarShows(activity, "Please fill all the fields"));

        // The vaccination date goes up to today, the next date starts tomorrow.
        DatePickerDialog picker = openPicker(activity, R.id.vaccineDateButton);
        assertFalse(refuses(picker, day(0, 0)));
        assertTrue(refuses(picker, day(1, 0)));
        // The OK click still delivers a refused day; the activity rejects it itself and leaves the
        // field blank.
        choose(picker, day(1, 0));
        assertTrue(snackbarShows(activity, "Please select a valid date"));
        assertEquals("", ((TextView) activity.findViewById(R.id.vaccineDateButton)).getText().toString());
        picker = openPicker(activity, R.id.nxtScheduleBtn);
        assertTrue(refuses(picker, day(0, 0)));
        assertFalse(refuses(picker, day(1, 0)));
        choose(picker, day(0, 0));
        assertTrue(snackbarShows(activity, "How can you possibly set next schedule to the past ?"));
        assertEquals("", ((TextView) activity.findViewById(R.id.nxtScheduleBtn)).getText().toString());

        // Yesterday and tomorrow pass both date checks, so the only remaining fault is the name:
        // "Rabies and parvovirus" is 21 characters, one over the limit.
        choose(openPicker(activity, R.id.vaccineDateButton), day(-1, 0));
        choose(openPicker(activity, R.id.nxtScheduleBtn), day(1, 0));
        name.setText("Rabies and parvovirus");
        shadowOf(activity).clickMenuItem(R.id.action_save);
        assertTrue(snackbarShows(activity, "Vaccine name should be 20 or less characters."));
        assertFalse(activity.isFinishing());
        // A refused save stores nothing for the pet.
        assertEquals(0, ParseQuery.getQuery(Vaccination.class).whereEqualTo("petId", pet).count());

        // Turned while the picker is open, the date picked goes to the field that opened it.
        ActivityController<AddVaccinesActivity> turned = Robolectric.buildActivity(AddVaccinesActivity.class).setup();
        openPicker(turned.get(), R.id.nxtScheduleBtn);
        turned.recreate();
        choose((DatePickerDialog) turned.get().getFragmentManager().findFragmentByTag("DOB"), day(1, 0));
        assertFalse(((TextView) turned.get().findViewById(R.id.nxtScheduleBtn)).getText().toString().isEmpty());
    }
}
