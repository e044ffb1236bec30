/*
 * Holds one participant's challenge entry (identity, total distance, creation stamp, completion
 * flag) and builds it from JSON. The factory uses the lenient opt getters throughout, so a missing
 * key yields an empty string or false rather than an exception.
 */
package com.solrara.groundmiles.model;

import java.io.Serializable;

import org.json.JSONObject;

public class UserChallengeData implements Serializable
{

	private static final long	serialVersionUID	= 3747587051609077649L;

	private String id;
	private String firstName;
	private String lastName;
	private String email;
	private String fbId;
	private double totalDistance;
	private String created;
	
	public String getId()
	{
		return id;
	}
	public void setId(String id)
	{
		this.id = id;
	}
	public String getFirstName()
	{
		return firstName;
	}
	public void setFirstName(String firstName)
	{
		this.firstName = firstName;
	}
	public String getLastName()
	{
		return lastName;
	}
	public void setLastName(String lastName)
	{
		this.lastName = lastName;
	}
	public String getEmail()
	{
		return email;
	}
	public void setEmail(String email)
	{
		this.email = email;
	}
	public String getFbId()
	{
		return fbId;
	}
	public void setFbId(String fbId)
	{
		this.fbId = fbId;
	}
	public double getTotalDistance()
	{
		return totalDistance;
	}
	public void setTotalDistance(double totalDistance)
	{
		this.totalDistance = totalDistance;
	}
	public String getCreated()
	{
		return created;
	}
	public void setCreated(String created)
	{
		this.created = created;
	}

	public boolean getComplete()
	{
		return complete;
	}

	public void setComplete(boolean complete)
	{
		this.complete = complete;
	}

	/**
	 * optString gives "" and optBoolean gives false for absent keys, so the result always has
	 * every field set.
	 */
	public static UserChallengeData parseJSON( JSONObject jUser){
		UserChallengeData uCD = new UserChallengeData();
		uCD.setComplete(jUser.optBoolean("complete"));
		uCD.setCreated(jUser.optString("created"));
		uCD.setEmail(jUser.optString("email"));
		uCD.setFbId(jUser.optString("fb_id"));
		uCD.setFirstName(jUser.optString("first_name"));
		uCD.setId(jUser.optString("id"));
		uCD.setLastName(jUser.optString("last_name"));
		
		// A user without any distance yet has "null" here
		String tempDistance = jUser.optString("total_distance");
		// Distance stays 0.0 when the server sends "null"; otherwise the text is parsed, e.g.
		// "1523.4" gives 1523.4.
		double distance = 0.0;
		if (tempDistance != null && !tempDistance.equals("null")){
			distance = Double.parseDouble(tempDistance);
		}
		
		
		uCD.setTotalDistance(distance);
		return uCD;
	}
	/**
	 * Declared after its accessors; false by default and set from the "complete" key in parseJSON.
	 */
	private boolean complete;
	

}
