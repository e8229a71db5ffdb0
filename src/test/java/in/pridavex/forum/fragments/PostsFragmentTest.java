/*
 * Walks the dashboard's forum list through its modes with seeded posts. Posts are listed newest
 * first, ten to a page, with the next page loaded on scrolling. Pull-to-refresh picks up a post
 * written since, the my-posts item lists only the signed-in user's posts, and most-viewed orders
 * by the views field. Thirteen posts are seeded, twelve by the current user and one by another,
 * and one of the user's posts is raised above the highest stored view count.
 */
package in.pridavex.forum.fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.zennotor.petvet.DashboardActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import in.pridavex.forum.ForumTestCase;
import in.pridavex.forum.R;
import in.pridavex.forum.models.Posts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class PostsFragmentTest extends ForumTestCase {

    @Test
    public void browsePostsNewestMostViewedMineMoreAndRefresh() throws Exception {
        ParseUser me = signUp("Me " + run);
        List<Posts> mine = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            mine.add(newPost("mine " + i + " " + run));
        }
        signUp("Other " + run);
        newPost("other " + run);
        // The top stored count plus 1000 makes mine 3 head the most-viewed order, whatever views
        // other posts already have.
        Posts mostViewed = ParseQuery.getQuery(Posts.class).orderByDescending("views").getFirst();
        signIn(me);
        mine.get(3).put("views", mostViewed.getViews() + 1000);
        mine.get(3).save();

        DashboardActivity dashboard = openForum();
        RecyclerView list = posts(dashboard);
        // First page: ten rows, the other user's post (written last) at row 0. Then row i holds
        // mine 12 − i, from mine 11 at row 1 down to mine 3 at row 9.
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("other " + run, text(row(list, 0), R.id.postTitle));
        for (int i = 1; i < 10; i++) {
            assertEquals("mine " + (12 - i) + " " + run, text(row(list, i), R.id.postTitle));
        }
        // Scrolling to the end of the first page brings the next one.
        row(list, 9);
        await(() -> list.getAdapter().getItemCount() > 10);
        // Second page: mine 2, 1 and 0 at rows 10 to 12, 13 rows in all.
        assertEquals("mine 2 " + run, text(row(list, 10), R.id.postTitle));
        assertEquals("mine 0 " + run, text(row(list, 12), R.id.postTitle));

        // Pulled down, the list brings a post written since in at the top.
        newPost("new " + run);
        row(list, 0);
        pull((SwipeRefreshLayout) forum(dashboard).getView());
        await(() -> text(row(list, 0), R.id.postTitle).equals("new " + run));
        assertEquals("other " + run, text(row(list, 1), R.id.postTitle));

        shadowOf(dashboard).clickMenuItem(R.id.action_my_posts);
        // My posts are now 13 (twelve plus "new"): ten on the first page and 13 after scrolling,
        // with "new" at row 0 and mine 11 at row 1.
        await(() -> list.getAdapter().getItemCount() == 10);
        assertEquals("new " + run, text(row(list, 0), R.id.postTitle));
        row(list, 9);
        await(() -> list.getAdapter().getItemCount() == 13);
        assertEquals("mine 11 " + run, text(row(list, 1), R.id.postTitle));
        assertEquals("mine 0 " + run, text(row(list, 12), R.id.postTitle));

        row(list, 0);
        shadowOf(dashboard).clickMenuItem(R.id.action_most_viewed);
        await(() -> text(row(list, 0), R.id.postTitle).equals("mine 3 " + run));
        // The row shows the saved count: a top count of 5 would show as "1005 views".
        assertEquals((mostViewed.getViews() + 1000) + " views", text(row(list, 0), R.id.postViews));
    }
}
