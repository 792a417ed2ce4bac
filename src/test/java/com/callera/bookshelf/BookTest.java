/*
 * Drives the book details screen end to end against the stub server. openBook taps through the
 * class list into the first book, and loaded waits for the screen to fill. The tests check the
 * shown fields, and that a download stores the file and cover and raises the server's count. They
 * also check downloads with missing storage, a stopped server and a reply without a length. The
 * last test pages comments through a double-tapped footer.
 */
package com.callera.bookshelf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.callera.config.Config;
import com.callera.config.GetData;
import com.callera.config.Md5Util;
import com.callera.sqlite.DBHelper;
import com.callera.xml.classtable.CComment;
import com.goldenlibrary.bookshelf.wubaidaojcj.R;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BookTest extends AppTest {

	/** Opens the first book of the first class, as a reader taps it. */
	static Book openBook(final TabManager tab) throws Exception {
		tab.findViewById(R.id.menu_class).performClick();
		// The row counts are what the waits require: three classes, then a first page of ten
		// books.
		clickRow(list(tab, ListClass.class, R.id.lvClass, 3), 0);
		clickRow(list(tab, ListBook.class, R.id.lvBook, 10), 0);
		return loaded(tab);
	}

	/** Waits until the Book in the body shows its details, comment preview and cover. */
	static Book loaded(final TabManager tab) throws Exception {
		// The comment preview counts as loaded once it holds the text each line puts between user
		// name and date; an empty title means the details are still pending.
		waitFor(() -> body(tab) instanceof Book && text(body(tab), R.id.txtComment).contains("于")
				&& !text(body(tab), R.id.txtBookTitle).isEmpty() && ((ImageView) body(tab).findViewById(R.id.imgCover)).getDrawable() != null);
		return (Book) body(tab);
	}

	static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void detailsShowTheTappedBook() throws Exception {
		TabManager tab = start();
		Book book = openBook(tab);
		assertEquals("山间小路", text(book, R.id.txtBookTitle));
		assertEquals("赵一明", text(book, R.id.txtAuthorName));
		assertEquals("小说", text(book, R.id.txtClassName));
		// Only the view count is fixed, since other tests raise the download count on the shared
		// server.
		assertTrue(text(book, R.id.txtNum).startsWith("浏览：100 下载："));
		assertEquals("更多评论（12）", text(book, R.id.btnMoreComment));
		assertEquals(3f, ((RatingBar) book.findViewById(R.id.rbScore)).getRating(), 0f);
		assertTrue(text(book, R.id.txtDescription).contains("《山间小路》的简介。"));
		assertEquals("user1 于 2011-05-01 12:00:00：\n第1条评论：好书。\n\nuser2 于 2011-05-02 12:00:00：\n第2条评论：好书。\n\n",
				text(book, R.id.txtComment));
		// Back must return the body to the book list with its ten rows.
		book.findViewById(R.id.btnBack).performClick();
		list(tab, ListBook.class, R.id.lvBook, 10);
	}

	@Test
	public void downloadSavesTheBookOnceAndCountsIt() throws Exception {
		Book book = openBook(start());
		// Read from the server first, since the shared stub keeps counts from earlier tests.
		int downloads = Integer.parseInt(GetData.getBook("1").getDownloadNum());
		File file = new File(Config.BOOK_DIR + Md5Util.md5("1") + ".epub");
		// Deleting first means the later byte comparison can't pass on a file left by an earlier
		// run.
		file.delete();
		book.findViewById(R.id.btnDownload).performClick();
		waitFor(() -> "下载完成".equals(ShadowToast.getTextOfLatestToast()));
		assertArrayEquals(Files.readAllBytes(new File("stubs/bookserver/files/sample.epub").toPath()), Files.readAllBytes(file.toPath()));
		assertTrue(new File(Config.COVER_DIR + Md5Util.md5("1") + ".jpg").length() > 0);
		assertEquals(downloads + 1, Integer.parseInt(GetData.getBook("1").getDownloadNum()));

		// A second tap must still notify the server, giving the count plus two, yet show no second
		// toast.
		book.findViewById(R.id.btnDownload).performClick();
		waitFor(() -> Integer.parseInt(GetData.getBook("1").getDownloadNum()) == downloads + 2);
		assertEquals(2, new DBHelper(book).getBook(1, 20).size());
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void downloadWithoutSdCardWritesNothing() throws Exception {
		Book book = openBook(start());
		// Set after the book has opened, so only the download finds storage missing.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		File file = new File(Config.BOOK_DIR + Md5Util.md5("1") + ".epub");
		file.delete();
		book.findViewById(R.id.btnDownload).performClick();
		waitFor(() -> "未检测到SD卡，无法下载书籍".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(file.exists());
		assertFalse(new DBHelper(book).isExists("1"));
	}

	@Test
	public void downloadOverABrokenNetworkSaysSo() throws Exception {
		Book book = openBook(start());
		((HttpServer) server).stop(0);
		// Clearing the field makes the next test's @Before start a fresh server, since this one
		// was stopped.
		server = null;
		book.findViewById(R.id.btnDownload).performClick();
		waitFor(() -> "下载时出错，可能由于网络问题".equals(ShadowToast.getTextOfLatestToast()));
		// The download's dialog must be dismissed on failure as well.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void downloadWithoutALengthEndsItsProgress() throws Exception {
		Book book = openBook(start());
		HttpServer http = (HttpServer) server;
		http.createContext("/files/", exchange -> {
			// A length of 0 makes the JDK server send a chunked body, so the client sees no
			// content length; five thousand zero bytes follow.
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write(new byte[5000]);
			exchange.close();
		});
		try {
			book.findViewById(R.id.btnDownload).performClick();
			waitFor(() -> "下载完成".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			// Removed even on failure, so the shared server returns to its usual handling for
			// later tests.
			http.removeContext("/files/");
		}
		assertEquals(5000, new File(Config.BOOK_DIR + Md5Util.md5("1") + ".epub").length());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// the progress poll has ended: nothing is left to run
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}

	@Test
	public void moreCommentsPagesTheBookComments() throws Exception {
		Book book = openBook(start());
		book.findViewById(R.id.btnMoreComment).performClick();
		// The button starts BookComment with the book ID as an extra; the test builds that
		// activity itself from the captured intent.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("1", intent.getStringExtra("bookid"));
		BookComment comments = Robolectric.buildActivity(BookComment.class, intent).setup().get();
		final ListView list = (ListView) comments.findViewById(R.id.lvComment);
		waitFor(() -> rows(list) == 10);
		assertEquals("第10条评论：好书。", ((CComment) list.getAdapter().getItem(9)).getComment());
		// Twelve rows, not fourteen, prove the double tap loaded the second page only once.
		tapTwice(footer(list));
		waitFor(() -> rows(list) == 12);
		assertEquals("第12条评论：好书。", ((CComment) list.getAdapter().getItem(11)).getComment());
	}
}
