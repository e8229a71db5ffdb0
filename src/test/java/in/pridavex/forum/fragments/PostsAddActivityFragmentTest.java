/*
 * Drives the new-post screen under Robolectric, with Parse queries checking what was stored. The
 * first test goes from the dashboard's new-post menu item through PostsAddActivity with a picture.
 * It checks that the post heads the dashboard list, that the post counter rises by one and that
 * the attachment has a URL. The second test checks two refusals and one acceptance: a user without
 * details gets a dialog, texts one character over 100 and 500 get field errors, and texts of
 * exactly those lengths are taken.
 */
package in.pridavex.forum.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.zennotor.petvet.DashboardActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import in.pridavex.forum.ForumTestCase;
import in.pridavex.forum.R;
import in.pridavex.forum.activities.PostsAddActivity;
import in.pridavex.forum.models.Posts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PostsAddActivityFragmentTest extends ForumTestCase {

    /**
     * Fills both text fields of the add screen; each call sets the text again rather than
     * appending, so a later attempt fully replaces the earlier one.
     */
    private static void type(Activity screen, String title, String description) {
        ((EditText) screen.findViewById(R.id.titleText)).setText(title);
        ((EditText) screen.findViewById(R.id.descriptionText)).setText(description);
    }

    @Test
    public void newPostWithPictureIsSavedAndListedFirst() throws Exception {
        signUp("Writer " + run);
        // Seeds an older post so the new one has something to appear above: the new post at row 0,
        // this one at row 1.
        newPost("earlier " + run);
        // Granted at an earlier time: the picker opens all the same.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DashboardActivity dashboard = openForum();

        shadowOf(dashboard).clickMenuItem(com.zennotor.petvet.R.id.action_new_post);
        // The menu item starts the add screen for a result; this same intent builds the activity
        // here and is later handed back to the dashboard through receiveResult.
        Intent add = shadowOf(dashboard).getNextStartedActivityForResult().intent;
        PostsAddActivity screen = Robolectric.buildActivity(PostsAddActivity.class, add).setup().get();
        type(screen, "Title " + run, "Text " + run);
        screen.findViewById(R.id.addImageBtn).performClick();
        pickPicture(screen);
        // After a picture is picked, the preview is shown in place of the add-image button.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.takePicture).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.addImageBtn).getVisibility());
        ParseQuery<ParseObject> counter = ParseQuery.getQuery("Counter").whereEqualTo("counterType", "postCounter");
        // Reads the post counter before posting; the wait below expects exactly one more, so 41
        // before must become 42.
        int counted = counter.getFirst().getInt("value");
        shadowOf(screen).clickMenuItem(R.id.action_post);
        // The result code is read only once the screen is finishing.
        await(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        await(() -> counter.getFirst().getInt("value") == counted + 1); // the count paging reads

        // Returns RESULT_OK for the add screen's request to the dashboard; the list is then
        // expected to show the new post first.
        shadowOf(dashboard).receiveResult(add, Activity.RESULT_OK, null);
        RecyclerView list = posts(dashboard);
        await(() -> text(row(list, 0), R.id.postTitle).equals("Title " + run));
        assertEquals("Text " + run, text(row(list, 0), R.id.postDescription));
        assertEquals("earlier " + run, text(row(list, 1), R.id.postTitle));
        // run makes the title unique, so getFirst finds this post and not a same-named one stored
        // by another run.
        Posts saved = ParseQuery.getQuery(Posts.class).whereEqualTo("title", "Title " + run).getFirst();
        assertNotNull(saved.getAttachment().getUrl());
    }

    @Test
    public void postRefusedWithoutDetailsOrOverLongTexts() throws Exception {
        // The user signed up here has no details, so the first post attempt is expected to be
        // refused with the dialog below.
        signUp(null);
        PostsAddActivity screen = Robolectric.buildActivity(PostsAddActivity.class).setup().get();
        type(screen, "No details " + run, "Text");
        shadowOf(screen).clickMenuItem(R.id.action_post);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("You need to update your details before you can post or comment...!!!",
                shadowOf(dialog).getMessage().toString());

        addDetails("Writer " + run);
        // Replacing the NUL characters of a fresh char array gives exactly 100 't' and 500 'd'.
        // Appending one more makes 101 and 501, one over each limit.
        String title = new String(new char[100]).replace('\0', 't');
        String description = new String(new char[500]).replace('\0', 'd');
        type(screen, title + "t", description + "d");
        shadowOf(screen).clickMenuItem(R.id.action_post);
        assertEquals("Max 100 characters.", ((EditText) screen.findViewById(R.id.titleText)).getError().toString());
        assertEquals("Max 500 characters.", ((EditText) screen.findViewById(R.id.descriptionText)).getError().toString());
        // A refused post leaves the screen open.
        assertFalse(screen.isFinishing());

        // At the limits the post is taken.
        type(screen, title, description);
        shadowOf(screen).clickMenuItem(R.id.action_post);
        await(screen::isFinishing);
        // The refused first attempt stored nothing under its title. The accepted post is found by
        // its author, and its 500-character description must come back whole.
        assertEquals(0, ParseQuery.getQuery(Posts.class).whereEqualTo("title", "No details " + run).count());
        assertEquals(description, ParseQuery.getQuery(Posts.class).whereEqualTo("author", com.parse.ParseUser.getCurrentUser()).getFirst().getDescription());
    }
}
