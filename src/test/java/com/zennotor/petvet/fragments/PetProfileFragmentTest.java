/*
 * Checks that tapping a pet on the dashboard opens PetDetails on its profile page with formatted
 * fields, and that the weight and height dialog opens only for a user who may write the pet. The
 * intent the dashboard started is taken with started() and used to build PetDetails by hand.
 */
package com.zennotor.petvet.fragments;

import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.parse.ParseUser;
import com.zennotor.petvet.DashboardActivity;
import com.zennotor.petvet.PetDetails;
import com.zennotor.petvet.PetTestCase;
import com.zennotor.petvet.R;
import com.zennotor.petvet.models.Pets;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Calendar;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class PetProfileFragmentTest extends PetTestCase {

    @Test
    public void tappedPetOpensOnItsProfile() throws Exception {
        // A random eight-character part keeps the vet's email distinct from accounts made in
        // earlier runs.
        String vet = "vet" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        // signUpElsewhere returns the vet's id, which is later turned into a pointer on the pet.
        String vetId = signUpElsewhere(vet);
        newUser();
        Pets bella = newPet("Bella");
        bella.setSpecie("Dog");
        bella.setBreed("Beagle");
        bella.setGender("Female");
        Calendar born = Calendar.getInstance();
        // Born five months and three days ago, the age reads "5 months".
        born.add(Calendar.MONTH, -5);
        born.add(Calendar.DAY_OF_MONTH, -3);
        bella.setDOB(born.getTime());
        bella.setCurrentWeight(12.5);
        bella.setCurrentHeight(40.0);
        // The vet is set as a pointer built from its id alone, so the profile must fetch the vet's
        // email itself.
        bella.put("vet", ParseUser.createWithoutData(ParseUser.class, vetId));
        bella.save();
        final DashboardActivity dashboard = dashboard();
        await(() -> petCount(dashboard) == 1);

        row(dashboard, 1).findViewById(R.id.petWidget).performClick();
        final PetDetails details = Robolectric.buildActivity(PetDetails.class, started(dashboard, PetDetails.class)).setup().get();
        // Page index 0 of the pager is the profile.
        assertEquals(0, ((ViewPager) details.findViewById(R.id.viewPager)).getCurrentItem());
        // Profile fields fill in asynchronously, so the name is polled for before the other fields
        // are read.
        await(() -> bella.getName().equals(text(details.getWindow().getDecorView(), R.id.txtName)));
        assertEquals("Dog", text(details.getWindow().getDecorView(), R.id.txtSpecie));
        assertEquals("Beagle", text(details.getWindow().getDecorView(), R.id.txtBreed));
        assertEquals("Female", text(details.getWindow().getDecorView(), R.id.txtSex));
        assertEquals("5 months", text(details.getWindow().getDecorView(), R.id.txtAge));
        // Weight is formatted with a space before "Kg", while height has no space before "cm".
        assertEquals("12.5 Kg", text(details.getWindow().getDecorView(), R.id.txtWeight));
        assertEquals("40.0cm", text(details.getWindow().getDecorView(), R.id.txtHeight));
        assertEquals(vet, text(details.getWindow().getDecorView(), R.id.txtVet));
    }

    @Test
    public void weightAndHeightOpenOnlyForUsersWhoMayWriteThePet() throws Exception {
        ParseUser friend = newUser();
        ParseUser.logOut();
        newUser();
        // Both pets are owned by a second user and shared with the friend, the first with the flag
        // false and the second with true.
        Pets readOnly = newSharedPet("ReadOnly", friend, false);
        Pets fullAccess = newSharedPet("FullAccess", friend, true);
        logIn(friend);
        final DashboardActivity dashboard = dashboard();
        await(() -> petCount(dashboard) == 2);
        // FullAccess was created later and lists first.
        assertEquals(fullAccess.getName() + "," + readOnly.getName(), petNames(dashboard));

        // Row 2 is ReadOnly, and tapping weight or height there must not add the "fragDiag"
        // dialog.
        row(dashboard, 2).findViewById(R.id.petWidget).performClick();
        PetDetails details = Robolectric.buildActivity(PetDetails.class, started(dashboard, PetDetails.class)).setup().get();
        details.findViewById(R.id.txtWeight).performClick();
        details.findViewById(R.id.txtHeight).performClick();
        // Idling the main looper runs any pending fragment transaction, so an absent dialog really
        // means it was never shown.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(details.getSupportFragmentManager().findFragmentByTag("fragDiag"));

        // Row 1 is FullAccess, where tapping height does show the dialog.
        row(dashboard, 1).findViewById(R.id.petWidget).performClick();
        details = Robolectric.buildActivity(PetDetails.class, started(dashboard, PetDetails.class)).setup().get();
        details.findViewById(R.id.txtHeight).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(details.getSupportFragmentManager().findFragmentByTag("fragDiag"));
    }
}
