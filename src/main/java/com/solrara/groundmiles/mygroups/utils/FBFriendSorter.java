/*
 * Orders friends by name with String.compareTo, which is case-sensitive, so "Zoe" sorts before
 * "adam".
 */
package com.solrara.groundmiles.mygroups.utils;

import com.solrara.groundmiles.model.FBFriends;

import java.util.Comparator;

public class FBFriendSorter implements Comparator<FBFriends> {

	@Override
	public int compare(FBFriends lhs, FBFriends rhs) {
		return lhs.getName().compareTo(rhs.getName());
	}

}
