/*
 * Robolectric tests that walk the catalogue screens (class list, author list, book list, book page
 * and search) against the local BookServer held in the inherited server field. Every expected name
 * and count comes from the rows that server builds from its books.txt. Each test starts
 * TabManager, switches its body by clicking a menu tab, and checks each new list through the
 * inherited helpers, where the last argument of list is the row count the list should reach.
 */
package com.callera.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.callera.config.Config;
import com.callera.xml.classtable.CList;
import com.goldenlibrary.bookshelf.wubaidaojcj.R;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import bookserver.BookServer;

@RunWith(RobolectricTestRunner.class)
public class CatalogueTest extends AppTest {

	/**
	 * Casts the adapter item to CList, so it only works on lists whose adapter holds CList rows;
	 * any other item type throws ClassCastException.
	 */
	static String name(ListView list, int position) {
		return ((CList) list.getAdapter().getItem(position)).getBookName();
	}

	@Test
	public void classListOpensTheClassBooks() throws Exception {
		TabManager tab = start();
		tab.findViewById(R.id.menu_class).performClick();
		ListView classes = list(tab, ListClass.class, R.id.lvClass, 3);
		// getView with a null convertView inflates a fresh row, so its label can be read without
		// the ListView ever being laid out.
		TextView first = (TextView) classes.getAdapter().getView(0, null, classes).findViewById(R.id.txtClassName);
		assertEquals("小说", first.getText().toString());
		clickRow(classes, 0);
		// Clicking the first class swaps the body to ListBook, whose first page holds 10 books.
		assertEquals("山间小路", name(list(tab, ListBook.class, R.id.lvBook, 10), 0));
	}

	@Test
	public void authorListPagesAndOpensTheAuthorBooks() throws Exception {
		TabManager tab = start();
		tab.findViewById(R.id.menu_author).performClick();
		ListView authors = list(tab, ListAuthor.class, R.id.lvAuthor, 20);
		// Tapping the footer twice grows the author list from 20 to 21, so the second page adds
		// exactly one author.
		tapTwice(footer(authors));
		list(tab, ListAuthor.class, R.id.lvAuthor, 21);
		clickRow(authors, 0);
		// The first author has three books, and the check reads the last of them at index 2.
		assertEquals("远方来信", name(list(tab, ListBook.class, R.id.lvBook, 3), 2));
	}

	@Test
	public void bookListPagesToTheLastAndGoesBack() throws Exception {
		TabManager tab = start();
		tab.findViewById(R.id.menu_class).performClick();
		clickRow(list(tab, ListClass.class, R.id.lvClass, 3), 0);
		ListView books = list(tab, ListBook.class, R.id.lvBook, 10);
		footer(books).performClick();
		finishTasks();
		// the fetched page goes into the list on the main thread alone
		assertEquals(10, rows(books));
		// After the main looper runs, the list holds 12 books: the first page of 10 plus 2 from
		// the second page.
		list(tab, ListBook.class, R.id.lvBook, 12);
		footer(books).performClick();
		// On the last page a footer click only changes the footer text and fetches nothing more.
		assertEquals("已经是最后一页了", ((TextView) body(tab).findViewById(R.id.txtLoadMore)).getText().toString());
		// A ListView with a footer reports an adapter that counts the footer as an item, so the
		// book count is getCount minus one.
		assertEquals(12, books.getAdapter().getCount() - 1);
		clickRow(books, 11);
		waitFor(() -> body(tab) instanceof Book && "夏日时光".equals(BookTest.text(body(tab), R.id.txtBookTitle)));
		body(tab).findViewById(R.id.btnBack).performClick();
		// Going back from the book page shows the same 12-row list with row 11 intact, not a
		// reloaded first page.
		assertEquals("夏日时光", name(list(tab, ListBook.class, R.id.lvBook, 12), 11));
		body(tab).findViewById(R.id.btnBack).performClick();
		list(tab, ListClass.class, R.id.lvClass, 3);

		tab.findViewById(R.id.menu_author).performClick();
		clickRow(list(tab, ListAuthor.class, R.id.lvAuthor, 20), 0);
		clickRow(list(tab, ListBook.class, R.id.lvBook, 3), 0);
		// A book opened from an author's list loads its page the same way as one opened from a
		// class list.
		assertEquals("山间小路", BookTest.text(BookTest.loaded(tab), R.id.txtBookTitle));
	}

	@Test
	public void authorFooterWaitsForAFirstPage() throws Exception {
		TabManager tab = start();
		((HttpServer) server).stop(0);
		server = null;
		tab.findViewById(R.id.menu_author).performClick();
		ListView authors = list(tab, ListAuthor.class, R.id.lvAuthor, 0);
		server = BookServer.start(8085);
		footer(authors).performClick();
		finishTasks();
		shadowOf(Looper.getMainLooper()).idle();
		// A footer click before any page has loaded must not fill the list, even though the server
		// is reachable again.
		assertEquals(0, rows(authors));
	}

	@Test
	public void bookListBackReturnsToTheAuthorList() throws Exception {
		TabManager tab = start();
		tab.findViewById(R.id.menu_author).performClick();
		clickRow(list(tab, ListAuthor.class, R.id.lvAuthor, 20), 0);
		list(tab, ListBook.class, R.id.lvBook, 3);
		body(tab).findViewById(R.id.btnBack).performClick();
		list(tab, ListAuthor.class, R.id.lvAuthor, 20);
	}

	@Test
	public void searchListsMatchingBooksAndRefusesAnEmptyKeyword() throws Exception {
		TabManager tab = start();
		tab.findViewById(R.id.menu_class).performClick();
		list(tab, ListClass.class, R.id.lvClass, 3);
		body(tab).findViewById(R.id.btnSearch).performClick();
		// Robolectric only records the Search intent, so the test builds that activity itself from
		// the recorded intent.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		final Search search = Robolectric.buildActivity(Search.class, intent).setup().get();
		final ListView result = (ListView) search.findViewById(R.id.lvResult);

		search.findViewById(R.id.btnGo).performClick();
		assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
		// An empty keyword only shows a toast: no adapter is set, so no request was made.
		assertNull(result.getAdapter());

		((EditText) search.findViewById(R.id.txtKeyword)).setText("赵一");
		search.findViewById(R.id.btnGo).performClick();
		waitFor(() -> result.getAdapter() != null);
		// 赵一 matches through the author name, and it returns all three of that author's books.
		assertEquals(3, result.getAdapter().getCount());
		assertEquals("山间小路", name(result, 0));
		((EditText) search.findViewById(R.id.txtKeyword)).setText("明月");
		search.findViewById(R.id.btnGo).performClick();
		// A second search replaces the result rows rather than appending to them; this one matches
		// a single title.
		waitFor(() -> result.getAdapter().getCount() == 1);
		assertEquals("海上明月", name(result, 0));
		clickRow(result, 0);
		assertEquals(Book.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
		// Opening a result starts Book and first stores the chosen id, here "5", under
		// book_bookid.
		assertEquals("5", search.getSharedPreferences(Config.PREFERENCE_NAME, 0).getString("book_bookid", ""));
	}
}
