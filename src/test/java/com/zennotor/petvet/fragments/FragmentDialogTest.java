/*
 * Robolectric tests for the weight and height dialog opened from a pet's profile. The dialog lists
 * earlier measures newest first, takes a value and a date, and adds a measure that also updates
 * the pet's current value. The helpers open the profile only after the pet is fetched as the
 * current pet, and the dialog and its date picker are reached by tag in two different fragment
 * managers.
 */
package com.zennotor.petvet.fragments;

import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.parse.ParseQuery;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.zennotor.petvet.PetDetails;
import com.zennotor.petvet.PetTestCase;
import com.zennotor.petvet.PetVetApplication;
import com.zennotor.petvet.R;
import com.zennotor.petvet.interfaces.LocalDSCallbackAdapter;
import com.zennotor.petvet.models.Height;
import com.zennotor.petvet.models.Pets;
import com.zennotor.petvet.models.Weight;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import in.pridavex.Common;

import static org.junit.Assert.assertEquals;

public class FragmentDialogTest extends PetTestCase {

    /**
     * Shifts the current time by whole days while keeping the time of day.
     */
    private static Calendar daysFromNow(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        return day;
    }

    /**
     * PetDetails of the pet, as the pet list opens it.
     */
    private static PetDetails details(Pets pet) throws Exception {
        // A one-element array lets the anonymous callback record the fetch; PetDetails is built
        // only after the current pet is loaded, since it reads that pet.
        final boolean[] set = new boolean[1];
        PetVetApplication.setCurrentPet(pet, new LocalDSCallbackAdapter() {
            @Override
            public void onDataFetched() {
                set[0] = true;
            }
        });
        await(() -> set[0]);
        return Robolectric.buildActivity(PetDetails.class).setup().get();
    }

    /**
     * Taps the weight or height on the profile and returns the dialog it opens.
     */
    private static DialogFragment open(PetDetails details, int field) throws Exception {
        details.findViewById(field).performClick();
        // The dialog lives in the support fragment manager under the tag "fragDiag".
        await(() -> details.getSupportFragmentManager().findFragmentByTag("fragDiag") != null);
        return (DialogFragment) details.getSupportFragmentManager().findFragmentByTag("fragDiag");
    }

    private static void pickDate(PetDetails details, DialogFragment dialog, Calendar day) throws Exception {
        dialog.getDialog().findViewById(R.id.selectDateTv).performClick();
        // The date picker is a platform dialog fragment, so it is looked up in the platform
        // fragment manager instead.
        await(() -> details.getFragmentManager().findFragmentByTag("DOB") != null);
        DatePickerDialog picker = (DatePickerDialog) details.getFragmentManager().findFragmentByTag("DOB");
        picker.onDayOfMonthSelected(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getView().findViewById(com.wdullaer.materialdatetimepicker.R.id.ok).performClick();
    }

    /**
     * Types the text key by key into the value field.
     */
    private static void type(DialogFragment dialog, String keys) {
        EditText value = (EditText) dialog.getDialog().findViewById(R.id.valueTv);
        // Each key goes through the field's input filters and text watchers separately, as real
        // typing would, which setText would not do.
        for (char key : keys.toCharArray()) {
            value.getText().append(key);
        }
    }

    private static String history(DialogFragment dialog) {
        RecyclerView list = (RecyclerView) dialog.getDialog().findViewById(R.id.dialog_fragment_rv);
        // Laying out the list creates its row views; the rows are joined as "date value" entries
        // separated by commas.
        layOut(list);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.append(i == 0 ? "" : ",").append(text(list.getChildAt(i), R.id.weightHeightDateTV))
                    .append(' ').append(text(list.getChildAt(i), R.id.weightHeightValueTV));
        }
        return rows.toString();
    }

    private static void weight(Pets pet, double kg, Calendar day) throws Exception {
        Weight weight = new Weight();
        weight.setParentId(pet.getObjectId());
        weight.setWeight(kg);
        weight.setDateOfMeasure(day.getTime());
        weight.save();
    }

