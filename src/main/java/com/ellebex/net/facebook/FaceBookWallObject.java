package com.ellebex.net.facebook;

/**
 * Content of a feed post shared through FaceBookManager; fields not set stay null.
 */
public class FaceBookWallObject {

	/**
	 * Every field starts as null and the setters accept null.
	 */
	private String picture;
	private String link;
	private String linkName;
	private String caption;
	private String description;
	private String actionTitle;
	private String actionLink;

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getPicture() {
		return picture;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getLink() {
		return link;
	}

	public void setLinkName(String linkName) {
		this.linkName = linkName;
	}

	/**
	 * The post's title is the name of its link.
	 */
	public String getName() {
		return linkName;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Title and link are stored as a pair; another call replaces both.
	 */
	public void setAction(String title, String link) {
		this.actionTitle = title;
		this.actionLink = link;
	}
}
