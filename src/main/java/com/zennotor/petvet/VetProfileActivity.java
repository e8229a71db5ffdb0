package com.zennotor.petvet;

import android.support.v4.app.Fragment;

import com.zennotor.petvet.fragments.VetProfileActivityFragment;

import in.pridavex.forum.activities.FragmentHostActivity;

/**
 * A vet's profile at one clinic (extra "bundle"); its booking steps replace the fragment in
 * R.id.fragmentRoot.
 */
public class VetProfileActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        return new VetProfileActivityFragment();
    }

    @Override
    protected int getMenuResource() {
        return R.menu.menu_vet_profile;
    }
}
