/*
 * Holds one sidebar promotion (titles, description, button label and link, owning company) as a
 * serializable bean. The static factory fills it from a JSON response by reading the "data" array
 * and copying the fields of its last element. Callers therefore get a single entry even when the
 * server sends several.
 */
package com.solrara.groundmiles.model;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SideBarInfo implements Serializable
{

	private static final long	serialVersionUID	= 2201895540201585035L;

	private int sideBarId;
	private String title;
	private String promotionTitle;
	private String promotionDescription;
	private String buttonName;
	private String buttonURL;
	/**
	 * Starts at -1 and keeps that value only on instances not built by the factory, which always
	 * overwrites it from company_id.
	 */
	private int companyId = -1;
	
	public int getSideBarId()
	{
		return sideBarId;
	}
	public void setSideBarId(int sideBarId)
	{
		this.sideBarId = sideBarId;
	}
	public int getCompanyId()
	{
		return companyId;
	}
	public void setCompanyId(int companyId)
	{
		this.companyId = companyId;
	}
	public String getTitle()
	{
		return title;
	}
	public void setTitle(String title)
	{
		this.title = title;
	}
	public String getPromotionTitle()
	{
		return promotionTitle;
	}
	public void setPromotionTitle(String promotionTitle)
	{
		this.promotionTitle = promotionTitle;
	}
	public String getPromotionDescription()
	{
		return promotionDescription;
	}
	public void setPromotionDescription(String promotionDescription)
	{
		this.promotionDescription = promotionDescription;
	}
	public String getButtonName()
	{
		return buttonName;
	}
	public void setButtonName(String buttonName)
	{
		this.buttonName = buttonName;
	}
	public String getButtonURL()
	{
		return buttonURL;
	}
	public void setButtonURL(String buttonURL)
	{
		this.buttonURL = buttonURL;
	}
	
	/**
	 * Every key is read with strict getters, so a missing key or a non-numeric company_id or
	 * sidebar_id throws JSONException instead of leaving a default. An empty "data" array makes
	 * the index -1, and getJSONObject then throws as well.
	 */
	public static SideBarInfo createSideBarInfoFromJSON(JSONObject sideBar) throws JSONException
	{
		SideBarInfo sBI = new SideBarInfo();
		JSONArray sideBars =sideBar.getJSONArray("data");
		// Only the last entry of the list is used
		JSONObject data = sideBars.getJSONObject(sideBars.length()-1);
		sBI.setButtonName(data.getString("button_name"));
		sBI.setButtonURL(data.getString("button_url"));
		sBI.setCompanyId(data.getInt("company_id"));
		sBI.setPromotionDescription(data.getString("promotion_description"));
		sBI.setPromotionTitle(data.getString("promotion_title"));
		sBI.setSideBarId(data.getInt("sidebar_id"));
		sBI.setTitle(data.getString("title"));
		return sBI;
	}
}
