/*
 * A Robolectric test for a pet's medical records tab, following a record from the empty list
 * through adding, editing and deleting. The add and edit forms are separate activities started
 * from PetDetails; the test pauses and stops PetDetails while a form is open and then restarts and
 * resumes it, so the list reloads with the saved change.
 */
package com.zennotor.petvet.fragments;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.parse.ParseQuery;
import com.zennotor.petvet.AddMedicalRecords;
import com.zennotor.petvet.PetDetails;
import com.zennotor.petvet.PetRecordsTestCase;
import com.zennotor.petvet.R;
import com.zennotor.petvet.models.MedicalRecords;
import com.zennotor.petvet.models.Pets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MedicalRecordFragmentTest extends PetRecordsTestCase {

    private static EditText field(AddMedicalRecords form, int id) {
        return (EditText) form.findViewById(id);
    }

    /** Leaves the list for the form that it started. */
    private static AddMedicalRecords openForm(ActivityController<PetDetails> details) {
        // The form is built from the intent that PetDetails started, and PetDetails is paused and
        // stopped as if the form covered it.
        Intent started = shadowOf(details.get()).getNextStartedActivity();
        assertEquals(AddMedicalRecords.class.getName(), started.getComponent().getClassName());
        details.pause().stop();
        return Robolectric.buildActivity(AddMedicalRecords.class, started).setup().get();
    }

    @Test
    public void addOpenEditAndDeleteRecord() throws Exception {
        Pets pet = newPet(unique("Dog"));
        // From the profile tab, where PetDetails opens: the item turns to the records tab.
        ActivityController<PetDetails> details = openPetDetails(pet, 0);
        shadowOf(details.get()).clickMenuItem(R.id.action_add_medical_record);
        // The add menu item first moves the pager to page 1, the records tab.
        assertEquals(1, ((ViewPager) details.get().findViewById(R.id.viewPager)).getCurrentItem());
        final UltimateRecyclerView list = (UltimateRecyclerView) details.get().findViewById(R.id.medicalRecordRv);
        final View empty = details.get().findViewById(R.id.emptyMedListView);
        // With no records yet, the empty-list view is shown.
        await(() -> empty.getVisibility() == View.VISIBLE);
        final AddMedicalRecords form = openForm(details);
        field(form, R.id.vetEt).setText("Dr. Mehta");
        field(form, R.id.purposeEt).setText("Limping");
        field(form, R.id.diagnosisEt).setText("Sprain");
        field(form, R.id.additionalInfoEt).setText("Rest a week");
        form.findViewById(R.id.dateOfVisitTv).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The platform picker takes a zero-based month, so month 1 is February, shown as 02; day
        // 29 exists in the leap year 2024.
        picker.updateDate(2024, 1, 29);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the date set by OK reach the form's field before saving.
        idle();
        form.findViewById(R.id.saveBtn).performClick();
        await(form::isFinishing);

        // Restarting and resuming PetDetails makes the list reload and show the saved record.
        details.restart().resume();
        await(() -> rows(list).size() == 1);
        View row = rows(list).get(0);
        assertEquals("29/02/2024", text(row, R.id.dateOfVisitTV));
        assertEquals("Dr. Mehta", text(row, R.id.vetNameTv));
        assertEquals("Limping", text(row, R.id.purposeTv));
        assertEquals("Sprain", text(row, R.id.diagnosisTv));
        assertEquals("Rest a week", text(row, R.id.additionalInfoTv));
        assertEquals(View.GONE, empty.getVisibility());

        // Tapping the record opens it, filled in, for editing.
        row.findViewById(R.id.cardView).performClick();
        final AddMedicalRecords edit = openForm(details);
        assertEquals("Dr. Mehta", field(edit, R.id.vetEt).getText().toString());
        assertEquals("29/02/2024", text(edit.getWindow().getDecorView(), R.id.dateOfVisitTv));
        field(edit, R.id.diagnosisEt).setText("Fracture");
        edit.findViewById(R.id.saveBtn).performClick();
        await(edit::isFinishing);

        details.restart().resume();
        // After the edit the list still has one row, so saving an opened record changes it in
        // place instead of adding one.
        await(() -> "Fracture".equals(text(rows(list).get(0), R.id.diagnosisTv)));
        assertEquals(1, rows(list).size());

        chooseFromOverflow(rows(list).get(0), "Delete", true);
        await(() -> empty.getVisibility() == View.VISIBLE);
        assertTrue(rows(list).isEmpty());
        // Deleting also removes the record from the store, not only from the list.
        assertEquals(0, ParseQuery.getQuery(MedicalRecords.class).whereEqualTo("pet", pet).count());
    }
}
