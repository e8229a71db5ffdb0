/*
 * Exercises the post details screen in five tests. Opening a post from the dashboard list shows it
 * as a header row followed by its comments and raises its view count. A quick reply with a picture
 * is added to the list and counted. A refused storage permission keeps the reply dialog open with
 * a snackbar, and comments past the first ten load on scrolling. Finally, a refused picture upload
 * stops the reply before any comment is saved. Posts and comments are seeded by different
 * signed-up users, so the author name on comment rows can be checked.
 */
package in.pridavex.forum.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.parse.ParseQuery;
import com.zennotor.petvet.DashboardActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import in.pridavex.forum.ForumTestCase;
import in.pridavex.forum.R;
import in.pridavex.forum.activities.PostsDetailsActivity;
import in.pridavex.forum.models.Comments;
import in.pridavex.forum.models.Posts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PostsDetailsActivityFragmentTest extends ForumTestCase {

    @Test
    public void openedPostShowsItsCommentsAndCountsTheView() throws Exception {
        // Three users in turn: the author writes the post, a second user comments and a third
        // opens it, so the reader is neither author nor commenter.
        signUp("Author " + run);
        Posts post = newPost("Opened " + run);
        signUp("Commenter " + run);
        newComment(post, "first " + run);
        newComment(post, "second " + run);
        signUp("Reader " + run);
        DashboardActivity dashboard = openForum();
        View row = row(posts(dashboard), 0);
        assertEquals("Opened " + run, text(row, R.id.postTitle));
        // A freshly seeded post shows 0 views. The click below must bump the row to 1 before the
        // details screen is built; the stored count is only checked at the end.
        assertEquals("0 views", text(row, R.id.postViews));

        row.performClick();
        Intent intent = started(dashboard, PostsDetailsActivity.class);
        assertEquals("1 views", text(row, R.id.postViews));
        PostsDetailsActivity screen = Robolectric.buildActivity(PostsDetailsActivity.class, intent).setup().get();
        RecyclerView comments = comments(screen);
        // Three items: the post itself at row 0, then the two comments in the order they were
        // written.
        await(() -> comments.getAdapter() != null && comments.getAdapter().getItemCount() == 3);
        View header = row(comments, 0);
        assertEquals("Opened " + run, text(header, R.id.postTitle));
        assertEquals("About Opened " + run, text(header, R.id.postDescription));
        assertEquals("Commenter " + run, text(row(comments, 1), R.id.authorName));
        assertEquals("first " + run, text(row(comments, 1), R.id.postDescription));
        assertEquals("second " + run, text(row(comments, 2), R.id.postDescription));
        // The server-side views field is checked separately from the row text and may arrive
        // later.
        await(() -> stored(post, "views", 1));
    }

    @Test
    public void quickReplyWithPictureIsListedAndCounted() throws Exception {
        signUp("Author " + run);
        Posts post = newPost("Asked " + run);
        signUp("Replier " + run);
        PostsDetailsActivity screen = openPost(post, 1);

        // The picture is added from the dialog's button, but the picked picture is handed to the
        // screen, which owns the picker result.
        Dialog dialog = quickReply(screen, "Answer " + run);
        dialog.findViewById(R.id.addImageBtn).performClick();
        pickPicture(screen);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.takePicture).getVisibility());
        dialog.findViewById(R.id.reply).performClick();

        RecyclerView comments = comments(screen);
        // Two items: the post header and the new reply.
        await(() -> comments.getAdapter().getItemCount() == 2);
        View row = row(comments, 1);
        assertEquals("Answer " + run, text(row, R.id.postDescription));
        assertEquals("Replier " + run, text(row, R.id.authorName));
        assertEquals(View.VISIBLE, row.findViewById(R.id.attachment).getVisibility());
        // A successful reply both shows this toast and closes the dialog.
        assertEquals("Reply Posted.", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        Comments saved = ParseQuery.getQuery(Comments.class).whereEqualTo("post", post).getFirst();
        assertEquals("Answer " + run, saved.getComment());
        assertNotNull(saved.getAttachment());
        // The post's stored totalComments must reach 1.
        await(() -> stored(post, "totalComments", 1));
    }

    @Test
    public void deniedPictureLeavesTheReplyOpenWithAMessage() throws Exception {
        signUp("Author " + run);
        PostsDetailsActivity screen = openPost(newPost("Denied " + run), 1);
        Dialog dialog = quickReply(screen, "Answer " + run);
        dialog.findViewById(R.id.addImageBtn).performClick();
        // Answers the screen's last permission request as a refusal. The result array holds one
        // PERMISSION_DENIED per requested name, the shape onRequestPermissionsResult expects.
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        // Runs the main-looper tasks queued by the denial handling before the dialog is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.addImageBtn).getVisibility());
        // The snackbar is looked up in the dialog's own window, because the message is expected
        // over the dialog.
        TextView message = (TextView) dialog.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        assertEquals("You denied permission(s), you won't be able to upload pic. :-(", message.getText().toString());
    }

    @Test
    public void moreCommentsLoadWhenScrollingPastTen() throws Exception {
        signUp("Author " + run);
        Posts post = newPost("Busy " + run);
        // Twelve comments, two more than the first ten shown.
        for (int i = 0; i < 12; i++) {
            newComment(post, "comment " + i + " " + run);
        }
        PostsDetailsActivity screen = openPost(post, 11);
        RecyclerView list = comments(screen);
        // Row 10 is the tenth comment (index 9) after the header. Scrolling there must bring in
        // the last two, for 1 header + 12 comments = 13 items.
        assertEquals("comment 9 " + run, text(row(list, 10), R.id.postDescription));
        await(() -> list.getAdapter().getItemCount() == 13);
        assertEquals("comment 11 " + run, text(row(list, 12), R.id.postDescription));
    }

    @Test
    public void replyStopsWhenItsPictureIsRefused() throws Exception {
        signUp("Author " + run);
        Posts post = newPost("Refused " + run);
        PostsDetailsActivity screen = openPost(post, 1);
        // Calls the fragment's reply handler directly, skipping the dialog, so that an empty
        // picture can be passed.
        PostsDetailsActivityFragment fragment = (PostsDetailsActivityFragment) screen.getHostedFragment();
        // The server takes no empty file.
        fragment.replied("With picture " + run, new byte[0], null);
        await(() -> "Error uploading profile pic...".equals(snackbar(screen)));
        // Nothing else follows: no attempt to save the comment, no second error.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // A null latest toast means neither a success nor an error toast appeared.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(0, ParseQuery.getQuery(Comments.class).whereEqualTo("post", post).count());
    }
}
