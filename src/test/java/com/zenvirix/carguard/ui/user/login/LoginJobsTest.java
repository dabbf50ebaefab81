/*
 * Drives the login flows through real screens against the backend server, checking the phone and
 * texted-code login, the order of the input checks and error toasts, QQ login and WeChat login.
 * The helpers tap, type and text act on views found by id in a given screen. userInfo reads a
 * field of the saved user's record back from the backend. Each test moves from screen to screen
 * with open and nextScreen and blocks on waitFor or waitForToast, because the answers arrive
 * asynchronously. The login result is read from AppPrefs.
 */
package com.zenvirix.carguard.ui.user.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.zenvirix.carguard.JobTestCase;
import com.zenvirix.carguard.R;
import com.zenvirix.carguard.api.JsonUtils;
import com.zenvirix.carguard.api.UserApi;
import com.zenvirix.carguard.server.BackendServer;
import com.zenvirix.carguard.ui.MainActivity;
import com.zenvirix.carguard.utils.AppPrefs;
import com.zenvirix.carguard.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class LoginJobsTest extends JobTestCase {

	/**
	 * A missing id makes findViewById return null and the click throws, so a wrong or absent view
	 * fails the test at once.
	 */
	private static void tap(Activity screen, int id) {
		screen.findViewById(id).performClick();
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Needs a saved user id; for example userInfo("is_bind_qq") fetches that user's info and reads
	 * the result.is_bind_qq string.
	 */
	private static String userInfo(String key) {
		return JsonUtils.getNestedString(UserApi.getUserInfo(AppPrefs.getUserId(context())), "result", key);
	}

	/** Job 69: from Me, phone and texted code; Home offers the gift coupon, Me shows the user. */
	@Test
	public void phoneAndSmsCodeLogInShowsTheUserAndTheCouponOffer() {
		MainActivity main = open(MainActivity.class);
		// Index 2 is the tab that holds the user-center row tapped next.
		main.setCheckedIndex(2);
		// The row exists only once the tab's page is built, so tapping earlier would find null.
		waitFor(() -> main.findViewById(R.id.ll_user_center_info) != null);
		tap(main, R.id.ll_user_center_info);
		// nextScreen checks that the tap started LoginActivity; its intent is then used to open
		// that screen.
		LoginActivity login = open(LoginActivity.class, nextScreen(main, LoginActivity.class));
		type(login, R.id.et_login_name, PHONE);
		tap(login, R.id.tv_login_get_code);
		waitForToast("Verification code sent");
		// After a successful send the button shows a countdown in place of its label.
		assertTrue(text(login, R.id.tv_login_get_code).startsWith("Resend in"));
		// smsCode gives the code the backend issued for PHONE on the previous request.
		type(login, R.id.et_login_code, smsCode(PHONE));
		tap(login, R.id.tv_login_sure);
		MainActivity home = open(MainActivity.class, nextScreen(login, MainActivity.class));
		assertEquals(USER_ID, AppPrefs.getUserId(context()));

		// The coupon dialog opens after the home screen loads, so this waits until the latest
		// dialog is the one with the coupon title.
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_main_coupon_title) != null);
		Dialog offer = ShadowDialog.getLatestDialog();
		assertEquals("New member gift", ((TextView) offer.findViewById(R.id.tv_dialog_main_coupon_title)).getText().toString());
		offer.findViewById(R.id.tv_dialog_main_coupon_receive).performClick();
		waitForToast("Coupon claimed");
		home.setCheckedIndex(2);
		// The nickname fills in only after the tab reloads with the new user.
		waitFor(() -> "Alex Chen".equals(text(home, R.id.tv_user_center_nick)));

		// The gift is claimed, so the next answer carries no offer: the login screen returns.
		login = open(LoginActivity.class);
		type(login, R.id.et_login_name, PHONE);
		tap(login, R.id.tv_login_get_code);
		waitForToast("Verification code sent");
		type(login, R.id.et_login_code, smsCode(PHONE));
		tap(login, R.id.tv_login_sure);
		// Without the offer this login does not open the main screen; it ends with RESULT_OK and
		// starts no screen.
		waitFor(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void loginChecksItsInputAndShowsTheServersAndTheNetworksErrors() {
		LoginActivity login = open(LoginActivity.class);
		// The checks run in a fixed order: empty phone, malformed phone, empty code, unticked
		// agreement, then the server's answer, then a network failure.
		tap(login, R.id.tv_login_get_code);
		waitForToast(context().getString(R.string.input_phone));
		// Ten digits, so the number fails the phone-format check.
		type(login, R.id.et_login_name, "1380013800");
		tap(login, R.id.tv_login_get_code);
		waitForToast(context().getString(R.string.input_true_phone));
		type(login, R.id.et_login_name, PHONE);
		tap(login, R.id.tv_login_sure);
		waitForToast(context().getString(R.string.input_code));
		type(login, R.id.et_login_code, "000000");
		((CheckBox) login.findViewById(R.id.cb_login_check)).setChecked(false);
		tap(login, R.id.tv_login_sure);
		waitForToast(context().getString(R.string.agree_hint) + context().getString(R.string.user_agress_title));
		((CheckBox) login.findViewById(R.id.cb_login_check)).setChecked(true);
		tap(login, R.id.tv_login_sure);
		waitForToast("Wrong or expired verification code");
		// With the server down the same request fails below HTTP, and the generic network message
		// replaces the server's text.
		BackendServer.stop();
		tap(login, R.id.tv_login_sure);
		waitForToast(context().getString(R.string.hh_net_error));
		// None of the failed attempts stores a user, and the screen stays open for another try.
		assertFalse(AppPrefs.isLoggedIn(context()));
		assertFalse(login.isFinishing());
	}

	/** Job 70: the QQ stand-in signs in its account; the backend keeps it by its open id. */
	@Test
	public void qqLogInSignsInOneAccountEachTime() {
		LoginActivity login = open(LoginActivity.class);
		tap(login, R.id.tv_login_qq);
		nextScreen(login, MainActivity.class);
		String userId = AppPrefs.getUserId(context());
		// A QQ login creates a separate account, not the phone user.
		assertNotEquals(USER_ID, userId);
		assertEquals("1", userInfo("is_bind_qq"));
		assertEquals("QQ Stand-in", userInfo("qq_nick_name"));

		login = open(LoginActivity.class);
		tap(login, R.id.tv_login_qq);
		nextScreen(login, MainActivity.class);
		// A second QQ login maps to the same account, so the id does not change.
		assertEquals(userId, AppPrefs.getUserId(context()));
	}

	/** Job 71: no WeChat here; on a device with WeChat its answer reaches WXEntryActivity. */
	@Test
	public void weChatLogInAsksForWeChatAndCompletesWhenWeChatAnswers() {
		LoginActivity login = open(LoginActivity.class);
		// The environment has no WeChat installed, so the tap only asks the user to install it.
		tap(login, R.id.tv_login_wx);
		waitForToast(context().getString(R.string.install_wechat_please));
		assertFalse(AppPrefs.isLoggedIn(context()));

		// This builds the successful authorization answer WeChat would send, with an ok code and
		// an auth code.
		SendAuth.Resp answer = new SendAuth.Resp();
		answer.errCode = BaseResp.ErrCode.ERR_OK;
		answer.code = "wx-code-1";
		WXEntryActivity entry = open(WXEntryActivity.class);
		// Feeding it straight to onResp completes the login that the earlier tap could not.
		entry.onResp(answer);
		nextScreen(login, MainActivity.class);
		// The entry screen closes once it has handled the answer.
		assertTrue(entry.isFinishing());
		assertEquals("1", userInfo("is_bind_wx"));
		assertEquals("WeChat Driver", userInfo("wx_nick_name"));
	}
}
