/*
 * Tests the vets tab on the dashboard. It lists only verified vets within 10 km of the device,
 * titled with the place the geocoder returns, and empties when the device moves. It also shows the
 * next appointment card, the family vet card and its "view more" dialog, and opens a family vet's
 * profile under a German locale. @Config installs the VetFixtures shadows for the geocoder and
 * context. Tests poll with await and run started services on each poll, so location-driven work
 * moves forward.
 */
package com.zennotor.petvet.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zennotor.petvet.AppTestCase;
import com.zennotor.petvet.DashboardActivity;
import com.zennotor.petvet.R;
import com.zennotor.petvet.VetFixtures;
import com.zennotor.petvet.VetProfileActivity;
import com.zennotor.petvet.models.Pets;
import com.zennotor.petvet.models.VetAddress;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import in.pridavex.Common;

import static com.zennotor.petvet.VetFixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@Config(shadows = {VetFixtures.DeviceGeocoder.class, VetFixtures.ParcellingContextImpl.class})
public class VetTabFragmentTest extends AppTestCase {

    private static DashboardActivity dashboard() {
        // Unlike a plain activity build, setup() runs the dashboard through create, start and
        // resume, so its fragments load at once.
        return Robolectric.buildActivity(DashboardActivity.class).setup().get();
    }

    @Test
    public void listsVerifiedVetsWithin10KmOfTheDevice() throws Exception {
        double[] here = randomSpot();
        String near = unique("Near");
        // One degree of latitude is about 111 km, so +0.02 is about 2 km, inside 10 km, and +0.45
        // is about 50 km, outside. The unverified vet, at about 1 km, must still be left out.
        vet(near, here[0] + 0.02, here[1], true);
        vet(unique("Far"), here[0] + 0.45, here[1], true);
        vet(unique("Unverified"), here[0] + 0.01, here[1], false);
        newUser();
        setDeviceLocation(here[0], here[1]);
        DeviceGeocoder.answer("Kothrud");

        DashboardActivity dashboard = dashboard();
        // The separator's root view is used as the scope for reading text on the tab.
        View tab = dashboard.findViewById(R.id.vetsLocationSeparator).getRootView();
        RecyclerView vets = (RecyclerView) dashboard.findViewById(R.id.vet_recycler_view);
        await(() -> {
            // Services started since the last poll are run on each check, since Robolectric does
            // not run them by itself.
            runStartedServices();
            return vets.getAdapter() != null && vets.getAdapter().getItemCount() > 0
                    && text(tab, R.id.vetsLocationSeparator).equals("Vets in Kothrud");
        });
        // A row reads name | clinic | area | fee - experience | rating with two decimals.
        assertEquals(Arrays.asList(near + " | " + near + " Clinic | Kothrud | Rs. 500 - 7 years | 4.50"), rows(vets));
        assertEquals(View.GONE, dashboard.findViewById(R.id.emptyVetListView).getVisibility());

        // The device moves 200 km away, where there is no vet.
        DeviceGeocoder.answer("Baner");
        setDeviceLocation(here[0] + 1.8, here[1]);
        await(() -> {
            runStartedServices();
            return dashboard.findViewById(R.id.emptyVetListView).getVisibility() == View.VISIBLE
                    && text(tab, R.id.vetsLocationSeparator).equals("Vets in Baner");
        });
        assertEquals(0, vets.getAdapter().getItemCount());
    }

