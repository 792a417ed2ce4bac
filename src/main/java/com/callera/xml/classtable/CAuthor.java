/*
 * Holds one author record as strings, filled by GetData.getListAuthorData from the AuthorID,
 * AuthorName and Num elements.
 */
package com.callera.xml.classtable;

/** 作者，Num 是作者列表的总页数 */
public class CAuthor {
	private String authorID;
	private String authorName;
	/**
	 * Kept as text like every field; callers must parse it to use it as a number.
	 */
	private String num;

	public String getAuthorID() {
		return authorID;
	}

	public void setAuthorID(String authorID) {
		this.authorID = authorID;
	}

	public String getAuthorName() {
		return authorName;
	}

	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}
}
