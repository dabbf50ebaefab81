/*
 * Runs the user-account screens end to end against BackendServer under Robolectric: profile
 * display, avatar change, nickname edit, phone binding from the profile and from the purchase
 * popup, third-party linking, the address list and the favourites list. logIn or logInWithoutPhone
 * first stores a session in AppPrefs, which both the screens and serverProfile read, so each test
 * signs in before opening a screen. Child screens are built directly from the intents the parent
 * started, and their results are handed back by hand through receiveResult. Each test then checks
 * the backend again through UserApi or the request log, so UI state and server state are asserted
 * separately.
 */
package com.zenvirix.carguard.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenvirix.carguard.JobTestCase;
import com.zenvirix.carguard.R;
import com.zenvirix.carguard.api.JsonUtils;
import com.zenvirix.carguard.api.LoginApi;
import com.zenvirix.carguard.api.UserApi;
import com.zenvirix.carguard.base.setting.ui.UserBundPhoneActivity;
import com.zenvirix.carguard.model.user.home.UserHomeInfo;
import com.zenvirix.carguard.model.user.home.UserProfile;
import com.zenvirix.carguard.model2.AddressInfo;
import com.zenvirix.carguard.model2.CollectItem;
import com.zenvirix.carguard.server.BackendServer;
import com.zenvirix.carguard.ui.packagebag.PackageInfoActivity;
import com.zenvirix.carguard.utils.AppPrefs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

public class UserJobsTest extends JobTestCase {

