/*
 * Tests the share-request list, nested in the first row of the dashboard's pet list, from the
 * recipient's side. Each test signs up a friend, signs out, then signs up an owner who creates
 * pets and pending SharePets addressed to the friend's email. The test then logs in as the friend
 * and answers each request, finding it by pet name. After a pull to refresh, it checks the listed
 * pet's ACL and the stored share statuses.
 */
package com.zennotor.petvet.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.zennotor.petvet.DashboardActivity;
import com.zennotor.petvet.PetTestCase;
import com.zennotor.petvet.R;
import com.zennotor.petvet.models.Pets;
import com.zennotor.petvet.models.SharePets;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SharedPetsNotificationAdapterTest extends PetTestCase {

    /**
     * The request rows inside row 0 of the pet list.
     */
    private static RecyclerView requests(DashboardActivity activity) {
        // Row 0 of the pet list holds the request list, which is why the pets themselves start at
        // adapter position 1.
        return (RecyclerView) row(activity, 0).findViewById(R.id.shared_pet_recycler_view);
    }

    /**
     * Presses accept or decline on the request for that pet.
     */
    private static void answer(DashboardActivity activity, Pets pet, int button) {
        RecyclerView requests = requests(activity);
        // Only laid-out children are searched, so the request must be on screen.
        for (int i = 0; i < requests.getChildCount(); i++) {
            View request = requests.getChildAt(i);
            // Requests are matched by pet name because their order is not fixed.
            if (pet.getName().equals(text(request, R.id.pet_name))) {
                request.findViewById(button).performClick();
                return;
            }
        }
        throw new AssertionError("no request for " + pet.getName());
    }

    private static SharePets fetch(SharePets share) throws ParseException {
        // Reads the share again from the store to see the saved status rather than the local
        // object.
        return ParseQuery.getQuery(SharePets.class).get(share.getObjectId());
    }

    @Test
    public void recipientAcceptsOneRequestAndDeclinesTheOther() throws Exception {
        ParseUser friend = newUser();
        // The friend is kept signed up but signed out, so the owner's pets and shares are created
        // under the owner's account.
        ParseUser.logOut();
        ParseUser owner = newUser();
        Pets rex = newPet("Rex");
        Pets tom = newPet("Tom");
        SharePets rexShare = pendingShare(rex, friend.getEmail(), SharePets.READWRITE);
        SharePets tomShare = pendingShare(tom, friend.getEmail(), SharePets.READWRITE);

        logIn(friend);
        final DashboardActivity activity = dashboard();
        await(() -> requests(activity).getAdapter().getItemCount() == 2);
        // The owner saved no profile details in this test, and the request row shows this fallback
        // text.
        assertEquals("Owner Details not available", text(requests(activity).getChildAt(0), R.id.pet_owner));
        answer(activity, rex, R.id.accept);
        // Accepting removes the answered row, so the count falls from two to one.
        await(() -> requests(activity).getAdapter().getItemCount() == 1);
        answer(activity, tom, R.id.decline);
        await(() -> requests(activity).getAdapter().getItemCount() == 0);

        // The accepted pet only appears in the list after a refresh.
        pullToRefresh(activity);
        await(() -> petCount(activity) == 1);
        assertEquals(rex.getName(), petNames(activity));
        Pets listed = ((PetListAdapterUltimate) petRows(activity).getAdapter()).getItem(1);
        // A READWRITE share must give the friend write access in the pet's ACL.
        assertTrue(listed.getACL().getWriteAccess(friend));
        assertEquals(SharePets.ACCEPTED, fetch(rexShare).getStatus());
        assertEquals(SharePets.DECLINED, fetch(tomShare).getStatus());
        // The declined pet is read back as its owner, whose pet keeps no sharedTo.
        logIn(owner);
        assertNull(ParseQuery.getQuery(Pets.class).get(tom.getObjectId()).getSharedTo());
    }

    @Test
    public void oneReadOnlyRequestIsLabelledAndGivesReadAccessOnly() throws Exception {
        ParseUser friend = newUser();
        ParseUser.logOut();
        newUser();
        Pets rex = newPet("Rex");
        pendingShare(rex, friend.getEmail(), SharePets.READONLY);

        logIn(friend);
        final DashboardActivity activity = dashboard();
        await(() -> requests(activity).getAdapter().getItemCount() == 1);
        // A read-only request shows this label in the pet list.
        assertEquals(View.VISIBLE, petListView(activity, R.id.sharedPetTextLabel).getVisibility());
        answer(activity, rex, R.id.accept);
        await(() -> requests(activity).getAdapter().getItemCount() == 0);

        pullToRefresh(activity);
        await(() -> petCount(activity) == 1);
        Pets listed = ((PetListAdapterUltimate) petRows(activity).getAdapter()).getItem(1);
        assertTrue(listed.getACL().getReadAccess(friend));
        // A READONLY share grants read access without write access.
        assertFalse(listed.getACL().getWriteAccess(friend));
    }
}
