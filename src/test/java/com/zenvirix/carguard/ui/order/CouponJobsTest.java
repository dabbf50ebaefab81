/*
 * Drives the coupon screens against the backend server: the user's coupons split into state tabs,
 * starting to use one from that list, and choosing one on the order confirmation screen. Each test
 * logs in, opens activities, follows the intent each screen starts through nextScreen, and waits
 * on the views or on the server's request log. The private helpers locate a state tab's fragment
 * by its "state" argument, turn a data position into a list child past the header rows, and count
 * logged requests for an API path. Together these let each assertion check both what is shown and
 * how often the server was asked.
 */
package com.zenvirix.carguard.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvirix.carguard.JobTestCase;
import com.zenvirix.carguard.R;
import com.zenvirix.carguard.api.LoginApi;
import com.zenvirix.carguard.api.OrderApi;
import com.zenvirix.carguard.coupon.CouponInfo;
import com.zenvirix.carguard.fragment2.CouponListFragment;
import com.zenvirix.carguard.model.user.home.UserHomeInfo;
import com.zenvirix.carguard.server.BackendServer;
import com.zenvirix.carguard.ui.MainActivity;
import com.zenvirix.carguard.ui.PayActivity;
import com.zenvirix.carguard.ui.packagebag.PackageAppointmentActivity;
import com.zenvirix.carguard.ui.packagebag.PackageInfoActivity;
import com.zenvirix.carguard.ui.packagebag.PackageListActivity;
import com.zenvirix.carguard.utils.AppPrefs;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Jobs 33 to 35: my coupons by state, using one, choosing one for an order. */
public class CouponJobsTest extends JobTestCase {

	@Test
	public void myCouponsInTabsWithCountsRefreshOnReturn() {
		logIn();
		MainActivity main = open(MainActivity.class);
		main.setCheckedIndex(2);
		// The user centre shows the available-coupon count, and waiting for its text makes sure
		// that request has answered before the tap.
		waitFor(() -> "2 coupons available".equals(text(main.getWindow().getDecorView(), R.id.tv_user_center_my_discount_coupon)));
		main.findViewById(R.id.tv_user_center_my_discount_coupon).performClick();
		ActivityController<UserCouponListActivity> screen = Robolectric.buildActivity(UserCouponListActivity.class,
				nextScreen(main, UserCouponListActivity.class)).setup();
		UserCouponListActivity coupons = screen.get();
		// Each tab title carries the number of coupons in that state, so the titles appear only
		// once the counts have loaded.
		waitFor(() -> find(coupons, "Unused (2)") != null);
		assertNotNull(find(coupons, "Used (1)"));
		assertNotNull(find(coupons, "Expired (1)"));

		// The rows show that tab state "1" holds the unused coupons, "2" the used ones and "3" the
		// expired ones.
		ListView unused = rows(coupons, "1", 2);
		View card = row(unused, 0);
		assertEquals("15.00", text(card, R.id.tv_coupon_money));
		assertEquals("Oil change", text(card, R.id.tv_coupon_name));
		// A minimum order of ¥0.00 means this coupon applies to any order.
		assertEquals("Orders over ¥0.00", text(card, R.id.tv_coupon_limit));
		assertTrue(text(card, R.id.tv_coupon_time).startsWith("Valid "));
		assertEquals("Use now", text(card, R.id.tv_coupon_state));
		assertEquals("Spring service", text(row(unused, 1), R.id.tv_coupon_name));
		assertEquals("Used", text(row(rows(coupons, "2", 1), 0), R.id.tv_coupon_state));
		assertEquals("Expired", text(row(rows(coupons, "3", 1), 0), R.id.tv_coupon_state));

		// The request count is read before the lifecycle replay, so the wait below counts only the
		// reloads.
		int loads = count("user/usercouponlist");
		screen.pause().stop().restart().start().resume();
		// Coming back to the screen reloads every tab, so there are three more list requests, one
		// for each state.
		waitFor(() -> count("user/usercouponlist") == loads + 3);
	}

