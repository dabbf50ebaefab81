/*
 * Checks the version-update control on About us. The publish helper sets the version answer before
 * the server starts. A higher version number leads to a confirm dialog, and its positive button
 * starts a VIEW intent for the downloaded file. With no version set, an empty version number or a
 * stopped server, a toast explains why; the last case also checks that no alert dialog was made.
 */
package com.zenvirix.carguard.base.setting.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.zenvirix.carguard.JobTestCase;
import com.zenvirix.carguard.R;
import com.zenvirix.carguard.server.BackendServer;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 81: About us checks for a newer version when asked. */
public class AboutUsActivityTest extends JobTestCase {

	@Test
	public void checkForUpdatesDownloadsTheNewerVersion() {
		publish("{\"version_num\":\"2\",\"version_name\":\"1.1\"}");
		AboutUsActivity about = open(AboutUsActivity.class);
		about.findViewById(R.id.tv_about_version_update).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent[] install = new Intent[1];
		// The array carries the intent out of the lambda, which can only capture effectively final
		// locals. Each check also takes the next started activity off the queue.
		waitFor(() -> (install[0] = shadowOf(about).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		// The file the install intent points to must hold exactly 4096 bytes.
		assertEquals(4096, new File(install[0].getData().getPath()).length());
	}

	@Test
	public void checkForUpdatesWithoutANewerVersionSaysWhy() {
		AboutUsActivity about = open(AboutUsActivity.class);
		about.findViewById(R.id.tv_about_version_update).performClick();
		waitForToast(context().getString(R.string.version_null));

		publish("{\"version_num\":\"\"}");
		// Without the reset, the earlier toast with the same text would still be the latest one,
		// and the wait below would pass without a new toast.
		ShadowToast.reset();
		about.findViewById(R.id.tv_about_version_update).performClick();
		waitForToast(context().getString(R.string.version_null));

		BackendServer.stop();
		about.findViewById(R.id.tv_about_version_update).performClick();
		waitForToast(context().getString(R.string.hh_net_error));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/**
	 * Sets backend.version only while BackendServer.start runs, then points hh.http.server at the
	 * address start returns. The finally block clears the property even if start throws, so later
	 * starts do not see it.
	 */
	private static void publish(String version) {
		System.setProperty("backend.version", version);
		try {
			System.setProperty("hh.http.server", BackendServer.start());
		} finally {
			System.clearProperty("backend.version");
		}
	}
}
