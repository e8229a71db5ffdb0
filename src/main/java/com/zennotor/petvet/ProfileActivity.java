package com.zennotor.petvet;

import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.zennotor.petvet.fragments.ProfileActivityFragment;

import in.pridavex.forum.activities.FragmentHostActivity;

/**
 * The signed-in user's profile: shows it, edits and saves it, and logs out.
 */
public class ProfileActivity extends FragmentHostActivity implements ProfileActivityFragment.OnFragmentInteractionListener {

    @Override
    protected Fragment createFragment() {
        return ProfileActivityFragment.newInstance();
    }

    @Override
    protected int getMenuResource() {
        return R.menu.menu_profile;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_edit_profile) {
            ((ProfileActivityFragment) getHostedFragment()).setUpProfileEdit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFragmentInteraction() {
    }
}
