/*
 * Carries the title, image id and package of one app offered on the exit screen. Values are set
 * once in the constructor and then only read through the getters.
 */
package com.evvalor.finddifference.finddifferenceroom2;

/**
 * One app of the exit screen's offer list
 */
public class Difference_RowItem
{
	private String id;
	private String imageId;
	private String title;
	private String pkg;

	public Difference_RowItem(String id, String imageId, String title, String pkg)
	{
		this.id = id;
		this.imageId = imageId;
		this.title = title;
		this.pkg = pkg;
	}

	public String getTitle()
	{
		return title;
	}

	public String getImageId()
	{
		return imageId;
	}

	public String getPkg()
	{
		return pkg;
	}
}
