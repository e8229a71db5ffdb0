/*
 * Checks the comment rows of a post's screen as seen by different users: liking another user's
 * comment, the visit-profile link on a verified vet's comment, and the delete menu on one's own
 * post and comments. Each test signs up fresh users and builds posts and comments on the server
 * through ForumTestCase. It switches user by logging out or signing in, then reopens the post's
 * screen with the expected row count, row 0 being the post.
 */
package in.pridavex.forum.adapters;

import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.zennotor.petvet.VetFixtures;
import com.zennotor.petvet.models.VetAddress;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import in.pridavex.forum.ForumTestCase;
import in.pridavex.forum.R;
import in.pridavex.forum.activities.PostsDetailsActivity;
import in.pridavex.forum.models.Comments;
import in.pridavex.forum.models.Posts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CommentsRecyclerAdapterTest extends ForumTestCase {

    @Test
    public void likeOfAnotherUsersCommentCountsOnceAndStaysDisabled() throws Exception {
        signUp("Author " + run);
        Posts post = newPost("Liked " + run);
        // One row: the post itself, with no comments yet.
        PostsDetailsActivity screen = openPost(post, 1);
        quickReply(screen, "Mine " + run).findViewById(R.id.reply).performClick();
        await(() -> comments(screen).getAdapter().getItemCount() == 2);
        // The quick reply made the only comment so far, so the post's first comment is that one.
        Comments comment = ParseQuery.getQuery(Comments.class).whereEqualTo("post", post).getFirst();
        newComment(post, "Second " + run);

        ParseUser.logOut();
        signUp("Liker " + run);
        PostsDetailsActivity other = openPost(post, 3);
        // Row 1 is the author's comment, so the new user is liking someone else's.
        View row = row(comments(other), 1);
        Button like = (Button) row.findViewById(R.id.likeButton);
        assertEquals("0 likes", text(row, R.id.postViews));
        assertTrue(like.isEnabled());
        like.performClick();
        // The button turns off and the count rises at once, before the server has the change; the
        // await below checks the stored count.
        assertFalse(like.isEnabled());
        assertEquals("1 likes", text(row, R.id.postViews));
        await(() -> stored(comment, "likes", 1));

        // Reopened, the row reads the like back, so the button ends up disabled again; the await
        // covers it being set after the row first shows.
        PostsDetailsActivity again = openPost(post, 3);
        View shown = row(comments(again), 1);
        await(() -> !shown.findViewById(R.id.likeButton).isEnabled());
        assertEquals("1 likes", text(shown, R.id.postViews));
        // Scrolled onto the comment not liked, the recycled row can be liked.
        RecyclerView list = comments(again);
        // Binding the same holder to position 2, the second comment, shows that the disabled state
        // is set per comment and not carried over by the recycled view.
        list.getAdapter().onBindViewHolder(list.getChildViewHolder(shown), 2);
        assertTrue(shown.findViewById(R.id.likeButton).isEnabled());
    }

    @Test
    public void visitProfileShowsOnAVerifiedVetsCommentToOthersOnly() throws Exception {
        signUp("Owner " + run);
        Posts post = newPost("Ask a vet " + run);
        newComment(post, "plain " + run);
        double[] spot = VetFixtures.randomSpot();
        VetAddress clinic = VetFixtures.vet(VetFixtures.unique("Dr Forum"), spot[0], spot[1], true);
        ParseUser vet = ParseUser.getCurrentUser();
        // The current user is marked as a vet and linked to the clinic's profile, so only the
        // comment made after this, row 2, is a vet's.
        vet.put("isVet", true);
        vet.put("vetProfileId", clinic.getVetProfile());
        vet.save();
        newComment(post, "vet " + run);

        signUp("Reader " + run);
        PostsDetailsActivity screen = openPost(post, 3);
        assertEquals(View.GONE, row(comments(screen), 1).findViewById(R.id.visitProfile).getVisibility());
        assertEquals(View.VISIBLE, row(comments(screen), 2).findViewById(R.id.visitProfile).getVisibility());

        signIn(vet); // a vet who reads is offered no profile
        assertEquals(View.GONE, row(comments(openPost(post, 3)), 2).findViewById(R.id.visitProfile).getVisibility());
    }

    /** Opens the row's overflow menu, by a tap or a long press, and picks its only item, "Delete". */
    private static void delete(View row, boolean longPress) {
        if (longPress) row.findViewById(R.id.overflow).performLongClick(); else row.findViewById(R.id.overflow).performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(1, menu.getListView().getAdapter().getCount());
        assertEquals("Delete", menu.getListView().getAdapter().getItem(0).toString());
        shadowOf(menu).clickOnItem(0);
    }

    @Test
    public void deleteIsOfferedOnOwnPostAndCommentOnlyAndRemovesThem() throws Exception {
        // Two accounts: "other" owns a post and later comments on "me"'s post, so the owner of
        // every row is known.
        ParseUser other = signUp("Other " + run);
        Posts othersPost = newPost("Others " + run);
        ParseUser me = signUp("Me " + run);
        Posts post = newPost("Mine " + run);
        Comments mine = newComment(post, "my comment " + run);
        signIn(other);
        Comments theirs = newComment(post, "their comment " + run);
        signIn(me);

        PostsDetailsActivity othersScreen = openPost(othersPost, 1);
        // On another user's post, the post row offers no menu.
        assertEquals(View.GONE, row(comments(othersScreen), 0).findViewById(R.id.overflow).getVisibility());

        PostsDetailsActivity screen = openPost(post, 3);
        RecyclerView list = comments(screen);
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.overflow).getVisibility());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.overflow).getVisibility());
        // Row 2 is the other user's comment: the post is mine but the comment is not, so no menu.
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.overflow).getVisibility());

        // A long press opens the same menu as a tap; deleting my comment leaves two rows.
        delete(row(list, 1), true);
        await(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("Comment has been deleted.", snackbar(screen));
        assertEquals("their comment " + run, text(row(list, 1), R.id.postDescription));
        assertEquals(0, ParseQuery.getQuery(Comments.class).whereEqualTo("objectId", mine.getObjectId()).count());

        // Deleting from the post row closes the screen.
        delete(row(list, 0), false);
        await(screen::isFinishing);
        assertEquals(0, ParseQuery.getQuery(Posts.class).whereEqualTo("objectId", post.getObjectId()).count());
        // The other user's comment is removed as well; unlike the post, it is awaited rather than
        // checked at once.
        await(() -> ParseQuery.getQuery(Comments.class).whereEqualTo("objectId", theirs.getObjectId()).count() == 0);
    }
}
