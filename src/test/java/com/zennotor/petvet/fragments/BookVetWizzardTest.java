/*
 * Robolectric tests for the booking wizard reached from a vet's profile. The wizard's first screen
 * lists a date's free slots under MORNING and EVENING headers, and Next leads to a confirmation
 * screen where the client picks a pet and a purpose. The first test books a slot, checks the saved
 * appointment and the read access given to the vet, and books again after the screen is destroyed.
 * The second test covers days that are full or partly freed, a slot row that is reused for another
 * position, and a client with no pets. Several helpers depend on the current Parse user, which
 * newUser replaces, so the order of fixture calls decides who owns each object.
 */
package com.zennotor.petvet.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.parse.ParseACL;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.zennotor.petvet.AppTestCase;
import com.zennotor.petvet.PetVetApplication;
import com.zennotor.petvet.R;
import com.zennotor.petvet.VetProfileActivity;
import com.zennotor.petvet.interfaces.LocalDSCallbackAdapter;
import com.zennotor.petvet.models.Appointments;
import com.zennotor.petvet.models.MedicalRecords;
import com.zennotor.petvet.models.Pets;
import com.zennotor.petvet.models.Vaccination;
import com.zennotor.petvet.models.VetAddress;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import in.pridavex.Common;

import static com.zennotor.petvet.VetFixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class BookVetWizzardTest extends AppTestCase {

    /** A vet with slots at 17:00, 09:00 and 10:30, sitting on the week days of the given dates. */
    private static VetAddress vetSittingOn(String name, Date... days) throws Exception {
        double[] spot = randomSpot();
        // The slots are given out of order; the wizard lists them sorted by time, as the expected
        // rows show.
        VetAddress clinic = vet(name, spot[0], spot[1], true, "17:00", "09:00", "10:30");
        List<String> sittings = new ArrayList<>();
        for (Date day : days) {
            // The "EEEE" pattern in English gives the full weekday name, so the vet sits on every
            // date that falls on the same weekday as a given date, not only on that date.
            sittings.add(new SimpleDateFormat("EEEE", Locale.ENGLISH).format(day));
        }
        clinic.setDaysOfSittings(sittings);
        clinic.save();
        return clinic;
    }

    private static ParseObject slot(VetAddress clinic, String time) throws Exception {
        // A TimeSlots row is identified by its clinic and its time text, such as "10:30".
        return ParseQuery.getQuery("TimeSlots").whereEqualTo("clinic", clinic).whereEqualTo("slotTime", time).getFirst();
    }

    private static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    private static Fragment shown(VetProfileActivity profile, String tag) throws Exception {
        // The fragment and its view are both awaited, because callers read the views straight
        // after this returns.
        await(() -> profile.getSupportFragmentManager().findFragmentByTag(tag) != null
                && profile.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        return profile.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** "Book" on the profile: the wizard, once the slots of its first date are listed. */
    private static Fragment book(VetProfileActivity profile) throws Exception {
        profile.findViewById(R.id.bookButton).performClick();
        Fragment wizard = shown(profile, "BookWizzardOne");
        // The wizard is returned only once slots for its starting date are listed, so tests can
        // assert rows at once.
        await(() -> slots(wizard).getAdapter() != null && slots(wizard).getAdapter().getItemCount() > 0);
        return wizard;
    }

    private static RecyclerView slots(Fragment wizard) {
        return (RecyclerView) wizard.getView().findViewById(R.id.recycler_view);
    }

    /** Picks the date in the date picker; returns the date as the wizard shows it. */
    private static String pickDate(Fragment wizard, Date date, Date notSelectable) throws Exception {
        wizard.getView().findViewById(R.id.dateBtn).performClick();
        await(() -> wizard.getActivity().getFragmentManager().findFragmentByTag("DOB") != null);
        DatePickerDialog picker = (DatePickerDialog) wizard.getActivity().getFragmentManager().findFragmentByTag("DOB");
        Calendar c = Calendar.getInstance();
        c.setTime(notSelectable);
        // The picker must refuse a day that is not a sitting day and allow the wanted one.
        assertTrue(picker.isOutOfRange(c));
        c.setTime(date);
        assertFalse(picker.isOutOfRange(c));
        picker.onDayOfMonthSelected(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.ok).performClick();
        // The latest dialog is the loading dialog shown while the new date's slots are fetched;
        // once it hides, the list is current.
        await(() -> !ShadowDialog.getLatestDialog().isShowing()); // "Loading..." while the slots come
        // The wizard shows the day and month without leading zeros, with one added to the
        // zero-based Calendar month: day 5 with month index 2 shows as 5/3 followed by the year.
        String shown = c.get(Calendar.DAY_OF_MONTH) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR);
        assertEquals(shown, text(wizard, R.id.dateBtn));
        return shown;
    }

    private static MedicalRecords record(Pets pet) throws Exception {
        MedicalRecords record = new MedicalRecords();
        record.setPet(pet);
        // The ACL gives access to the current user only, so any later read access for the vet must
        // come from the booking.
        record.setACL(new ParseACL(ParseUser.getCurrentUser()));
        record.save();
        return record;
    }

    @Test
    public void booksAFreeSlotOfASittingDayForOneOfMyPets() throws Exception {
        String name = unique("Dr Book");
        VetAddress clinic = vetSittingOn(name, day(2), day(4));
        // vetSittingOn saved the clinic as the current user, the vet, so the vet's id is captured
        // before newUser switches to the client.
        String vetId = ParseUser.getCurrentUser().getObjectId();
        ParseUser me = newUser();
        Pets bruno = pet(unique("Bruno"));
        Pets max = pet(unique("Max"));
        MedicalRecords brunoRecord = record(bruno);
        MedicalRecords maxRecord = record(max);
        Vaccination brunoVaccination = new Vaccination();
        brunoVaccination.setParentId(bruno);
        brunoVaccination.setACL(new ParseACL(me));
        brunoVaccination.save();
        // Max is the current pet, yet the booking must be for the pet chosen in the spinner.
        PetVetApplication.setCurrentPet(max, new LocalDSCallbackAdapter()); // the pet last looked at

        VetProfileActivity profile = openVetProfile(clinic, 2);
        Fragment wizard = book(profile);
        // The wizard opens on day(2), whose slots are all free.
        assertEquals(Common.convertDateToString(day(2)), text(wizard, R.id.dateBtn));
        assertEquals(Arrays.asList("MORNING", "09:00", "10:30", "EVENING", "17:00"), rows(slots(wizard)));
        // day(3) is not a sitting day and is refused; day(4) is.
        String date = pickDate(wizard, day(4), day(3));
        clickRow(slots(wizard), "10:30");
        wizard.getView().findViewById(R.id.nextButton).performClick();

        Fragment confirmation = shown(profile, "BookConfirmation");
        assertEquals(name, text(confirmation, R.id.docNameTv));
        assertEquals(name + " Clinic", text(confirmation, R.id.tv_clinic_name));
        assertEquals(date + ", 10:30", text(confirmation, R.id.dateTime));
        Spinner pets = (Spinner) confirmation.getView().findViewById(R.id.petSpinner);
        await(() -> pets.getAdapter() != null && pets.getAdapter().getCount() == 2);
        // The spinner's order of the two pets is not fixed, so Bruno's position is worked out
        // before it is selected.
        pets.setSelection(((Pets) pets.getAdapter().getItem(0)).getName().equals(bruno.getName()) ? 0 : 1);
        ((EditText) confirmation.getView().findViewById(R.id.purposeOfVisitEt)).setText("Vaccination");
        confirmation.getView().findViewById(R.id.bookButton).performClick();
        // The test waits for the alert titled "Booked", since a different alert may be the latest
        // one earlier.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Booked".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        AlertDialog booked = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your appointment with " + name + " has been confirmed for " + date + " at 10:30.",
                shadowOf(booked).getMessage().toString());
        booked.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        await(profile::isFinishing);

        List<Appointments> mine = ParseQuery.getQuery(Appointments.class).whereEqualTo("client", me).find();
        assertEquals(1, mine.size());
        Appointments appointment = mine.get(0);
        String slotId = slot(clinic, "10:30").getObjectId();
        assertTrue(appointment.getBoolean("active"));
        // The appointment refers to the slot both as a pointer and as a plain id string, and both
        // must match.
        assertEquals(slotId, appointment.getParseObject("timeSlot").getObjectId());
        assertEquals(slotId, appointment.getString("timeSlotId"));
        assertEquals(day(4), appointment.getDateOfAppointment());
        assertEquals(bruno.getObjectId(), appointment.getPet().getObjectId());
        assertEquals("Vaccination", appointment.getPurposeOfVisit());
        // The vet may now read the booked pet and its latest records, and only those.
        assertTrue(bruno.fetch().getACL().getReadAccess(vetId));
        await(() -> brunoRecord.fetch().getACL().getReadAccess(vetId)
                && brunoVaccination.fetch().getACL().getReadAccess(vetId));
        assertFalse(maxRecord.fetch().getACL().getReadAccess(vetId));

        // The booked slot is no longer offered on that date, still on the other.
        ActivityController<VetProfileActivity> second = Robolectric.buildActivity(VetProfileActivity.class, profile.getIntent()).setup();
        Fragment again = book(second.get());
        assertEquals(Arrays.asList("MORNING", "09:00", "10:30", "EVENING", "17:00"), rows(slots(again)));
        pickDate(again, day(4), day(5));
        assertEquals(Arrays.asList("MORNING", "09:00", "EVENING", "17:00"), rows(slots(again)));

        // Left while the booking is saved, the screen is gone and the booking made all the same.
        clickRow(slots(again), "09:00");
        again.getView().findViewById(R.id.nextButton).performClick();
        Fragment leaving = shown(second.get(), "BookConfirmation");
        await(() -> ((Spinner) leaving.getView().findViewById(R.id.petSpinner)).getSelectedItem() != null);
        leaving.getView().findViewById(R.id.bookButton).performClick();
        // The wait dialog is captured before the activity is destroyed; it hiding afterwards,
        // together with a second appointment, shows that the save finished without the screen.
        Dialog wait = ShadowDialog.getLatestDialog(); // "Please wait..." until saved
        second.pause().stop().destroy();
        await(() -> !wait.isShowing());
        assertEquals(2, ParseQuery.getQuery(Appointments.class).whereEqualTo("client", me).count());
    }

    @Test
    public void aSlotMustBeChosenAmongThoseStillFree() throws Exception {
        VetAddress clinic = vetSittingOn(unique("Dr Busy"), day(1), day(2), day(3));
        // Appointments made by another client: on day(2) every slot is taken; on day(3) the 10:30
        // booking is saved with false as its last argument, which leaves that slot offered, as
        // asserted below.
        newUser(); // another client's appointments: day 2 full, day 3 with 10:30 left (cancelled)
        Pets other = pet(unique("Rex"));
        for (String time : new String[]{"09:00", "10:30", "17:00"}) {
            appointment(clinic, slot(clinic, time), other, day(2), true);
            appointment(clinic, slot(clinic, time), other, day(3), !time.equals("10:30"));
        }
        // The client who books is a new user with no pets, so the booking ends with the "No Pets"
        // message.
        newUser(); // with no pet

        VetProfileActivity profile = openVetProfile(clinic, 0);
        Fragment wizard = book(profile);
        clickRow(slots(wizard), "17:00");
        // Child 4 is the 17:00 row (after MORNING, 09:00, 10:30 and EVENING); binding it to
        // position 1 mimics recycling it for 09:00, and it must then lose the selection colour.
        RecyclerView list = slots(wizard); // the tapped row, scrolled onto 09:00, is not shown chosen
        list.getAdapter().onBindViewHolder(list.getChildViewHolder(list.getChildAt(4)), 1);
        Drawable row = list.getChildAt(4).getBackground();
        assertFalse(row instanceof ColorDrawable && ((ColorDrawable) row).getColor() == profile.getResources().getColor(R.color.colorPrimary));
        pickDate(wizard, day(2), day(4));
        // A fully booked day lists nothing, not even headers.
        assertEquals(0, rows(slots(wizard)).size());
        wizard.getView().findViewById(R.id.nextButton).performClick();
        await(() -> "Please select a slot.".equals(snackbar(profile)));
        assertNull(profile.getSupportFragmentManager().findFragmentByTag("BookConfirmation"));

        String date = pickDate(wizard, day(3), day(4));
        // Only the freed 10:30 remains, so no EVENING header is shown.
        assertEquals(Arrays.asList("MORNING", "10:30"), rows(slots(wizard)));
        wizard.getView().findViewById(R.id.nextButton).performClick();
        Fragment confirmation = shown(profile, "BookConfirmation");
        // No row was tapped after this date was picked, yet the confirmation carries 10:30.
        assertEquals(date + ", 10:30", text(confirmation, R.id.dateTime));
        confirmation.getView().findViewById(R.id.bookButton).performClick();
        assertTrue(snackbarShows(profile, "No Pets"));
    }
}
