/*
 * Checks that this phone's push client id reaches the backend only for a logged-in user, and that
 * a push message becomes a notification whose tap opens the page its type chooses. push delivers a
 * JSON message through PushManager and waits until notification 1 shows its title. Every push
 * reuses that id, so each one replaces the last and notification() always reads the newest. tap
 * fires the notification's intent and checks which screen started. heldClientId and logged read
 * the backend's state and request log.
 */
package com.zenvirix.carguard.utils.getui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.zenvirix.carguard.JobTestCase;
import com.zenvirix.carguard.R;
import com.zenvirix.carguard.api.JsonUtils;
import com.zenvirix.carguard.api.UserApi;
import com.zenvirix.carguard.server.BackendServer;
import com.zenvirix.carguard.ui.DiaLogActivity;
import com.zenvirix.carguard.ui.MainActivity;
import com.zenvirix.carguard.ui.WebViewHelperActivity;
import com.zenvirix.carguard.ui.order.OrderListActivity;
import com.zenvirix.carguard.utils.AppPrefs;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Jobs 77 and 78: the phone registers for push messages; a push becomes a notification. */
public class PushJobsTest extends JobTestCase {

	@Test
	public void registersThisPhoneForPushAfterLogin() {
		int start = BackendServer.log().size();
		// The client id arrives asynchronously from the push service, so it is empty until
		// registration finishes.
		waitFor(() -> !AppPrefs.getClientId(context()).isEmpty());
		String clientId = AppPrefs.getClientId(context());
		// Before any login, no device-state update has been sent.
		assertFalse(logged(start, "updatedevicestate"));

		logInOnScreen();
		// The update is sent asynchronously after the login, so this polls until the backend holds
		// this client id for the user.
		waitFor(() -> !heldClientId(clientId).isEmpty());
		assertEquals(USER_ID, heldClientId(clientId));
	}

	@Test
	public void clientIdGoesToTheBackendOnlyForALoggedInUser() {
		waitFor(() -> !AppPrefs.getClientId(context()).isEmpty());
		String clientId = AppPrefs.getClientId(context());
		logIn();
		// The push service hands the client id again, as it does at every start.
		PushManager.getInstance().registerPushIntentService(context(), GetuiIntentService.class);
		waitFor(() -> !heldClientId(clientId).isEmpty());

		// Logging out unbinds this phone; a start without a user sends nothing.
		AppPrefs.logout(context(), null, null);
		waitFor(() -> heldClientId(clientId).isEmpty());
		// Only log lines after this index count, so earlier sends are not picked up.
		int sent = BackendServer.log().size();
		open(MainActivity.class);
		PushManager.getInstance().registerPushIntentService(context(), GetuiIntentService.class);
		// This waits a fixed second, so it shows that nothing was sent rather than waiting for a
		// send.
		run(1000);
		assertFalse(logged(sent, "updatedevicestate"));

		// A logged-in user's start sends it from the main screen.
		logIn();
		open(MainActivity.class);
		// Opening the main screen with a user saved sends the client id again.
		waitFor(() -> !heldClientId(clientId).isEmpty());
	}

