/*
 * Turns a JSON array of company badge records into BadgeCompanies objects, each a Badge of the
 * CORPORATIVE kind whose quantity follows the record's user total. parseChallenges is the only
 * shown way to fill an instance. Its setters are private, so callers read results through the
 * public getters and cannot change them afterwards.
 */
package com.solrara.groundmiles.model;

import android.content.Context;

import com.solrara.groundmiles.main.BupaGroundMilesApp;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BadgeCompanies extends Badge implements Serializable {

	private static final long serialVersionUID = -2227424805384784330L;
	private double userDistance;
	private int userTotal;
	private String badgeImage;
	private String badgeDistance;
	/**
	 * Name and caption start as empty strings and their setters refuse null, so these two getters
	 * never return null. Image and distance have no default and stay null when their keys are
	 * absent.
	 */
	private String badgeCaption = "";
	private String badgeName = "";
	private int companyId;
	private int badgeCompanyId;

	public BadgeCompanies(BupaGroundMilesApp.BADGES name, int quantity) {
		super(name, quantity);
	}

	/**
	 * Each key is copied only when present, so a missing key leaves the field at its default (0,
	 * empty string or null). A present key of the wrong type, such as non-numeric text in
	 * user_total, makes the getter throw JSONException and aborts the whole parse.
	 */
	public static ArrayList<BadgeCompanies> parseChallenges(JSONArray json,
														Context context) throws JSONException {
		ArrayList<BadgeCompanies> badges = new ArrayList<BadgeCompanies>();

		for (int i = 0; i < json.length(); i++) {

            JSONObject tempObject = json.getJSONObject(i);

            // Quantity starts at 0 and changes only when user_total arrives.
            BadgeCompanies badgeCompany = new BadgeCompanies(BupaGroundMilesApp.BADGES.CORPORATIVE, 0);

			if (tempObject.has("badge_company_id")) {
				badgeCompany.setBadgeCompanyId(tempObject.getInt("badge_company_id"));
			}

			if (tempObject.has("company_id")) {
				badgeCompany.setCompanyId(tempObject.getInt("company_id"));
			}

			if (tempObject.has("badge_name")) {
				badgeCompany.setBadgeName(tempObject.getString("badge_name"));
			}
			
			if (tempObject.has("badge_caption")) {
				badgeCompany.setBadgeCaption(tempObject.getString("badge_caption"));
			}
			
			if (tempObject.has("badge_distance")) {
				badgeCompany.setBadgeDistance(tempObject.getString("badge_distance"));
			}
			
			if (tempObject.has("badge_image")) {
				badgeCompany.setBadgeImage(tempObject.getString("badge_image"));
			}
			
			if (tempObject.has("user_total")) {
				badgeCompany.setUserTotal(tempObject.getInt("user_total"));
				// The same count goes into both the subclass field and the inherited Badge
				// quantity, so getUserTotal and the Badge quantity agree after parsing.
				badgeCompany.setQuantity(tempObject.getInt("user_total"));
			}
			
			if (tempObject.has("user_distance")) {
				badgeCompany.setUserDistance(tempObject.getDouble("user_distance"));
			}

			badges.add(badgeCompany);
		}

		return badges;

	}

	private void setUserDistance(double userDistance) {
		this.userDistance = userDistance;
	}

	private void setUserTotal(int userTotal) {
		this.userTotal = userTotal;
	}

	private void setBadgeImage(String badgeImage) {
		this.badgeImage = badgeImage;
	}
	
	private void setBadgeDistance(String badgeDistance) {
		this.badgeDistance = badgeDistance;
	}
	
	private void setBadgeCaption(String badgeCaption) {
		// The literal text "null" is rejected too, because org.json renders a JSON null that way;
		// e.g. {"badge_caption": null} leaves the caption as the empty string.
		if (badgeCaption != null && !"null".equals(badgeCaption)) {
			this.badgeCaption = badgeCaption;
		}
	}
	
	private void setBadgeName(String badgeName) {
		if (badgeName != null && !"null".equals(badgeName)) {
			this.badgeName = badgeName;
		}
	}
	public double getUserDistance() {
		return userDistance;
	}

	public int getUserTotal() {
		return userTotal;
	}

	public String getBadgeImage() {
		return badgeImage;
	}
	
	public String getBadgeDistance() {
		return badgeDistance;
	}
	public String getBadgeCaption() {
		return badgeCaption;
	}
	public String getBadgeName() {
		return badgeName;
	}

	public int getCompanyId() {
		return companyId;
	}

	public int getBadgeCompanyId() {
		return badgeCompanyId;
	}

	private void setCompanyId(int companyId) {
		this.companyId = companyId;
	}

	private void setBadgeCompanyId(int badgeCompanyId) {
		this.badgeCompanyId = badgeCompanyId;
	}
}
