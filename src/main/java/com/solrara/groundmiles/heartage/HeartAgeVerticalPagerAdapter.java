/*
 * Supplies the three pages of a vertical pager, each a new fragment made with its title string
 * from the context.
 */
package com.solrara.groundmiles.heartage;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.solrara.groundmiles.R;
import com.solrara.groundmiles.graph.GraphFragment;
import com.solrara.groundmiles.motivation.MotivationFragment;

/**
 * The heart-age screen's pages, top to bottom: heart age, graphs, motivation.
 */
public class HeartAgeVerticalPagerAdapter extends FragmentStatePagerAdapter {

	private static final int FRAGMENT_COUNT = 3;

	private Context context;

	public HeartAgeVerticalPagerAdapter(FragmentManager fm, Context context) {
		super(fm);
		this.context = context;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment;

		switch (position) {
		case 0:
			fragment = HeartAgeFragment.newInstance(context.getString(R.string.heart_age_title));
			break;
		case 1:
			fragment = GraphFragment.newInstance(context.getString(R.string.g3_heart_age_page_graph));
			break;
		case 2:
			fragment = MotivationFragment.newInstance(context.getString(R.string.g3_heart_age_page_motivation));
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
