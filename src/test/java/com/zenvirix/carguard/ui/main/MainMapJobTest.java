package com.zenvirix.carguard.ui.main;

import static com.zenvirix.carguard.ui.packagebag.PackageJobsTest.parcelled;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.albetia.hhbaseutils.TipUtils;
import com.zenvirix.carguard.JobTestCase;
import com.zenvirix.carguard.R;
import com.zenvirix.carguard.ui.OpenCityListActivity;
import com.zenvirix.carguard.ui.user.UserAddressListActivity;

import org.junit.Test;

public class MainMapJobTest extends JobTestCase {

	private static String address(MainMapActivity map) {
		return ((TextView) map.findViewById(R.id.tv_main_map_address)).getText().toString();
	}

	/** A finger tap on the map near its lower right corner (south-east of the marker), and its answer. */
	private static void tapSouthEast(MainMapActivity map) {
		View view = map.findViewById(R.id.tmv_main_map);
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.getWidth() - 10, view.getHeight() - 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 80, MotionEvent.ACTION_UP, view.getWidth() - 10, view.getHeight() - 10, 0));
		run(100);
	}

	@Test
	public void aPlaceIsPickedOnTheMapOrASavedAddressPassedOn() {
		logIn();
		MainMapActivity map = open(MainMapActivity.class);
		waitFor(() -> address(map).equals("北京市 Dongcheng District, Dongchang'an Street No. 1"));
		// A tap south-east of Tiananmen Square lands by the National Museum; refresh goes back.
		tapSouthEast(map);
		assertEquals("北京市 Dongcheng District, Dongchang'an Street No. 16", address(map));
		map.findViewById(R.id.img_main_map_refresh).performClick();
		waitFor(() -> address(map).endsWith("No. 1"));

		// A saved address (the user's second) is passed on as it is.
		map.findViewById(R.id.tv_history_address).performClick();
		Intent saved = nextScreen(map, UserAddressListActivity.class);
		UserAddressListActivity addresses = open(UserAddressListActivity.class, saved);
		waitFor(() -> addresses.getPageDataList().size() == 2);
		addresses.getPageListView().performItemClick(null, addresses.getPageListView().getHeaderViewsCount() + 1, 0);
		shadowOf(map).receiveResult(saved, Activity.RESULT_OK, parcelled(shadowOf(addresses).getResultIntent()));
		assertTrue(map.isFinishing());
		Intent relayed = shadowOf(map).getResultIntent();
		assertEquals(addresses.getPageDataList().get(1).getAppointAddress(), relayed.getStringExtra("appointAddress"));
		assertEquals(addresses.getPageDataList().get(1).getLongitude(), relayed.getStringExtra("lo"));
		assertEquals("1", relayed.getStringExtra("openCityId"));
	}

	/** A point passed in is where refresh returns. */
	@Test
	public void refreshReturnsToThePassedPoint() {
		MainMapActivity map = open(MainMapActivity.class, new Intent(context(), MainMapActivity.class).putExtra("mark", 1)
				.putExtra("la", "39.9110").putExtra("lo", "116.4085").putExtra("cityName", "北京市").putExtra("address", "Museum"));
		assertEquals("Museum", address(map));
		map.findViewById(R.id.img_main_map_refresh).performClick();
		waitFor(() -> address(map).endsWith("No. 16"));
		assertFalse(map.isFinishing());
	}

	/** The only place near has no name: its address names it; with no place at all the page closes. */
	@Test
	public void aPlaceWithoutANameOrAddress() {
		places("39.9155\t116.4038\t\t北京市\t北京市\tDongcheng District\tDongchang'an Street\tNo. 1\tTiananmen");
		MainMapActivity map = open(MainMapActivity.class);
		waitFor(() -> address(map).endsWith("No. 1"));
		map.findViewById(R.id.tv_main_map_sure).performClick();
		Intent cityRequest = nextScreen(map, OpenCityListActivity.class);
		shadowOf(map).receiveResult(cityRequest, Activity.RESULT_OK, new Intent().putExtra("id", "1"));
		assertEquals(address(map), shadowOf(map).getResultIntent().getStringExtra("address"));

		places();
		MainMapActivity nowhere = open(MainMapActivity.class);
		waitFor(nowhere::isFinishing);
		// Its progress dialog goes with the closed page.
		TipUtils.getInstance().dismissProgressDialog();
	}
}
