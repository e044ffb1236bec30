/*
 * Supplies pager pages for one milestone: each page is a new MyBadgesMilestoneCircles given the
 * current Milestone, its position and the type. The page count is fixed per type and stays zero
 * until updateData supplies a non-null milestone.
 */
package com.solrara.groundmiles.mybadges;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.solrara.groundmiles.model.Milestone;

public class MyBadgesMilestoneAdapter extends FragmentStatePagerAdapter {
	
	public enum MILESTONE_TYPE{
		TOTAL,DAILY,WEEKLY;
	}

	private MILESTONE_TYPE type;
	private Milestone milestone;
	
	public MyBadgesMilestoneAdapter(FragmentManager fm,MILESTONE_TYPE type) {
		super(fm);
		this.type = type;
	}

	@Override
	public Fragment getItem(int position) {
		MyBadgesMilestoneCircles mBMC = new MyBadgesMilestoneCircles();
		mBMC.setData(milestone,position,type);

		return mBMC;
	}

	@Override
	public int getCount() {
		int count = 0;
		
		if(milestone!=null){
			switch (type) {
				default:
				case TOTAL:
					count=27;
					break;
				case DAILY:
					count=33;
					break;
				case WEEKLY:
					count=6;
					break;
			}
		}
		
		return count;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager rebuild every page after notifyDataSetChanged, so updated
		// data reaches all pages.
		return POSITION_NONE;
	}
	
	public void updateData(Milestone milestone){
		this.milestone=milestone;
		notifyDataSetChanged();
	}
}