    @Test
    public void addWeightOnAPickedDate() throws Exception {
        newUser();
        final Pets bella = newPet("Bella");
        Calendar tenDaysAgo = daysFromNow(-10);
        Calendar fiveDaysAgo = daysFromNow(-5);
        Calendar yesterday = daysFromNow(-1);
        weight(bella, 5.0, tenDaysAgo);
        weight(bella, 6.0, fiveDaysAgo);
        final PetDetails details = details(bella);
        // The profile text is awaited so that the pet page is loaded before its weight field is
        // tapped.
        await(() -> "Click to add weight".equals(text(details.findViewById(R.id.viewPager), R.id.txtWeight)));

        final DialogFragment dialog = open(details, R.id.txtWeight);
        String older = Common.convertDateToString(fiveDaysAgo.getTime()) + " 6.0 Kg,"
                + Common.convertDateToString(tenDaysAgo.getTime()) + " 5.0 Kg";
        // The history lists newest first: the five-days-ago measure comes before the ten-days-ago
        // one.
        await(() -> older.equals(history(dialog)));

        pickDate(details, dialog, yesterday);
        // A future date is refused, so the date stays yesterday.
        pickDate(details, dialog, daysFromNow(1)); // refused: yesterday stays the date
        type(dialog, "12.345");
        // Typing "12.345" keeps only two decimals, so the field holds "12.34".
        assertEquals("12.34", text(dialog.getDialog().getWindow().getDecorView(), R.id.valueTv));
        dialog.getDialog().findViewById(R.id.addBtn).performClick();
        String date = Common.convertDateToString(yesterday.getTime());
        // The new measure, dated yesterday, is newer than both stored ones and heads the history,
        // with the "Kg" unit.
        await(() -> (date + " 12.34 Kg," + older).equals(history(dialog)));

        List<Weight> saved = ParseQuery.getQuery(Weight.class).whereEqualTo("petId", bella.getObjectId())
                .orderByDescending("date_of_measure").find();
        assertEquals(12.34, saved.get(0).getWeight(), 0);
        assertEquals(date, Common.convertDateToString(saved.get(0).getDateOfMeasure()));
        // The pet's current weight is updated in the background, so it is polled.
        await(() -> ParseQuery.getQuery(Pets.class).get(bella.getObjectId()).getCurrentWeight() == 12.34);
    }

    @Test
    public void heightNeedsAValueTakesNoFutureDateAndDefaultsToToday() throws Exception {
        newUser();
        final Pets bella = newPet("Bella");
        final PetDetails details = details(bella);
        final DialogFragment dialog = open(details, R.id.txtHeight);
        EditText value = (EditText) dialog.getDialog().findViewById(R.id.valueTv);

        // Adding with an empty value puts an error on the field and does not save.
        dialog.getDialog().findViewById(R.id.addBtn).performClick();
        assertEquals("Did you forget to input the value ?", value.getError());

        // A future date brings a toast and leaves the label at its unset "Select Date" text.
        pickDate(details, dialog, daysFromNow(1));
        assertEquals("Invalid Date. You cannot be sure when your pet is gonna born!", ShadowToast.getTextOfLatestToast());
        assertEquals("Select Date", text(dialog.getDialog().getWindow().getDecorView(), R.id.selectDateTv));

        type(dialog, "40");
        dialog.getDialog().findViewById(R.id.addBtn).performClick();
        // With no date picked the measure is dated today; 40 is shown as 40.0 with the "cm" unit.
        await(() -> (Common.convertDateToString(new Date()) + " 40.0 cm").equals(history(dialog)));
        assertEquals(1, ParseQuery.getQuery(Height.class).whereEqualTo("petId", bella.getObjectId()).count());
        await(() -> ParseQuery.getQuery(Pets.class).get(bella.getObjectId()).getCurrentHeight() == 40.0);
    }
}