	@Test
	public void useAnUnusedCouponOpensThePackages() {
		logIn();
		UserCouponListActivity coupons = open(UserCouponListActivity.class);
		// Tapping the label of a used coupon starts nothing.
		row(rows(coupons, "2", 1), 0).findViewById(R.id.tv_coupon_state).performClick();
		assertNull(shadowOf(coupons).getNextStartedActivity());
		row(rows(coupons, "1", 2), 1).findViewById(R.id.tv_coupon_state).performClick();
		int lists = count("goods/packagelist");
		PackageListActivity packages = open(PackageListActivity.class, nextScreen(coupons, PackageListActivity.class));
		assertEquals("Volkswagen Passat 2019 1.8T 330TSI Elite", text(packages.getWindow().getDecorView(), R.id.hh_tv_top_title));
		waitFor(() -> count("goods/packagelist") == lists + 1);
	}

	@Test
	public void chooseACouponForAnOrder() {
		logIn();
		Intent intent = new Intent(context(), PackageInfoActivity.class).putExtra("packageId", "1").putExtra("mark", "1");
		int details = count("goods/packagedetails");
		PackageInfoActivity info = open(PackageInfoActivity.class, intent);
		// Both the details request and the buy button are needed before the tap can reach a
		// laid-out page.
		waitFor(() -> count("goods/packagedetails") == details + 1 && info.findViewById(R.id.tv_package_info_buy) != null);
		run(300);
		info.findViewById(R.id.tv_package_info_buy).performClick();
		PackageAppointmentActivity confirm = open(PackageAppointmentActivity.class, nextScreen(info, PackageAppointmentActivity.class));
		View page = confirm.getWindow().getDecorView();
		waitFor(() -> find(confirm, "2 coupons available") != null);
		assertEquals("¥461.00", text(page, R.id.tv_appointment_actual_price));

		page.findViewById(R.id.tv_appointment_coupon).performClick();
		Intent choose = nextScreen(confirm, UserAvailableCouponListActivity.class);
		// The chooser gets 431.00, which is 30.00 below the ¥461.00 shown, so the amount coupons
		// are checked against is not the payable total.
		assertEquals("431.00", choose.getStringExtra("order_amount"));
		UserAvailableCouponListActivity available = open(UserAvailableCouponListActivity.class, choose);
		ListView list = available.getPageListView();
		// More than two children means both coupon rows are laid out in addition to the list's
		// extra views.
		waitFor(() -> available.getPageDataList().size() == 2 && list.getChildCount() > 2);
		// The position counts the header rows, so row 1 (the second coupon) sits at 1 plus the
		// number of headers.
		list.performItemClick(row(list, 1), 1 + list.getHeaderViewsCount(), 0);
		assertTrue(available.isFinishing());
		// Robolectric does not route results between screens, so the chooser's code and intent are
		// handed to the confirmation screen here.
		shadowOf(confirm).receiveResult(choose, shadowOf(available).getResultCode(), shadowOf(available).getResultIntent());
		assertEquals("¥15.00", text(page, R.id.tv_appointment_coupon));
		assertEquals("-¥15.00", text(page, R.id.tv_appointment_coupon_price));
		// 461.00 − 15.00 = 446.00.
		assertEquals("¥446.00", text(page, R.id.tv_appointment_actual_price));

		// the badge chooses too
		page.findViewById(R.id.tv_appointment_coupon).performClick();
		choose = nextScreen(confirm, UserAvailableCouponListActivity.class);
		UserAvailableCouponListActivity again = open(UserAvailableCouponListActivity.class, choose);
		waitFor(() -> again.getPageListView().getChildCount() > 2);
		// Tapping the state label of the first row selects that coupon directly, with RESULT_OK.
		row(again.getPageListView(), 0).findViewById(R.id.tv_coupon_state).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
		shadowOf(confirm).receiveResult(choose, Activity.RESULT_OK, shadowOf(again).getResultIntent());
		// 461.00 − 30.00 = 431.00, so the coupon chosen this time replaces the 15.00 one rather
		// than adding to it.
		assertEquals("¥431.00", text(page, R.id.tv_appointment_actual_price));
		// the order takes the coupon: it is used now
		page.findViewById(R.id.tv_appointment_submit).performClick();
		nextScreen(confirm, PayActivity.class);
		// Page 1 of the state "2" coupon list, read through the API, now holds the coupon the
		// order took.
		List<CouponInfo> used = new CouponInfo(OrderApi.getUserCouponList(USER_ID, "2", 1)).parseShareCoupons();
		assertTrue(used.stream().anyMatch(c -> "Spring service".equals(c.getCouponName())));
	}

