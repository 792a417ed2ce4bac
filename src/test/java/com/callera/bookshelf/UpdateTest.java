/*
 * Robolectric tests of the update check that TabManager runs on start. The check is driven by the
 * openTimes and updateInfo preferences and by the book server's update answer. startAfter seeds
 * both preferences and then starts the activity, and each test reads the dialog left behind. That
 * dialog is the update question when one is asked, and otherwise a ProgressDialog.
 */
package com.callera.bookshelf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.callera.config.Config;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends AppTest {

	static SharedPreferences preferences() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(Config.PREFERENCE_NAME, 0);
	}

	/** Starts TabManager after the given number of starts and lets its update check finish. */
	static AlertDialog startAfter(int openTimes, String updateInfo) throws Exception {
		// commit writes the values synchronously, so they are in place before start reads them.
		preferences().edit().putInt("openTimes", openTimes).putString("updateInfo", updateInfo).commit();
		start();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void firstStartOffersTheNewVersionAndInstallsIt() throws Exception {
		// With no earlier starts and updateInfo "0|0", the question is asked; accepting it turns
		// the value into "2|1".
		AlertDialog dialog = startAfter(0, "0|0");
		assertEquals("书架有更新", shadowOf(dialog).getTitle().toString());
		assertEquals("新版本：书架载入更快，修正了下载进度。", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final Intent[] install = new Intent[1];
		// The lambda stores the first started intent in a one-element array, because a lambda
		// cannot assign a local variable.
		waitFor(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals("2|1", preferences().getString("updateInfo", ""));
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The APK is offered through a content URI with a read grant. The test confirms that the
		// URI's bytes equal the server's update.apk.
		assertEquals("content", install[0].getData().getScheme());
		assertTrue((install[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		InputStream apk = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(install[0].getData());
		assertArrayEquals(Files.readAllBytes(new File("stubs/bookserver/files/update.apk").toPath()), apk.readAllBytes());
	}

	@Test
	public void laterIsAskedAgainAtTheSameVersion() throws Exception {
		startAfter(0, "0|0").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Declining stores "2|0", which differs from the "2|1" stored by accepting.
		assertEquals("2|0", preferences().getString("updateInfo", ""));
		// With openTimes 5 and the declined value "2|0", the question is asked again.
		assertEquals("书架有更新", shadowOf(startAfter(5, "2|0")).getTitle().toString());
	}

	@Test
	public void noQuestionOffTheFifthStartOrOnceTaken() throws Exception {
		// openTimes 1 asks no question, and neither does openTimes 5 once "2|1" is stored; either
		// way the latest dialog is the ProgressDialog.
		assertTrue(startAfter(1, "0|0") instanceof ProgressDialog);
		assertTrue(startAfter(5, "2|1") instanceof ProgressDialog);
	}
}