	/**
	 * Casts the found view, so a missing id or a view that is not text fails the test with an
	 * exception rather than a false match.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	static String str(int res) {
		return context().getString(res);
	}

	/** Whether a shown text view of the screen reads the string. */
	static boolean shows(View v, String s) {
		// isShown is false when the view or any ancestor is hidden, so a state text sitting in a
		// hidden layout does not count.
		if (v instanceof TextView && v.isShown() && s.equals(((TextView) v).getText().toString())) {
			return true;
		}
		// For a leaf view the loop condition is false at once, so only groups are searched, depth
		// first.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (shows(((ViewGroup) v).getChildAt(i), s)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Reads the account from the backend, not from the screen, using the user id saved in
	 * AppPrefs, so a test can confirm that a change reached the server.
	 */
	static UserProfile serverProfile() {
		return new UserProfile(UserApi.getUserInfo(AppPrefs.getUserId(context()))).parse();
	}

	/** Signs in a new QQ user, who has no phone, as LoginActivity keeps a third-party login. */
	static void logInWithoutPhone() {
		// Saving both the parsed user and car models makes later screens see this account just as
		// after a real sign-in.
		UserHomeInfo info = new UserHomeInfo(LoginApi.thirdPartyLogin("1", "", "", "Qq Friend", "OPENID-1")).parse();
		AppPrefs.saveUserProfile(context(), info.getUserModel());
		AppPrefs.saveCarInfo(context(), info.getCarModel());
	}

	/**
	 * Creates missing parent folders, then writes a 40x40 bitmap filled with one colour as a JPEG
	 * at quality 90. The crop test later compares the written file's byte length with the uploaded
	 * copy.
	 */
	static File image(File file, int colour) throws Exception {
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(colour);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	/**
	 * The name view exists only once the profile has loaded (for an unknown user it stays null),
	 * so waiting for it means the data is shown.
	 */
	static UserInfoActivity profile() {
		UserInfoActivity info = open(UserInfoActivity.class);
		waitFor(() -> info.findViewById(R.id.tv_user_info_name) != null);
		return info;
	}

	/**
	 * The trailing space keeps the match to this exact path, so counting "user/bindthirdinfo" does
	 * not also count a longer path that starts the same way.
	 */
	static int requests(String path) {
		return (int) BackendServer.log().stream().filter(l -> l.startsWith("api.example/" + path + " ")).count();
	}

	@Test
	public void profileShowsTheAccountAndItsLinks() {
		logIn();
		UserInfoActivity info = profile();
		assertEquals("Alex Chen", text(info, R.id.tv_user_info_name));
		assertEquals(PHONE, text(info, R.id.tv_user_info_phone));
		assertEquals(str(R.string.no_bind), text(info, R.id.tv_user_info_qq));
		assertEquals(str(R.string.no_bind), text(info, R.id.tv_user_info_wx));
		assertEquals(View.GONE, info.findViewById(R.id.img_user_info_qq_head).getVisibility());

		logInWithoutPhone();
		info = profile();
		assertEquals("Qq Friend", text(info, R.id.tv_user_info_name));
		assertEquals(str(R.string.unbind), text(info, R.id.tv_user_info_phone));
		assertEquals("Qq Friend", text(info, R.id.tv_user_info_qq));
		assertTrue(info.findViewById(R.id.img_user_info_qq_head).isShown());
	}

	@Test
	public void profileShowsNoDataForAnUnknownUserAndFailedWithoutNetwork() {
		// No one is signed in here, so the load yields the no-data state and the profile views
		// never appear.
		UserInfoActivity info = open(UserInfoActivity.class);
		waitFor(() -> shows(info.getWindow().getDecorView(), str(R.string.hh_no_data)));
		assertNull(info.findViewById(R.id.tv_user_info_name));

		logIn();
		// Stopping the server after logIn makes the next load fail, which shows the load-failed
		// state instead of no data.
		BackendServer.stop();
		UserInfoActivity offline = open(UserInfoActivity.class);
		waitFor(() -> shows(offline.getWindow().getDecorView(), str(R.string.hh_load_failed)));
	}

	@Test
	public void changeAvatarUploadsTheCroppedPicture() throws Exception {
		logIn();
		String before = serverProfile().getHeadImg();
		UserInfoActivity info = profile();
		// With the camera denied, the first head tap only starts the permission request.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
		info.findViewById(R.id.llayout_user_info_head).performClick();
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(info).getNextStartedActivityForResult().intent.getAction());
		// Null means nothing else was started, so no chooser opened while permission was missing.
		assertNull(shadowOf(info).getNextStartedActivityForResult());

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		info.findViewById(R.id.llayout_user_info_head).performClick();
		IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
		// Writes a real JPEG so the screen has an image file behind the returned URI.
		File picked = image(new File(context().getCacheDir(), "picked.jpg"), 0xff2196f3);
		shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		IntentForResult[] crop = new IntentForResult[1];
		// The crop intent starts after the pick result has been handled, so this polls for it. The
		// one-element array carries the value out of the lambda, which cannot assign a local
		// variable.
		waitFor(() -> (crop[0] = shadowOf(info).getNextStartedActivityForResult()) != null);
		assertEquals("com.android.camera.action.CROP", crop[0].intent.getAction());
		// The crop intent uses request code 1002, asks for 300 px output and a 1:1 aspect ratio.
		assertEquals(1002, crop[0].requestCode);
		assertEquals(300, crop[0].intent.getIntExtra("outputX", 0));
		assertEquals(1, crop[0].intent.getIntExtra("aspectX", 0));
		Uri output = crop[0].intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The cropped image must be written to the EXTRA_OUTPUT path the screen chose, because the
		// crop result is returned with null data and the screen reads the file from there.
		File cropped = image(new File(output.getPath()), 0xff4caf50);
		shadowOf(info).receiveResult(crop[0].intent, Activity.RESULT_OK, null);
		waitForToast("Profile picture saved");

		String after = serverProfile().getHeadImg();
		assertFalse(after.equals(before));
		// Downloading the new head URL and matching its length to the cropped file shows that the
		// upload sent the cropped image and not the picked one.
		try (InputStream in = new URL(after).openStream()) {
			assertEquals(cropped.length(), in.readAllBytes().length);
		}
	}

	@Test
	public void changeNicknameChecksItAndShowsTheNewOne() {
		logIn();
		UserInfoActivity info = profile();
		info.findViewById(R.id.tv_user_info_name).performClick();
		IntentForResult started = shadowOf(info).getNextStartedActivityForResult();
		// The current nickname is passed as the "content" extra so the edit screen starts with it.
		assertEquals("Alex Chen", started.intent.getStringExtra("content"));
		UserEditInfoActivity edit = Robolectric.buildActivity(UserEditInfoActivity.class, started.intent).setup().get();
		assertEquals(str(R.string.edit_name), text(edit, R.id.hh_tv_top_title));

		// Three spaces count as empty and give the enter-name prompt. The 30-character name is
		// over the 20-character limit, and after both rejections the screen stays open.
		type(edit, R.id.edit_user_info, "   ");
		edit.findViewById(R.id.tv_userinfo_sure).performClick();
		waitForToast(str(R.string.input_name));
		type(edit, R.id.edit_user_info, "A name much longer than twenty");
		edit.findViewById(R.id.tv_userinfo_sure).performClick();
		waitForToast("Please enter a nickname of up to 20 characters");
		assertFalse(edit.isFinishing());

		// The padded input " Alex C " is saved trimmed, as the screen and the server values below
		// both show.
		type(edit, R.id.edit_user_info, " Alex C ");
		edit.findViewById(R.id.tv_userinfo_sure).performClick();
		waitForToast("Nickname saved");
		assertTrue(edit.isFinishing());
		// Robolectric does not send a result between screens built separately, so the edit
		// screen's result code and intent are handed to the profile here.
		shadowOf(info).receiveResult(started.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertEquals("Alex C", text(info, R.id.tv_user_info_name));
		assertEquals("Alex C", serverProfile().getNickName());
	}

	@Test
	public void bindPhoneFromTheProfileWithTheTextedCode() {
		logInWithoutPhone();
		UserInfoActivity info = profile();
		info.findViewById(R.id.tv_user_info_phone).performClick();
		IntentForResult started = shadowOf(info).getNextStartedActivityForResult();
		UserBundPhoneActivity bind = Robolectric.buildActivity(UserBundPhoneActivity.class, started.intent).setup().get();

		// Phone checks come in order: empty gives the input prompt, the 7-digit "1370013" is
		// rejected as not a real number, and the 11-digit number makes the backend send a code.
		bind.findViewById(R.id.tv_edit_bund_phone_get_code).performClick();
		waitForToast(str(R.string.input_phone));
		type(bind, R.id.et_edit_bund_phone_phone, "1370013");
		bind.findViewById(R.id.tv_edit_bund_phone_get_code).performClick();
		waitForToast(str(R.string.input_true_phone));
		type(bind, R.id.et_edit_bund_phone_phone, "13700137000");
		bind.findViewById(R.id.tv_edit_bund_phone_get_code).performClick();
		waitForToast("Verification code sent");
		// After sending, the button turns into a countdown whose text starts with "Resend in".
		waitFor(() -> text(bind, R.id.tv_edit_bund_phone_get_code).startsWith("Resend in"));
		bind.findViewById(R.id.tv_edit_bund_phone_submit).performClick();
		waitForToast(str(R.string.input_code));
		// smsCode reads the code the backend issued; adding "1" makes a code that must be rejected
		// before the correct one is tried.
		type(bind, R.id.et_edit_bund_phone_code, smsCode("13700137000") + "1");
		bind.findViewById(R.id.tv_edit_bund_phone_submit).performClick();
		waitForToast("Wrong or expired verification code");
		type(bind, R.id.et_edit_bund_phone_code, smsCode("13700137000"));
		bind.findViewById(R.id.tv_edit_bund_phone_submit).performClick();
		waitForToast("Phone number bound");

		// A successful bind also stores the number in AppPrefs under "loginName".
		assertEquals("13700137000", AppPrefs.getPrefString(context(), "loginName"));
		shadowOf(info).receiveResult(started.intent, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
		assertEquals("13700137000", text(info, R.id.tv_user_info_phone));
		assertEquals("13700137000", serverProfile().getLoginName());
	}

	@Test
	public void bindPhoneInThePopupBeforeBuying() {
		logInWithoutPhone();
		PackageInfoActivity pkg = open(PackageInfoActivity.class, new Intent(context(), PackageInfoActivity.class).putExtra("packageId", "1"));
		waitFor(() -> pkg.findViewById(R.id.tv_package_info_buy).isShown());
		pkg.findViewById(R.id.tv_package_info_buy).performClick();
		// The popup is taken from the application shadow because it is not a dialog or an
		// activity.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View view = popup.getContentView();
		// Tapping the popup's content view dismisses it. The next buy tap shows the same instance
		// again, so the view references stay valid.
		view.performClick();
		assertFalse(popup.isShowing());

		pkg.findViewById(R.id.tv_package_info_buy).performClick();
		assertTrue(popup.isShowing());
		((EditText) view.findViewById(R.id.et_package_bind_phone_num)).setText("13700137000");
		// Confirming before any code is entered gives the enter-code prompt, and no bind is
		// attempted.
		view.findViewById(R.id.tv_package_bind_phone_sure).performClick();
		waitForToast(str(R.string.package_input_verify_code));
		view.findViewById(R.id.tv_package_bind_phone_get_verify_code).performClick();
		waitForToast("Verification code sent");
		((EditText) view.findViewById(R.id.et_package_bind_phone_verify_code)).setText(smsCode("13700137000"));
		view.findViewById(R.id.tv_package_bind_phone_sure).performClick();
		waitForToast("Phone number bound");
		assertFalse(popup.isShowing());
		assertEquals("13700137000", AppPrefs.getPrefString(context(), "loginName"));
		assertEquals("13700137000", serverProfile().getLoginName());
	}

	@Test
	public void linkQqShowsTheQqAccountOnce() {
		logIn();
		UserInfoActivity info = profile();
		// Request counts are relative, so requests made by earlier loads don't affect the check.
		int before = requests("user/bindthirdinfo");
		info.findViewById(R.id.tv_user_info_qq).performClick();
		waitForToast("Bound");
		assertEquals("QQ Stand-in", text(info, R.id.tv_user_info_qq));
		assertTrue(info.findViewById(R.id.img_user_info_qq_head).isShown());
		UserProfile server = serverProfile();
		assertEquals("1", server.getIsBindQq());
		assertEquals("QQ Stand-in", server.getQqNickName());

		info.findViewById(R.id.tv_user_info_qq).performClick();
		// After linking, a second tap plus 300 ms of running adds no bind request: the total rises
		// by exactly one.
		run(300);
		assertEquals(before + 1, requests("user/bindthirdinfo"));
	}

	@Test
	public void linkWeChatWithoutWeChatAsksToInstallIt() {
		logIn();
		UserInfoActivity info = profile();
		// Without WeChat, the tap only shows the install prompt. No bind request is logged and the
		// server still reports "0".
		int before = requests("user/bindthirdinfo");
		info.findViewById(R.id.tv_user_info_wx).performClick();
		waitForToast(str(R.string.install_wechat_please));
		assertEquals(str(R.string.no_bind), text(info, R.id.tv_user_info_wx));
		assertEquals(before, requests("user/bindthirdinfo"));
		assertEquals("0", serverProfile().getIsBindWx());
	}

	static ListView listOf(UserAddressListActivity a) {
		return a.getPageListView();
	}

	/**
	 * A long press opens the delete dialog; the test clicks its right-hand button, which deletes
	 * the row.
	 */
	static void deleteRow(ListView list, int row) {
		list.getChildAt(row).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_no_same_car_right).performClick();
	}

	@Test
	public void addressesListDeleteAndPick() {
		logIn();
		// Opened without extras, the list is in browse mode, where a row click leaves the screen
		// open.
		UserAddressListActivity browse = open(UserAddressListActivity.class);
		waitFor(() -> browse.getPageDataList().size() == 2);
		// Child 0 is the header, so child 1 is the first address row.
		View first = listOf(browse).getChildAt(1);
		assertEquals(String.format(str(R.string.appointment_person), "Alex Chen"), text(first, R.id.tv_user_address_appointment_person));
		assertEquals("Wangjing SOHO, ChaoyangTower T1, north gate", text(first, R.id.tv_user_address_appointment_address));
		listOf(browse).performItemClick(first, 1, 0);
		assertFalse(browse.isFinishing());

		UserAddressListActivity pick = open(UserAddressListActivity.class,
				new Intent(context(), UserAddressListActivity.class).putExtra("isSelectAdress", true));
		waitFor(() -> pick.getPageDataList().size() == 2);
		// A finger held on a row and lifted asks to delete it and picks nothing.
		View row = listOf(pick).getChildAt(2);
		// The touch point is the centre of the third child (the second address), in list
		// coordinates.
		float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		listOf(pick).dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Holding for one second on the main looper passes the long-press timeout, so the delete
		// dialog opens. The lift that follows must not count as a pick, as the isFinishing check
		// shows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		listOf(pick).dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		run(100);
		assertFalse(pick.isFinishing());
		// Dismissing the dialog without confirming keeps both addresses for the pick below.
		ShadowDialog.getLatestDialog().dismiss();
		listOf(pick).performItemClick(listOf(pick).getChildAt(2), 2, 0);
		// The result carries the address text and the "lo" and "la" coordinate strings as given by
		// the backend.
		Intent picked = shadowOf(pick).getResultIntent();
		assertEquals("Sanlitun SOHO, Chaoyang", picked.getStringExtra("appointAddress"));
		assertEquals("116.4550", picked.getStringExtra("lo"));
		assertEquals("39.9350", picked.getStringExtra("la"));
		assertTrue(pick.isFinishing());

		// The browse screen from the start of the test is still open and is used for deletion.
		// Removing row 2 leaves one address, both on screen and on server page 1.
		deleteRow(listOf(browse), 2);
		waitForToast("Address deleted");
		waitFor(() -> browse.getPageDataList().size() == 1);
		assertEquals("Wangjing SOHO, Chaoyang", browse.getPageDataList().get(0).getAppointAddress());
		assertEquals(1, new AddressInfo(UserApi.getUserAddressList(USER_ID, 1)).parseList().size());
		// Deleting the last row leaves the list empty, which shows the no-data state.
		deleteRow(listOf(browse), 1);
		waitFor(() -> shows(browse.getWindow().getDecorView(), str(R.string.hh_no_data)));
		assertTrue(new AddressInfo(UserApi.getUserAddressList(USER_ID, 1)).parseList().isEmpty());
	}

	@Test
	public void favouritesListOpenAndRemove() {
		logIn();
		UserCollectListActivity list = open(UserCollectListActivity.class);
		waitFor(() -> list.getPageDataList().size() == 2);
		View first = list.getPageListView().getChildAt(1);
		assertEquals("Full Service", text(first, R.id.tv_collect_title));
		// The price is shown with a currency sign and two decimals, and the sold count is followed
		// by "sold".
		assertEquals("¥660.00", text(first, R.id.tv_collect_price));
		assertEquals("86 sold", text(first, R.id.tv_collect_sell_num));

		list.getPageListView().performItemClick(first, 1, 0);
		IntentForResult open = shadowOf(list).getNextStartedActivityForResult();
		// The package screen opens for a result with request code 10 and mark "1", so the list can
		// reload when it closes.
		assertEquals(10, open.requestCode);
		assertEquals("1", open.intent.getStringExtra("mark"));
		PackageInfoActivity pkg = Robolectric.buildActivity(PackageInfoActivity.class, open.intent).setup().get();
		waitFor(() -> pkg.findViewById(R.id.tv_package_info_collect).isShown());
		pkg.findViewById(R.id.tv_package_info_collect).performClick();
		waitForToast("Removed from favourites");
		// Back is sent through onKeyDown so the package screen sets its result code before the
		// test reads it.
		pkg.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Passing that result to the list makes it reload, which drops the removed favourite and
		// leaves one item.
		shadowOf(list).receiveResult(open.intent, shadowOf(pkg).getResultCode(), null);
		waitFor(() -> list.getPageDataList().size() == 1);

		deleteRow(list.getPageListView(), 1);
		waitFor(() -> shows(list.getWindow().getDecorView(), str(R.string.hh_no_data)));
		// Server page 1 of favourites is empty afterwards, so the long-press delete reached the
		// backend.
		assertTrue(new CollectItem(UserApi.getPackageCollectList(USER_ID, 1)).parseList().isEmpty());
	}
}
