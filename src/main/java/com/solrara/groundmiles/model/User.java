/*
 * Models the signed-in user and ties it to app-wide state kept on the application object.
 * parseLoginUserInfo builds a User from a login JSON response, stores it under the USER parameter,
 * and updates the anonymous preference and the push setting; getActiveUser later reads that same
 * parameter back. The daily goal is kept in meters and converted to and from the preferred unit on
 * get and set, while the raw accessors skip conversion. logOut clears the stored parameters,
 * closes any Facebook session, broadcasts a stop request and wipes the local database.
 */
package com.solrara.groundmiles.model;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.BaseApplication;
import android.util.Log;

import com.solrara.groundmiles.constants.Constants;
import com.solrara.groundmiles.db.DBAdapter;
import com.solrara.groundmiles.main.BupaGroundMilesApp;
import com.solrara.groundmiles.navdrawer.NavDrawerActivity;
import com.solrara.groundmiles.util.Preferences;
import com.solrara.groundmiles.util.Util;
import com.facebook.Session;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class User implements Serializable {
	private static final long	serialVersionUID	= 7113487724770672814L;

	public enum USER_GENDER {
		MALE, FEMALE
	}

	private String email;
	private String username;
	private String firstname;
	private String lastname;
	private USER_GENDER gender;
	private String birthday;
	private boolean isUserAnonymous = false;
	// Stored in meters
	private double current_daily_goal = 3218.0;
	private ArrayList<Group> userGroups = new ArrayList<Group>();
	/**
	 * Default used until parseLoginUserInfo finds a non-"null" step_length.
	 */
	private double step_size = 0.8;
	private double weight = 0.0;
	private String id;
	private String facebookId;
	private String XMPPUserName; 
	
	private boolean stepSet =false;
	private boolean isRegisteredinGroundMileChallenge = false;
	
	public boolean isRegisteredinGroundMileChallenge()
	{
		return isRegisteredinGroundMileChallenge;
	}

	public void setRegisteredinGroundMileChallenge(boolean isRegisteredinGroundMileChallenge)
	{
		this.isRegisteredinGroundMileChallenge = isRegisteredinGroundMileChallenge;
	}

	public boolean isStepSet()
	{
		return stepSet;
	}

	public User setStepSet(boolean stepSet)
	{
		this.stepSet = stepSet;
		return this;
	}

	public double getWeight()
	{
		return weight;
	}

	public void setWeight(double weight)
	{
		this.weight = weight;
	}

	public double getHeight()
	{
		return height;
	}

	public void setHeight(double height)
	{
		this.height = height;
	}

	/**
	 * Declared after its accessors; stays 0.0 unless the login JSON carries a non-"null" height.
	 */
	private double height = 0.0;

	public User(String email, String firstname, String lastname) {
		super();
		this.email = email;
		this.firstname = firstname;
		this.lastname = lastname;
	}

	public ArrayList<Group> getUserGroups() {
		return userGroups;
	}

	/**
	 * A null argument is swapped for an empty list, and the field starts as an empty list, so
	 * getUserGroups never returns null. A non-null list is stored as given, so later changes by
	 * the caller show here. Returns this for chaining.
	 */
	public User setUserGroups(ArrayList<Group> userGroups) {
		if (userGroups != null) {
			this.userGroups = userGroups;
		} else {
			this.userGroups = new ArrayList<Group>();
		}
		return this;
	}

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getFacebookId() {
		return facebookId;
	}
	public void setFacebookId(String facebookId) {
		this.facebookId = facebookId;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getFirstname() {
		return firstname;
	}

	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}

	public String getLastname() {
		return lastname;
	}

	public void setLastname(String lastname) {
		this.lastname = lastname;
	}

	public USER_GENDER getGender() {
		return gender;
	}

	public void setGender(USER_GENDER gender) {
		this.gender = gender;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public boolean isUserAnonymous() {
		return isUserAnonymous;
	}

	public void setUserAnonymous(boolean isUserAnonymous) {
		this.isUserAnonymous = isUserAnonymous;
	}

	/**
	 * Converts the stored meters into the unit chosen in preferences; for example, with KILOMETERS
	 * selected the 3218 m default goes to Util for a meters-to-kilometers conversion. Any
	 * preference other than MILES or KILOMETERS hits the default branch and returns 0, not the
	 * meter value.
	 */
	public double getCurrent_daily_goal(Context ctx) {
		double toReturn = 0; 
		switch(Util.getMetricTypePreference(ctx)){
		case MILES:
			toReturn = Util.convertDistanceUnitsFromTo(current_daily_goal, Constants.DISTANCE_UNITS_TYPE.METERS,
					Constants.DISTANCE_UNITS_TYPE.MILES);
			break;
		case KILOMETERS:
			toReturn = Util.convertDistanceUnitsFromTo(current_daily_goal, Constants.DISTANCE_UNITS_TYPE.METERS,
					Constants.DISTANCE_UNITS_TYPE.KILOMETERS);
			break;
		default:
			break;
		}
		return toReturn;
	}

	/**
	 * Inverse of the getter: the argument is taken in the preferred unit and stored as meters. For
	 * any other preference the default branch leaves the stored goal unchanged.
	 */
	public void setCurrent_daily_goal(double current_daily_goal, Context ctx) {
		switch(Util.getMetricTypePreference(ctx)){
		case MILES:
			this.current_daily_goal = Util.convertDistanceUnitsFromTo(current_daily_goal, Constants.DISTANCE_UNITS_TYPE.MILES,
					Constants.DISTANCE_UNITS_TYPE.METERS);
			break;
		case KILOMETERS:
			this.current_daily_goal = Util.convertDistanceUnitsFromTo(current_daily_goal, Constants.DISTANCE_UNITS_TYPE.KILOMETERS,
					Constants.DISTANCE_UNITS_TYPE.METERS);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Takes meters directly, with no unit conversion.
	 */
	public void setCurrent_daily_goal_raw(double current_daily_goal)
	{
		this.current_daily_goal = current_daily_goal;
	}

	/**
	 * Returns stored meters; ctx is not used.
	 */
	public double getCurrent_daily_goal_raw(Context ctx)
	{
		return current_daily_goal;
	}

	public double getStep_size() {
		return step_size;
	}

	public void setStep_size(double step_size) {
		this.step_size = step_size;
	}

	/**
	 * Returns whatever object is stored under the USER parameter, normally the one put there by
	 * parseLoginUserInfo; anything of another type there makes the cast throw ClassCastException.
	 */
	public static User getActiveUser(Context ctx) {
		User user = (User) ((BaseApplication) ctx.getApplicationContext()).getSerializableParameter(BupaGroundMilesApp.PARAMETERS.USER);
		return user;
	}

	/**
	 * email, first_name, last_name and id are required and throw JSONException when absent.
	 * Optional fields below are skipped when the key is missing or holds the literal string
	 * "null".
	 */
	public static User parseLoginUserInfo(Context ctx, JSONObject data) throws JSONException {
		User appUser = new User(data.getString("email"), data.getString("first_name"), data.getString("last_name"));
		appUser.setId(data.getString("id"));
		if (data.has("xmpp_username") && !data.getString("xmpp_username").equals("null")){
			appUser.setXMPPUserName(data.getString("xmpp_username"));
		}
		if (data.has("fb_id"))
			appUser.setFacebookId(data.getString("fb_id"));
		Log.i("USERINFO", data.toString());
		// Reset to false first so an earlier anonymous login does not carry over; only anonymous
		// == 1 turns it back on.
		Preferences.INSTANCE.setAnonymous(false);
		if (data.has("anonymous") && data.getInt("anonymous") == 1) {
			Log.i("USERINFO", String.valueOf(data.has("anonymous")));
			appUser.setUserAnonymous(true);
			Preferences.INSTANCE.setAnonymous(true);
		}
		if (data.has("gender") && !data.getString("gender").equals("null")) {
			// Any gender value other than "M" maps to FEMALE.
			if (data.getString("gender").equals("M")) {
				appUser.setGender(USER_GENDER.MALE);
			} else {
				appUser.setGender(USER_GENDER.FEMALE);
			}
		}
		if (data.has("year_of_birth") && !data.getString("year_of_birth").equals("null")) {
			// Keeps only the first four characters as the year and pins the date to January 1st,
			// e.g. "1985-06-12" becomes "01-01-1985". A value shorter than four characters throws
			// StringIndexOutOfBoundsException.
			String year = data.getString("year_of_birth").substring(0, 4);
			appUser.setBirthday("01-01-" + year);
		}
		if (data.has("height") && !data.getString("height").equals("null")) {
			appUser.setHeight(data.getDouble("height"));
		}
		if (data.has("weight") && !data.getString("weight").equals("null")) {
			appUser.setWeight(data.getDouble("weight"));
		}
		if (data.has("step_length") && !data.getString("step_length").equals("null")) {
			appUser.setStep_size(data.getDouble("step_length"));
		}
		// Only "0" disables push notifications and any other value enables them; if the key is
		// absent the existing setting is left as it was.
		if (data.has("push_notifications")){

			if (data.getString("push_notifications").equals("0"))
			{
				((BaseApplication) ctx.getApplicationContext()).setParameter(BupaGroundMilesApp.PARAMETERS.BOOL_PUSH_NOTIFICATIONS_ENABLED, false);
			}
			else
			{
				((BaseApplication) ctx.getApplicationContext()).setParameter(BupaGroundMilesApp.PARAMETERS.BOOL_PUSH_NOTIFICATIONS_ENABLED, true);
			}
		}
		
		((BaseApplication) ctx.getApplicationContext()).setParameter(BupaGroundMilesApp.PARAMETERS.USER, appUser);
		// When the caller is the navigation drawer activity, it is also handed the new user
		// directly.
		if (ctx instanceof NavDrawerActivity) {
			((NavDrawerActivity) ctx).setUser(appUser);
		}
		return appUser;
	}

	public String getXMPPUserName()
	{
		return XMPPUserName;
	}

	public void setXMPPUserName(String xMPPUserName)
	{
		XMPPUserName = xMPPUserName;
	}
	
	/**
	 * Removes the user and the cached totals, friend lists and badge notification from the
	 * application parameters, so getActiveUser no longer finds this user.
	 */
	public void logOut(Context ctx){
		((BaseApplication) ctx.getApplicationContext()).removeParameter(BupaGroundMilesApp.PARAMETERS.USER);
		((BaseApplication) ctx.getApplicationContext()).removeParameter(BupaGroundMilesApp.PARAMETERS.TOTALS_INFO);
		((BaseApplication) ctx.getApplicationContext()).removeParameter(BupaGroundMilesApp.PARAMETERS.FRIEND_LIST_WITHOUT_APP);
		((BaseApplication) ctx.getApplicationContext()).removeParameter(BupaGroundMilesApp.PARAMETERS.FRIEND_LIST_WITH_APP);
		((BaseApplication) ctx.getApplicationContext()).removeParameter(BupaGroundMilesApp.PARAMETERS.USER_BADGE_NOTIFICATION);
		// The active-session check guards the close call, which also clears the stored token.
		if (Session.getActiveSession() != null)
		{
			Session.getActiveSession().closeAndClearTokenInformation();   
		}
		
		// Broadcasts the "USER_STOP_SERVICE" action for any registered receiver, then clears every
		// table through the app's DB helper.
		ctx.sendBroadcast(new Intent("USER_STOP_SERVICE"));
		DBAdapter.clearAllData(((BupaGroundMilesApp) ctx
				.getApplicationContext()).getDBHelper());
	}
	
}
