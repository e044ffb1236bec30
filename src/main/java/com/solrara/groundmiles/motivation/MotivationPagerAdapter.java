/*
 * Supplies the four motivation pages in a fixed order, using the three values taken from the
 * Bundle that MotivationFragment builds. FragmentStatePagerAdapter creates pages on demand through
 * getItem.
 */
package com.solrara.groundmiles.motivation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class MotivationPagerAdapter extends FragmentStatePagerAdapter {

	/**
	 * Must equal the number of cases in getItem.
	 */
	private static final int FRAGMENT_COUNT = 4;

	private double milesYesterday;
	private int stepsYesterday;
	private double milesGlobal;

	public MotivationPagerAdapter(FragmentManager fm, Bundle args) {
		super(fm);
		milesYesterday = args.getDouble("milesYesterday");
		stepsYesterday = args.getInt("stepsYesterday");
		milesGlobal = args.getDouble("milesGlobal");

	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment;

		// Yesterday's miles feed pages 0 and 2, yesterday's steps feed page 1, and the global
		// miles feed page 3. Positions below getCount never reach the default.
		switch (position) {
		case 0:
			fragment = HealthZoneFragment.newInstance(milesYesterday);
			break;
		case 1:
			fragment = WeightCaloriesFragment.newInstance(stepsYesterday);
			break;
		case 2:
			fragment = WellbeingFragment.newInstance(milesYesterday);
			break;
		case 3:
			fragment = GlobalChallengeFragment.newInstance(milesGlobal);
			break;
		default:
			fragment = null;
			break;
		}

		return fragment;
	}

	@Override
	public int getCount() {
		return FRAGMENT_COUNT;
	}
}
