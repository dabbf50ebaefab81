/*
 * Exercises the car screens against BackendServer, where after logIn the user has two cars, the
 * Passat as default. Rows are reached through row, which adds the header count and subtracts the
 * first visible position, and waitForRows waits until both data and laid-out children exist.
 * serverCars reads the backend's own car list through CarApi, so each test checks stored state as
 * well as the screen, and count counts log lines per request path to prove a request was or was
 * not sent. deleteBySwipe plays the gesture that uncovers a row's Delete button and confirms the
 * dialog.
 */
package com.zenvirix.carguard.ui.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenvirix.carguard.JobTestCase;
import com.zenvirix.carguard.R;
import com.zenvirix.carguard.api.CarApi;
import com.zenvirix.carguard.model.car.CarInfo;
import com.zenvirix.carguard.server.BackendServer;
import com.zenvirix.carguard.ui.MainActivity;
import com.zenvirix.carguard.ui.packagebag.PackageInfoActivity;
import com.zenvirix.carguard.ui.packagebag.PackageListActivity;
import com.zenvirix.carguard.utils.AppPrefs;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 36 to 40: the user's cars, the default car, deleting and adding a car, service records. */
public class CarJobsTest extends JobTestCase {

	/**
	 * Full car names as the list shows them; the Accord's car id is 2.
	 */
	private static final String PASSAT = "Volkswagen Passat 2019 1.8T 330TSI Elite";
	private static final String ACCORD = "Honda Accord 2019 1.5T 260TURBO Elite";

