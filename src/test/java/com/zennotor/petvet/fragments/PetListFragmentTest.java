/*
 * Tests the dashboard's pet list: row order and text for own and shared pets, pull to refresh,
 * sharing selected pets through the SharePet dialog, and deleting selected pets, including
 * refusals for a user who only holds a share. Each test sets up users and pets on the Parse
 * backend, switching the logged-in user with logOut, newUser and logIn, then opens
 * DashboardActivity and polls until the list matches the server. Before a delete, awaitBothSyncs
 * reads the adapter's loader by reflection, so that a sync still running cannot bring deleted pets
 * back.
 */
package com.zennotor.petvet.fragments;

import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.zennotor.petvet.DashboardActivity;
import com.zennotor.petvet.PetTestCase;
import com.zennotor.petvet.R;
import com.zennotor.petvet.adapters.PetListQueryAdapter;
import com.zennotor.petvet.models.Pets;
import com.zennotor.petvet.models.SharePets;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PetListFragmentTest extends PetTestCase {

    private static boolean emptyViewShown(DashboardActivity activity) {
        return petListView(activity, R.id.emptyPetListView).getVisibility() == View.VISIBLE;
    }

    /**
     * Opening the dashboard syncs the pets from the server twice (onCreateView and onResume), and
     * each sync reloads the list once pinned. Waits for both reloads, so that no sync that read
     * the server before a delete pins its result over the delete.
     */
    private static void awaitBothSyncs(DashboardActivity activity) throws Exception {
        // Reflection on the private fields "loader" and "loadGeneration" fails with
        // NoSuchFieldException if either is renamed.
        Field loaderField = PetListQueryAdapter.class.getDeclaredField("loader");
        loaderField.setAccessible(true);
        final Object loader = loaderField.get(petRows(activity).getAdapter());
        final Field generation = loader.getClass().getDeclaredField("loadGeneration");
        generation.setAccessible(true);
        // The first display's load, then one per sync.
        await(() -> generation.getInt(loader) >= 3);
    }

    @Test
    public void listsOwnAndSharedPetsNewestUpdateFirstAndRefreshesOnPull() throws Exception {
        // The first user created is "me", and owns Older.
        ParseUser me = newUser();
        Pets older = newPet("Older");
        final DashboardActivity activity = dashboard();
        await(() -> petCount(activity) == 1);
        assertEquals(older.getName(), petNames(activity));
        assertFalse(emptyViewShown(activity));

        // A second user is created to own a pet shared with me, then the test logs back in as me.
        ParseUser.logOut();
        newUser();
        Pets shared = newSharedPet("Shared", me, false);
        logIn(me);
        Pets newer = newPet("Newer");
        // Older is edited after Newer was created, so it becomes the most recently updated pet and
        // is expected first after the refresh.
        older.setGender("Male");
        Calendar born = Calendar.getInstance();
        // Born three years and two days ago, Older's age reads "3 years".
        born.add(Calendar.YEAR, -3);
        born.add(Calendar.DAY_OF_MONTH, -2);
        older.setDOB(born.getTime());
        older.setCurrentHeight(40.0);
        older.save();

        pullToRefresh(activity);
        await(() -> petCount(activity) == 3);
        assertEquals(older.getName() + "," + newer.getName() + "," + shared.getName(), petNames(activity));
        // Row numbers start at 1: row 1 is Older and row 3 is the shared pet, which alone shows
        // the shared icon.
        assertEquals("Male, 3 years", text(row(activity, 1), R.id.pet_sex));
        // Only a height is set, and the row text is expected to keep its trailing ", " separator.
        assertEquals("40.0 cm, ", text(row(activity, 1), R.id.pet_height));
        assertEquals(View.GONE, row(activity, 1).findViewById(R.id.sharedIcon).getVisibility());
        assertEquals(View.VISIBLE, row(activity, 3).findViewById(R.id.sharedIcon).getVisibility());
    }

    @Test
    public void shareSelectedPetsRefusingOwnEmail() throws Exception {
        ParseUser friend = newUser();
        ParseUser.logOut();
        ParseUser me = newUser();
        Pets rex = newPet("Rex");
        Pets tom = newPet("Tom");
        final DashboardActivity activity = dashboard();
        await(() -> petCount(activity) == 2);

        // Rows 1 and 2 are both own pets, Tom and Rex.
        selectAndChoose(activity, R.id.action_share, 1, 2);
        final DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SharePet");
        EditText email = (EditText) dialog.getDialog().findViewById(R.id.sharingEmail);
        View share = dialog.getDialog().findViewById(R.id.sharePets);
        // An empty email field gets an error on the field, and nothing is sent.
        share.performClick();
        assertEquals("Please enter an email address", email.getError());
        // The upper-cased own email is still refused, so the comparison ignores case.
        email.setText(me.getEmail().toUpperCase());
        share.performClick();
        assertEquals("It works, you don't have to try with your own email id.", ShadowToast.getTextOfLatestToast());

        email.setText(friend.getEmail());
        ((RadioButton) dialog.getDialog().findViewById(R.id.fullAccess)).setChecked(true);
        share.performClick();
        await(() -> !dialog.isAdded());
        // The selector is static on PetListFragment, and a completed share must leave selection
        // mode.
        assertFalse(PetListFragment.mMultiSelector.isSelectable());

        // One pending SharePets request per selected pet is expected, so two in all.
        List<SharePets> sent = ParseQuery.getQuery(SharePets.class)
                .whereContainedIn("pet", Arrays.asList(rex, tom)).find();
        assertEquals(2, sent.size());
        for (SharePets request : sent) {
            assertEquals(SharePets.PENDING, request.getStatus());
            assertEquals(Collections.singletonList(friend.getEmail()), request.getTo());
            assertEquals(SharePets.READWRITE, request.getAccessType());
            assertEquals(me.getObjectId(), request.getFrom().getObjectId());
            assertFalse(request.getACL().getPublicWriteAccess());
        }
    }

    @Test
    public void deleteSelectedPetsOrShowRefusal() throws Exception {
        ParseUser friend = newUser();
        ParseUser.logOut();
        ParseUser me = newUser();
        final Pets rex = newPet("Rex");
        Pets tom = newPet("Tom");
        // Lent is owned by me and shared with the friend, so it still lists for me but cannot be
        // deleted by the friend.
        final Pets lent = newSharedPet("Lent", friend, false);
        final DashboardActivity mine = dashboard();
        // The delete waits for both syncs, so that no earlier sync can pin a list that still holds
        // the deleted pets.
        awaitBothSyncs(mine);
        await(() -> petCount(mine) == 3);

        // Newest first, Lent is row 1, Tom row 2 and Rex row 3, so rows 2 and 3 delete Tom and
        // Rex.
        selectAndChoose(mine, R.id.action_delete, 2, 3);
        await(() -> snackbar(mine) != null);
        assertEquals("2 pets deleted.", snackbar(mine));
        await(() -> petCount(mine) == 1);
        assertEquals(lent.getName(), petNames(mine));
        assertEquals(0, ParseQuery.getQuery(Pets.class).whereContainedIn("objectId",
                Arrays.asList(rex.getObjectId(), tom.getObjectId())).count());

        // As the friend, only Lent lists, and deleting it is refused with a snackbar while the row
        // stays.
        logIn(friend);
        final DashboardActivity theirs = dashboard();
        await(() -> petCount(theirs) == 1);
        selectAndChoose(theirs, R.id.action_delete, 1);
        await(() -> snackbar(theirs) != null);
        assertEquals("Sorry, you are not authorized to delete the pet’s profile", snackbar(theirs));
        assertEquals(1, petCount(theirs));
        // Nor may they share it: the refusal ends the wait.
        selectAndChoose(theirs, R.id.action_share, 1);
        DialogFragment sharing = (DialogFragment) theirs.getSupportFragmentManager().findFragmentByTag("SharePet");
        ((EditText) sharing.getDialog().findViewById(R.id.sharingEmail)).setText(me.getEmail());
        sharing.getDialog().findViewById(R.id.sharePets).performClick();
        // The test waits for the latest dialog to close, which the share refusal causes.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Reading Lent back as its owner shows that it was neither deleted nor renamed by the
        // friend's attempts.
        logIn(me);
        assertEquals(lent.getName(), ParseQuery.getQuery(Pets.class).get(lent.getObjectId()).getName());

        // Deleting my last pet leaves the empty view.
        final DashboardActivity again = dashboard();
        // A fresh dashboard starts its own syncs, which must also finish before this delete.
        awaitBothSyncs(again);
        await(() -> petCount(again) == 1);
        selectAndChoose(again, R.id.action_delete, 1);
        await(() -> petCount(again) == 0);
        assertTrue(emptyViewShown(again));
    }
}