	@Test
	public void noCouponsAndAFailedCount() {
		String phone = "13900139000";
		LoginApi.getVerifyCode(phone, "1");
		// The login answer is parsed and its user model is stored as the profile, so the screens
		// act as this second account, which has no coupons.
		UserHomeInfo info = new UserHomeInfo(LoginApi.login(phone, smsCode(phone), "")).parse();
		AppPrefs.saveUserProfile(context(), info.getUserModel());
		UserCouponListActivity coupons = open(UserCouponListActivity.class);
		waitFor(() -> find(coupons, "Unused (0)") != null);
		// Every state tab shows the no-data view, not only the selected one.
		for (Fragment f : coupons.getSupportFragmentManager().getFragments()) {
			waitFor(() -> shows(f.getView(), coupons.getString(R.string.hh_no_data)));
		}
		UserAvailableCouponListActivity available = open(UserAvailableCouponListActivity.class,
				new Intent(context(), UserAvailableCouponListActivity.class).putExtra("order_amount", "431.00"));
		waitFor(() -> shows(available.getWindow().getDecorView(), available.getString(R.string.hh_no_data)));

		// the count fails: the whole page fails; tapping it retries
		BackendServer.stop();
		UserCouponListActivity failed = open(UserCouponListActivity.class);
		waitFor(() -> shows(failed.getWindow().getDecorView(), failed.getString(R.string.hh_load_failed)));
		// start() returns the new server's address, and that address is put back in the
		// hh.http.server property.
		System.setProperty("hh.http.server", BackendServer.start());
		// The test logs in again on the restarted server before retrying.
		logIn();
		((View) find(failed, failed.getString(R.string.hh_load_failed)).getParent()).performClick();
		// The retry loads the counts, so the tab titles appear.
		waitFor(() -> find(failed, "Expired (1)") != null);
	}

	/**
	 * Waits until the fragment whose "state" argument matches has exactly n items and more than n
	 * children laid out. It then returns that fragment's list view. The one-element array lets the
	 * lambda keep the match. Every fragment in the manager needs arguments, and tab[0] throws
	 * inside the wait until a match is attached.
	 */
	private static ListView rows(UserCouponListActivity coupons, String state, int n) {
		CouponListFragment[] tab = new CouponListFragment[1];
		waitFor(() -> {
			for (Fragment f : coupons.getSupportFragmentManager().getFragments()) {
				if (state.equals(f.getArguments().getString("state"))) {
					tab[0] = (CouponListFragment) f;
				}
			}
			return tab[0].getPageDataList().size() == n && tab[0].getPageListView().getChildCount() > n;
		});
		return tab[0].getPageListView();
	}

	private static View row(ListView list, int n) {
		// ListView holds children only for visible rows, so the child index is the data position
		// plus the headers, minus the first visible position. For example, with one header and
		// nothing scrolled, row 1 is child 2.
		return list.getChildAt(n + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	private static int count(String path) {
		// The trailing space after the path stops a request for a longer path that shares the same
		// start from being counted.
		return (int) BackendServer.log().stream().filter(l -> l.contains("/" + path + " ")).count();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static boolean shows(View root, String text) {
		View v = find(root, text);
		// The view must be found and actually shown, meaning it and every ancestor are visible and
		// attached.
		return v != null && v.isShown();
	}

	private static View find(Activity a, String text) {
		return find(a.getWindow().getDecorView(), text);
	}
}
