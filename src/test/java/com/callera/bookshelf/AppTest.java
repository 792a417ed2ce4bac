/*
 * Base for the Robolectric UI tests. It shares one stub server across tests and mounts external
 * storage before each test. Its helpers drive TabManager. waitFor polls while idling the main
 * looper, so posted work and onPostExecute callbacks run between checks. finishTasks and tapTwice
 * use AsyncTask's serial executor to control when background work runs.
 */
package com.callera.bookshelf;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.goldenlibrary.bookshelf.wubaidaojcj.R;

import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import bookserver.BookServer;

/** Starts the stub book server once and TabManager as the manifest launches it. */
public abstract class AppTest {
	static Object server;

	@Before
	public void startServer() throws Exception {
		if (server == null)
			server = BookServer.start(8085);
		// Reset before each test, since a test may set the state to removed.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Up to 500 rounds 20 ms apart, about ten seconds, before failing with timed out.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			Thread.sleep(20);
		}
		assertTrue("timed out", false);
	}

	static TabManager start() throws InterruptedException {
		final TabManager tab = Robolectric.buildActivity(TabManager.class).setup().get();
		waitFor(() -> ((LinearLayout) tab.findViewById(R.id.body)).getChildCount() > 0);
		// lets the update check that follows the start finish too
		finishTasks();
		shadowOf(Looper.getMainLooper()).idle();
		return tab;
	}

	/** Waits until the AsyncTasks started so far have run in the background. */
	static void finishTasks() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		// The serial executor runs jobs in submission order, so this one counts down only after
		// every task queued before it; their main-looper callbacks still need an idle afterwards.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		done.await();
	}

	/** The activity shown in TabManager's body. */
	static Activity body(TabManager tab) {
		return tab.getLocalActivityManager().getCurrentActivity();
	}

	/** Waits until the list in the body activity holds count rows besides its footers. */
	static ListView list(final TabManager tab, final Class<?> screen, final int id, final int count) throws InterruptedException {
		waitFor(() -> screen.isInstance(body(tab)) && rows(body(tab).findViewById(id)) == count);
		return (ListView) body(tab).findViewById(id);
	}

	static int rows(View list) {
		ListView lv = (ListView) list;
		// Footers count as adapter rows, so they are subtracted; -1 marks a list with no adapter
		// yet, so waiting for 0 rows needs a real empty adapter.
		return lv.getAdapter() == null ? -1 : lv.getAdapter().getCount() - lv.getFooterViewsCount();
	}

	static void clickRow(ListView list, int position) {
		list.performItemClick(null, position, position);
	}

	/** Taps a footer twice before either load starts, as a quick reader does. */
	static void tapTwice(View footer) throws InterruptedException {
		final CountDownLatch hold = new CountDownLatch(1);
		// Parks the serial executor so that the tasks queued by both clicks wait behind it;
		// counting down the latch then releases them together.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				hold.await();
			} catch (InterruptedException e) {
			}
		});
		footer.performClick();
		footer.performClick();
		hold.countDown();
	}

	static View footer(ListView list) {
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}
}
