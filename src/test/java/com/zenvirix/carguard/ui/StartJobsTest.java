package com.zenvirix.carguard.ui;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.zenvirix.carguard.JobTestCase;

import org.junit.Test;

public class StartJobsTest extends JobTestCase {

	@Test
	public void splashCountdownOpensTheMainScreen() {
		Intent launcher = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
		NewSplashActivity splash = open(NewSplashActivity.class, launcher);
		nextScreen(splash, MainActivity.class);
		assertTrue(splash.isFinishing());
	}
}
