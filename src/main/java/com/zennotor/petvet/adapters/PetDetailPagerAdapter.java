/*
 * Supplies four pet detail pages to a ViewPager host: profile, medical records, vaccinations and
 * notes, in that order. Titles are taken by position from the petDetailsPagerItems string array.
 */
package com.zennotor.petvet.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.zennotor.petvet.R;
import com.zennotor.petvet.fragments.MedicalRecordFragment;
import com.zennotor.petvet.fragments.NotesFragment;
import com.zennotor.petvet.fragments.PetProfileFragment;
import com.zennotor.petvet.fragments.VaccinationFragment;

/**
 * Adapter to display the pet detail fragments: profile, medical records, vaccinations and notes.
 */
public class PetDetailPagerAdapter extends FragmentStatePagerAdapter {

	/**
	 * Each adapter keeps its own manager and context.
	 */
	private FragmentManager fm;
	private Context context;
	/**
	 * getCount returns this, so only positions 0 to 3 are requested and the title array needs at
	 * least four entries.
	 */
	private final static int NUM_PAGES = 4;

    public PetDetailPagerAdapter(FragmentManager fm, Context context) {
		super(fm);
        this.fm = fm;
		this.context = context;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment;
		// Builds a new fragment on each call; an out-of-range position falls back to the profile
		// page.
		switch (position) {

            case 0:
                fragment = new PetProfileFragment();
                break;

            case 1:
                fragment = new MedicalRecordFragment();
                break;
				
			case 2:
				fragment = new VaccinationFragment();
				break;
				
			case 3:
				fragment = new NotesFragment();
				break;

			default:
				fragment = new PetProfileFragment();
				break;
		}

		return fragment;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// The array is read from resources on each call, and a shorter array makes the index
		// throw.
		String[] pageTitles = context.getResources()
				.getStringArray(R.array.petDetailsPagerItems);
		return pageTitles[position];
	}

	@Override
	public int getCount() {
		return NUM_PAGES;
	}

}
