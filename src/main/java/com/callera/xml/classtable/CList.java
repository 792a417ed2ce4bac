/*
 * Holds one row of a book list, filled by GetData from BookID, BookName, AuthorName and PageNum
 * for search results and paged lists alike.
 */
package com.callera.xml.classtable;

/** 书籍列表中的一项，PageNum 是列表的总页数 */
public class CList {
	/**
	 * Search stores this ID in the preferences when its row is tapped.
	 */
	private String bookID;
	private String bookName;
	private String authorName;
	private String pageNum;

	public String getBookID() {
		return bookID;
	}

	public void setBookID(String bookID) {
		this.bookID = bookID;
	}

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public String getAuthorName() {
		return authorName;
	}

	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}

	public String getPageNum() {
		return pageNum;
	}

	public void setPageNum(String pageNum) {
		this.pageNum = pageNum;
	}
}
