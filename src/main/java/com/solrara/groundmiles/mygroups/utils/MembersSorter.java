/*
 * Comparator that puts the member with the greatest total distance first.
 */
package com.solrara.groundmiles.mygroups.utils;

import com.solrara.groundmiles.model.Member;

import java.util.Comparator;

public class MembersSorter implements Comparator<Member> {

	// Descending by total distance
	@Override
	public int compare(Member lhs, Member rhs) {
		// Arguments are swapped to reverse the order. With lhs 5.0 and rhs 3.0,
		// Double.compare(3.0, 5.0) returns -1, so lhs comes first.
		return Double.compare(rhs.getTotal_distance(), lhs.getTotal_distance());
	}

}
