/*
 * Holds one comment as strings from GetData.getBookComment; AdapterComment shows all three and
 * rewrites the date's T separator for display.
 */
package com.callera.xml.classtable;

/** 评论 */
public class CComment {
	private String userName;
	private String pubDate;
	private String comment;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPubDate() {
		return pubDate;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
}
