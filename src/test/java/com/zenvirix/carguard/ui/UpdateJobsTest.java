/*
 * Drives the main screen's version check against a BackendServer whose version answer is set
 * through a system property just before it starts. publish sets that answer and stores the server
 * address, open shows MainActivity, offered waits for the update dialog, and upgrade taps its
 * positive button and waits for the install intent. text and bar search the dialog's view tree
 * depth-first for the first matching TextView or ProgressBar. noPrompt checks the opposite case by
 * searching only the log lines written after its own screen opens.
 */
package com.zenvirix.carguard.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvirix.carguard.JobTestCase;
import com.zenvirix.carguard.server.BackendServer;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 80: the main screen's version check offers a newer version, downloads and installs it. */
public class UpdateJobsTest extends JobTestCase {

	@Test
	public void startUpOffersTheNewVersionAndInstallsIt() {
		// version_num 2 is above the installed version 1, so a prompt is expected, and with no
		// is_must_update key the dialog keeps its negative button.
		publish("{\"version_num\":\"2\",\"version_name\":\"1.1\",\"update_content\":\"Faster booking\"}");
		MainActivity main = open(MainActivity.class);
		AlertDialog dialog = offered();
		// text matches by prefix, so "Update" picks out the title line and "Faster" the content
		// line of the same dialog.
		assertEquals("Update to version 1.1?", text(dialog, "Update"));
		assertEquals("Faster booking", text(dialog, "Faster"));
		assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

		Intent install = upgrade(main, dialog);
		// The file named by the intent's data URI must hold 4096 bytes, and the bar must have
		// reached 100 by the time the dialog closes.
		assertEquals(4096, new File(install.getData().getPath()).length());
		assertEquals(100, bar(dialog.getWindow().getDecorView()).getProgress());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void forcedUpdateStaysAndOldOrMissingVersionsPromptNothing() {
		// is_must_update 1 makes the update forced: no negative button, not cancelable, and the
		// dialog stays up even after the download starts.
		publish("{\"version_num\":\"3\",\"is_must_update\":\"1\"}");
		MainActivity main = open(MainActivity.class);
		AlertDialog dialog = offered();
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		assertFalse(shadowOf(dialog).isCancelable());
		upgrade(main, dialog);
		assertTrue(dialog.isShowing());

		// The installed version (1), an empty number, or no answer at all: no prompt.
		for (String num : new String[]{"1", ""}) {
			publish("{\"version_num\":\"" + num + "\"}");
			// Each pass waits until a checksoftversion request shows in the new log lines, so the
			// no-dialog check comes after the answer.
			noPrompt("checksoftversion");
		}
		BackendServer.stop();
		// With the server stopped, an empty string is contained in any log text, so the wait ends
		// at once and run(1000) in noPrompt gives the failed check its time.
		noPrompt("");
	}

	static void publish(String version) {
		// The property is set around the start call and cleared in finally, so it stays set only
		// for that call, even when start throws.
		System.setProperty("backend.version", version);
		try {
			// The returned address is kept as hh.http.server, the property the other tests read
			// back to build server URLs.
			System.setProperty("hh.http.server", BackendServer.start());
		} finally {
			System.clearProperty("backend.version");
		}
	}

	private static AlertDialog offered() {
		// Any alert dialog ends the wait and the latest one is taken, which is why noPrompt resets
		// the shadow before its own check.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Opens the main screen, waits for the stand-in to log the given answer, and sees no prompt. */
	private static void noPrompt(String answered) {
		ShadowAlertDialog.reset();
		// from marks the log size before opening, so only lines caused by this screen are
		// searched.
		int from = BackendServer.log().size();
		open(MainActivity.class);
		waitFor(() -> BackendServer.log().subList(from, BackendServer.log().size()).toString().contains(answered));
		// Gives a late dialog 1000 ms to appear before asserting that none did.
		run(1000);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/** Taps Upgrade: the download runs with progress and ends in the installer, whose intent is returned. */
	private static Intent upgrade(MainActivity main, AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A one-element array lets the lambda keep the intent it polls, since a lambda cannot
		// assign a local variable.
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, next[0].getAction());
		assertEquals("application/vnd.android.package-archive", next[0].getType());
		return next[0];
	}

	private static String text(AlertDialog dialog, String start) {
		return find(dialog.getWindow().getDecorView(), TextView.class, start).getText().toString();
	}

	private static ProgressBar bar(View root) {
		return find(root, ProgressBar.class, null);
	}

	private static <V extends View> V find(View v, Class<V> type, String start) {
		// A null start matches the first view of the type; a non-null start casts to TextView, so
		// it only suits TextView types.
		if (type.isInstance(v) && (start == null || ((TextView) v).getText().toString().startsWith(start))) {
			return type.cast(v);
		}
		// Children are searched in order and the first hit wins; for a view that is not a
		// ViewGroup the loop never runs and null is returned.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			V found = find(((ViewGroup) v).getChildAt(i), type, start);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
