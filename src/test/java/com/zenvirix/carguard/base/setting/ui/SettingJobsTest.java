/*
 * Covers the settings screen and what it reaches: the push switch, cache clearing, feedback with
 * photos, the feedback type group, About us and logout. Small static helpers read text, click by
 * id and open settings as the Me tab does. The push state is read both from the row's icon and
 * from the backend through UserApi, so each change is checked on both sides. Tests that need a
 * user call logIn first; the others run signed out.
 */
package com.zenvirix.carguard.base.setting.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zenvirix.carguard.JobTestCase;
import com.zenvirix.carguard.R;
import com.zenvirix.carguard.api.JsonUtils;
import com.zenvirix.carguard.api.UserApi;
import com.zenvirix.carguard.base.setting.view.MyRadioGroup;
import com.zenvirix.carguard.config.AppPaths;
import com.zenvirix.carguard.model2.UserCenterInfo;
import com.zenvirix.carguard.server.BackendServer;
import com.zenvirix.carguard.ui.MainActivity;
import com.zenvirix.carguard.ui.user.login.LoginActivity;
import com.zenvirix.carguard.utils.AppPrefs;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class SettingJobsTest extends JobTestCase {

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static SettingMainActivity settings() {
		// As the Me tab opens it for the seed user, whose push flag is "1".
		return open(SettingMainActivity.class, new Intent(context(), SettingMainActivity.class).putExtra("isHint", "1"));
	}

	/**
	 * Returns the drawable resource that the end compound drawable (index 2) of the push row was
	 * created from, so cb_open and cb_close can be told apart.
	 */
	static int pushIcon(SettingMainActivity s) {
		return shadowOf(((TextView) s.findViewById(R.id.tv_user_setting_no_hint)).getCompoundDrawables()[2]).getCreatedFromResId();
	}

	/**
	 * Asks the backend directly for USER_ID's user center info and returns its push flag: "1"
	 * after switching on, "0" after switching off.
	 */
	static String serverPush() {
		return new UserCenterInfo(UserApi.getUserCenterInfo(USER_ID)).parse().getIsPush();
	}

	@Test
	public void pushMessagesSwitchOffAndOn() {
		logIn();
		SettingMainActivity s = settings();
		assertEquals(R.drawable.cb_open, pushIcon(s));
		click(s, R.id.tv_user_setting_no_hint);
		waitForToast("Notifications off");
		assertEquals(R.drawable.cb_close, pushIcon(s));
		assertEquals("0", serverPush());
		click(s, R.id.tv_user_setting_no_hint);
		waitForToast("Notifications on");
		assertEquals(R.drawable.cb_open, pushIcon(s));
		assertEquals("1", serverPush());
	}

	@Test
	public void signedOutSettingsHideLogoutAndAskForLoginToSwitchPush() {
		SettingMainActivity s = open(SettingMainActivity.class);
		assertEquals(View.GONE, s.findViewById(R.id.tv_login_off).getVisibility());
		click(s, R.id.tv_user_setting_no_hint);
		// The whole check is that LoginActivity comes next: signed out, the push row sends the
		// user to login instead of switching.
		nextScreen(s, LoginActivity.class);
	}

	@Test
	public void clearCacheDeletesTheAppFolder() throws Exception {
		File old = new File(AppPaths.imagePath, "old.jpg");
		old.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(old)) {
			// The 3 × 1024 × 1024 = 3,145,728 zero bytes are enough for the size label to end in
			// the megabyte unit before the clear.
			out.write(new byte[3 * 1024 * 1024]);
		}
		SettingMainActivity s = settings();
		waitFor(() -> text(s, R.id.tv_setting_clear).endsWith(context().getString(R.string.Mb)));
		click(s, R.id.ll_user_setting_clear);
		waitFor(() -> context().getString(R.string.size_zero).equals(text(s, R.id.tv_setting_clear)));
		assertFalse(old.exists());
		click(s, R.id.ll_user_setting_clear);
		waitForToast(context().getString(R.string.no_clear));
	}

	/**
	 * Writes a 40x40 bitmap filled with one colour to the cache directory as a JPEG at quality 90,
	 * so the picker result points at real image files.
	 */
	static File image(String name, int colour) throws Exception {
		File file = new File(context().getCacheDir(), name);
		Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(colour);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	@Test
	public void feedbackSendsTypeTextPhoneAndPhotos() throws Exception {
		logIn();
		FeedbackActivity fb = open(FeedbackActivity.class);
		// The empty form stops at the description toast. With text filled in, the five-digit phone
		// stops at the phone-format toast.
		click(fb, R.id.tv_submit_info);
		waitForToast(context().getString(R.string.detailed_description_question));
		((TextView) fb.findViewById(R.id.et_feed_back_content)).setText("Booking was easy");
		((TextView) fb.findViewById(R.id.et_feed_back_phone)).setText("12345");
		click(fb, R.id.tv_submit_info);
		waitForToast(context().getString(R.string.phone_format_error));
		((TextView) fb.findViewById(R.id.et_feed_back_phone)).setText(PHONE);
		// Type 1 and then type 3 are tapped; only the last stays checked, and the request line
		// below records type 3.
		click(fb, R.id.rb_feed_back_type_1);
		click(fb, R.id.rb_feed_back_type_3);
		assertFalse(((RadioButton) fb.findViewById(R.id.rb_feed_back_type_1)).isChecked());

		GridView photos = fb.findViewById(R.id.gv_add_avtivities);
		// Tapping cell 0 starts the picker for a result. The answer carries two file URIs in
		// ClipData, and the adapter then holds three items.
		photos.performItemClick(photos.getChildAt(0), 0, 0);
		Intent pick = shadowOf(fb).getNextStartedActivityForResult().intent;
		ClipData clip = ClipData.newRawUri("", Uri.fromFile(image("a.jpg", 0xff2196f3)));
		clip.addItem(new ClipData.Item(Uri.fromFile(image("b.jpg", 0xffe53935))));
		Intent data = new Intent();
		data.setClipData(clip);
		shadowOf(fb).receiveResult(pick, Activity.RESULT_OK, data);
		waitFor(() -> photos.getAdapter().getCount() == 3);
		click(fb, R.id.tv_submit_info);
		waitForToast("Thanks for your feedback");
		assertTrue(fb.isFinishing());
		// Takes the last feedback log line for user 1. Splitting on "/files/" gives three pieces
		// only when that marker appears twice.
		String line = BackendServer.log().stream().filter(l -> l.startsWith("feedback from user 1 ")).reduce((a, b) -> b).get();
		assertTrue(line, line.startsWith("feedback from user 1 (" + PHONE + ", type 3): Booking was easy ["));
		assertEquals(line, 3, line.split("/files/").length);
	}

	@Test
	public void typeGroupUnchecksAButtonAddedCheckedInCode() {
		// The group is built in code. The first button is checked before it is added and the
		// second after, so the group must uncheck the first and report the second's id.
		MyRadioGroup group = new MyRadioGroup(context());
		RadioButton first = new RadioButton(context());
		first.setChecked(true);
		group.addView(first);
		RadioButton second = new RadioButton(context());
		group.addView(second);
		second.setChecked(true);
		assertFalse(first.isChecked());
		assertEquals(second.getId(), group.getCheckedRadioButtonId());
	}

	@Test
	public void aboutUsShowsTheAppVersion() throws Exception {
		SettingMainActivity s = settings();
		click(s, R.id.tv_setting_about_we);
		AboutUsActivity about = open(AboutUsActivity.class, nextScreen(s, AboutUsActivity.class));
		// The expected text is the versionName the package manager reports. It must not be empty,
		// or the comparison would prove nothing.
		String version = context().getPackageManager().getPackageInfo(context().getPackageName(), 0).versionName;
		assertFalse(version.isEmpty());
		assertEquals(version, text(about, R.id.tv_version_num));
	}

	@Test
	public void rateTheAppOpensTheStoreOrSaysThereIsNone() {
		AboutUsActivity about = open(AboutUsActivity.class);
		click(about, R.id.tv_about_score);
		Intent store = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.zenvirix.carguard", store.getDataString());

		// With checkActivities on, Robolectric makes startActivity throw when no activity resolves
		// the intent; that is how the no-store case is produced.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		click(about, R.id.tv_about_score);
		waitForToast(context().getString(R.string.no_app_store));
	}

	@Test
	public void logoutClearsTheUserAndReopensTheMainScreen() {
		logIn();
		// The push client id reaches the stand-in as this device's token for the user.
		waitFor(() -> 101 == JsonUtils.parseCode(UserApi.verifyUserLogin("another-phone", USER_ID)));
		SettingMainActivity s = settings();
		click(s, R.id.tv_login_off);
		// Logout asks first, and the right button of that dialog confirms.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_no_same_car_right).performClick();
		Intent main = nextScreen(s, MainActivity.class);
		// The flags must be exactly NEW_TASK and CLEAR_TASK, so the main screen starts a fresh
		// task with nothing else set.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags());
		assertTrue(s.isFinishing());
		assertEquals("0", AppPrefs.getUserId(context()));
		assertFalse(AppPrefs.isLoggedIn(context()));
		assertEquals(100, JsonUtils.parseCode(UserApi.verifyUserLogin("another-phone", USER_ID)));
	}
}
