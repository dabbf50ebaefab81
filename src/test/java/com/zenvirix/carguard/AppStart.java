package com.zenvirix.carguard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.zenvirix.carguard.server.BackendServer;
import com.zenvirix.carguard.ui.MainActivity;
import com.zenvirix.carguard.ui.NewSplashActivity;
import com.zenvirix.carguard.ui.user.login.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (README): starts the backend stand-in, launches the app from its launcher
 * the way a device would (the application first, then the splash), grants the permissions it
 * asks for, lets the splash's countdown open the main screen, shows Home, Find and Me, and saves
 * a screenshot of each screen under target/screens. Not a test: surefire's default patterns
 * leave it out; `mvn test -Dtest=AppStart` runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class AppStart {

	private static final File SCREENS = new File("target/screens");
	private static final String PHONE = "13800138000";

	@BeforeClass
	public static void startBackend() {
		System.setProperty("hh.http.server", BackendServer.start());
	}

	@AfterClass
	public static void stopBackend() {
		BackendServer.stop();
	}

	@Test
	public void start() throws Exception {
		SCREENS.mkdirs();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				android.Manifest.permission.ACCESS_FINE_LOCATION,
				android.Manifest.permission.ACCESS_COARSE_LOCATION,
				android.Manifest.permission.READ_EXTERNAL_STORAGE,
				android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
				android.Manifest.permission.CAMERA);
		System.out.println("Backend stand-in at " + System.getProperty("hh.http.server"));

		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		ActivityController<NewSplashActivity> splash = Robolectric
				.buildActivity(NewSplashActivity.class, launcher).setup();
		run(1500);
		shot(splash.get(), "1-splash");

		Intent next = null;
		for (int i = 0; i < 100 && next == null; i++) {
			run(100);
			next = shadowOf(splash.get()).getNextStartedActivity();
		}
		if (next == null) {
			throw new IllegalStateException("the splash opened no screen");
		}
		System.out.println("The splash's countdown opened " + next.getComponent().getClassName()
				+ (splash.get().isFinishing() ? " and closed the splash" : ""));

		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next)
				.setup();
		showTabs(main.get(), "2-home", "3-find", "4-me");

		// Log in as a user would, from the Me tab, with the code the stand-in texted.
		main.get().findViewById(R.id.ll_user_center_info).performClick();
		ActivityController<LoginActivity> login = Robolectric
				.buildActivity(LoginActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup();
		((EditText) login.get().findViewById(R.id.et_login_name)).setText(PHONE);
		login.get().findViewById(R.id.tv_login_get_code).performClick();
		run(1500);
		((EditText) login.get().findViewById(R.id.et_login_code)).setText(smsCode());
		shot(login.get(), "5-login");
		login.get().findViewById(R.id.tv_login_sure).performClick();
		run(2000);
		next = shadowOf(login.get()).getNextStartedActivity();
		System.out.println("Logged in as " + PHONE + "; the app opened "
				+ next.getComponent().getShortClassName());
		main.pause().stop().destroy();

		main = Robolectric.buildActivity(MainActivity.class, next).setup();
		run(3000);
		Dialog offer = ShadowDialog.getLatestDialog();
		shot(offer.getWindow().getDecorView(), "6-home-coupon-offer", "the coupon offer on Home");
		offer.dismiss();
		showTabs(main.get(), "7-home", "8-find", "9-me");
		main.pause().stop().destroy();
		System.out.println("Screenshots are in " + SCREENS.getAbsolutePath());
	}

	private static void showTabs(MainActivity main, String... names) throws Exception {
		for (int i = 0; i < names.length; i++) {
			main.setCheckedIndex(i);
			run(3000);
			shot(main, names[i]);
		}
	}

	/** The last code the stand-in texted to the phone (its log, as the user reads a text). */
	private static String smsCode() {
		String code = null;
		for (String line : BackendServer.log()) {
			Matcher m = Pattern.compile("SMS to " + PHONE + " .*code (\\d+)").matcher(line);
			if (m.find()) {
				code = m.group(1);
			}
		}
		return code;
	}

	/** Lets the app work for about the given time: background answers reach the main thread. */
	private static void run(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		} while (System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void shot(Activity activity, String name) throws Exception {
		shot(activity.getWindow().getDecorView(), name, activity.getClass().getSimpleName());
	}

	private static void shot(View root, String name, String what) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File(SCREENS, name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Showed " + what + " (" + name + "): "
				+ file.getPath());
	}
}