    @Test
    public void showsNextAppointmentAndFamilyVets() throws Exception {
        double[] spot = randomSpot();
        String first = unique("Dr First");
        String other = unique("Dr Other");
        VetAddress clinic = vet(first, spot[0], spot[1], true);
        // Of the other vet only the clinic's id is kept: on a device nothing of it is in memory.
        String otherClinicId = vet(other, spot[0], spot[1], true).getObjectId();
        familyVet(clinic.getObjectId()); // the other vet's family vet, not the user's
        newUser();
        Pets pet = pet(unique("Bruno"));
        // Of the four appointments, the card must show today's 17:30 one as "05:30 PM".
        // Yesterday's is past, today's 08:00 one carries false, and the one two days ahead is
        // later.
        appointment(clinic, timeSlot(clinic, "09:00"), pet, day(-1), true);
        appointment(clinic, timeSlot(clinic, "08:00"), pet, day(0), false);
        appointment(clinic, timeSlot(clinic, "10:00"), pet, day(2), true);
        appointment(clinic, timeSlot(clinic, "17:30"), pet, day(0), true);
        // This time the clinic becomes the current user's own family vet.
        familyVet(clinic.getObjectId());

        DashboardActivity dashboard = dashboard();
        View card = dashboard.findViewById(R.id.familyVetCardView);
        await(() -> dashboard.findViewById(R.id.appointmentsCard).getVisibility() == View.VISIBLE
                && card.getVisibility() == View.VISIBLE);
        View appointment = dashboard.findViewById(R.id.appointmentsCard);
        assertEquals(first, text(appointment, R.id.txtVet));
        assertEquals(pet.getName(), text(appointment, R.id.txtPet));
        assertEquals("05:30 PM - " + Common.convertDateToString(day(0)), text(appointment, R.id.txtWhen));
        assertEquals(first, text(card, R.id.userNameTv));
        assertEquals("Rs. 500 - 7 years", text(card, R.id.feeExperience));

        // The other vet is added after the dashboard loaded, so the dialog must fetch it rather
        // than reuse what the card loaded.
        familyVet(otherClinicId);
        System.gc();
        dashboard.findViewById(R.id.viewMoreFamilyVets).performClick();
        RecyclerView list = familyVetList(dashboard);
        await(() -> list.getAdapter().getItemCount() == 2);
        List<String> rows = rows(list);
        // The check uses contains because the order of the two rows is not fixed, and it prints
        // the rows if it fails.
        assertTrue(rows.toString(), rows.contains(first + " | " + first + " Clinic | Kothrud | Rs. 500 - 7 years | 4.50"));
        assertTrue(rows.toString(), rows.contains(other + " | " + other + " Clinic | Kothrud | Rs. 500 - 7 years | 4.50"));
    }

    private static RecyclerView familyVetList(DashboardActivity dashboard) throws Exception {
        // The dialog is committed asynchronously after the click, so the test waits for its tag.
        await(() -> dashboard.getSupportFragmentManager().findFragmentByTag("familyVetDialog") != null);
        DialogFragment dialog = (DialogFragment) dashboard.getSupportFragmentManager().findFragmentByTag("familyVetDialog");
        return (RecyclerView) dialog.getDialog().findViewById(R.id.familyVetRecycler);
    }

    @Test
    public void familyVetOpensItsProfileWhateverTheLocale() throws Exception {
        double[] spot = randomSpot();
        String name = unique("Dr Family");
        VetAddress clinic = vet(name, spot[0], spot[1], true);
        newUser();
        familyVet(clinic.getObjectId());
        // The default locale is saved and restored in finally, so the German setting does not leak
        // into other tests.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            DashboardActivity dashboard = dashboard();
            View card = dashboard.findViewById(R.id.familyVetCardView);
            await(() -> card.getVisibility() == View.VISIBLE);
            // Under the German locale the rating uses a decimal comma, "4,50".
            assertEquals("4,50", text(card, R.id.rating));
            card.performClick();
            assertProfileStarted(dashboard, name, clinic);

            dashboard.findViewById(R.id.viewMoreFamilyVets).performClick();
            RecyclerView list = familyVetList(dashboard);
            await(() -> list.getAdapter().getItemCount() == 1);
            // Both the card and a row of the dialog must start the same profile with the same
            // extras.
            clickRow(list, rows(list).get(0));
            assertProfileStarted(dashboard, name, clinic);
        } finally {
            Locale.setDefault(locale);
        }
    }

    private static void assertProfileStarted(DashboardActivity dashboard, String name, VetAddress clinic) throws Exception {
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(dashboard).getNextStartedActivity()) != null
                && started[0].getComponent() != null); // (the location permission request has none)
        assertEquals(VetProfileActivity.class.getName(), started[0].getComponent().getClassName());
        // Vet details travel in a nested Bundle under the "bundle" extra, including the rating 4.5
        // and the family vet flag.
        Bundle bundle = started[0].getBundleExtra("bundle");
        assertEquals(name, bundle.getString("name"));
        assertEquals(clinic.getObjectId(), bundle.getString("clinicId"));
        assertEquals(4.5, bundle.getDouble("rating"), 0);
        assertTrue(bundle.getBoolean("isFamilyVet"));
    }
}