	@Test
	public void pushBecomesANotificationThatOpensItsPage() {
		logIn();
		// The page lives on the backend server whose base address is in the hh.http.server system
		// property.
		String url = System.getProperty("hh.http.server") + "/page/about";
		push("0", "Spring offer", url);
		Notification n = notification();
		assertEquals("Spring offer", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Text of 0", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(context().getString(R.string.hint_new_msg), n.tickerText);
		// The channel id equals the app's package name.
		assertEquals("com.zenvirix.carguard", n.getChannelId());
		WebViewHelperActivity web = open(WebViewHelperActivity.class, tap(n, WebViewHelperActivity.class));
		assertEquals(url, shadowOf((android.webkit.WebView) web.findViewById(R.id.wv_helper)).getLastLoadedUrl());

		// The next push replaces it (id 1) and opens the order list.
		push("5", "Order paid", "");
		// Still one notification, because the second push replaced id 1.
		assertEquals(1, shadowOf(nm()).size());
		int asked = BackendServer.log().size();
		open(OrderListActivity.class, tap(notification(), OrderListActivity.class));
		// The order list asks the backend for this user's orders, so the request log proves the
		// screen opened.
		waitFor(() -> logged(asked, "order/userorderlist [user_id"));
	}

	@Test
	public void pushTypesChooseTheirPage() throws Exception {
		((AudioManager) context().getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		push("-1", "Maintenance tonight", "");
		Notification n = notification();
		assertTrue((n.defaults & Notification.DEFAULT_VIBRATE) != 0);
		assertNull(n.sound);
		// A pop-up message opens at once and again from its notification.
		Intent now = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(DiaLogActivity.class.getName(), now.getComponent().getClassName());
		DiaLogActivity dialog = open(DiaLogActivity.class, tap(n, DiaLogActivity.class));
		assertEquals("Maintenance tonight", ((TextView) dialog.findViewById(R.id.tv_dialog_title)).getText().toString());
		assertEquals("Text of -1", ((TextView) dialog.findViewById(R.id.tv_dialog_content)).getText().toString());

		push("9", "News", "http://example/n");
		// With type 9 the notification opens the web page, passing the message's info_url as the
		// "url" extra.
		assertEquals("http://example/n", tap(notification(), WebViewHelperActivity.class).getStringExtra("url"));
		push("", "No target", "");
		assertEquals("No target", notification().extras.getString(Notification.EXTRA_TITLE));
		// An empty type still shows the notification, but its intent carries no saved target.
		assertNull(shadowOf(notification().contentIntent).getSavedIntent());
	}

	private static void push(String type, String title, String url) {
		// The title and url go into the JSON unescaped, so they must hold no double quotes;
		// deliverTransmitMessage must accept the message.
		assertTrue(PushManager.getInstance().deliverTransmitMessage("{\"title\":\"" + title + "\",\"content\":\"Text of " + type
				+ "\",\"id\":\"7\",\"type\":\"" + type + "\",\"logid\":\"8\",\"info_url\":\"" + url + "\"}"));
		// Because every push reuses id 1, waiting for a non-null notification alone could return
		// the previous one; the title check waits for this message.
		waitFor(() -> notification() != null && title.equals(notification().extras.getString(Notification.EXTRA_TITLE)));
	}

	private static NotificationManager nm() {
		return (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private static Notification notification() {
		return shadowOf(nm()).getNotification(1);
	}

	/** Taps the notification: the screen it starts, checked to be of the given class. */
	private static Intent tap(Notification n, Class<?> screen) {
		try {
			n.contentIntent.send();
		} catch (Exception e) {
			// A canceled or failing PendingIntent becomes an assertion failure so the test stops
			// here.
			throw new AssertionError(e);
		}
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// If the tap started no activity, next is null and this throws.
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	/** The user the stand-in holds this client id for, read through the login check: "" for none. */
	private static String heldClientId(String clientId) {
		// Code 100 means the backend holds this client id for the user.
		boolean ours = JsonUtils.parseCode(UserApi.verifyUserLogin(clientId, USER_ID)) == 100;
		// Code 101 for a different phone confirms that the user is bound to some other client id.
		// Both checks must pass before USER_ID is returned; after logout the first one fails and
		// the result is "".
		boolean other = JsonUtils.parseCode(UserApi.verifyUserLogin("another-phone", USER_ID)) == 101;
		return ours && other ? USER_ID : "";
	}

	/** Whether the stand-in's log has the given text from the given line on. */
	private static boolean logged(int from, String text) {
		java.util.List<String> log = BackendServer.log();
		// The new lines are joined with List.toString and searched as one string, so the text may
		// match across a line boundary.
		return log.subList(from, log.size()).toString().contains(text);
	}
}