	@Test
	public void myCarsOpenFromMeWithTheirServiceSummary() {
		logIn();
		// Clears the stored current car so that opening the list has to fill it again from the
		// default car.
		AppPrefs.clearCarInfo(context());
		MainActivity main = open(MainActivity.class);
		// Switches Main to tab index 2, where the my-car entry sits; the coupon text is awaited as
		// a sign that tab's data has loaded.
		main.setCheckedIndex(2);
		waitFor(() -> text(main, R.id.tv_user_center_my_discount_coupon).endsWith("coupons available"));
		main.findViewById(R.id.tv_user_center_my_car).performClick();
		MyCarListActivity cars = open(MyCarListActivity.class, nextScreen(main, MyCarListActivity.class));
		// Two cars, and at least three child views, as waitForRows asks for n + 1.
		ListView list = waitForRows(cars, 2);

		assertEquals(PASSAT, text(row(list, 0), R.id.tv_item_car_list_name));
		assertEquals("Default car", text(row(list, 0), R.id.tv_item_car_list_set_default));
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.img_item_car_list_is_default).getVisibility());
		assertTrue(text(row(list, 0), R.id.tv_item_car_list_setting).endsWith("23500 km"));
		assertTrue(text(row(list, 0), R.id.tv_item_car_list_time).endsWith("days since last service"));
		assertEquals(ACCORD, text(row(list, 1), R.id.tv_item_car_list_name));
		assertEquals("Set as default", text(row(list, 1), R.id.tv_item_car_list_set_default));
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.img_item_car_list_is_default).getVisibility());
		// the default car of the list is stored as the current car
		assertEquals(PASSAT, AppPrefs.getCarInfo(context()).getCarName());
	}

	@Test
	public void setDefaultCarStoresItAndReloads() {
		logIn();
		MyCarListActivity cars = open(MyCarListActivity.class);
		ListView list = waitForRows(cars, 2);
		// After the reload the Accord is found at row 0, so the default car is listed first.
		row(list, 1).findViewById(R.id.tv_item_car_list_set_default).performClick();
		waitForToast("Default car set");
		waitFor(() -> ACCORD.equals(text(row(list, 0), R.id.tv_item_car_list_name)));
		assertEquals("Default car", text(row(list, 0), R.id.tv_item_car_list_set_default));
		assertEquals(Activity.RESULT_OK, shadowOf(cars).getResultCode());
		assertEquals(ACCORD, AppPrefs.getCarInfo(context()).getCarName());
		assertEquals("1", serverCars().get(0).getIsDefault());
		assertEquals("2", serverCars().get(0).getCarId());

		// the default car again: a notice and no request
		int requests = count("user/isdefaultcar");
		row(list, 0).findViewById(R.id.tv_item_car_list_set_default).performClick();
		assertEquals("Default car", ShadowToast.getTextOfLatestToast());
		run(300);
		assertEquals(requests, count("user/isdefaultcar"));
	}

	@Test
	public void deleteCarsBySwipeUntilNoneIsLeft() {
		logIn();
		MyCarListActivity cars = open(MyCarListActivity.class);
		ListView list = waitForRows(cars, 2);
		// Row 0 is the default Passat; deleting it leaves the Accord, which the app then makes
		// default.
		deleteBySwipe(list, 0);
		waitForToast("Car deleted");
		waitFor(() -> cars.getPageDataList().size() == 1);
		waitFor(() -> ACCORD.equals(text(row(list, 0), R.id.tv_item_car_list_name)));
		assertEquals(1, serverCars().size());
		// the other car became the default and the current car
		waitFor(() -> "Default car".equals(text(row(list, 0), R.id.tv_item_car_list_set_default)));
		assertEquals(ACCORD, AppPrefs.getCarInfo(context()).getCarName());

		// the last car: no data, the current car is cleared; tapping the page reloads
		deleteBySwipe(list, 0);
		waitFor(() -> shows(cars, R.string.hh_no_data));
		assertTrue(serverCars().isEmpty());
		// With no car left, the stored current car has an empty id.
		assertEquals("", AppPrefs.getCarInfo(context()).getCarId());
		int loads = count("user/carlist");
		((View) find(cars.getWindow().getDecorView(), cars.getString(R.string.hh_no_data)).getParent()).performClick();
		waitFor(() -> count("user/carlist") == loads + 1);
	}

	@Test
	public void addCarByBrandSeriesAndModelShowsOnHomeListAndPackages() {
		logIn();
		// Both seeded cars are removed through CarApi before any screen opens, so Home starts in
		// its no-car state.
		CarApi.deleteCar("1");
		CarApi.deleteCar("2");
		// A controller is used so Main can be paused and stopped while a car is added and resumed
		// later to show Home reloading.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> main.get().findViewById(R.id.ll_main_no_login_car_info).isShown());
		MyCarListActivity cars = open(MyCarListActivity.class);
		waitFor(() -> shows(cars, R.string.hh_no_data));

		main.get().findViewById(R.id.ll_main_car_info).performClick();
		AddCarFirstActivity add = open(AddCarFirstActivity.class, nextScreen(main.get(), AddCarFirstActivity.class));
		main.pause().stop();
		// Waits for the brand list to lay out five children before picking child 2, the Honda row.
		waitFor(() -> ((ListView) add.findViewById(R.id.lv_add_car_first)).getChildCount() == 5);
		ListView brands = add.findViewById(R.id.lv_add_car_first);
		assertEquals(4, ((ViewGroup) add.findViewById(R.id.gv_add_car_first_hot)).getChildCount());
		// Honda in the A-Z list, its series by maker, then the models under year and engine
		brands.getChildAt(2).findViewById(R.id.ll_item_add_car_brand_content).performClick();
		// The brand, series and model steps all happen in this one PopupWindow, whose title and
		// grouped list are replaced at each step.
		PopupWindow popup = popup();
		waitFor(() -> "Honda".equals(text(popup.getContentView(), R.id.tv_add_car_first_pop)));
		ViewGroup groups = popup.getContentView().findViewById(R.id.lv_add_car_first_pop);
		waitFor(() -> groups.getChildCount() == 2);
		assertEquals("Dongfeng Honda", text(groups.getChildAt(1), R.id.tv_item_add_car_second_index));
		// Item 0 of the second maker group, Dongfeng Honda, is the Civic series.
		item(groups.getChildAt(1), 0).performClick();
		waitFor(() -> "Civic".equals(text(popup.getContentView(), R.id.tv_add_car_first_pop)));
		waitFor(() -> groups.getChildCount() == 1);
		assertEquals("2020 1.5T", text(groups.getChildAt(0), R.id.tv_item_add_car_second_index));
		View model = item(groups.getChildAt(0), 0);
		assertEquals("220TURBO Luxury", text(model, R.id.tv_item_add_car_brand_name));
		// Picking a model adds the car, closes the popup and finishes the add screen.
		model.performClick();
		waitForToast("Car added");
		assertTrue(add.isFinishing());
		assertFalse(popup.isShowing());
		String civic = "Honda Civic 2020 1.5T 220TURBO Luxury";
		assertEquals(civic, serverCars().get(0).getCarName());

		// the car list reloads on the event, Home on coming back, and the packages follow the car
		ListView list = cars.getPageListView();
		waitFor(() -> cars.getPageDataList().size() == 1 && civic.equals(text(row(list, 0), R.id.tv_item_car_list_name)));
		// Main resumes only now, so its car name changing proves it reloads on coming back.
		main.start().resume();
		waitFor(() -> civic.equals(text(main.get(), R.id.tv_main_center_car_info_name)));
		assertEquals(civic, AppPrefs.getCarInfo(context()).getCarName());
		int lists = count("goods/packagelist");
		PackageListActivity packages = open(PackageListActivity.class);
		assertEquals(civic, text(packages, R.id.hh_tv_top_title));
		waitFor(() -> count("goods/packagelist") == lists + 1);
		// Takes the last packagelist log line and checks that the answer was code 100.
		assertTrue(BackendServer.log().stream().filter(l -> l.contains("/goods/packagelist ")).reduce((a, b) -> b).get().endsWith("-> 100 OK"));
	}

	@Test
	public void serviceRecordsOfOneCarAndTheirLinks() {
		logIn();
		MyCarListActivity cars = open(MyCarListActivity.class);
		ListView list = waitForRows(cars, 2);
		row(list, 1).findViewById(R.id.tv_item_car_list_time).performClick();
		Intent intent = nextScreen(cars, CarMaintenanceRecordListActivity.class);
		// The record list receives the tapped car's id, here the Accord's 2.
		assertEquals("2", intent.getStringExtra("car_id"));
		CarMaintenanceRecordListActivity records = open(CarMaintenanceRecordListActivity.class, intent);
		waitFor(() -> records.getPageDataList().size() == 1);
		ListView rows = records.getPageListView();
		waitFor(() -> rows.getChildCount() > 2);
		assertEquals("8200KM", text(row(rows, 0), R.id.tv_car_record_maintenance_schedule));
		assertEquals("Basic Service", text(row(rows, 0), R.id.tv_order_record_package_name));
		assertEquals("Total ¥373.00, paid ¥373.00", text(row(rows, 0), R.id.tv_order_record_money));

		// The package name and the row button both open PackageInfoActivity, with mark 1 and mark
		// 2; the button also passes the order id, and both pass the same package id.
		row(rows, 0).findViewById(R.id.tv_order_record_package_name).performClick();
		Intent pkg = nextScreen(records, PackageInfoActivity.class);
		assertEquals("1", pkg.getStringExtra("mark"));
		row(rows, 0).findViewById(R.id.tv_order_record_btn).performClick();
		Intent again = nextScreen(records, PackageInfoActivity.class);
		assertEquals("2", again.getStringExtra("mark"));
		assertEquals(records.getPageDataList().get(0).getOrderId(), again.getStringExtra("orderId"));
		assertEquals(pkg.getStringExtra("packageId"), again.getStringExtra("packageId"));

		// a car with no service yet has no records
		CarApi.addCar("1009", USER_ID, "0");
		Intent none = new Intent(context(), CarMaintenanceRecordListActivity.class).putExtra("car_id", serverCars().get(2).getCarId());
		CarMaintenanceRecordListActivity empty = open(CarMaintenanceRecordListActivity.class, none);
		waitFor(() -> shows(empty, R.string.hh_no_data));
	}

	@Test
	public void carListPagesByThirty() {
		logIn();
		// 31 added plus the two seeded make 33, so a first page of 30 leaves three for the second
		// page.
		for (int i = 0; i < 31; i++) {
			CarApi.addCar("1001", USER_ID, "0");
		}
		MyCarListActivity cars = open(MyCarListActivity.class);
		waitFor(() -> cars.getPageDataList().size() == 30);
		// Scrolling to position 30 brings the list's load-more view on screen.
		cars.getPageListView().setSelection(30);
		View[] more = new View[1];
		waitFor(() -> (more[0] = find(cars.getPageListView(), cars.getString(R.string.hh_load_more))) != null);
		assertTrue(more[0].isShown());
		more[0].performClick();
		waitFor(() -> cars.getPageDataList().size() == 33);
		// Once all 33 are loaded no page is left, and the load-more view hides.
		assertFalse(more[0].isShown());
	}

	private void deleteBySwipe(ListView list, int index) {
		View row = row(list, index);
		// The gesture starts 20 px in from the right edge at the row's middle, moves 40 px left
		// every 10 ms ten times, and lifts 400 px left at 120 ms.
		long t = SystemClock.uptimeMillis();
		float y = row.getTop() + row.getHeight() / 2f;
		float x = list.getWidth() - 20;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * 40, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x - 400, y, 0));
		View delete = find(row, "Delete");
		// getGlobalVisibleRect returns true only when part of the Delete button is on screen,
		// which proves the swipe uncovered it.
		assertTrue(delete.getGlobalVisibleRect(new android.graphics.Rect()));
		delete.performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("Delete this car?", text(confirm.getWindow().getDecorView(), R.id.tv_dialog_no_same_car_content));
		confirm.findViewById(R.id.tv_dialog_no_same_car_right).performClick();
	}

	private static ListView waitForRows(MyCarListActivity cars, int n) {
		ListView list = cars.getPageListView();
		// One child more than n is required, so all n rows are laid out along with the extra view
		// the list carries.
		waitFor(() -> cars.getPageDataList().size() == n && list.getChildCount() >= n + 1);
		return list;
	}

	private static List<CarInfo> serverCars() {
		// Page 1 of the user's cars straight from the backend, parsed with the app's own model.
		return new CarInfo(CarApi.getCarList(USER_ID, 1)).parseCarList();
	}

	private static PopupWindow popup() {
		PopupWindow[] popup = new PopupWindow[1];
		waitFor(() -> (popup[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()) != null);
		return popup[0];
	}

	/** Row n of a series or model group in the popup. */
	private static View item(View group, int n) {
		return ((ViewGroup) group.findViewById(R.id.lv_item_add_car_second)).getChildAt(n)
				.findViewById(R.id.ll_item_add_car_brand_content);
	}

	private static View row(ListView list, int n) {
		// Converts a data index to a child index, since children start at the first visible
		// position and headers come first: n 0 with one header and no scrolling gives child 1.
		return list.getChildAt(n + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	private static int count(String path) {
		// The trailing space in the match keeps a path from also counting longer paths that start
		// the same way.
		return (int) BackendServer.log().stream().filter(l -> l.contains("/" + path + " ")).count();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static boolean shows(Activity a, int text) {
		// The view is found by its text and must also be on screen, since an empty-state view can
		// exist while hidden.
		View v = find(a.getWindow().getDecorView(), a.getString(text));
		return v != null && v.isShown();
	}
}
