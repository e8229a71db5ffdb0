package in.pridavex.forum;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.parse.ParseACL;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.zennotor.petvet.AppTestCase;
import com.zennotor.petvet.DashboardActivity;
import com.zennotor.petvet.models.UsersDetails;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.UUID;

import in.pridavex.forum.activities.PostsDetailsActivity;
import in.pridavex.forum.fragments.PostsFragment;
import in.pridavex.forum.interfaces.LocalDSCallbackAdapter;
import in.pridavex.forum.models.Comments;
import in.pridavex.forum.models.Posts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The forum's users, posts and comments made for the run, and a user's steps on its screens. */
public abstract class ForumTestCase extends AppTestCase {

    /** A unique mark for the titles and texts of this run. */
    protected final String run = UUID.randomUUID().toString().substring(0, 8);

    /** The forum's first order. */
    @Before
    public void newestFirstAndInstalled() {
        PostsFragment.sortBy = PostsFragment.RECENT;
    }

    /** A new signed-in user; with a name, also with profile details. */
    protected static ParseUser signUp(String name) throws ParseException {
        ParseUser user = newUser();
        if (name != null) {
            addDetails(name);
        }
        return user;
    }

    /** Gives the signed-in user profile details, as the profile screen saves them. */
    protected static void addDetails(String name) throws ParseException {
        ParseUser user = ParseUser.getCurrentUser();
        UsersDetails details = new UsersDetails();
        details.setName(name);
        ParseACL acl = new ParseACL(user);
        acl.setPublicReadAccess(true);
        details.setACL(acl);
        user.put("userDetails", details);
        user.save();
    }

    /** A post saved as the add-post screen saves it (public ACL, counted in the Counter paging reads). */
    protected static Posts newPost(String title) throws ParseException {
        Posts post = new Posts();
        post.setAuthor(ParseUser.getCurrentUser());
        post.setTitle(title);
        post.setDescription("About " + title);
        post.setLikes();
        post.setACL(publicAcl());
        post.save();
        List<ParseObject> counters = ParseQuery.getQuery("Counter").whereEqualTo("counterType", "postCounter").find();
        ParseObject counter = counters.isEmpty() ? new ParseObject("Counter") : counters.get(0);
        counter.put("counterType", "postCounter");
        counter.increment("value");
        counter.setACL(publicAcl());
        counter.save();
        return post;
    }

    protected static void signIn(ParseUser user) throws ParseException {
        ParseUser.logIn(user.getUsername(), "secret");
    }

    /** A comment of the signed-in user, saved as the quick reply saves it. */
    protected static Comments newComment(Posts post, String text) throws ParseException {
        Comments comment = new Comments();
        comment.setPost(post);
        comment.setComment(text);
        comment.setAuthor(ParseUser.getCurrentUser());
        comment.setAddress("Pune, India");
        comment.setACL(publicAcl());
        comment.save();
        post.setCommentCount();
        post.save();
        return comment;
    }

    private static ParseACL publicAcl() {
        ParseACL acl = new ParseACL(ParseUser.getCurrentUser());
        acl.setPublicReadAccess(true);
        acl.setPublicWriteAccess(true);
        return acl;
    }

    /** The post as the forum list has it: with its author and the author's details. */
    protected static Posts listed(Posts post) throws ParseException {
        return ParseQuery.getQuery(Posts.class).include("author.userDetails").get(post.getObjectId());
    }

    /** The post's screen, opened as a tap in the list opens it, once it shows so many rows (post and comments). */
    protected static PostsDetailsActivity openPost(Posts post, int rows) throws Exception {
        final boolean[] pinned = {false};
        ForumApplication.setCurrentPost(listed(post), new LocalDSCallbackAdapter() {
            @Override
            public void onDataFetched(Exception e) {
                pinned[0] = e == null;
            }
        });
        await(() -> pinned[0]);
        PostsDetailsActivity screen = Robolectric.buildActivity(PostsDetailsActivity.class).setup().get();
        RecyclerView list = comments(screen);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        return screen;
    }

    protected static RecyclerView comments(Activity screen) {
        return (RecyclerView) screen.findViewById(R.id.commentRecyclerView);
    }

    /** Whether the server (not a local copy) holds the object with this value. */
    protected static boolean stored(ParseObject object, String key, Object value) throws ParseException {
        return ParseQuery.getQuery(object.getClassName()).whereEqualTo("objectId", object.getObjectId())
                .whereEqualTo(key, value).count() == 1;
    }

    /** The dashboard, on its forum tab, once the first page of posts is shown. */
    protected static DashboardActivity openForum() throws Exception {
        final DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        ((ViewPager) dashboard.findViewById(com.zennotor.petvet.R.id.viewPager)).setCurrentItem(2);
        await(() -> posts(dashboard).getAdapter().getItemCount() > 0);
        return dashboard;
    }

    protected static PostsFragment forum(DashboardActivity dashboard) {
        for (Fragment fragment : dashboard.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PostsFragment) {
                return (PostsFragment) fragment;
            }
        }
        throw new AssertionError("no forum tab");
    }

    protected static RecyclerView posts(DashboardActivity dashboard) {
        return (RecyclerView) forum(dashboard).getView().findViewById(R.id.forumRv);
    }

    /** The row at the position, scrolled to and laid out. */
    protected static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 400);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    /** Pulls the list down from its top. */
    protected static void pull(SwipeRefreshLayout layout) throws Exception {
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 60, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 400, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 400, 0));
        assertTrue("pull not taken", layout.isRefreshing());
        // The listener is called as the spinner's animation ends in a drawn frame; nothing draws here.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** Opens the quick reply and types the text. */
    protected static Dialog quickReply(PostsDetailsActivity screen, String text) {
        shadowOf(screen).clickMenuItem(R.id.action_reply);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("quickReply")).getDialog();
        ((EditText) dialog.findViewById(R.id.quickReplyText)).setText(text);
        return dialog;
    }
}
