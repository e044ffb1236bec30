/*
 * Models a group a user belongs to, built from server JSON, together with the user's own distances
 * in it and optional corporate extras. Both static parsers read every field with opt getters and
 * pass them to the single constructor, which turns the three date strings into long times through
 * parseDate. The corporate card and the corporate text block stay null until they are attached
 * afterwards, through setCorporateCard or setCc and through setCorporateInfo. Most setters return
 * this so calls can be chained.
 */
package com.solrara.groundmiles.model;

import com.solrara.groundmiles.util.DateUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Group implements Serializable {
	private static final long serialVersionUID = 5936236420427910204L;
	/**
	 * Holds a time as a long produced by DateUtils.getFeedTime, or 0 when the source date could
	 * not be read; joined and created follow the same rule.
	 */
	long userLastUpdate;
	double userDailyDistance;
	double userOverallDistance;
	int status;
	long joined;
	int groupOwner;
	int usersId;
	int id;
	String token;
	String name;
	double totalDistance;
	String organizationName;
	int type;
	long created;
	private CorporateCard cc;

	private GroupCorporateData groupCorporateData;

	/**
	 * Parameter order differs from field order, and neighbours share types (status, groupOwner,
	 * usersId and id are all ints), so callers must match positions exactly; a swap compiles
	 * silently.
	 */
	public Group(String userLastUpdate, double userDailyDistance, double userOverallDistance, int status, String joined, int groupOwner, int usersId, int id, String token, String name, double totalDistance, String organizationName, int type, String created) {
		this.created = parseDate(created);
		this.groupOwner = groupOwner;
		this.id = id;
		this.joined = parseDate(joined);
		this.name = name;
		this.organizationName = organizationName;
		this.status = status;
		this.token = token;
		this.totalDistance = totalDistance;
		this.type = type;
		this.userDailyDistance = userDailyDistance;
		this.userLastUpdate = parseDate(userLastUpdate);
		this.userOverallDistance = userOverallDistance;
		this.usersId = usersId;
	}

	/**
	 * A ParseException or NullPointerException from DateUtils.getFeedTime is turned into 0, so
	 * these two failures never stop a Group from being built. Callers should treat 0 as "no date".
	 */
	private long parseDate(String date) {
		long parsedData;

		try {
			parsedData = DateUtils.getFeedTime(date);
		} catch (ParseException | NullPointerException e) {
			parsedData = 0;
		}

		return parsedData;
	}

	public long getUserLastUpdate() {
		return userLastUpdate;
	}

	public Group setUserLastUpdate(long userLastUpdate) {
		this.userLastUpdate = userLastUpdate;
		return this;
	}

	public double getUserDailyDistance() {
		return userDailyDistance;
	}

	public Group setUserDailyDistance(double userDailyDistance) {
		this.userDailyDistance = userDailyDistance;
		return this;
	}

	public double getUserOverallDistance() {
		return userOverallDistance;
	}

	public Group setUserOverallDistance(double userOverallDistance) {
		this.userOverallDistance = userOverallDistance;
		return this;
	}

	public int getStatus() {
		return status;
	}

	public Group setStatus(int status) {
		this.status = status;
		return this;
	}

	public long getJoined() {
		return joined;
	}

	public Group setJoined(long joined) {
		this.joined = joined;
		return this;
	}

	public int getGroupOwner() {
		return groupOwner;
	}

	public Group setGroupOwner(int groupOwner) {
		this.groupOwner = groupOwner;
		return this;
	}

	public int getUsersId() {
		return usersId;
	}

	public Group setUsersId(int usersId) {
		this.usersId = usersId;
		return this;
	}

	public int getId() {
		return id;
	}

	public Group setId(int id) {
		this.id = id;
		return this;
	}

	public String getToken() {
		return token;
	}

	public Group setToken(String token) {
		this.token = token;
		return this;
	}

	public String getName() {
		return name;
	}

	public Group setName(String name) {
		this.name = name;
		return this;
	}

	public double getTotalDistance() {
		return totalDistance;
	}

	public Group setTotalDistance(double totalDistance) {
		this.totalDistance = totalDistance;
		return this;
	}

	public String getOrganizationName() {
		return organizationName;
	}

	public Group setOrganizationName(String organizationName) {
		this.organizationName = organizationName;
		return this;
	}

	public int getType() {
		return type;
	}

	public Group setType(int type) {
		this.type = type;
		return this;
	}

	public long getCreated() {
		return created;
	}

	public Group setCreated(long created) {
		this.created = created;
		return this;
	}

	/**
	 * Parses a list of a user's memberships whose group fields carry a group_ prefix (group_id,
	 * group_token, group_name, group_total_distance). Missing keys fall back to opt defaults: 0
	 * for ints, NaN for doubles and the empty string for text. Only an array element that is not
	 * an object throws JSONException.
	 */
	public static ArrayList<Group> parseUserGroupsInfo(JSONArray json) throws JSONException {

		ArrayList<Group> list = new ArrayList<>();

		for(int i = 0; i< json.length(); i++) {
			JSONObject jTemp = json.getJSONObject(i);

			String userLastUpdate = jTemp.optString("user_last_update");
			double userDailyDistance = jTemp.optDouble("user_daily_distance");
			double userOverallDistance = jTemp.optDouble("user_overall_distance");
			int status = jTemp.optInt("status");
			String joined = jTemp.optString("joined");
			int groupOwner = jTemp.optInt("group_owner");
			int usersId = jTemp.optInt("users_id");
			int id = jTemp.optInt("group_id");
			String token = jTemp.optString("group_token");
			String name = jTemp.optString("group_name");
			double totalDistance = jTemp.optDouble("group_total_distance");
			String organizationName = jTemp.optString("organization_name");
			int type = jTemp.optInt("type");
			String created = jTemp.optString("created");

			Group group = new Group(userLastUpdate, userDailyDistance,
				userOverallDistance, status, joined, groupOwner, usersId,
				id, token, name, totalDistance, organizationName, type,
				created);

			list.add(group);
		}
		return list;
	}

	/**
	 * Parses a single group object whose fields are unprefixed (id, token, name, total_distance),
	 * unlike the list form. It declares no JSONException and yields opt defaults for anything
	 * missing.
	 */
	public static Group parseUserGroupInfo(JSONObject jTemp) {

		String userLastUpdate = jTemp.optString("user_last_update");
		double userDailyDistance = jTemp.optDouble("user_daily_distance");
		double userOverallDistance = jTemp.optDouble("user_overall_distance");
		int status = jTemp.optInt("status");
		String joined = jTemp.optString("joined");
		int groupOwner = jTemp.optInt("group_owner");
		int usersId = jTemp.optInt("users_id");
		int id = jTemp.optInt("id");
		String token = jTemp.optString("token");
		String name = jTemp.optString("name");
		double totalDistance = jTemp.optDouble("total_distance");
		String organizationName = jTemp.optString("organization_name");
		int type = jTemp.optInt("type");
		String created = jTemp.optString("created");

		Group group = new Group(userLastUpdate, userDailyDistance,
			userOverallDistance, status, joined, groupOwner, usersId,
			id, token, name, totalDistance, organizationName, type,
			created);

		return group;
	}

	/**
	 * Same effect as setCc: both store the card and return this for chaining.
	 */
	public Group setCorporateCard(CorporateCard cc) {
		setCc(cc);
		return this;
	}

	/**
	 * When any required key is missing, this prints the stack trace and returns null instead of
	 * throwing, so callers must check for null before attaching the card.
	 */
	public static CorporateCard parserCorporateCard(JSONObject jsonObject) {
		CorporateCard corporateCard = null;
		try {
			corporateCard = new CorporateCard(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return corporateCard;
	}

	public CorporateCard getCc() {
		return cc;
	}

	public Group setCc(CorporateCard cc) {
		this.cc = cc;
		return this;
	}

	/**
	 * All four keys are required, because getString throws JSONException for a missing one. The
	 * new data is stored only after all four reads, so a failure leaves any earlier corporate data
	 * in place. Null title or message values are filtered by GroupCorporateData's setters, which
	 * keep their empty-string defaults.
	 */
	public void setCorporateInfo(JSONObject object) throws JSONException {

		GroupCorporateData groupCorporateData = new GroupCorporateData();

		groupCorporateData.setTitle(object.getString("title"));
		groupCorporateData.setImageURL(object.getString("image"));
		groupCorporateData.setMessage(object.getString("message"));
		groupCorporateData.setCompanyId(object.getString("company_id"));

		setGroupCorporateData(groupCorporateData);
	}

	private void setGroupCorporateData(
		GroupCorporateData groupCorporateData) {

		this.groupCorporateData = groupCorporateData;
	}

	public GroupCorporateData getGroupCorporateData() {
		return this.groupCorporateData;
	}

	public static class CorporateCard implements Serializable{
		private static final long serialVersionUID = -1990758943995903223L;
		private String title;
		private String copy;
		private String image;
		private String name;
		private String language;

		public String getLanguage() {
			return language;
		}

		public CorporateCard setLanguage(String language) {
			this.language = language;
			return this;
		}

		public String getName() {
			return name;
		}

		public CorporateCard setName(String name) {
			this.name = name;
			return this;
		}

		public String getImage() {
			return image;
		}

		public CorporateCard setImage(String image) {
			this.image = image;
			return this;
		}

		public String getTitle() {
			return title;
		}

		public CorporateCard setTitle(String title) {
			this.title = title;
			return this;
		}

		public String getCopy() {
			return copy;
		}

		public CorporateCard setCopy(String copy) {
			this.copy = copy;
			return this;
		}

		/**
		 * Every field is read with getString, so a card missing any of language, name, image,
		 * title or copy fails as a whole with JSONException.
		 */
		public CorporateCard (JSONObject jsonObject) throws JSONException {
			this.language = jsonObject.getString("language");
			this.name = jsonObject.getString("name");
			this.image = jsonObject.getString("image");
			this.title = jsonObject.getString("title");
			this.copy = jsonObject.getString("copy");
		}
	}
}
