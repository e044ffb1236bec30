// Stand-in for the Facebook Android SDK 3.x type com.facebook.model.GraphUser: a profile held as a map of Graph field names to values.
package com.facebook.model;

import java.util.Map;

/**
 * Built by a test or a run from a map keyed by Graph field names: id, name, first_name,
 * last_name, birthday, email, gender.
 */
public class GraphUser {

	private final Map<String, Object> mValues;

	public GraphUser(Map<String, Object> values) {
		mValues = values;
	}

	public String getId() {
		return (String) mValues.get("id");
	}

	public String getName() {
		return (String) mValues.get("name");
	}

	public String getFirstName() {
		return (String) mValues.get("first_name");
	}

	public String getLastName() {
		return (String) mValues.get("last_name");
	}

	public String getBirthday() {
		return (String) mValues.get("birthday");
	}

	public Map<String, Object> asMap() {
		return mValues;
	}
}
