/*
 * Drives the open-city picker against the local BackendServer. It opens the screen with a current
 * city name, checks the location label and the sorted list of open cities, touches the letter
 * index, and picks a row to check the id and name returned to the caller. It then stops the server
 * and checks that a fresh screen reaches the retry state; shownState and text are shared helpers
 * from PackageJobsTest.
 */
package com.zenvirix.carguard.ui;

import static com.zenvirix.carguard.ui.packagebag.PackageJobsTest.shownState;
import static com.zenvirix.carguard.ui.packagebag.PackageJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvirix.carguard.JobTestCase;
import com.zenvirix.carguard.R;
import com.zenvirix.carguard.server.BackendServer;

import org.junit.Test;

public class OpenCityListJobTest extends JobTestCase {

	/**
	 * getChildAt counts the rows that are laid out, not adapter positions, so `position` must be a
	 * row on screen.
	 */
	private static String cityAt(ListView rows, int position) {
		return ((TextView) rows.getChildAt(position).findViewById(R.id.tv_item_add_car_brand_name)).getText().toString();
	}

	@Test
	public void anOpenServiceCityIsPickedFromTheIndexedList() {
		OpenCityListActivity cities = open(OpenCityListActivity.class,
				new Intent(context(), OpenCityListActivity.class).putExtra("name", "上海市"));
		// The list is filled after the server answers, so the test waits before reading rows.
		waitFor(() -> cities.findViewById(R.id.lv_open_city) != null);
		assertEquals("Current location:  上海市", text(cities, R.id.tv_open_city_local));
		// The server's list (Z to A) is shown A to Z: the five open cities.
		ListView rows = cities.findViewById(R.id.lv_open_city);
		assertEquals(5, rows.getCount());
		assertEquals("北京", cityAt(rows, 0));
		assertEquals("深圳", cityAt(rows, 4));
		// Touching "S" on the index shows the letter over the list.
		View letters = cities.findViewById(R.id.hh_let_lv_open_city);
		long now = SystemClock.uptimeMillis();
		// The y coordinate, height × 18.5 / 26, is the middle of the 19th of 26 equal bands, index
		// 18 counting A as 0, which is "S".
		letters.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, letters.getHeight() * 18.5f / 26, 0));
		assertEquals("S", text(cities, R.id.tv_open_city_letter));
		assertEquals(View.VISIBLE, cities.findViewById(R.id.tv_open_city_letter).getVisibility());
		// The click goes to the name view inside row 1, which is 广州 after sorting, and is not an
		// item click on the list.
		rows.getChildAt(1).findViewById(R.id.tv_item_add_car_brand_name).performClick();
		// Picking a row sets RESULT_OK with the city's id and name as "id" and "name" extras.
		assertEquals(Activity.RESULT_OK, shadowOf(cities).getResultCode());
		assertEquals("3", shadowOf(cities).getResultIntent().getStringExtra("id"));
		assertEquals("广州", shadowOf(cities).getResultIntent().getStringExtra("name"));

		// Out of reach of the server the list fails.
		BackendServer.stop();
		OpenCityListActivity unknown = open(OpenCityListActivity.class);
		waitFor(() -> "Loading failed, tap to retry".equals(shownState(unknown)));
	}
}
