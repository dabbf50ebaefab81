/*
 * Tests the message list screen against the backend's three seeded system messages for USER_ID, of
 * which the two newest are unread. titles reads what the screen holds and stored reads what the
 * backend holds through UserApi, so each action is checked on both sides. Single deletes go
 * through longPressAndConfirm, which calls the list's long-click listener directly with the header
 * offset added and then confirms the yes/no dialog; clearing all uses confirm alone. noData finds
 * the empty-state view among the base content's children by its load-state text.
 */
package com.zenvirix.carguard.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvirix.carguard.JobTestCase;
import com.zenvirix.carguard.R;
import com.zenvirix.carguard.api.JsonUtils;
import com.zenvirix.carguard.api.UserApi;
import com.zenvirix.carguard.model.InfoItem;
import com.zenvirix.carguard.server.BackendServer;
import com.zenvirix.carguard.ui.MainActivity;
import com.zenvirix.carguard.ui.WebViewHelperActivity;
import com.zenvirix.carguard.ui.user.login.LoginActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class NewsListActivityTest extends JobTestCase {

	/** The titles the list shows, in order. */
	private static List<String> titles(NewsListActivity news) {
		List<String> out = new ArrayList<>();
		for (InfoItem item : news.getPageDataList()) {
			out.add(item.getTitle());
		}
		return out;
	}

	/** The titles the stand-in now holds for the seed user, read through the app's own call. */
	private static List<String> stored() {
		List<String> out = new ArrayList<>();
		// Page 1 of the user's messages, parsed with the app's InfoItem.
		for (InfoItem item : new InfoItem(UserApi.getSystemMessageList(USER_ID, 1)).parseList()) {
			out.add(item.getTitle());
		}
		return out;
	}

	/** Long-presses the data row at index and confirms the dialog that asks. */
	private static void longPressAndConfirm(NewsListActivity news, int index, String question) {
		ListView list = news.getPageListView();
		// The data index plus the header count gives the list position: index 1 with one header is
		// position 2.
		int position = index + list.getHeaderViewsCount();
		// The listener is called directly instead of through a touch, with the child at that
		// position passed as the pressed view.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, 0);
		confirm(question);
	}

	private static void confirm(String question) {
		// The most recent dialog is taken, so this must run right after the action that opens it.
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals(question, ((TextView) ask.findViewById(R.id.tv_dialog_no_same_car_content)).getText().toString());
		ask.findViewById(R.id.tv_dialog_no_same_car_right).performClick();
	}

	private static View noData(NewsListActivity news) {
		ViewGroup content = news.findViewById(R.id.hh_fl_base_content);
		for (int i = 0; i < content.getChildCount(); i++) {
			TextView text = content.getChildAt(i).findViewById(R.id.hh_tv_load_state);
			if (text != null && text.getText().toString().equals(news.getString(R.string.hh_no_data))) {
				return content.getChildAt(i);
			}
		}
		// Fails when no child carries the no-data text, so callers can assert on the view's
		// visibility.
		throw new AssertionError("no NODATA view");
	}

	/** Job 65: Messages on Home asks to log in first, then lists the messages with unread markers. */
	@Test
	public void messagesFromHomeListWithUnreadMarkers() {
		MainActivity main = open(MainActivity.class);
		waitFor(() -> main.findViewById(R.id.tv_main_news) != null);
		main.findViewById(R.id.tv_main_news).performClick();
		// Without a login the tap leads to LoginActivity; after logIn the same tap opens the list.
		nextScreen(main, LoginActivity.class);
		logIn();
		main.findViewById(R.id.tv_main_news).performClick();
		NewsListActivity news = open(NewsListActivity.class, nextScreen(main, NewsListActivity.class));
		waitFor(() -> news.getPageDataList().size() == 3);
		assertEquals("Messages", ((TextView) news.findViewById(R.id.hh_tv_top_title)).getText().toString());
		assertEquals("[Coupon received, Technician on the way, Welcome to CarGuard]", titles(news).toString());
		ListView list = news.getPageListView();
		for (int i = 0; i < 3; i++) {
			View marker = list.getChildAt(i + list.getHeaderViewsCount()).findViewById(R.id.tv_item_system_news_is_read);
			// The two newest messages show unread markers and the oldest does not.
			assertEquals(i < 2 ? View.VISIBLE : View.GONE, marker.getVisibility());
		}
		assertEquals(View.VISIBLE, news.findViewById(R.id.hh_tv_top_more).getVisibility());

		// Opening a message shows its page; one without a page opens nothing.
		list.performItemClick(list.getChildAt(2), 2, 2);
		Intent page = nextScreen(news, WebViewHelperActivity.class);
		assertEquals("Technician on the way", page.getStringExtra("title"));
		assertTrue(page.getStringExtra("url").endsWith("/page/message-1"));
		list.performItemClick(list.getChildAt(1), 1, 1);
		// No next activity proves the first message opened nothing.
		assertNull(shadowOf(news).getNextStartedActivity());
	}

	/** Jobs 66 and 67: delete one message (and one already gone), then clear them all. */
	@Test
	public void deleteOneThenClearAll() {
		logIn();
		NewsListActivity news = open(NewsListActivity.class);
		waitFor(() -> news.getPageDataList().size() == 3);
		longPressAndConfirm(news, 1, "Delete this message?");
		waitForToast("Message deleted");
		assertEquals("[Coupon received, Welcome to CarGuard]", titles(news).toString());
		// The backend's list lacks the deleted message as well.
		assertEquals("[Coupon received, Welcome to CarGuard]", stored().toString());

		// Deleted meanwhile elsewhere: the stand-in's answer shows and the row stays.
		assertEquals(100, JsonUtils.parseCode(UserApi.deleteSystemMessage("3", USER_ID)));
		longPressAndConfirm(news, 0, "Delete this message?");
		waitForToast("Message not found");
		// The failed delete leaves both rows in the list.
		assertEquals(2, news.getPageDataList().size());

		// The top-right more button asks to clear all messages.
		news.findViewById(R.id.hh_ll_top_more).performClick();
		confirm("Clear all messages?");
		waitForToast("Messages cleared");
		assertEquals(View.VISIBLE, noData(news).getVisibility());
		assertEquals(View.GONE, news.findViewById(R.id.hh_tv_top_more).getVisibility());
		// After clearing, the list call answers code 101, which the screen shows as no data.
		assertEquals(101, JsonUtils.parseCode(UserApi.getSystemMessageList(USER_ID, 1)));

		// Opened again: no data (101), no clear-all; tapping the empty state loads again.
		NewsListActivity again = open(NewsListActivity.class);
		waitFor(() -> noData(again).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, again.findViewById(R.id.hh_tv_top_more).getVisibility());
		// List requests are counted before tapping the empty state, and the tap must add exactly
		// one.
		long loads = BackendServer.log().stream().filter(l -> l.contains("usersystemlist")).count();
		noData(again).performClick();
		waitFor(() -> BackendServer.log().stream().filter(l -> l.contains("usersystemlist")).count() == loads + 1);
	}
}
