/*
 * Opens the articles tab through the bottom bar's image button and waits for the visible
 * FindFragment to have data. It then checks the row titles, the hot markers, that only one page
 * was requested, and that tapping a row opens the article in WebViewHelperActivity. Requests are
 * counted from user/articlelist lines in BackendServer.log, against a value taken before the tab
 * opens.
 */
package com.zenvirix.carguard.fragment2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvirix.carguard.JobTestCase;
import com.zenvirix.carguard.R;
import com.zenvirix.carguard.server.BackendServer;
import com.zenvirix.carguard.ui.MainActivity;
import com.zenvirix.carguard.ui.WebViewHelperActivity;

import org.junit.Test;

public class FindFragmentTest extends JobTestCase {

	private static long pages() {
		return BackendServer.log().stream().filter(l -> l.contains("user/articlelist")).count();
	}

	/** Job 64: the centre button shows the articles, one page of them, and a tap opens one. */
	@Test
	public void theCentreButtonListsArticlesAndATapOpensOne() {
		MainActivity main = open(MainActivity.class);
		long before = pages();
		// The bottom bar is the radio group's parent, and each ImageView child in it is clicked.
		ViewGroup bottom = (ViewGroup) main.getRadioGroup().getParent();
		for (int i = 0; i < bottom.getChildCount(); i++) {
			if (bottom.getChildAt(i) instanceof ImageView) {
				bottom.getChildAt(i).performClick();
			}
		}
		FindFragment[] find = new FindFragment[1];
		waitFor(() -> {
			for (Fragment f : main.getSupportFragmentManager().getFragments()) {
				// Only a FindFragment that is not hidden counts; the array lets the lambda hand
				// the result out.
				find[0] = f instanceof FindFragment && !f.isHidden() ? (FindFragment) f : find[0];
			}
			return find[0] != null && find[0].getPageDataList().size() > 0;
		});
		ListView list = find[0].getPageListView();
		assertEquals(4, find[0].getPageDataList().size());
		String[] titles = {"How often should I change my oil?", "Five signs your air filter is clogged",
				"Why the cabin filter matters", "Getting ready for a long drive"};
		for (int i = 0; i < titles.length; i++) {
			// Rows are read past the list's header views, so index i maps to the i-th article.
			View row = list.getChildAt(i + list.getHeaderViewsCount());
			assertEquals(titles[i], ((TextView) row.findViewById(R.id.tv_user_find_title)).getText().toString());
			// Only the first two articles show the hot marker.
			assertEquals(i < 2 ? View.VISIBLE : View.GONE, row.findViewById(R.id.tv_user_find_hot).getVisibility());
		}
		assertEquals(View.GONE, find[0].getView().findViewById(R.id.hh_tv_top_back).getVisibility());
		// Fewer than 30: no second page is asked for.
		assertEquals(before + 1, pages());
		// The first view of the list's last child must be hidden, which matches the single page
		// request checked above.
		assertEquals(View.GONE, ((ViewGroup) list.getChildAt(list.getChildCount() - 1)).getChildAt(0).getVisibility());

		// Position 2 includes one header row, so this opens the second article, titles[1], whose
		// page is article-2 under the server address.
		list.performItemClick(list.getChildAt(2), 2, 0);
		Intent open = nextScreen(main, WebViewHelperActivity.class);
		assertEquals(titles[1], open.getStringExtra("title"));
		WebViewHelperActivity page = open(WebViewHelperActivity.class, open);
		WebView web = page.findViewById(R.id.wv_helper);
		assertEquals(System.getProperty("hh.http.server") + "/page/article-2", shadowOf(web).getLastLoadedUrl());
	}
}
