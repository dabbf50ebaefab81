package com.zenvirix.carguard.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.zenvirix.carguard.JobTestCase;
import com.zenvirix.carguard.R;
import com.zenvirix.carguard.api.JsonUtils;
import com.zenvirix.carguard.api.LoginApi;
import com.zenvirix.carguard.api.UserApi;
import com.zenvirix.carguard.base.setting.SettingApi;
import com.zenvirix.carguard.server.BackendServer;
import com.zenvirix.carguard.ui.DiaLogActivity;
import com.zenvirix.carguard.ui.MainActivity;
import com.zenvirix.carguard.ui.user.login.LoginActivity;

import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Job 79: the main screen starts PollingService, which tells the user their login went elsewhere. */
public class PollingServiceTest extends JobTestCase {

	@Test
	public void loginOnAnotherPhoneEndsThisOne() throws Exception {
		waitFor(() -> !AppPrefs.getClientId(context()).isEmpty());
		logIn();
		MainActivity main = open(MainActivity.class);
		Intent service = shadowOf(main).getNextStartedService();
		assertEquals(PollingService.class.getName(), service.getComponent().getClassName());
		// The main screen has registered this phone for the user.
		waitFor(() -> JsonUtils.parseCode(UserApi.verifyUserLogin("other-phone", USER_ID)) == 101);
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		Robolectric.buildService(PollingService.class, service).create().startCommand(0, 1);
		Thread polling = pollingThread(before);

		// Still this phone's login: the check answers 100 and nothing opens.
		int checked = BackendServer.log().size();
		wake(polling);
		waitFor(() -> BackendServer.log().subList(checked, BackendServer.log().size()).toString().contains("verifyuserlogin"));
		run(300);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// The same phone number logs in on another phone, whose app registers its own client id.
		LoginApi.getVerifyCode(PHONE, "1");
		assertEquals(100, JsonUtils.parseCode(LoginApi.login(PHONE, smsCode(PHONE), "other-phone")));
		SettingApi.updateDeviceState(USER_ID, "other-phone");
		wake(polling);
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		DiaLogActivity dialog = open(DiaLogActivity.class, next[0]);
		assertEquals(context().getString(R.string.hint), ((TextView) dialog.findViewById(R.id.tv_dialog_title)).getText().toString());
		assertEquals(context().getString(R.string.login_elsewhere_hint),
				((TextView) dialog.findViewById(R.id.tv_dialog_content)).getText().toString());

		dialog.findViewById(R.id.tv_dialog_sure).performClick();
		assertFalse(AppPrefs.isLoggedIn(context()));
		Intent login = shadowOf(dialog).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(1, login.getIntExtra("mark", 0));
		// Polling has stopped: the thread ends after the check it was waiting for.
		wake(polling);
		polling.join(10000);
		assertFalse(polling.isAlive());
	}

	@Test
	public void stoppedServiceStopsPolling() throws Exception {
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ServiceController<PollingService> service = Robolectric.buildService(PollingService.class).create().startCommand(0, 1);
		Thread polling = pollingThread(before);
		waitFor(() -> polling.getState() == Thread.State.TIMED_WAITING);
		service.destroy();
		// The check it was waiting for is its last.
		wake(polling);
		polling.join(10000);
		assertFalse(polling.isAlive());
	}

	private static Thread pollingThread(Set<Thread> before) {
		Thread[] found = new Thread[1];
		waitFor(() -> {
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				if (!before.contains(t) && t.getClass().getName().startsWith(PollingService.class.getName())) {
					found[0] = t;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** Ends the 45 s wait of the polling thread early (its sleep is interrupted), so it checks now. */
	private static void wake(Thread polling) {
		waitFor(() -> polling.getState() == Thread.State.TIMED_WAITING);
		polling.interrupt();
	}
}
