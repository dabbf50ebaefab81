/*
 * Tests how Home reacts to the device location, which the test sets through the baidu.location
 * system property and clears after each test. A refresh on MainFragment takes a fix. The first fix
 * sets the city silently, while a fix in another city shows a switch dialog. Each outcome is
 * measured by counting homeinfo and regionlist lines in BackendServer.log. The single test runs
 * its steps in order, each starting from the city the step before left.
 */
package com.zenvirix.carguard.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.TextView;

import com.zenvirix.carguard.JobTestCase;
import com.zenvirix.carguard.R;
import com.zenvirix.carguard.server.BackendServer;
import com.zenvirix.carguard.ui.MainActivity;
import com.zenvirix.carguard.utils.AppPrefs;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MainFragmentLocationTest extends JobTestCase {

	@After
	public void deviceBack() {
		System.clearProperty("baidu.location");
	}

	/**
	 * Each count covers the whole log, so callers compare it with a value read earlier.
	 */
	private static long homeLoads() {
		return BackendServer.log().stream().filter(l -> l.contains("goods/homeinfo")).count();
	}

	private static long regionLookups() {
		return BackendServer.log().stream().filter(l -> l.contains("user/regionlist")).count();
	}

	/** Pull-to-refresh on Home, as the swipe layout calls it; returns the switch dialog it shows. */
	private static Dialog refreshAndAsk(MainFragment home) {
		// The dialog present before the refresh is kept, so the wait returns only a different
		// dialog that is showing.
		Dialog before = ShadowDialog.getLatestDialog();
		home.onRefresh();
		waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	/** Job 59: the first fix is adopted silently; a fix in another city asks before switching. */
	@Test
	public void locatingAdoptsTheCityAndAsksBeforeSwitching() {
		MainActivity main = open(MainActivity.class);
		waitFor(() -> "北京".equals(((TextView) main.findViewById(R.id.tv_main_address)).getText().toString()));
		TextView label = main.findViewById(R.id.tv_main_address);
		assertEquals("1", AppPrefs.getCityId(context()));
		// The "la" preference holds the first field of the last fix, as the later "31.2385" check
		// after the next fix shows.
		assertEquals("39.915", AppPrefs.getPrefString(context(), "la"));
		MainFragment home = null;
		// The loop keeps the last MainFragment among the attached fragments.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			home = f instanceof MainFragment ? (MainFragment) f : home;
		}

		System.setProperty("baidu.location", "31.2385,121.4820");
		Dialog ask = refreshAndAsk(home);
		assertEquals("You are in 上海. Switch to this city?",
				((TextView) ask.findViewById(R.id.tv_dialog_no_same_car_content)).getText().toString());
		long loads = homeLoads();
		// Declining reloads Home once and keeps the city, but the new fix's first field is still
		// stored.
		ask.findViewById(R.id.tv_dialog_no_same_car_left).performClick();
		waitFor(() -> homeLoads() == loads + 1);
		assertEquals("1", AppPrefs.getCityId(context()));
		assertEquals("北京", label.getText().toString());
		assertEquals("31.2385", AppPrefs.getPrefString(context(), "la"));

		// Accepting switches to city id "2" and reloads Home a second time.
		refreshAndAsk(home).findViewById(R.id.tv_dialog_no_same_car_right).performClick();
		waitFor(() -> "上海".equals(label.getText().toString()) && homeLoads() == loads + 2);
		assertEquals("2", AppPrefs.getCityId(context()));
		assertEquals("上海", AppPrefs.getCityName(context()));

		// The same city again: no question, Home just reloads.
		Dialog last = ShadowDialog.getLatestDialog();
		home.onRefresh();
		waitFor(() -> homeLoads() == loads + 3);
		assertSame(last, ShadowDialog.getLatestDialog());

		// A city the backend does not list: switching changes nothing.
		System.setProperty("baidu.location", "31.327,120.629");
		long lookups = regionLookups();
		refreshAndAsk(home).findViewById(R.id.tv_dialog_no_same_car_right).performClick();
		// The region lookup happens; run(1000) then gives any late change time to land before the
		// checks that nothing changed and no Home load was added.
		waitFor(() -> regionLookups() == lookups + 1);
		run(1000);
		assertEquals("上海", label.getText().toString());
		assertEquals("2", AppPrefs.getCityId(context()));
		assertEquals(loads + 3, homeLoads());

		// Pulled twice before the fix comes: one fix, one reload.
		System.setProperty("baidu.location", "31.2385,121.4820");
		// Two refreshes before the fix arrives must cost only one Home load; the later run(1000)
		// confirms that no second load follows.
		home.onRefresh();
		home.onRefresh();
		waitFor(() -> homeLoads() == loads + 4);
		run(1000);
		assertEquals(loads + 4, homeLoads());

		// No fix: Home still reloads and the spinner stops.
		System.setProperty("baidu.location", "none");
		SwipeRefreshLayout pull = main.findViewById(R.id.srl_main);
		// The spinner is switched on by hand, so the wait shows that the refresh stops it even
		// without a fix.
		pull.setRefreshing(true);
		home.onRefresh();
		waitFor(() -> !pull.isRefreshing());
		assertEquals(loads + 5, homeLoads());
	}
}
