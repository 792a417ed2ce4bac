package bookserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Small replacement for the book server behind Config.DOMAIN, which can't be had: it computes
 * every answer from stubs/bookserver/books.txt and serves the files in stubs/bookserver/files.
 * Run from the project folder: java stubs/bookserver/BookServer.java [port]
 */
public class BookServer {
	static final String DIR = "stubs/bookserver/";
	final Map<String, List<String[]>> rows = new HashMap<>();
	final Map<String, Integer> downloads = new HashMap<>();

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8085);
	}

	public static HttpServer start(int port) throws IOException {
		BookServer books = new BookServer();
		for (String line : Files.readAllLines(new File(DIR + "books.txt").toPath(), StandardCharsets.UTF_8)) {
			if (!line.isEmpty() && !line.startsWith("#")) {
				String[] row = line.split("\\|");
				books.rows.computeIfAbsent(row[0], k -> new ArrayList<>()).add(row);
			}
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", books::handle);
		server.start();
		return server;
	}

	List<String[]> rows(String kind) {
		return rows.getOrDefault(kind, new ArrayList<>());
	}

	String[] row(String kind, String id) {
		for (String[] row : rows(kind))
			if (row[1].equals(id))
				return row;
		return null;
	}

	void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(1);
		Map<String, String> q = new HashMap<>();
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null)
			for (String pair : query.split("&"))
				q.put(pair.substring(0, pair.indexOf('=')), URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
		byte[] body;
		try {
			body = answer(path, q, exchange.getRequestHeaders().getFirst("Host"));
		} catch (RuntimeException e) {
			body = null;
		}
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.sendResponseHeaders(200, body.length);
			OutputStream os = exchange.getResponseBody();
			os.write(body);
			os.close();
		}
		exchange.close();
	}

	synchronized byte[] answer(String path, Map<String, String> q, String host) throws IOException {
		List<Map<String, String>> items = new ArrayList<>();
		switch (path) {
		case "listclass":
			for (String[] c : rows("class"))
				items.add(item("ClassID", c[1], "ClassName", c[2]));
			break;
		case "listauthor":
			String authorPages = pageNum(rows("author"), q);
			for (String[] a : page(rows("author"), q))
				items.add(item("AuthorID", a[1], "AuthorName", a[2], "Num", authorPages));
			break;
		case "listbook":
		case "search":
			List<String[]> found = new ArrayList<>();
			for (String[] b : rows("book")) {
				String author = row("author", b[3])[2];
				if (path.equals("search") ? b[2].contains(q.get("keyword")) || author.contains(q.get("keyword"))
						: q.containsKey("author") ? b[3].equals(q.get("author")) : b[4].equals(q.get("class")))
					found.add(b);
			}
			boolean search = path.equals("search");
			String bookPages = search ? "1" : pageNum(found, q);
			for (String[] b : search ? found : page(found, q))
				items.add(item("BookID", b[1], "BookName", b[2], "AuthorName", row("author", b[3])[2], "PageNum", bookPages));
			break;
		case "book":
			String[] b = row("book", q.get("id"));
			items.add(item("BookID", b[1], "BookName", b[2], "AuthorName", row("author", b[3])[2],
					"ClassName", row("class", b[4])[2], "ShowNum", b[6], "DownloadNum", String.valueOf(downloadNum(b)),
					"RecommendNum", b[8], "CommentNum", String.valueOf(comments(b[1]).size()),
					"Size", String.format("%.1fKB", new File(DIR + "files/" + b[10]).length() / 1024.0),
					"Score", b[5], "Cover", "files/" + b[11], "FilePath", "files/" + b[10],
					"Description", b[12], "UserName", b[9]));
			break;
		case "comment":
			for (String[] c : page(comments(q.get("id")), q))
				items.add(item("UserName", c[2], "PubDate", c[3], "Comment", c[4]));
			break;
		case "adddownload":
			String[] book = row("book", q.get("id"));
			downloads.put(book[1], downloadNum(book) + 1);
			return "ok".getBytes(StandardCharsets.UTF_8);
		case "update":
			String[] u = rows("update").get(0);
			return ("Version:" + u[1] + ";Name:" + u[2] + ";Url:http://" + host + "/files/" + u[3] + ";Description:" + u[4])
					.getBytes(StandardCharsets.UTF_8);
		default:
			File file = new File(DIR + path);
			return path.startsWith("files/") && file.isFile() ? Files.readAllBytes(file.toPath()) : null;
		}
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><list>");
		for (Map<String, String> item : items) {
			xml.append("<item>");
			for (Map.Entry<String, String> field : item.entrySet())
				xml.append('<').append(field.getKey()).append('>').append(escape(field.getValue()))
						.append("</").append(field.getKey()).append('>');
			xml.append("</item>");
		}
		return xml.append("</list>").toString().getBytes(StandardCharsets.UTF_8);
	}

	int downloadNum(String[] book) {
		return downloads.getOrDefault(book[1], Integer.parseInt(book[7]));
	}

	List<String[]> comments(String bookID) {
		List<String[]> list = new ArrayList<>();
		for (String[] c : rows("comment"))
			if (c[1].equals(bookID))
				list.add(c);
		return list;
	}

	static List<String[]> page(List<String[]> all, Map<String, String> q) {
		int size = Integer.parseInt(q.get("pagesize"));
		int from = Math.min(all.size(), (Integer.parseInt(q.get("page")) - 1) * size);
		return all.subList(from, Math.min(all.size(), from + size));
	}

	static String pageNum(List<String[]> all, Map<String, String> q) {
		int size = Integer.parseInt(q.get("pagesize"));
		return String.valueOf(Math.max(1, (all.size() + size - 1) / size));
	}

	static Map<String, String> item(String... fields) {
		Map<String, String> item = new LinkedHashMap<>();
		for (int i = 0; i < fields.length; i += 2)
			item.put(fields[i], fields[i + 1]);
		return item;
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
