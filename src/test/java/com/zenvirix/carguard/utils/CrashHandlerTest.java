package com.zenvirix.carguard.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Process;

import com.zenvirix.carguard.JobTestCase;
import com.zenvirix.carguard.config.AppPaths;
import com.zenvirix.carguard.server.BackendServer;
import com.zenvirix.carguard.ui.NewSplashActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;

/** Job 82: a crash is written to the log path and reported to the crash-report host. */
public class CrashHandlerTest extends JobTestCase {

	@Test
	public void uncaughtExceptionIsLoggedReportedAndEndsTheApp() throws Exception {
		List<String> before = logFiles();
		int from = BackendServer.log().size();
		int[] exit = {0};
		// The handler the app installed at start ends the process with System.exit(1) after 3 s. Here a
		// security manager turns that exit into an exception in the crashed thread, so the test JVM lives.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exit[0] = status;
				throw new SecurityException("exit " + status);
			}
		});
		Thread crashed = new Thread(() -> {
			throw new IllegalStateException("Brake check failed");
		});
		try {
			crashed.start();
			crashed.join(20000);
		} finally {
			System.setSecurityManager(null);
		}
		assertEquals(1, exit[0]);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		waitForToast("很抱歉,程序出现异常,即将退出.");

		List<String> added = logFiles();
		added.removeAll(before);
		assertEquals(1, added.size());
		assertTrue(added.get(0).matches("crash-[-0-9]+\\.log"));
		String written = new String(Files.readAllBytes(new File(AppPaths.logPath, added.get(0)).toPath()), StandardCharsets.UTF_8);
		assertTrue(written.contains("java.lang.IllegalStateException: Brake check failed"));
		waitFor(() -> reported(from).contains("project PROJECT_ID, robolectric==versionName==1.0, robolectric:\n" + written.trim()));
	}

	@Test
	public void splashUploadsTheCrashItIsGiven() {
		int from = BackendServer.log().size();
		open(NewSplashActivity.class, new Intent(context(), NewSplashActivity.class).putExtra("error", "Crash of the last run"));
		waitFor(() -> reported(from).contains(":\nCrash of the last run"));

		int again = BackendServer.log().size();
		open(NewSplashActivity.class, new Intent(context(), NewSplashActivity.class).putExtra("error", ""));
		run(1000);
		assertFalse(reported(again).contains("crash report"));
	}

	private static List<String> logFiles() {
		String[] names = new File(AppPaths.logPath).list();
		return new ArrayList<>(names == null ? Arrays.<String>asList() : Arrays.asList(names));
	}

	/** The crash reports the stand-in received from the given log line on. */
	private static String reported(int from) {
		List<String> log = BackendServer.log();
		return log.subList(from, log.size()).toString();
	}
}
