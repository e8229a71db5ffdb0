package in.pridavex.forum.activities;

import android.support.v4.app.Fragment;

import in.pridavex.forum.R;
import in.pridavex.forum.fragments.PostsAddActivityFragment;

/**
 * Writes a new forum post; started for a result, RESULT_OK once the post is saved.
 */
public class PostsAddActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        return new PostsAddActivityFragment();
    }

    @Override
    protected int getMenuResource() {
        return R.menu.menu_posts_add;
    }
}
