/*
 * Checks the Me tab of MainActivity signed in and signed out. It covers the profile, order badges
 * and coupon count from the backend; the entries that open other screens or ask for login; the
 * settings entry's storage permission check; customer service calls; and the QQ chat entry. meTab
 * selects tab index 2, waits until the visits badge matches the expected state, then clears the
 * intents started so far, so each check sees only what its own clicks start.
 */
package com.zenvirix.carguard.fragment2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import com.zenvirix.carguard.JobTestCase;
import com.zenvirix.carguard.R;
import com.zenvirix.carguard.api.LoginApi;
import com.zenvirix.carguard.base.setting.ui.SettingMainActivity;
import com.zenvirix.carguard.model.user.home.UserHomeInfo;
import com.zenvirix.carguard.ui.MainActivity;
import com.zenvirix.carguard.ui.user.UserAddressListActivity;
import com.zenvirix.carguard.ui.user.UserInfoActivity;
import com.zenvirix.carguard.ui.user.login.LoginActivity;
import com.zenvirix.carguard.utils.AppPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

public class UserCenterJobsTest extends JobTestCase {

	static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/** The Me tab, once the user data the stand-in sends shows: the badge of visits shown or not. */
	static MainActivity meTab(boolean visits) {
		MainActivity main = open(MainActivity.class);
		main.setCheckedIndex(2);
		// The wait holds once the visits badge is shown or hidden as asked: shown for the
		// logged-in user, hidden for a user without orders.
		waitFor(() -> visits == main.findViewById(R.id.tv_user_center_wait_door_count).isShown());
		shadowOf(main).clearNextStartedActivities();
		return main;
	}

	@Test
	public void accountSummaryShowsProfileOrderBadgesAndCoupons() {
		logIn();
		MainActivity main = meTab(true);
		assertEquals(PHONE, text(main, R.id.tv_user_center_phone));
		// The coupon line is the count followed by the coupon_hint string, here "2" plus the hint.
		assertEquals("2" + context().getString(R.string.coupon_hint), text(main, R.id.tv_user_center_my_discount_coupon));
		int[] badges = {R.id.tv_user_center_wait_appointment_count, R.id.tv_user_center_wait_pay_count,
				R.id.tv_user_center_wait_door_count, R.id.tv_user_center_wait_sure_count};
		String[] counts = {"1", "1", "2", "1"};
		for (int i = 0; i < badges.length; i++) {
			assertEquals(View.VISIBLE, main.findViewById(badges[i]).getVisibility());
			assertEquals(counts[i], text(main, badges[i]));
		}
		main.findViewById(R.id.ll_user_center_info).performClick();
		nextScreen(main, UserInfoActivity.class);
		main.findViewById(R.id.tv_user_center_my_address).performClick();
		nextScreen(main, UserAddressListActivity.class);
		main.findViewById(R.id.img_user_center_setting).performClick();
		// For this user, the settings entry passes the push flag "1" as the isHint extra.
		assertEquals("1", nextScreen(main, SettingMainActivity.class).getStringExtra("isHint"));

		// A new user without orders: no badges.
		UserHomeInfo other = new UserHomeInfo(LoginApi.thirdPartyLogin("1", "", "", "Qq Friend", "OPENID-1")).parse();
		AppPrefs.saveUserProfile(context(), other.getUserModel());
		MainActivity second = meTab(false);
		assertEquals("Qq Friend", text(second, R.id.tv_user_center_nick));
		for (int badge : badges) {
			assertEquals(View.GONE, second.findViewById(badge).getVisibility());
		}
	}

	@Test
	public void signedOutEntriesAskForLoginAndSettingsForStorage() {
		MainActivity main = open(MainActivity.class);
		main.setCheckedIndex(2);
		// Signed out there is no badge to wait for, so run(300) gives the tab time to settle
		// before the started intents are cleared.
		run(300);
		shadowOf(main).clearNextStartedActivities();
		main.findViewById(R.id.ll_user_center_info).performClick();
		IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		// Only the low 16 bits are compared because the support library puts the fragment's index
		// into the high bits of a fragment's request code. The profile entry uses 10 and the
		// messages entry 21.
		assertEquals(10, login.requestCode & 0xffff);
		main.findViewById(R.id.tv_user_center_my_message).performClick();
		login = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(21, login.requestCode & 0xffff);

		shadowOf(main).clearNextStartedActivities();
		// Signed out, neither the call entry nor the QQ entry starts anything.
		main.findViewById(R.id.tv_user_center_call_custom).performClick();
		main.findViewById(R.id.img_user_center_call_qq).performClick();
		assertNull(shadowOf(main).getNextStartedActivity());
		main.findViewById(R.id.img_user_center_setting).performClick();
		// Signed out, settings opens without the isHint extra.
		assertFalse(nextScreen(main, SettingMainActivity.class).hasExtra("isHint"));

		// With storage permission denied, the settings tap starts only the permission request, and
		// nothing else is started after it.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		main.findViewById(R.id.img_user_center_setting).performClick();
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(main).getNextStartedActivity().getAction());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void afterALogoutElsewhereTheMeTabAsksForLoginAgain() {
		logIn();
		// An ActivityController lets the test pause and resume the screen itself around the
		// logout.
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = screen.get();
		main.setCheckedIndex(2);
		waitFor(() -> main.findViewById(R.id.tv_user_center_wait_door_count).isShown());
		// As the notice that the login is used elsewhere does, over the Me tab.
		screen.pause();
		AppPrefs.logout(context(), null, null);
		screen.resume();
		// Clears what the resume may have started, so the address tap's intent comes next; signed
		// out, that tap leads to login.
		shadowOf(main).clearNextStartedActivities();
		main.findViewById(R.id.tv_user_center_my_address).performClick();
		nextScreen(main, LoginActivity.class);
	}

	@Test
	public void callCustomerServiceOpensTheDialer() {
		logIn();
		MainActivity main = meTab(true);
		main.findViewById(R.id.tv_user_center_call_custom).performClick();
		main.findViewById(R.id.img_user_center_call_custom).performClick();
		// Both the text entry and the icon start a dial intent with the same number; the intents
		// are read in click order.
		for (int i = 0; i < 2; i++) {
			Intent dial = shadowOf(main).getNextStartedActivity();
			assertEquals(Intent.ACTION_DIAL, dial.getAction());
			assertEquals("tel:400-800-1234", dial.getDataString());
		}
	}

	@Test
	public void chatOnQqOpensTheQqAppOrSaysItIsMissing() {
		logIn();
		MainActivity main = meTab(true);
		main.findViewById(R.id.img_user_center_call_qq).performClick();
		// With no package for the QQ app installed, the tap only shows the not-installed toast.
		assertEquals(context().getString(R.string.no_install_qq), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());

		PackageInfo qq = new PackageInfo();
		qq.packageName = "com.tencent.mobileqq";
		qq.applicationInfo = new ApplicationInfo();
		qq.applicationInfo.packageName = qq.packageName;
		// Registering a PackageInfo with that package name in the shadow package manager is enough
		// for the next tap to start a VIEW intent for the chat.
		shadowOf(context().getPackageManager()).installPackage(qq);
		main.findViewById(R.id.img_user_center_call_qq).performClick();
		Intent chat = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, chat.getAction());
		assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=800012345&version=1", chat.getDataString());
	}
}
