/*
 * Holds one chat row: sender, text, time string, an optional packet id, an error flag, and the
 * alignment that selects the adapter layout.
 */
package com.solrara.groundmiles.mygroups.chat;

public class ChatMessage {
	
	private String packageId;
	private String sender;
	private String message;
		private MESSAGE_TYPE aligned;
	private String hourMessage;
	private boolean isAnError;

	public MESSAGE_TYPE getAligned() {
		return aligned;
	}

	public void setAligned(MESSAGE_TYPE aligned) {
		this.aligned = aligned;
	}

	public String getHourMessage() {
		return hourMessage;
	}

	public void setHourMessage(String hourMessage) {
		this.hourMessage = hourMessage;
	}

	public String getPackageId() {
		return packageId;
	}

	public void setPackageId(String packageId) {
		this.packageId = packageId;
	}

	public boolean isAnError() {
		return isAnError;
	}

	public void setAnError(boolean isAnError) {
		this.isAnError = isAnError;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		// The name is kept up to one character past its first dot, so "user.name" becomes
		// "user.n"; a name with no dot, or ending in its dot, is kept whole, and a null name
		// throws NullPointerException.
		int index = sender.indexOf(".");
		if (index != -1 && sender.length() > index+1) {
			this.sender = sender.substring(0, index+2);
		} else {
			this.sender = sender;
		}
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
	
	/**
	 * ChatFragment marks the messages it sends as RIGHT_ALIGNED; ChatAdapter shows only the
	 * message text for CENTERED rows.
	 */
	public enum MESSAGE_TYPE {
		RIGHT_ALIGNED,
		LEFT_ALIGNED,
		CENTERED
	}
}
