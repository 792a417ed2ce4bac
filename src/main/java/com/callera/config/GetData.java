/*
 * Fetches XML over plain GET requests and maps it to the classtable objects. Every request goes
 * through get, which reads the whole body as UTF-8. getItems then turns the body into one string
 * map per record. The public methods copy the fields they know by element name. Failure becomes
 * null for the list and book methods, an empty list for comments and an empty string for
 * sendGetRequestAndGet. An absent element leaves its field null.
 */
package com.callera.config;

import android.util.Xml;

import com.callera.xml.classtable.CAuthor;
import com.callera.xml.classtable.CBook;
import com.callera.xml.classtable.CClass;
import com.callera.xml.classtable.CComment;
import com.callera.xml.classtable.CList;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * 从服务器取 XML 数据并解析成 classtable 中的对象。取数据失败时返回 null。
 */
public class GetData {

	public static List<CClass> getListClassData() {
		List<Map<String, String>> items = getItems(Config.LISTCLASS_URL);
		if (items == null)
			return null;
		List<CClass> list = new ArrayList<CClass>();
		for (Map<String, String> item : items) {
			CClass c = new CClass();
			c.setClassID(item.get("ClassID"));
			c.setClassName(item.get("ClassName"));
			list.add(c);
		}
		return list;
	}

	/**
	 * The caller supplies the whole author-list URL, so filling its page placeholders is left to
	 * it.
	 */
	public static List<CAuthor> getListAuthorData(String url) {
		List<Map<String, String>> items = getItems(url);
		if (items == null)
			return null;
		List<CAuthor> list = new ArrayList<CAuthor>();
		for (Map<String, String> item : items) {
			CAuthor a = new CAuthor();
			a.setAuthorID(item.get("AuthorID"));
			a.setAuthorName(item.get("AuthorName"));
			a.setNum(item.get("Num"));
			list.add(a);
		}
		return list;
	}

	/**
	 * urlmodel 1 取作者的书，2 取分类的书。
	 */
	public static List<CList> getListBookData(int urlmodel, String id, String page, String pagesize, String type) {
		// Any urlmodel other than 1 picks the class template; for example model 1, id 7, page 2,
		// pagesize 10 and type 0 give listbook?author=7&pagesize=10&page=2&type=0.
		String url = urlmodel == 1 ? Config.LISTBOOK_AUTHOR_URL : Config.LISTBOOK_CLASS_URL;
		return getList(url.replace("@id", id).replace("@pagesize", pagesize).replace("@@page", page).replace("@type", type));
	}

	public static List<CList> getSearchData(String keyword) {
		try {
			// The keyword is form-encoded as UTF-8, so a space becomes + and non-ASCII text
			// becomes %XX bytes; the IOException catch covers the UnsupportedEncodingException
			// that encode declares.
			return getList(Config.SEARCH_URL.replace("@keyword", URLEncoder.encode(keyword, "UTF-8")));
		} catch (IOException e) {
			return null;
		}
	}

	private static List<CList> getList(String url) {
		List<Map<String, String>> items = getItems(url);
		if (items == null)
			return null;
		List<CList> list = new ArrayList<CList>();
		for (Map<String, String> item : items) {
			CList l = new CList();
			l.setBookID(item.get("BookID"));
			l.setBookName(item.get("BookName"));
			l.setAuthorName(item.get("AuthorName"));
			l.setPageNum(item.get("PageNum"));
			list.add(l);
		}
		return list;
	}

	public static CBook getBook(String bookID) {
		List<Map<String, String>> items = getItems(Config.BOOK_URL.replace("@id", bookID));
		// Only the first record is read; an empty reply gives null just as a failed one does.
		if (items == null || items.isEmpty())
			return null;
		Map<String, String> item = items.get(0);
		CBook b = new CBook();
		b.setBookID(item.get("BookID"));
		b.setBookName(item.get("BookName"));
		b.setAuthorName(item.get("AuthorName"));
		b.setClassName(item.get("ClassName"));
		b.setShowNum(item.get("ShowNum"));
		b.setDownloadNum(item.get("DownloadNum"));
		b.setRecommendNum(item.get("RecommendNum"));
		b.setCommentNum(item.get("CommentNum"));
		b.setSize(item.get("Size"));
		b.setScore(item.get("Score"));
		b.setCover(item.get("Cover"));
		b.setFilePath(item.get("FilePath"));
		b.setDescription(item.get("Description"));
		b.setUserName(item.get("UserName"));
		return b;
	}

	/**
	 * 取不到评论时返回空列表，调用者直接遍历结果。
	 */
	public static List<CComment> getBookComment(String bookID, int page, int pagesize) {
		List<Map<String, String>> items = getItems(Config.COMMENT_URL.replace("@id", bookID)
				.replace("@pagesize", String.valueOf(pagesize)).replace("@@page", String.valueOf(page)));
		// The list is created before the null check so that a failure returns it empty rather than
		// null.
		List<CComment> list = new ArrayList<CComment>();
		if (items == null)
			return list;
		for (Map<String, String> item : items) {
			CComment c = new CComment();
			c.setUserName(item.get("UserName"));
			c.setPubDate(item.get("PubDate"));
			c.setComment(item.get("Comment"));
			list.add(c);
		}
		return list;
	}

	/** GET 请求的内容，失败时返回 ""。 */
	public static String sendGetRequestAndGet(String url) {
		try {
			return get(url);
		} catch (IOException e) {
			return "";
		}
	}

	/**
	 * The whole response is buffered before decoding, so a multi-byte character split across two
	 * reads still decodes correctly.
	 */
	private static String get(String url) throws IOException {
		InputStream is = new URL(url).openStream();
		try {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			FileUtils.copy(is, os);
			return os.toString("UTF-8");
		} finally {
			is.close();
		}
	}

	/**
	 * 根元素下的每个元素是一条记录，记录的子元素是它的字段。
	 */
	private static List<Map<String, String>> getItems(String url) {
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(get(url)));
			List<Map<String, String>> items = new ArrayList<Map<String, String>>();
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				// nextText reads a field's text and leaves the parser on its end tag, so the loop
				// goes on with the next sibling. For example <r><b><BookID>1</BookID></b></r>
				// yields one map holding BookID=1. A repeated field keeps its last value, and a
				// field holding child elements makes nextText throw, turning the whole result into
				// null.
				if (event == XmlPullParser.START_TAG && parser.getDepth() == 2) {
					items.add(new HashMap<String, String>());
				} else if (event == XmlPullParser.START_TAG && parser.getDepth() == 3) {
					items.get(items.size() - 1).put(parser.getName(), parser.nextText());
				}
			}
			return items;
		} catch (Exception e) {
			return null;
		}
	}
}
