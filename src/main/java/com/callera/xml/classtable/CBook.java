/*
 * Carries one book in two roles. GetData.getBook fills the server fields from bookID through
 * userName. DBHelper stores and reloads only the ID, name, author and class, plus the four local
 * fields. All values are strings, counts included, so callers parse them when they need numbers.
 */
package com.callera.xml.classtable;

/** 书籍 */
public class CBook {
	/**
	 * The primary key of the local book table, and the value Md5Util hashes to name the local
	 * cover file.
	 */
	private String bookID;
	private String bookName;
	private String authorName;
	private String className;
	/**
	 * These counts, the size and the score hold the raw element text, or null when the reply lacks
	 * the element.
	 */
	private String showNum;
	private String downloadNum;
	private String recommendNum;
	private String commentNum;
	private String size;
	private String score;
	private String cover;
	private String filePath;
	private String description;
	private String userName;
	/**
	 * GetData never sets the fields from here down; DBHelper stores and reloads them.
	 */
	private String fileLength;
	private String lastOpenTime;
	/**
	 * A file path that AdapterBookshelf decodes to show the cover;
	 * FileUtils.saveBitmapToSDCardFromUrl returns a path of this kind.
	 */
	private String localCover;
	private String localFilePath;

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

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getShowNum() {
		return showNum;
	}

	public void setShowNum(String showNum) {
		this.showNum = showNum;
	}

	public String getDownloadNum() {
		return downloadNum;
	}

	public void setDownloadNum(String downloadNum) {
		this.downloadNum = downloadNum;
	}

	public String getRecommendNum() {
		return recommendNum;
	}

	public void setRecommendNum(String recommendNum) {
		this.recommendNum = recommendNum;
	}

	public String getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(String commentNum) {
		this.commentNum = commentNum;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getFileLength() {
		return fileLength;
	}

	public void setFileLength(String fileLength) {
		this.fileLength = fileLength;
	}

	public String getLastOpenTime() {
		return lastOpenTime;
	}

	public void setLastOpenTime(String lastOpenTime) {
		this.lastOpenTime = lastOpenTime;
	}

	public String getLocalCover() {
		return localCover;
	}

	public void setLocalCover(String localCover) {
		this.localCover = localCover;
	}

	public String getLocalFilePath() {
		return localFilePath;
	}

	public void setLocalFilePath(String localFilePath) {
		this.localFilePath = localFilePath;
	}
}
