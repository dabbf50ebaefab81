/*
 * Covers picking a city from Home and from the device location. row finds a city row in the
 * picker's list by its name text, and homeLoads counts goods/homeinfo requests in the
 * BackendServer log so a reload after choosing can be seen. The location tests steer the located
 * point through the baidu.location system property or through places, then check what the
 * located-city label shows and whether tapping it is accepted.
 */
package com.zenvirix.carguard.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvirix.carguard.JobTestCase;
import com.zenvirix.carguard.R;
import com.zenvirix.carguard.server.BackendServer;
import com.zenvirix.carguard.ui.MainActivity;
import com.zenvirix.carguard.utils.AppPrefs;

import java.time.Duration;

import org.junit.Test;

public class ChooseCityActivityTest extends JobTestCase {

	/**
	 * Returns the first child whose name view equals city; children without a name view are
	 * skipped.
	 */
	private static View row(ViewGroup list, String city) {
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = list.getChildAt(i).findViewById(R.id.tv_item_add_car_brand_name);
			if (name != null && city.equals(name.getText().toString())) {
				return list.getChildAt(i);
			}
		}
		// Fails the test instead of returning null, so callers can chain findViewById on the
		// result.
		throw new AssertionError("no row " + city);
	}

	private static long homeLoads() {
		return BackendServer.log().stream().filter(l -> l.contains("goods/homeinfo")).count();
	}

	/** Job 58: Home's city label opens the picker; a tapped city comes back, is stored and Home reloads. */
	@Test
	public void aCityChosenFromHomeIsStoredAndHomeReloads() {
		MainActivity main = open(MainActivity.class);
		// Home's label shows the located city before the test taps it.
		waitFor(() -> "北京".equals(((TextView) main.findViewById(R.id.tv_main_address)).getText().toString()));
		TextView label = main.findViewById(R.id.tv_main_address);
		label.performClick();
		Intent request = nextScreen(main, ChooseCityActivity.class);
		ChooseCityActivity choose = open(ChooseCityActivity.class, request);
		// More than eight children is taken as the city list having loaded.
		waitFor(() -> ((ViewGroup) choose.findViewById(R.id.hh_most_lv)).getChildCount() > 8);
		ViewGroup list = choose.findViewById(R.id.hh_most_lv);
		String last = "";
		// Each row's index letter, from child 1 on, must not sort below the one before it under
		// String.compareTo.
		for (int i = 1; i < list.getChildCount(); i++) {
			String letter = ((TextView) list.getChildAt(i).findViewById(R.id.tv_item_add_car_brand_index)).getText().toString();
			assertTrue(last + " before " + letter, last.compareTo(letter) <= 0);
			last = letter;
		}

		long loads = homeLoads();
		row(list, "上海").findViewById(R.id.ll_item_add_car_brand_content).performClick();
		assertTrue(choose.isFinishing());
		assertEquals("2", shadowOf(choose).getResultIntent().getStringExtra("city_id"));
		// The picker's result is handed to Main by hand, together with the request intent that
		// opened it.
		shadowOf(main).receiveResult(request, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
		assertEquals("上海", label.getText().toString());
		assertEquals("2", AppPrefs.getCityId(context()));
		assertEquals("上海", AppPrefs.getCityName(context()));
		// Choosing a city must cause exactly one more Home load.
		waitFor(() -> homeLoads() == loads + 1);
	}

	/** Job 58: the letter index scrolls to a letter's first city and hints it for 1 s; the located city can be tapped. */
	@Test
	public void letterIndexAndLocatedCity() {
		ChooseCityActivity choose = open(ChooseCityActivity.class);
		waitFor(() -> "北京".equals(((TextView) choose.findViewById(R.id.tv_local_city_name)).getText().toString()));
		TextView located = choose.findViewById(R.id.tv_local_city_name);
		// The located point is stored under the la and lo keys.
		assertEquals("39.915", AppPrefs.getPrefString(context(), "la"));
		assertEquals("116.404", AppPrefs.getPrefString(context(), "lo"));

		View letters = choose.findViewById(R.id.hh_let_lv);
		TextView hint = choose.findViewById(R.id.tv_hhlv_choose);
		// A has no city: nothing moves, no hint.
		letters.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, letters.getHeight() * 0.5f / 26, 0));
		assertEquals(View.GONE, hint.getVisibility());
		letters.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5, letters.getHeight() * 1.5f / 26, 0));
		assertEquals("B", hint.getText().toString());
		assertEquals(View.VISIBLE, hint.getVisibility());
		ViewGroup list = choose.findViewById(R.id.hh_most_lv);
		// The scroll offset must equal the top of the 北京 row, the first city under B.
		assertEquals(row(list, "北京").getTop(), choose.findViewById(R.id.sv_chat).getScrollY());
		// Advancing the main looper by 1000 ms lets the hint's timer hide it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(View.GONE, hint.getVisibility());

		located.performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
		assertEquals("1", shadowOf(choose).getResultIntent().getStringExtra("city_id"));
		assertEquals("北京", shadowOf(choose).getResultIntent().getStringExtra("city_name"));
	}

	/** Job 58: a located city the backend does not list is shown as not available and cannot be taken. */
	@Test
	public void aLocatedCityNotListedCannotBeTaken() {
		// Overrides the located point for this test; finally clears it so later tests get the
		// usual location again.
		System.setProperty("baidu.location", "31.327,120.629");
		try {
			ChooseCityActivity choose = open(ChooseCityActivity.class);
			waitFor(() -> "苏州 (not available)".equals(((TextView) choose.findViewById(R.id.tv_local_city_name)).getText().toString()));
			TextView located = choose.findViewById(R.id.tv_local_city_name);
			located.performClick();
			// Tapping a city the backend does not list leaves the picker open.
			assertFalse(choose.isFinishing());
		} finally {
			System.clearProperty("baidu.location");
		}
	}

	/** Job 58: a fix that carries no address shows the location as failed. */
	@Test
	public void aFixWithoutAnAddressShowsLocationFailed() {
		// places with no entries gives a location result that carries no address.
		places();
		ChooseCityActivity choose = open(ChooseCityActivity.class);
		waitFor(() -> context().getString(R.string.hh_location_failed)
				.equals(((TextView) choose.findViewById(R.id.tv_local_city_name)).getText().toString()));
	}
}
