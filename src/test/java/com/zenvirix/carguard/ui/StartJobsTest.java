/*
 * Covers the start of the app, from the splash screen into MainActivity, and what the home page
 * and its tabs open, all against the local BackendServer. Tests check outcomes through Robolectric
 * shadows for started activities, dialogs and toasts, and through the server's request log, which
 * logged and count scan in full. Several tests stop the server to reach failure paths, and two
 * start a new one and point the app at it through the hh.http.server property. requestCode
 * consumes the next activity started for a result, so a test calls
 * peekNextStartedActivityForResult first when it still needs that intent.
 */
package com.zenvirix.carguard.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.albetia.hhbaseutils.ui.HHBaseMainActivity;
import com.zenvirix.carguard.JobTestCase;
import com.zenvirix.carguard.R;
import com.zenvirix.carguard.api.AppApi;
import com.zenvirix.carguard.api.JsonUtils;
import com.zenvirix.carguard.api.LoginApi;
import com.zenvirix.carguard.api.UserApi;
import com.zenvirix.carguard.fragment.MainFragment;
import com.zenvirix.carguard.fragment2.FindFragment;
import com.zenvirix.carguard.fragment2.UserCenterFragment;
import com.zenvirix.carguard.model.comment.Comment;
import com.zenvirix.carguard.model.comment.HomeData;
import com.zenvirix.carguard.model.comment.PackageItem;
import com.zenvirix.carguard.model.user.home.UserHomeInfo;
import com.zenvirix.carguard.server.BackendServer;
import com.zenvirix.carguard.ui.car.AddCarFirstActivity;
import com.zenvirix.carguard.ui.car.MyCarListActivity;
import com.zenvirix.carguard.ui.packagebag.PackageInfoActivity;
import com.zenvirix.carguard.ui.packagebag.PackageListActivity;
import com.zenvirix.carguard.ui.user.login.LoginActivity;
import com.zenvirix.carguard.utils.AppPrefs;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class StartJobsTest extends JobTestCase {

	@Test
	public void splashCountdownOpensTheMainScreen() {
		// Uses the package's launch intent, so the splash screen is started as the launcher would
		// start it.
		Intent launcher = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
		NewSplashActivity splash = open(NewSplashActivity.class, launcher);
		nextScreen(splash, MainActivity.class);
		assertTrue(splash.isFinishing());
		// The start page the stand-in names is kept for the next start.
		String page = JsonUtils.getNestedString(AppApi.getStartPageInfo(), "result", "start_page");
		// The start_page value from the server is saved under
		// preference_splash_drawable_local_path for the next start.
		assertEquals(page, AppPrefs.getPrefString(context(), "preference_splash_drawable_local_path"));
		assertTrue(logged("user/systemsetting"));
	}

	@Test
	public void splashAdvertOpensItsPageThenHome() {
		// The countdown runs on a real-time timer and a cold host takes seconds to draw the first
		// frame, so the user taps as soon as the advert has arrived, before that frame.
		ActivityController<NewSplashActivity> controller = Robolectric.buildActivity(NewSplashActivity.class)
				.create().start().resume();
		NewSplashActivity splash = controller.get();
		String page = JsonUtils.getNestedString(AppApi.getStartPageInfo(), "result", "start_page");
		// Waits at most ten seconds of wall time until the saved start page matches, which shows
		// the advert answer has arrived; Thread.yield lets the background fetch run.
		long end = System.currentTimeMillis() + 10000;
		while (!page.equals(AppPrefs.getPrefString(context(), "preference_splash_drawable_local_path"))
				&& System.currentTimeMillis() < end) {
			Thread.yield();
		}
		// The tap comes before controller.visible(), so no frame has been drawn and the countdown
		// has not opened Home.
		splash.findViewById(R.id.img_splash).performClick();
		controller.visible();
		Intent web = nextScreen(splash, WebViewHelperActivity.class);
		assertEquals(context().getString(R.string.app_name), web.getStringExtra("title"));
		assertEquals(JsonUtils.getNestedString(AppApi.getStartPageInfo(), "result", "link_url"), web.getStringExtra("url"));
		// The countdown runs out behind the page without opening Home.
		run(3500);
		// The countdown has had 3.5 s to run out, yet nothing was started while the advert page
		// was open.
		assertNull(shadowOf(splash).getNextStartedActivity());
		WebViewHelperActivity advert = open(WebViewHelperActivity.class, web);
		assertEquals(web.getStringExtra("url"), shadowOf((WebView) advert.findViewById(R.id.wv_helper)).getLastLoadedUrl());
		advert.onBackPressed();
		// Sends the web screen's result code back to the splash screen, which then opens Home.
		shadowOf(splash).receiveResult(web, shadowOf(advert).getResultCode(), null);
		nextScreen(splash, MainActivity.class);
	}

	@Test
	public void splashWithoutAnswerHasNoAdvertAndSkipOpensHome() {
		// With no server there is no advert, so tapping the image starts nothing, while the skip
		// button opens Home and finishes the splash screen.
		BackendServer.stop();
		// Taps before the first frame, as the countdown is on a real-time timer (see above).
		ActivityController<NewSplashActivity> controller = Robolectric.buildActivity(NewSplashActivity.class)
				.create().start().resume();
		NewSplashActivity splash = controller.get();
		splash.findViewById(R.id.img_splash).performClick();
		assertNull(shadowOf(splash).getNextStartedActivity());
		splash.findViewById(R.id.tv_splash_jump).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
		controller.visible();
		run(500);
		// No dialog appears, because an unreachable server gives no blocking notice.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void blockingNoticeStopsTheStart() {
		String text = "CarGuard is paused for maintenance.";
		// backend.notice is read when the server starts and is cleared in finally, so servers
		// started later carry no notice.
		System.setProperty("backend.notice", text);
		try {
			System.setProperty("hh.http.server", BackendServer.start());
		} finally {
			System.clearProperty("backend.notice");
		}
		NewSplashActivity splash = open(NewSplashActivity.class);
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog notice = ShadowDialog.getLatestDialog();
		assertEquals(text, text(notice, R.id.tv_dialog_no_same_car_content));
		assertEquals(context().getString(R.string.out_home), text(notice, R.id.tv_dialog_no_same_car_right));
		// Back does not dismiss the notice, and the countdown opens nothing behind it.
		notice.onBackPressed();
		assertTrue(notice.isShowing());
		run(3500);
		assertNull(shadowOf(splash).getNextStartedActivity());
		// The right button leaves the app: the splash screen finishes without starting Home.
		notice.findViewById(R.id.tv_dialog_no_same_car_right).performClick();
		assertTrue(splash.isFinishing());
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void tabsMoveBetweenHomeFindAndMe() {
		logIn();
		// Location and storage are denied before MainActivity opens, so it has to ask for them.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		MainActivity main = open(MainActivity.class);
		// Each denial shows the hint of the permission denied; location is asked first, as a screen
		// that lacks only location shows.
		ShadowActivity.PermissionsRequest storage = shadowOf(main).getLastRequestedPermission();
		assertTrue(Arrays.asList(storage.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// A second MainActivity, opened after storage is granted, asks only for location; its
		// request is then answered on the first screen.
		ShadowActivity.PermissionsRequest location = shadowOf(open(MainActivity.class)).getLastRequestedPermission();
		// -1 is PackageManager.PERMISSION_DENIED, which brings up the hint for the permission
		// denied.
		main.onRequestPermissionsResult(location.requestCode, location.requestedPermissions, new int[]{-1});
		assertEquals(context().getString(R.string.please_open_location), ShadowToast.getTextOfLatestToast());
		main.onRequestPermissionsResult(storage.requestCode, storage.requestedPermissions, new int[]{-1});
		assertEquals(context().getString(R.string.please_open_read), ShadowToast.getTextOfLatestToast());
		RadioGroup tabs = main.getRadioGroup();
		assertTrue(fragment(main, 0) instanceof MainFragment);
		tabs.getChildAt(2).performClick();
		waitFor(() -> fragment(main, 2) instanceof UserCenterFragment);
		waitFor(() -> "Alex Chen".equals(text(main, R.id.tv_user_center_nick)));
		// The raised centre button selects Find.
		ViewGroup bottom = main.getBottomLayout();
		// The last child of the bottom layout is the raised centre button.
		bottom.getChildAt(bottom.getChildCount() - 1).performClick();
		waitFor(() -> fragment(main, 1) != null);
		FindFragment find = (FindFragment) fragment(main, 1);
		// The Find page counts as loaded once its list holds four items.
		waitFor(() -> find.getPageDataList() != null && find.getPageDataList().size() == 4);
		// Switching tabs hides the other fragments without removing them.
		assertTrue(fragment(main, 0).isHidden() && fragment(main, 2).isHidden() && !find.isHidden());
		tabs.getChildAt(0).performClick();
		waitFor(() -> !fragment(main, 0).isHidden());
		assertTrue(logged("app.system/checksoftversion") && logged("app.system/updatedevicestate"));
	}

	@Test
	public void doubleBackExits() {
		MainActivity main = open(MainActivity.class);
		// A first back press only shows the exit hint and leaves the screen open.
		back(main);
		assertEquals(context().getString(R.string.exit_soft), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// After 3.1 s the window for a second press has passed, so the next back shows the hint
		// again instead of exiting.
		run(3100);
		// Clearing toasts means the next assertion sees a new toast, not the earlier one.
		ShadowToast.reset();
		back(main);
		assertEquals(context().getString(R.string.exit_soft), ShadowToast.getTextOfLatestToast());
		// A second press within the window finishes the screen.
		back(main);
		assertTrue(main.isFinishing());
	}

	@Test
	public void homeShowsTheCarAndRefreshes() {
		logIn();
		MainActivity main = open(MainActivity.class);
		// Waits for at least two homeinfo requests, then gives the screen 300 ms to show the last
		// one.
		waitFor(() -> count("goods/homeinfo") >= 2);
		run(300);
		// The expected values come from the same homeinfo call with the saved city, car_model_id
		// and USER_ID.
		HomeData home = new HomeData(UserApi.getHomeInfo(AppPrefs.getCityId(context()),
				AppPrefs.getPrefString(context(), "car_model_id"), USER_ID));
		home.parseData();
		String car = home.getCarInfo().getCarName();
		assertEquals(AppPrefs.getCityName(context()), text(main, R.id.tv_main_address));
		assertEquals(car, text(main, R.id.tv_main_center_car_info_name));
		assertEquals(home.getCarInfo().getCurrentMileage() + "km", text(main, R.id.tv_main_center_car_info_distance));
		assertEquals(View.VISIBLE, main.findViewById(R.id.tv_main_is_have_news).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_main_yes_login_car_info).getVisibility());
		assertEquals(home.getPackageList().size(), ((AdapterView<?>) main.findViewById(R.id.gv_main_package)).getCount());
		// The home answer's car is also saved to prefs.
		assertEquals(car, AppPrefs.getCarInfo(context()).getCarName());
		assertEquals(home.getCarInfo().getCarBrandName(), AppPrefs.getCarInfo(context()).getCarBrandName());
		// The refresh must add a homeinfo request beyond this count.
		int before = count("goods/homeinfo");
		((MainFragment) fragment(main, 0)).onRefresh();
		waitFor(() -> count("goods/homeinfo") > before);
		// A later failure keeps what the page shows.
		BackendServer.stop();
		((MainFragment) fragment(main, 0)).onRefresh();
		// A refresh that fails leaves the car name already shown.
		run(1500);
		assertEquals(car, text(main, R.id.tv_main_center_car_info_name));
	}

	@Test
	public void homeFirstLoadFailureShowsFailedAndRetries() {
		BackendServer.stop();
		MainActivity main = open(MainActivity.class);
		// The failure view has no id, so it is found by its text.
		View failed = findText(main.getWindow().getDecorView(), context().getString(R.string.hh_load_failed));
		waitFor(() -> failed.isShown());
		// The swipe-refresh layout is not present until content loads.
		assertNull(main.findViewById(R.id.srl_main));
		System.setProperty("hh.http.server", BackendServer.start());
		((View) failed.getParent()).performClick();
		waitFor(() -> main.findViewById(R.id.srl_main) != null && main.findViewById(R.id.srl_main).isShown());
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_main_no_login_car_info).getVisibility());
	}

	@Test
	public void bannerOpensItsAdvert() {
		MainActivity main = open(MainActivity.class);
		waitFor(() -> main.findViewById(R.id.bv_main_top) != null);
		// The pages sit in the first child of the banner view.
		ViewGroup pager = (ViewGroup) ((ViewGroup) main.findViewById(R.id.bv_main_top)).getChildAt(0);
		waitFor(() -> pager.getChildCount() > 1);
		pager.getChildAt(0).performClick();
		Intent web = nextScreen(main, WebViewHelperActivity.class);
		assertEquals("Spring ser", web.getStringExtra("title"));
		assertTrue(web.getStringExtra("url").endsWith("/page/spring-offer"));
		// The second banner opens package 2 with mark "1" and isMain true.
		pager.getChildAt(1).performClick();
		Intent pkg = nextScreen(main, PackageInfoActivity.class);
		assertEquals("2", pkg.getStringExtra("packageId"));
		assertEquals("1", pkg.getStringExtra("mark"));
		assertTrue(pkg.getBooleanExtra("isMain", false));
	}

	@Test
	public void maintenanceModuleOpensThePackagesForMyCar() {
		logIn();
		MainActivity main = open(MainActivity.class);
		AdapterView<?> modules = waitForView(main, R.id.gv_main_module);
		waitFor(() -> modules.getCount() == 4);
		// Module 1 only shows the "developing" toast.
		modules.performItemClick(modules.getChildAt(1), 1, 0);
		assertEquals(context().getString(R.string.developing), ShadowToast.getTextOfLatestToast());
		modules.performItemClick(modules.getChildAt(0), 0, 0);
		// The intent is peeked before requestCode consumes the start, so it can still be opened.
		Intent next = shadowOf(main).peekNextStartedActivityForResult().intent;
		assertEquals(11, requestCode(main, PackageListActivity.class));
		open(PackageListActivity.class, next);
		waitFor(() -> logged("goods/packagelist"));
	}

	@Test
	public void recommendedPackageOpensItsDetails() {
		logIn();
		MainActivity main = open(MainActivity.class);
		AdapterView<?> packages = waitForView(main, R.id.gv_main_package);
		waitFor(() -> packages.getCount() > 1);
		packages.performItemClick(packages.getChildAt(1), 1, 0);
		Intent next = shadowOf(main).peekNextStartedActivityForResult().intent;
		assertEquals(11, requestCode(main, PackageInfoActivity.class));
		// The package id passed is the one of the clicked grid item at position 1.
		assertEquals(((PackageItem) packages.getItemAtPosition(1)).getPackageId(), next.getStringExtra("packageId"));
		assertEquals("1", next.getStringExtra("mark"));
		assertTrue(next.getBooleanExtra("isMain", false));
		open(PackageInfoActivity.class, next);
		waitFor(() -> logged("goods/packagedetails"));
		// The package named under a home comment opens the same way.
		AdapterView<?> comments = main.findViewById(R.id.lv_main_comment);
		// The package name under a comment opens the package screen with request code 11, like a
		// grid item.
		comments.getChildAt(0).findViewById(R.id.tv_comment_package_name).performClick();
		next = shadowOf(main).peekNextStartedActivityForResult().intent;
		assertEquals(11, requestCode(main, PackageInfoActivity.class));
		assertEquals(((Comment) comments.getItemAtPosition(0)).getPackageId(), next.getStringExtra("packageId"));
	}

	@Test
	public void carCardOpensMyCars() {
		logIn();
		MainActivity main = open(MainActivity.class);
		View card = waitForView(main, R.id.ll_main_car_info);
		// The car card is clicked once the logged-in car info is shown.
		waitFor(() -> main.findViewById(R.id.ll_main_yes_login_car_info).isShown());
		card.performClick();
		open(MyCarListActivity.class, nextScreen(main, MyCarListActivity.class));
		waitFor(() -> logged("user/carlist"));
	}

	@Test
	public void guestIsSentToLogIn() {
		MainActivity main = open(MainActivity.class);
		AdapterView<?> modules = waitForView(main, R.id.gv_main_module);
		waitFor(() -> modules.getCount() == 4);
		// A guest is sent to LoginActivity with a different request code for each entry: module
		// 13, car card 14, news 12.
		modules.performItemClick(modules.getChildAt(0), 0, 0);
		assertEquals(13, requestCode(main, LoginActivity.class));
		main.findViewById(R.id.ll_main_car_info).performClick();
		assertEquals(14, requestCode(main, LoginActivity.class));
		main.findViewById(R.id.tv_main_news).performClick();
		assertEquals(12, requestCode(main, LoginActivity.class));
	}

	@Test
	public void userWithoutACarIsAskedToAddOne() {
		String phone = "13700137000";
		// A new phone number signs in with the code the server sent, and the saved profile makes
		// the app see a user with no car.
		LoginApi.getVerifyCode(phone, "1");
		UserHomeInfo info = new UserHomeInfo(LoginApi.login(phone, smsCode(phone), "")).parse();
		AppPrefs.saveUserProfile(context(), info.getUserModel());
		MainActivity main = open(MainActivity.class);
		AdapterView<?> modules = waitForView(main, R.id.gv_main_module);
		waitFor(() -> modules.getCount() == 4);
		// The car card goes straight to AddCarFirstActivity, while a module first asks through a
		// dialog.
		main.findViewById(R.id.ll_main_car_info).performClick();
		nextScreen(main, AddCarFirstActivity.class);
		modules.performItemClick(modules.getChildAt(0), 0, 0);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals(context().getString(R.string.please_bind_your_love_car), text(ask, R.id.tv_dialog_no_same_car_content));
		ask.findViewById(R.id.tv_dialog_no_same_car_right).performClick();
		nextScreen(main, AddCarFirstActivity.class);
	}

	// ---------------------------------------------------------------- helpers

	private static boolean logged(String part) {
		// Scans every line BackendServer.log() returns, not only lines written during the current
		// test.
		return count(part) > 0;
	}

	private static int count(String part) {
		int n = 0;
		for (String line : BackendServer.log()) {
			n += line.contains(part) ? 1 : 0;
		}
		return n;
	}

	/**
	 * Maps tab 0, 1 and 2 to the fragment class for Home, Find and Me; returns null until that
	 * fragment has been added.
	 */
	private static android.support.v4.app.Fragment fragment(HHBaseMainActivity main, int index) {
		for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
			// && binds tighter than ||, so each index is paired only with its own class.
			if (index == 0 && f instanceof MainFragment || index == 1 && f instanceof FindFragment
					|| index == 2 && f instanceof UserCenterFragment) {
				return f;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private static <V extends View> V waitForView(Activity a, int id) {
		// Waits until the view exists and is shown; the cast to the caller's type is unchecked.
		waitFor(() -> a.findViewById(id) != null && a.findViewById(id).isShown());
		return (V) a.findViewById(id);
	}

	private static String text(Activity a, int id) {
		View v = a.findViewById(id);
		// Returns null when the view is not there yet, which lets callers poll it in waitFor.
		return v == null ? null : ((TextView) v).getText().toString();
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	private static int requestCode(Activity from, Class<? extends Activity> expected) {
		org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
		assertNotNull(next);
		assertEquals(expected.getName(), next.intent.getComponent().getClassName());
		// Asserts which screen was started and returns the low 16 bits, which hold the request
		// code the caller passed even when the start came through a support fragment.
		return next.requestCode & 0xffff;
	}

	private static void back(Activity a) {
		// Only ACTION_DOWN is dispatched, and that is enough to trigger the screen's back
		// handling.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * Depth-first search that returns the first TextView whose whole text equals the given text,
	 * or null.
	 */
	private static View findText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = findText(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
