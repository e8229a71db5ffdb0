package com.zennotor.petvet;

import android.support.v4.app.Fragment;

import com.zennotor.petvet.fragments.AddVaccinesActivityFragment;

import in.pridavex.forum.activities.FragmentHostActivity;

/**
 * Records a vaccination of the current pet.
 */
public class AddVaccinesActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        return new AddVaccinesActivityFragment();
    }

    @Override
    protected int getMenuResource() {
        return R.menu.menu_save;
    }
}
