/*
 * A Robolectric test for the dashboard list of connected people, which shows the pet shares that
 * the signed-in user sent, as "pet | email | status" rows with the newest first. It also checks
 * that a share saved while the dashboard is open appears when the user moves to the list's tab.
 */
package com.zennotor.petvet.fragments;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.parse.ParseUser;
import com.zennotor.petvet.AppTestCase;
import com.zennotor.petvet.DashboardActivity;
import com.zennotor.petvet.R;
import com.zennotor.petvet.VetFixtures;
import com.zennotor.petvet.models.Pets;
import com.zennotor.petvet.models.SharePets;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.Collections;

import static com.zennotor.petvet.VetFixtures.rows;
import static com.zennotor.petvet.VetFixtures.unique;
import static org.junit.Assert.assertEquals;

public class ConnectedPeopleFragmentTest extends AppTestCase {

    /** A share request as SharePetsDialogFragment saves it. */
    private static void share(Pets pet, String email, String status) throws Exception {
        // The share grants read-only access from the current user to the one address; setParseAcl
        // receives the share itself before saving.
        SharePets share = new SharePets();
        share.setAccessType(SharePets.READONLY);
        share.setFrom(ParseUser.getCurrentUser());
        share.setTo(Collections.singletonList(email));
        share.setPet(pet);
        share.setParseAcl(share);
        share.setStatus(status);
        share.save();
    }

    @Test
    public void listsTheSharesISent() throws Exception {
        // "me" signs up first, then a second user shares a pet with me, and the test logs back in
        // as me, so the received share exists but must not be listed.
        ParseUser me = newUser();
        newUser();
        share(VetFixtures.pet(unique("Other")), me.getEmail(), SharePets.PENDING); // sent to me
        ParseUser.logOut();
        ParseUser.logIn(me.getUsername(), "secret");
        Pets bruno = VetFixtures.pet(unique("Bruno"));
        Pets max = VetFixtures.pet(unique("Max"));
        share(bruno, "anna@example.com", SharePets.PENDING);
        share(max, "ravi@example.com", SharePets.ACCEPTED);

        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) dashboard.findViewById(R.id.connectedPeopleRv);
        await(() -> list.getAdapter().getItemCount() > 0);
        // Only my own two shares are listed, with Max's later share above Bruno's and the status
        // shown in lower case.
        assertEquals(Arrays.asList(max.getName() + " | ravi@example.com | accepted",
                bruno.getName() + " | anna@example.com | pending"), rows(list));

        // A share made while the dashboard is open shows when the user comes to the tab.
        Pets rex = VetFixtures.pet(unique("Rex"));
        share(rex, "mia@example.com", SharePets.PENDING);
        ((ViewPager) dashboard.findViewById(R.id.viewPager)).setCurrentItem(3);
        await(() -> list.getAdapter().getItemCount() == 3);
        assertEquals(rex.getName() + " | mia@example.com | pending", rows(list).get(0));
    }
}
