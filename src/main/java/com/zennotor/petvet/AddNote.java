package com.zennotor.petvet;

import android.support.v4.app.Fragment;

import com.zennotor.petvet.fragments.AddNoteFragment;

import in.pridavex.forum.activities.FragmentHostActivity;

/**
 * Adds a note to the current pet, or shows and edits the current note (extra START_FOR).
 */
public class AddNote extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        return new AddNoteFragment();
    }

    @Override
    protected int getMenuResource() {
        return R.menu.menu_add_note;
    }
}
