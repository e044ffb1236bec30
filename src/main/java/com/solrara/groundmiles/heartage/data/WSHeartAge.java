/*
 * Synchronous wrapper over the heart-age commands, called from the loaders' loadInBackground so
 * the blocking execute runs off the main thread. Each method creates a new command, sets its URL,
 * executes it and casts its result to JSONObject. Any exception, including a JSON error, a null
 * jParams or a failed cast, is printed and becomes a null return, so callers get either a JSON
 * reply or null. takeTest also switches the command to POST and sends the answers as form
 * parameters.
 */
package com.solrara.groundmiles.heartage.data;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class WSHeartAge {
	/**
	 * Used only to construct commands, which read their string resources through it.
	 */
	private Context context;
	
	public WSHeartAge(Context context) {
		this.context = context;
	}
	
	/**
	 * Sends userId and date from jParams as query values.
	 */
	public JSONObject getByUserTest(JSONObject jParams) {
		CommandTakeHeartAgeByUser comm = new CommandTakeHeartAgeByUser(context);
		try {
			comm.setUrl(jParams);
			comm.execute();
			// A result that is not a JSONObject throws ClassCastException here, which the general
			// catch turns into null.
			return (JSONObject) comm.getResult();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public JSONObject retakeTest(JSONObject jParams) {
		CommandRetakeHeartAgeByUser crha = new CommandRetakeHeartAgeByUser(context);
		try {
			crha.setUrl(jParams);
			crha.execute();
			return (JSONObject) crha.getResult();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Only userId from jParams is used.
	 */
	public JSONObject plusOneWeek(JSONObject jParams) {
		CommandPlusWeeks cpw = new CommandPlusWeeks(context);
		try {
			cpw.setUrl(jParams);
			cpw.execute();
			return (JSONObject) cpw.getResult();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Turns the answers into POST parameters, adding each one only when its key is present, so
	 * missing answers are not sent at all.
	 */
	public JSONObject takeTest(JSONObject jParams) {
		CommandTakeHeartAgeTest comm = new CommandTakeHeartAgeTest(context);
		try {
			// The save command ignores its argument, so null is passed.
			comm.setUrl(null);
			comm.setHttpRequestMethod("POST");
			if (jParams.has("userId")) {
				comm.setParameter("user_id", jParams.getString("userId"));
			}
			if (jParams.has("person_age")) {
				comm.setParameter("person_age", jParams.getString("person_age"));
			}
			if (jParams.has("person_gender")) {
				// Only the first character is sent, so "Female" becomes "F"; an empty value throws
				// and the method returns null.
				comm.setParameter("person_gender", jParams.getString("person_gender").subSequence(0, 1));
			}
			if (jParams.has("person_ethnicity")) {
				comm.setParameter("person_ethnicity", jParams.getString("person_ethnicity"));
			}
			if (jParams.has("person_is_smoker")) {
				// Booleans are sent as "1" or "0"; a value that cannot be read as a boolean throws
				// JSONException, so nothing is sent and null is returned.
				comm.setParameter("person_is_smoker", jParams.getBoolean("person_is_smoker") ? "1" : "0");
			}
			if (jParams.has("smoking_stopped_in_last_year")) {
				comm.setParameter("smoking_stopped_in_last_year", jParams.getBoolean("smoking_stopped_in_last_year") ? "1" : "0");
			}
			if (jParams.has("person_height_cm")) {
				// Height, weight and the two parent-age fields are sent as ints; a non-numeric
				// value throws JSONException and the method returns null.
				comm.setParameter("person_height_cm", jParams.getInt("person_height_cm"));
			}
			if (jParams.has("person_weight_kg")) {
				comm.setParameter("person_weight_kg", jParams.getInt("person_weight_kg"));
			}
			if (jParams.has("heartdisease_mother_age")) {
				comm.setParameter("heartdisease_mother_age", jParams.getInt("heartdisease_mother_age"));
			}
			if (jParams.has("heartdisease_father_age")) {
				comm.setParameter("heartdisease_father_age", jParams.getInt("heartdisease_father_age"));
			}
			if (jParams.has("cholesterol_total_mgdl")) {
				// Cholesterol, blood pressure and activity values are passed on as strings without
				// conversion.
				comm.setParameter("cholesterol_total_mgdl", jParams.getString("cholesterol_total_mgdl"));
			}
			if (jParams.has("cholesterol_hdl_mgdl")) {
				comm.setParameter("cholesterol_hdl_mgdl", jParams.getString("cholesterol_hdl_mgdl"));
			}
			if (jParams.has("blood_pressure_mmhg")) {
				comm.setParameter("blood_pressure_mmhg", jParams.getString("blood_pressure_mmhg"));
			}
			if (jParams.has("blood_pressure_doctor_high")) {
				comm.setParameter("blood_pressure_doctor_high", jParams.getBoolean("blood_pressure_doctor_high") ? "1" : "0");
			}
			if (jParams.has("blood_pressure_medication")) {
				comm.setParameter("blood_pressure_medication", jParams.getBoolean("blood_pressure_medication") ? "1" : "0");
			}
			if (jParams.has("person_heart_condition")) {
				comm.setParameter("person_heart_condition", jParams.getBoolean("person_heart_condition") ? "1" : "0");
			}
			if (jParams.has("person_is_diabetic")) {
				comm.setParameter("person_is_diabetic", jParams.getBoolean("person_is_diabetic") ? "1" : "0");
			}
			if (jParams.has("activity_average_week")) {
				comm.setParameter("activity_average_week", jParams.getString("activity_average_week"));
			}
			// Only this submission turns it off; the other three methods leave the command's
			// default.
			comm.setAutoUpdateCacheEnabled(false);
			comm.execute();
			return (JSONObject) comm.getResult();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
