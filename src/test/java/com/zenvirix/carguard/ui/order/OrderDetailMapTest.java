package com.zenvirix.carguard.ui.order;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.MapProbe;
import com.baidu.mapapi.map.MapView;
import com.zenvirix.carguard.JobTestCase;
import com.zenvirix.carguard.R;
import com.zenvirix.carguard.ui.MainActivity;
import com.zenvirix.carguard.utils.AppPrefs;

import java.time.Duration;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class OrderDetailMapTest extends JobTestCase {

	@After
	public void deviceBack() {
		System.clearProperty("baidu.location");
	}

	private static OrderDetailActivity detail(String orderId) {
		OrderDetailActivity detail = open(OrderDetailActivity.class,
				new Intent(context(), OrderDetailActivity.class).putExtra("order_id", orderId));
		waitFor(() -> detail.findViewById(R.id.mmv_order_detail) != null);
		return detail;
	}

	/** The map's markers, sorted. */
	private static String markers(MapView map) {
		return MapProbe.markers(map).stream().map(Object::toString).sorted().collect(Collectors.toList()).toString();
	}

	/** Job 60: on a dispatched order the map marks the service address and the moving position. */
	@Test
	public void theMapTracksTheTechnician() {
		logIn();
		OrderDetailActivity detail = detail("4");
		MapView map = detail.findViewById(R.id.mv_order_detail);
		waitFor(() -> MapProbe.markers(map).size() == 2);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.mmv_order_detail).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.tv_map_tint).getVisibility());
		assertEquals(View.VISIBLE, map.getVisibility());
		// The service address (the seed's Sanlitun address) and the device position.
		assertEquals("[39.915,116.404, 39.935,116.455]", markers(map));
		assertEquals("39.915,116.404", MapProbe.status(map).target.toString());
		assertEquals(14f, MapProbe.status(map).zoom, 0f);

		// Ten seconds later the next fix replaces the position marker.
		System.setProperty("baidu.location", "39.93,116.45");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		waitFor(() -> markers(map).equals("[39.93,116.45, 39.935,116.455]"));

		// Back from a page that changed the order, the reloaded page tracks with a new client and
		// the one before stops.
		LocationClient before = ReflectionHelpers.getField(detail, "locationClient");
		detail.onActivityResult(2, Activity.RESULT_OK, null);
		waitFor(() -> ReflectionHelpers.getField(detail, "locationClient") != before);
		assertEquals(1, before.requestLocation());

		// Where the map knows one unnamed place only, both points are still marked.
		places("39.935\t116.455\t\tBeijing\tBeijing\tChaoyang District\tSanlitun Road\tNo. 19\tSanlitun");
		MapView unnamed = detail("4").findViewById(R.id.mv_order_detail);
		waitFor(() -> MapProbe.markers(unnamed).size() == 2);

		// An order not yet on its way shows no map.
		OrderDetailActivity booked = detail("3");
		waitFor(() -> booked.findViewById(R.id.tv_order_detail_state) != null);
		assertEquals(View.GONE, booked.findViewById(R.id.mmv_order_detail).getVisibility());
	}

	private static PackageInfo app(String name) {
		PackageInfo info = new PackageInfo();
		info.packageName = name;
		return info;
	}

	/** Job 61: Navigate lists the installed map apps and starts a route in the one picked. */
	@Test
	public void navigateOpensAnInstalledMapApp() {
		logIn();
		// Home locates the device and stores where it is.
		open(MainActivity.class);
		waitFor(() -> !AppPrefs.getPrefString(context(), "la").isEmpty());
		OrderDetailActivity detail = detail("4");
		View navigate = detail.findViewById(R.id.tv_order_detail_other_map);
		navigate.performClick();
		assertEquals("No map app installed", ShadowToast.getTextOfLatestToast());

		shadowOf(context().getPackageManager()).installPackage(app("com.baidu.BaiduMap"));
		shadowOf(context().getPackageManager()).installPackage(app("com.autonavi.minimap"));
		navigate.performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView apps = popup.getContentView().findViewById(R.id.listView);
		assertEquals(2, apps.getCount());
		apps.performItemClick(apps.getChildAt(0), 0, 0);
		Intent route = shadowOf(detail).getNextStartedActivity();
		assertEquals("com.baidu.BaiduMap", route.getPackage());
		assertEquals("baidumap://map/direction?origin=name:我的位置|latlng:39.915,116.404&destination=39.9350,116.4550"
				+ "&mode=driving&sy=0&index=0&target=1", route.getData().toString());

		navigate.performClick();
		apps = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listView);
		apps.performItemClick(apps.getChildAt(1), 1, 0);
		assertEquals("androidamap://route?sourceApplication=DemoApp&dlat=39.9350&dlon=116.4550&dname=Sanlitun SOHO, Chaoyang&dev=0&t=0",
				shadowOf(detail).getNextStartedActivity().getData().toString());
	}
}
