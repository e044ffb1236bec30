/*
 * Represents a group-challenge badge and builds a list of them from a server JSON array.
 * parseChallenges looks up each item's challenges_id in the group_challenges_id resource array.
 * The matched index picks the title and description from two string arrays and is stored as the
 * badge position, while total becomes the quantity.
 */
package com.solrara.groundmiles.model;

import android.content.Context;

import com.solrara.groundmiles.R;
import com.solrara.groundmiles.main.BupaGroundMilesApp;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BadgeChallenge extends Badge implements Serializable{

	private static final long serialVersionUID = 2352972511251205072L;
	private String badgesDescription;
	private String challengeName;
	/**
	 * Index into the challenge resource arrays; it stays 0 until setIdPosition is called.
	 */
	private int idChallengePosition = 0;

	public BadgeChallenge(BupaGroundMilesApp.BADGES name, int quantity) {
		
		super(name, quantity);
	}
	
	public String getBadgesDescription() {
		return badgesDescription;
	}

	public void setBadgesDescription(String badgesDescription) {
		this.badgesDescription = badgesDescription;
	}

	public String getChallengeName(){
		return challengeName;
	}
	
	public void setChallengeName(String challengeName){
		this.challengeName = challengeName;
	}
	
	public int getIdPosition(){
		return idChallengePosition;
	}
	
	public void setIdPosition(int idPosition){
		idChallengePosition = idPosition;
	}

	public static ArrayList<BadgeChallenge> parseChallenges(JSONArray jsonArray, Context context) throws JSONException{
		
		// The three arrays are indexed together, so index j must give the id, title and
		// description of the same challenge.
		String[] badgesName = context.getResources().
							getStringArray(R.array.challenges_challenges_titles);
		String[] badgesDescription = context.getResources().
							getStringArray(R.array.challenges_challenges_descriptions);
		int[] badgesIds = context.getResources().
							getIntArray(R.array.group_challenges_id);
		
		ArrayList<BadgeChallenge> badges = new ArrayList<BadgeChallenge>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jBadge = jsonArray.getJSONObject(i);
			int id = jBadge.getInt("challenges_id");
			int j = 0;
			int position = -1;
			// Linear search for the first equal id. For example, ids {4, 7, 9} with challenges_id
			// 7 give position 1.
			while(j < badgesIds.length){
				if (badgesIds[j] == id){
					position = j;
					break;
				}
				j++;
			}
			// An item whose id matches nothing is skipped, so the list can be shorter than the
			// input. Repeated ids each produce their own badge.
			if (position != -1){
				// The quantity starts at 0 and is replaced by the item's total just below.
				BadgeChallenge badge = new BadgeChallenge(BupaGroundMilesApp.BADGES.GROUP_CHALLENGE,0);
				badge.setIdPosition(position);
				badge.setChallengeName(badgesName[position]);
				badge.setQuantity(jBadge.getInt("total"));
				badge.setBadgesDescription(badgesDescription[position]);
				badges.add(badge);
			}
		}
		return badges;
	}

}
