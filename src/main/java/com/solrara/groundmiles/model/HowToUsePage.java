/*
 * Holds three int ids for one how-to page (title, image and message), set at construction and
 * changeable through plain setters.
 */
package com.solrara.groundmiles.model;

public class HowToUsePage
{
	private int titleResId;
	private int imageResId;
	private int messageResId;

	/**
	 * Arguments go title, image, message; all are ints, so the compiler cannot catch a wrong
	 * order.
	 */
	public HowToUsePage(int titleResId, int imageResId, int messageResId)
	{
		super();
		this.titleResId = titleResId;
		this.imageResId = imageResId;
		this.messageResId = messageResId;
	}

	public int getTitleResId()
	{
		return titleResId;
	}

	public void setTitleResId(int titleResId)
	{
		this.titleResId = titleResId;
	}

	public int getImageResId()
	{
		return imageResId;
	}

	public void setImageResId(int imageResId)
	{
		this.imageResId = imageResId;
	}

	public int getMessageResId()
	{
		return messageResId;
	}

	public void setMessageResId(int messageResId)
	{
		this.messageResId = messageResId;
	}

}
