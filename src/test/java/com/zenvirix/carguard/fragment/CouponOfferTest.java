/*
 * Follows the coupon offer that comes with the login answer. Logging in on screen gives the intent
 * for Home, MainActivity shows the offer as a dialog, and the tests claim it, decline it, or
 * reopen Home signed out. Claims are checked on the backend through the user's unused coupon list
 * and by counting addusercouponinfo request lines. A second login shows that the offer is not sent
 * again.
 */
package com.zenvirix.carguard.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvirix.carguard.JobTestCase;
import com.zenvirix.carguard.R;
import com.zenvirix.carguard.api.LoginApi;
import com.zenvirix.carguard.api.OrderApi;
import com.zenvirix.carguard.coupon.CouponInfo;
import com.zenvirix.carguard.model.user.home.UserHomeInfo;
import com.zenvirix.carguard.server.BackendServer;
import com.zenvirix.carguard.ui.MainActivity;
import com.zenvirix.carguard.utils.AppPrefs;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Job 32: the coupon the login answer carries, offered on Home. */
public class CouponOfferTest extends JobTestCase {

	@Test
	public void claimTheCouponOfferedAfterLogin() {
		Intent home = logInOnScreen();
		MainActivity main = open(MainActivity.class, home);
		Dialog offer = offer();
		View dialog = offer.getWindow().getDecorView();
		// The dialog's views are read from its window's decor view. The condition reads ¥100.00,
		// and the marks row has two children, the second naming the packages covered.
		assertEquals("20.00", text(dialog, R.id.tv_dialog_main_coupon_money));
		assertEquals("Valid on orders over ¥100.00", text(dialog, R.id.tv_dialog_main_coupon_condition));
		assertEquals("New member gift", text(dialog, R.id.tv_dialog_main_coupon_title));
		ViewGroup marks = dialog.findViewById(R.id.ll_dialog_main_coupon_mark);
		assertEquals(2, marks.getChildCount());
		assertEquals("All packages", ((TextView) marks.getChildAt(1)).getText().toString());

		// The claim tap closes the dialog at once, before the claimed toast is waited for.
		dialog.findViewById(R.id.tv_dialog_main_coupon_receive).performClick();
		assertFalse(offer.isShowing());
		waitForToast("Coupon claimed");
		List<CouponInfo> unused = new CouponInfo(OrderApi.getUserCouponList(USER_ID, "1", 1)).parseShareCoupons();
		assertTrue(unused.stream().anyMatch(c -> "New member gift".equals(c.getCouponName())));
		// the offer is not made again
		String again = LoginApi.login(PHONE, code(), AppPrefs.getClientId(context()));
		assertEquals("", new UserHomeInfo(again).parse().getCouponModel().getCouponName());

		// the same offer shown once more (the screen made again) is refused by the backend
		open(MainActivity.class, home);
		offer().findViewById(R.id.tv_dialog_main_coupon_receive).performClick();
		waitForToast("You have already claimed this coupon");
		main.finish();
	}

	@Test
	public void offerIsDeclinedOrNotShownToLoggedOutUser() {
		Intent home = logInOnScreen();
		open(MainActivity.class, home);
		Dialog offer = offer();
		long claims = claims();
		offer.findViewById(R.id.tv_dialog_main_coupon_unreceive).performClick();
		assertFalse(offer.isShowing());
		// After run(300) the claim count is compared again, so a late claim request would show up
		// in the log.
		run(300);
		assertEquals(claims, claims());

		// Signed out, the reopened Home must make no new dialog; the latest dialog stays the
		// declined offer.
		AppPrefs.logout(context(), null, null);
		MainActivity main = open(MainActivity.class, home);
		waitFor(() -> main.findViewById(R.id.ll_main_no_login_car_info) != null);
		run(300);
		assertEquals(offer, ShadowDialog.getLatestDialog());
	}

	/**
	 * The space after the path keeps longer paths that begin the same way out of the count.
	 */
	private static long claims() {
		return BackendServer.log().stream().filter(l -> l.contains("/user/addusercouponinfo ")).count();
	}

	/**
	 * Asks the backend to send a code to PHONE with type "1", then reads that code back with
	 * smsCode.
	 */
	private static String code() {
		LoginApi.getVerifyCode(PHONE, "1");
		return smsCode(PHONE);
	}

	/**
	 * Waits for a showing dialog and returns it. A dialog that was already showing also satisfies
	 * the wait.
	 */
	private static Dialog offer() {
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
