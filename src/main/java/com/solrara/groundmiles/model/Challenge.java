/*
 * Reads a server response holding a challenge, its group and its participants into one Challenge
 * object. parseJSON pulls scalar fields from the nested "challenge" object and the group's total
 * distance from "group", and hands each element of "users" to UserChallengeData.parseJSON. When
 * "challenge" is absent or null, the method returns a Challenge with every field at its Java
 * default and a null user list.
 */
package com.solrara.groundmiles.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Challenge implements Serializable {
	private static final long serialVersionUID = -2967942545674524630L;

	private String totalCalories;
	private double totalDistance;
	private String name;
	private String complete;
	private String notified;
	private String notifiedAt;
	private boolean isIndividual;
	private boolean isDaily;
	private double groupTotalDistance;

	private ArrayList<UserChallengeData> users;

	public boolean isDaily() {
		return isDaily;
	}

	public void setDaily(boolean isDaily) {
		this.isDaily = isDaily;
	}

	public boolean isIndividual() {
		return isIndividual;
	}

	public void setIndividual(boolean isIndividual) {
		this.isIndividual = isIndividual;
	}

	public String getName() {
		return name;
	}

	public double getGroupTotalDistance() {
		return groupTotalDistance;
	}

	public void setGroupTotalDistance(double groupTotalDistance) {
		this.groupTotalDistance = groupTotalDistance;
	}

	public ArrayList<UserChallengeData> getUsers() {
		return users;
	}

	public void setUsers(ArrayList<UserChallengeData> users) {
		this.users = users;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getTotalDistance() {
		return totalDistance;
	}

	public void setTotalDistance(double totalDistance) {
		this.totalDistance = totalDistance;
	}

	public String getTotalCalories() {
		return totalCalories;
	}

	public void setTotalCalories(String totalCalories) {
		this.totalCalories = totalCalories;
	}

	public String getComplete() {
		return complete;
	}

	public void setComplete(String complete) {
		this.complete = complete;
	}

	public String getNotified() {
		return notified;
	}

	public void setNotified(String notified) {
		this.notified = notified;
	}

	public String getNotifiedAt() {
		return notifiedAt;
	}

	public void setNotifiedAt(String notifiedAt) {
		this.notifiedAt = notifiedAt;
	}

	public static Challenge parseJSON(JSONObject json) throws JSONException {
		Challenge challengeResponse = new Challenge();

		if (!json.isNull("challenge")) {

			JSONObject challenge = json.getJSONObject("challenge");

			challengeResponse.setComplete(challenge
				.optString("challenge_complete"));
			challengeResponse.setDaily(challenge.optBoolean("challenge_daily"));
			// Only the value 1 marks an individual challenge. A missing key gives an empty string,
			// which parseInt rejects with NumberFormatException rather than JSONException, so this
			// key is needed whenever "challenge" is present.
			int individual = Integer.parseInt(challenge.optString("challenge_individual"));
			challengeResponse
				.setIndividual((individual == 1 ? true : false));
			challengeResponse.setName(challenge.optString("challenge_name"));
			challengeResponse.setNotified(challenge
				.optString("challenge_notified"));
			challengeResponse.setNotifiedAt(challenge
				.optString("challenge_notified_at"));
			challengeResponse.setTotalCalories(challenge
				.optString("challenge_total_calories"));

			String tempTotalDistance = challenge
				.optString("challenge_total_distance");

			double totalDistance = 0;
			// isNull is true for both a missing key and an explicit JSON null, so either case
			// yields 0 instead of parsing the empty or "null" text that optString returns.
			if (!challenge.isNull("challenge_total_distance")) {
				totalDistance = Double.parseDouble(tempTotalDistance);
			}

			challengeResponse.setTotalDistance(totalDistance);

			// The response must also carry a "group" object whenever "challenge" is present,
			// because optJSONObject returns null without it and the chained optString call then
			// throws NullPointerException.
			String tempGroupTotalDistance = json.optJSONObject("group")
				.optString("total_distance");

			// A JSON null total comes through optString as the text "null" and maps to 0.0; e.g.
			// "12.5" becomes 12.5.
			if (tempGroupTotalDistance != null
				&& !"null".equals(tempGroupTotalDistance)) {
				challengeResponse.setGroupTotalDistance(Double
					.parseDouble(tempGroupTotalDistance));
			} else {
				challengeResponse.setGroupTotalDistance(0.0);
			}

			ArrayList<UserChallengeData> tempUsers = new ArrayList<UserChallengeData>();

			JSONArray userArray = json.optJSONArray("users");

			// Without a "users" array the challenge still gets an empty, non-null list, so callers
			// can iterate getUsers without a null check once parsing reaches this point.
			if (userArray != null) {
				for (int i = 0; i < userArray.length(); i++) {
					UserChallengeData userData = UserChallengeData
						.parseJSON(userArray.optJSONObject(i));

					tempUsers.add(userData);
				}
			}

			challengeResponse.setUsers(tempUsers);
		}

		return challengeResponse;
	}
}
