/*
 * Hosts the post details fragment under the details menu, and opens a quick reply dialog, built
 * from that hosted fragment, when the reply item is chosen.
 */
package in.pridavex.forum.activities;

import android.support.v4.app.Fragment;
import android.view.MenuItem;

import in.pridavex.forum.R;
import in.pridavex.forum.fragments.PostsDetailsActivityFragment;
import in.pridavex.forum.fragments.QuickReply;

/**
 * The pinned current post with its comments; the reply item opens the quick reply.
 */
public class PostsDetailsActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        return new PostsDetailsActivityFragment();
    }

    @Override
    protected int getMenuResource() {
        return R.menu.menu_posts_details;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_reply) {
            // The cast relies on the hosted fragment being the one createFragment made.
            QuickReply.newInstance((PostsDetailsActivityFragment) getHostedFragment())
                    .show(getSupportFragmentManager(), "quickReply");
            return true;
        }
        // Other items keep the default handling.
        return super.onOptionsItemSelected(item);
    }
}
