/*
 * Robolectric tests of TabManager, the starting screen. They cover the first-start copy of the
 * bundled book and its cover, with the book shelved once. They also check the cache fallback when
 * there is no SD card, the tab backgrounds as the body is swapped, the back-key exit dialog, and a
 * shelf tap opening FBReader. Each test starts the activity through the inherited start helper and
 * inspects the body it currently shows.
 */
package com.callera.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.TextView;

import com.callera.config.Config;
import com.callera.sqlite.DBHelper;
import com.goldenlibrary.bookshelf.wubaidaojcj.R;

import java.io.File;

import org.geometerplus.android.fbreader.FBReader;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TabManagerTest extends AppTest {
	/**
	 * Base name of the bundled book's files: the book is saved with .epub in Config.BOOK_DIR and
	 * the cover with .jpg in Config.COVER_DIR.
	 */
	static final String BUNDLED = "comgoldenlibrarybookshelfwubaidaojcj";

	static GridView shelf(TabManager tab) {
		// The body must currently be the shelf view; otherwise findViewById returns null and the
		// caller fails on it.
		return (GridView) body(tab).findViewById(R.id.gvBookList);
	}

	@Test
	public void startCopiesTheBundledBookAndShelvesItOnce() throws Exception {
		TabManager tab = start();
		assertTrue(body(tab) instanceof BookShelf);
		assertTrue(new File(Config.BOOK_DIR + BUNDLED + ".epub").length() > 0);
		assertTrue(new File(Config.COVER_DIR + BUNDLED + ".jpg").length() > 0);
		GridView grid = shelf(tab);
		assertEquals(1, grid.getAdapter().getCount());
		TextView name = (TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.txtShelfName);
		assertEquals("书架", name.getText().toString());

		// A second start must not copy or shelve the book again: there is still one shelf, and the
		// database still lists one book.
		assertEquals(1, shelf(start()).getAdapter().getCount());
		assertEquals(1, new DBHelper(tab).getBook(1, 20).size());
	}

	@Test
	public void startWithoutSdCardCopiesTheBookToTheCache() throws Exception {
		// With external storage reported as removed, the epub goes to the app cache directory, and
		// that absolute path is stored as the book's local file path.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		TabManager tab = start();
		File book = new File(tab.getCacheDir(), BUNDLED + ".epub");
		assertTrue(book.length() > 0);
		assertEquals(book.getAbsolutePath(), new DBHelper(tab).getBook(1, 20).get(0).getLocalFilePath());
	}

	@Test
	public void tabsSwapTheBodyAndMarkThePressedTab() throws Exception {
		TabManager tab = start();
		tab.findViewById(R.id.menu_class).performClick();
		list(tab, ListClass.class, R.id.lvClass, 3);
		// The pressed tab gets the frame_button_background drawable and the other tabs get
		// frame_button_nopressbg; getCreatedFromResId shows which drawable resource was used.
		assertEquals(R.drawable.frame_button_background, shadowOf(tab.findViewById(R.id.menu_class).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.frame_button_nopressbg, shadowOf(tab.findViewById(R.id.menu_local).getBackground()).getCreatedFromResId());
		tab.findViewById(R.id.menu_author).performClick();
		list(tab, ListAuthor.class, R.id.lvAuthor, 20);
		tab.findViewById(R.id.menu_local).performClick();
		assertTrue(body(tab) instanceof BookShelf);
	}

	@Test
	public void backAsksBeforeExiting() throws Exception {
		TabManager tab = start();
		tab.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定退出？", shadowOf(dialog).getTitle().toString());
		// The negative button only closes the dialog. The test waits for it to close before
		// checking that the activity keeps running.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> !dialog.isShowing());
		assertFalse(tab.isFinishing());
		tab.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The positive button of a fresh dialog finishes the activity, which may happen after a
		// delay, so the test waits for it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> tab.isFinishing());
	}

	@Test
	public void tappingAShelfBookOpensTheReaderWithItsFile() throws Exception {
		TabManager tab = start();
		GridView grid = shelf(tab);
		// A null view with position 0 and id 0 is enough to fire the grid's item-click listener
		// for the first book.
		grid.performItemClick(null, 0, 0);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(FBReader.class.getName(), intent.getComponent().getClassName());
		assertEquals(Config.BOOK_DIR + BUNDLED + ".epub", intent.getStringExtra("BookPath"));
	}
}
