/*
 * Holds the corporate title, image address, message and company id for a group, filled by
 * Group.setCorporateInfo through chaining setters that each return this.
 */
package com.solrara.groundmiles.model;

import java.io.Serializable;

public class GroupCorporateData implements Serializable{
	
	private static final long serialVersionUID = -142908157339679272L;
	
	/**
	 * Title and message start empty, and their setters skip null and the text "null", so these two
	 * never read as null. imageURL and companyId keep whatever is passed, including null.
	 */
	private String title = "";
	private String imageURL ;
	private String message  = "";
	private String companyId ;
	
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	public String getTitle() {
		return title;
	}
	public String getImageURL() {
		return imageURL;
	}
	public String getMessage() {
		return message;
	}
	public String getCompanyId() {
		return companyId;
	}
	public GroupCorporateData setTitle(String title) {
		if(title != null && !"null".equals(title)){
			this.title = title;
		}
		return this;
	}
	public GroupCorporateData setImageURL(String imageURL) {
		this.imageURL = imageURL;
		return this;
	}
	public GroupCorporateData setMessage(String message) {
		if(message != null && !"null".equals(message)){
			this.message = message;
		}
		return this;
	}
	public GroupCorporateData setCompanyId(String companyId) {
		this.companyId = companyId;
		return this;
	}
}
