/*
 * Checks the vaccination page of PetDetails. A record saved with dates, a vaccine list and a
 * certificate image must show in the list, open the certificate in ImageViewer, and after Delete
 * be gone from both the list and the server.
 */
package com.zennotor.petvet.fragments;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.parse.ParseFile;
import com.parse.ParseQuery;
import com.zennotor.petvet.ImageViewer;
import com.zennotor.petvet.PetDetails;
import com.zennotor.petvet.PetRecordsTestCase;
import com.zennotor.petvet.R;
import com.zennotor.petvet.models.Pets;
import com.zennotor.petvet.models.Vaccination;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VaccinationFragmentTest extends PetRecordsTestCase {

    @Test
    public void listOpenCertificateAndDelete() throws Exception {
        Pets pet = newPet(unique("Cat"));
        // An 8 by 8 PNG is uploaded first, so that the record points at a saved file with a URL.
        ParseFile certificate = new ParseFile("vaccinationCertificate.png", png(8, 8));
        certificate.save();
        Vaccination vaccination = new Vaccination();
        vaccination.setParentId(pet);
        // GregorianCalendar months are zero-based, so (2024, 0, 5) is 5 January 2024, shown day
        // first as "05/01/2024".
        vaccination.setDateOfVaccination(new GregorianCalendar(2024, 0, 5).getTime());
        vaccination.setNextVaccinationSchedule(new GregorianCalendar(2025, 0, 5).getTime());
        vaccination.setVaccineName("Rabies booster");
        vaccination.setVaccines(Arrays.asList("Rabies", "Distemper"));
        vaccination.setVaccinationCertificate(certificate);
        vaccination.setACL(pet.getACL());
        vaccination.save();

        // PetDetails is opened on page index 2, which holds the vaccination list.
        final PetDetails activity = openPetDetails(pet, 2).get();
        final UltimateRecyclerView list = (UltimateRecyclerView) activity.findViewById(R.id.vaccination_crv);
        await(() -> rows(list).size() == 1);
        View row = rows(list).get(0);
        assertEquals("Vaccinated on 05/01/2024", text(row, R.id.vacDateTxt));
        assertEquals("05/01/2025", text(row, R.id.nxtScheduleBtn));
        assertEquals("Rabies booster", text(row, R.id.vaccineName));
        ListView vaccines = (ListView) row.findViewById(R.id.vacccinesList);
        // Both vaccine names must be laid out as separate children, in the order they were saved.
        assertEquals(2, vaccines.getChildCount());
        assertEquals("Rabies", ((TextView) vaccines.getChildAt(0)).getText().toString());
        assertEquals("Distemper", ((TextView) vaccines.getChildAt(1)).getText().toString());
        View picture = row.findViewById(R.id.vaccinationCertificate);
        assertEquals(View.VISIBLE, picture.getVisibility());

        picture.performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageViewer.class.getName(), viewer.getComponent().getClassName());
        // The viewer receives the certificate's URL in the "URL" extra.
        assertEquals(certificate.getUrl(), viewer.getStringExtra("URL"));
        final ImageView full = (ImageView) Robolectric.buildActivity(ImageViewer.class, viewer).setup()
                .get().findViewById(R.id.attachmentViewer);
        // The viewer loads the image asynchronously, so its drawable is polled for.
        await(() -> full.getDrawable() != null);

        chooseFromOverflow(row, "Delete", false);
        final View empty = activity.findViewById(R.id.emptyVacListView);
        // After the delete the empty view must show, and the server query on "petId" must find no
        // record.
        await(() -> empty.getVisibility() == View.VISIBLE);
        assertTrue(rows(list).isEmpty());
        assertTrue(ParseQuery.getQuery(Vaccination.class).whereEqualTo("petId", pet).find().isEmpty());
    }
}
