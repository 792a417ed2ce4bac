/*
 * Holds the server address, the shared preference file name, the local book and cover directories,
 * and the request URL templates. GetData and SendData fill the templates' @ placeholders with
 * String.replace.
 */
package com.callera.config;

import android.os.Environment;

/**
 * 全局配置：服务器地址、接口模板和本地存储目录。
 */
public class Config {
	public static final String DOMAIN = "http://127.0.0.1:8085/";
	public static final String PREFERENCE_NAME = "bookshelf";

	/**
	 * Resolved once, when Config is first loaded, so a later change of the external storage
	 * location is not picked up.
	 */
	public static final String BOOK_DIR = Environment.getExternalStorageDirectory() + "/bookshelf/books/";
	public static final String COVER_DIR = Environment.getExternalStorageDirectory() + "/bookshelf/covers/";

	public static final String LISTCLASS_URL = DOMAIN + "listclass";
	public static final String LISTAUTHOR_URL = DOMAIN + "listauthor?pagesize=@pagesize&page=@@page";
	// urlmodel 1: an author's books; urlmodel 2: a class's books
	public static final String LISTBOOK_AUTHOR_URL = DOMAIN + "listbook?author=@id&pagesize=@pagesize&page=@@page&type=@type";
	public static final String LISTBOOK_CLASS_URL = DOMAIN + "listbook?class=@id&pagesize=@pagesize&page=@@page&type=@type";
	public static final String SEARCH_URL = DOMAIN + "search?keyword=@keyword";
	public static final String BOOK_URL = DOMAIN + "book?id=@id";
	public static final String COMMENT_URL = DOMAIN + "comment?id=@id&pagesize=@pagesize&page=@@page";
	public static final String ADDDOWNLOADNUM_URL = DOMAIN + "adddownload?id=@id";
	public static final String URL_GETUPDATE = DOMAIN + "update";
}
