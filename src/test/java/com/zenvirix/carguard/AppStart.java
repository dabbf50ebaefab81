package com.zenvirix.carguard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import com.zenvirix.carguard.ui.MainActivity;
import com.zenvirix.carguard.ui.NewSplashActivity;
import com.zenvirix.carguard.ui.user.login.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (README): with the backend stand-in started and the permissions the app asks
 * for granted (JobTestCase), launches the app from its launcher the way a device would (the
 * application first, then the splash), lets the splash's countdown open the main screen, shows
 * Home, Find and Me, logs in and shows them again, and saves a screenshot of each screen under
 * target/screens. Not a test: surefire's default patterns leave it out; `mvn test -Dtest=AppStart`
 * runs it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends JobTestCase {

	private static final File SCREENS = new File("target/screens");

	@Test
	public void start() throws Exception {
		SCREENS.mkdirs();
		System.out.println("Backend stand-in at " + System.getProperty("hh.http.server"));

		Intent launcher = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
		ActivityController<NewSplashActivity> splash = Robolectric
				.buildActivity(NewSplashActivity.class, launcher).setup();
		run(1500);
		shot(splash.get(), "1-splash");

		Intent next = nextScreen(splash.get(), MainActivity.class);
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
		((EditText) login.get().findViewById(R.id.et_login_code)).setText(smsCode(PHONE));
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
