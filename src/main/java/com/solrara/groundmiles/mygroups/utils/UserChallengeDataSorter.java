/*
 * Comparator that puts challenge entries with the largest total distance first.
 */
package com.solrara.groundmiles.mygroups.utils;

import com.solrara.groundmiles.model.UserChallengeData;

import java.util.Comparator;

public class UserChallengeDataSorter implements Comparator<UserChallengeData>{

	// Descending by total distance
	@Override
	public int compare(UserChallengeData lhs, UserChallengeData rhs) {
		// Passing rhs first reverses Double.compare. Because that method ranks NaN above every
		// number, NaN totals sort to the front.
		return Double.compare(rhs.getTotalDistance(), lhs.getTotalDistance());
	}
	
}
