package com.zenvirix.carguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvirix.carguard.api.JsonUtils;
import com.zenvirix.carguard.api.LoginApi;
import com.zenvirix.carguard.model.user.home.UserHomeInfo;
import com.zenvirix.carguard.server.BackendServer;
import com.zenvirix.carguard.ui.MainActivity;
import com.zenvirix.carguard.ui.user.login.LoginActivity;
import com.zenvirix.carguard.utils.AppPrefs;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the job tests: each test runs the app under Robolectric against a fresh backend
 * stand-in (seed data reloaded), with the device at its default position among the default
 * places and the permissions the app asks for granted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public abstract class JobTestCase {
	/** The seed user of the backend stand-in. */
	protected static final String PHONE = "13800138000";
	protected static final String USER_ID = "1";

	private final List<Activity> screens = new ArrayList<>();

	@Before
	public void startBackend() {
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(
				(Application.ActivityLifecycleCallbacks) Proxy.newProxyInstance(getClass().getClassLoader(),
						new Class<?>[] {Application.ActivityLifecycleCallbacks.class}, (proxy, method, args) -> {
							if ("onActivityCreated".equals(method.getName())) {
								screens.add((Activity) args[0]);
							}
							return null;
						}));
		System.setProperty("hh.http.server", BackendServer.start());
		System.clearProperty("baidu.location");
		System.clearProperty("baidu.places");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				android.Manifest.permission.ACCESS_FINE_LOCATION,
				android.Manifest.permission.ACCESS_COARSE_LOCATION,
				android.Manifest.permission.READ_EXTERNAL_STORAGE,
				android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
				android.Manifest.permission.CAMERA);
	}

	@After
	public void stopBackend() {
		BackendServer.stop();
		// Late answers of this test's threads must not lay out its screens in the next test.
		for (Activity screen : screens) {
			View decor = screen.getWindow().peekDecorView();
			if (decor != null && decor.isAttachedToWindow()) {
				screen.getWindowManager().removeViewImmediate(decor);
			}
		}
	}

	protected static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Lets the main looper run queued work, background answers included, until cond holds. A
	 * condition that throws (a view not built yet) counts as not holding yet.
	 */
	protected static void waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			RuntimeException last = null;
			try {
				if (cond.getAsBoolean()) {
					return;
				}
			} catch (RuntimeException e) {
				last = e;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting", last);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Lets the app work for about the given time. */
	protected static void run(long millis) {
		long end = System.currentTimeMillis() + millis;
		waitFor(() -> System.currentTimeMillis() >= end);
	}

	/** Opens a screen as the app would (created, started, resumed, visible). */
	protected static <A extends Activity> A open(Class<A> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	protected static <A extends Activity> A open(Class<A> screen) {
		return open(screen, new Intent(context(), screen));
	}

	/** The next screen the given one started, waiting for it; fails if it is not of that class. */
	protected static Intent nextScreen(Activity from, Class<? extends Activity> expected) {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(expected.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	/** The map data the Baidu stand-ins answer from for the rest of the test: these rows of places.txt. */
	protected static void places(String... rows) {
		try {
			Path table = Files.createTempFile("places", ".txt");
			table.toFile().deleteOnExit();
			Files.write(table, Arrays.asList(rows), StandardCharsets.UTF_8);
			System.setProperty("baidu.places", table.toString());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The device gets an app that opens the scheme the pay screen checks for. */
	protected static void install(String scheme, String pkg) {
		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new ActivityInfo();
		app.activityInfo.packageName = pkg;
		app.activityInfo.name = pkg + ".Entry";
		shadowOf(context().getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW, Uri.parse(scheme + "://platformapi/startApp")), app);
	}

	/** The latest toast's text, waiting until one with the given text shows. */
	protected static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The last code the stand-in texted to the phone (its log, as the user reads a text). */
	protected static String smsCode(String phone) {
		String code = null;
		for (String line : BackendServer.log()) {
			Matcher m = Pattern.compile("SMS to " + phone + " .*code (\\d+)").matcher(line);
			if (m.find()) {
				code = m.group(1);
			}
		}
		return code;
	}

	/** The first view under v that shows the text, or null. */
	protected static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Logs the seed user in on the login screen, as a user does; gives the screen it opens. */
	protected static Intent logInOnScreen() {
		LoginActivity login = open(LoginActivity.class);
		((EditText) login.findViewById(R.id.et_login_name)).setText(PHONE);
		login.findViewById(R.id.tv_login_get_code).performClick();
		waitFor(() -> smsCode(PHONE) != null);
		((EditText) login.findViewById(R.id.et_login_code)).setText(smsCode(PHONE));
		login.findViewById(R.id.tv_login_sure).performClick();
		return nextScreen(login, MainActivity.class);
	}

	/**
	 * Logs the seed user in through the app's own login call and keeps the answer as
	 * LoginActivity does, so that screens behind the login open.
	 */
	protected static void logIn() {
		LoginApi.getVerifyCode(PHONE, "1");
		String result = LoginApi.login(PHONE, smsCode(PHONE), AppPrefs.getClientId(context()));
		assertEquals(100, JsonUtils.parseCode(result));
		UserHomeInfo info = new UserHomeInfo(result).parse();
		AppPrefs.saveUserProfile(context(), info.getUserModel());
		AppPrefs.saveCarInfo(context(), info.getCarModel());
		assertTrue(AppPrefs.isLoggedIn(context()));
	}
}
