/*
 * Checks that a vet's profile lists each clinic of that vet and that booking from a clinic row
 * carries that clinic through the booking wizard. The test creates a vet with a first clinic and a
 * 09:00 slot, adds a second clinic by hand with two slots, then signs up a separate user who opens
 * the vet's profile. Tapping the second clinic's row opens the wizard's slot list. Choosing a slot
 * and pressing next reaches the confirmation, which has to name that clinic.
 */
package com.zennotor.petvet.adapters;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.parse.ParseGeoPoint;
import com.zennotor.petvet.AppTestCase;
import com.zennotor.petvet.R;
import com.zennotor.petvet.VetFixtures;
import com.zennotor.petvet.VetProfileActivity;
import com.zennotor.petvet.models.VetAddress;
import com.zennotor.petvet.models.VetProfile;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static com.zennotor.petvet.VetFixtures.rows;
import static com.zennotor.petvet.VetFixtures.unique;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AddressRecyclerAdapterTest extends AppTestCase {

    @Test
    public void profileListsTheVetsClinicsAndBooksAtTheOneTapped() throws Exception {
        // A random spot keeps vets from other runs away, because openVetProfile waits for exactly
        // one row in the Vets list.
        double[] spot = VetFixtures.randomSpot();
        String name = unique("Dr Two Clinics");
        VetAddress first = VetFixtures.vet(name, spot[0], spot[1], true, "09:00");
        VetAddress second = new VetAddress();
        // Pointing at the same VetProfile makes both clinics belong to one vet.
        second.setVetProfile((VetProfile) first.getVetProfile());
        second.setClinicName("Baner Pet Care");
        second.setAddress("7 Hill Rd");
        second.setLocality("Baner");
        // One degree of latitude north of the first clinic, so the two clinics have different
        // locations.
        second.setLocation(new ParseGeoPoint(spot[0] + 1, spot[1]));
        second.setMorningStart("08:00");
        second.setMorningEnd("10:00");
        second.setEveningStart("18:00");
        second.setEveningEnd("20:00");
        second.save();
        VetFixtures.timeSlot(second, "18:30");
        // The slots are saved out of time order: 18:30 falls at or after "15:00" and is filed as
        // Evening, while 08:00 falls before "11:00" and is filed as Morning. The later assertion
        // expects them grouped under those headers.
        VetFixtures.timeSlot(second, "08:00");
        // A new user signs in as the client, so the booking is made by someone other than the vet.
        newUser();

        // This client has no pets, so openVetProfile waits for a pet list of only its one extra
        // row.
        VetProfileActivity profile = VetFixtures.openVetProfile(first, 0);
        final RecyclerView clinics = (RecyclerView) profile.findViewById(R.id.addressRv);
        await(() -> clinics.getAdapter().getItemCount() == 2);
        List<String> rows = rows(clinics);
        // The row format is clinic | address, locality | morning range, evening range.
        assertTrue(rows.toString(), rows.contains(name + " Clinic | 12 Main Rd, Kothrud | 09:00 - 11:00, 17:00 - 19:00"));
        // The second clinic's row is located by its text, because the test does not rely on row
        // order.
        int row = rows.indexOf("Baner Pet Care | 7 Hill Rd, Baner | 08:00 - 10:00, 18:00 - 20:00");
        assertTrue(rows.toString(), row >= 0);

        // The editAddress view inside the row is what starts the booking.
        clinics.getChildAt(row).findViewById(R.id.editAddress).performClick();
        await(() -> profile.getSupportFragmentManager().findFragmentByTag("BookWizzardOne") != null);
        Fragment wizard = profile.getSupportFragmentManager().findFragmentByTag("BookWizzardOne");
        final RecyclerView slots = (RecyclerView) wizard.getView().findViewById(R.id.recycler_view);
        await(() -> slots.getAdapter() != null && slots.getAdapter().getItemCount() > 0);
        // Only the tapped clinic's slots appear; the first clinic's 09:00 is absent, and the
        // headers are upper case.
        assertEquals(Arrays.asList("MORNING", "08:00", "EVENING", "18:30"), rows(slots));

        // The confirmation names the clinic booked.
        VetFixtures.clickRow(slots, "18:30");
        wizard.getView().findViewById(R.id.nextButton).performClick();
        // The test also waits for the view, because a fragment can be found by tag before its view
        // has been created.
        await(() -> profile.getSupportFragmentManager().findFragmentByTag("BookConfirmation") != null
                && profile.getSupportFragmentManager().findFragmentByTag("BookConfirmation").getView() != null);
        assertEquals("Baner Pet Care", text(profile.getSupportFragmentManager()
                .findFragmentByTag("BookConfirmation").getView(), R.id.tv_clinic_name));
    }
}
