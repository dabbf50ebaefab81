/*
 * Checks WebViewHelperActivity's two ways of getting a page: a url extra loaded as given, or a
 * helper id looked up at the backend's app.system/explainsettingurl endpoint. lookups counts those
 * lookups in the BackendServer log, so a test can show that a given address caused none and an
 * unknown id caused exactly one. Back presses are checked against the WebView shadow's history and
 * back calls.
 */
package com.zenvirix.carguard.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.zenvirix.carguard.JobTestCase;
import com.zenvirix.carguard.R;
import com.zenvirix.carguard.server.BackendServer;
import com.zenvirix.carguard.ui.user.login.LoginActivity;

import org.junit.Test;

public class WebViewHelperActivityTest extends JobTestCase {

	private static long lookups() {
		// Counts matching lines across the whole log, so callers compare against a baseline taken
		// before they act.
		return BackendServer.log().stream().filter(l -> l.contains("app.system/explainsettingurl")).count();
	}

	/** Job 68: the agreement link on Login looks its page up by id and shows it; back walks the page history. */
	@Test
	public void theAgreementPageIsLookedUpAndShown() {
		LoginActivity login = open(LoginActivity.class);
		login.findViewById(R.id.tv_login_agress).performClick();
		WebViewHelperActivity page = open(WebViewHelperActivity.class, nextScreen(login, WebViewHelperActivity.class));
		// The WebView only exists once a page is known; in the unknown-id test it is never added.
		waitFor(() -> page.findViewById(R.id.wv_helper) != null);
		assertEquals("User Agreement", ((TextView) page.findViewById(R.id.hh_tv_top_title)).getText().toString());
		WebView web = page.findViewById(R.id.wv_helper);
		String server = System.getProperty("hh.http.server");
		assertEquals(server + "/page/agreement", shadowOf(web).getLastLoadedUrl());

		// The user follows a link inside the page.
		shadowOf(web).pushEntryToHistory(server + "/page/agreement");
		shadowOf(web).pushEntryToHistory(server + "/page/about");
		page.onBackPressed();
		assertFalse(page.isFinishing());
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		page.onBackPressed();
		// The second press finishes the page, which reports RESULT_OK to its caller.
		assertTrue(page.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
	}

	/** Job 68: a page given its address asks nothing; an id the backend does not know shows FAILED. */
	@Test
	public void aGivenAddressNeedsNoLookupAndAnUnknownIdFails() {
		// The baseline is taken before opening, so only lookups caused by these two pages are
		// counted.
		long before = lookups();
		String url = System.getProperty("hh.http.server") + "/page/article-1";
		WebViewHelperActivity page = open(WebViewHelperActivity.class, new Intent(context(), WebViewHelperActivity.class)
				.putExtra("title", "Article").putExtra("url", url));
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.wv_helper)).getLastLoadedUrl());
		assertEquals(before, lookups());

		WebViewHelperActivity unknown = open(WebViewHelperActivity.class, new Intent(context(), WebViewHelperActivity.class)
				.putExtra("title", "Help").putExtra("helper_id", "9"));
		waitFor(() -> lookups() == before + 1);
		ViewGroup content = unknown.findViewById(R.id.hh_fl_base_content);
		View[] failed = new View[1];
		// Scans the base content's children for a visible one holding the load-state text, keeping
		// the last match, until that text reads the failed string.
		waitFor(() -> {
			for (int i = 0; i < content.getChildCount(); i++) {
				TextView text = content.getChildAt(i).findViewById(R.id.hh_tv_load_state);
				if (text != null && content.getChildAt(i).getVisibility() == View.VISIBLE) {
					failed[0] = content.getChildAt(i);
				}
			}
			return failed[0] != null && ((TextView) failed[0].findViewById(R.id.hh_tv_load_state)).getText()
					.toString().equals(unknown.getString(R.string.hh_load_failed));
		});
		assertNull(unknown.findViewById(R.id.wv_helper));
	}
}
