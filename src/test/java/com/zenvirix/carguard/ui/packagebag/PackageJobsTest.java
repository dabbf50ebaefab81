/*
 * Robolectric tests drive the package screens end to end: the package list, the package detail,
 * the product detail, the swap page and the confirm/booking page. Each screen is opened against
 * the test backend, after logIn where the case needs a user. Small helpers read texts, counts and
 * the shown load state, tap list items, and pass intents through a Parcel so extras reach the next
 * screen as copies. Results between screens are delivered by hand with the shadow's receiveResult,
 * so each step first waits for the returning page to finish. Several tests count BackendServer log
 * entries from a saved index to check the requests a page made.
 */
package com.zenvirix.carguard.ui.packagebag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Parcel;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvirix.carguard.JobTestCase;
import com.zenvirix.carguard.R;
import com.zenvirix.carguard.api.OrderApi;
import com.zenvirix.carguard.api.PackageApi;
import com.zenvirix.carguard.api.UserApi;
import com.zenvirix.carguard.base.ImageBrowerActivity;
import com.zenvirix.carguard.coupon.OrderDetail;
import com.zenvirix.carguard.model.car.CarInfo;
import com.zenvirix.carguard.model2.CollectItem;
import com.zenvirix.carguard.goodspackage.AppointTime;
import com.zenvirix.carguard.server.BackendServer;
import com.zenvirix.carguard.ui.OpenCityListActivity;
import com.zenvirix.carguard.ui.PayActivity;
import com.zenvirix.carguard.ui.car.AddCarFirstActivity;
import com.zenvirix.carguard.ui.car.MyCarListActivity;
import com.zenvirix.carguard.ui.main.MainMapActivity;
import com.zenvirix.carguard.ui.user.UserAddressListActivity;
import com.zenvirix.carguard.ui.user.UserCommentListActivity;
import com.zenvirix.carguard.ui.user.login.LoginActivity;
import com.zenvirix.carguard.utils.AppHelper;
import com.zenvirix.carguard.utils.AppPrefs;
import com.zenvirix.carguard.utils.position.PositionHolder.Position;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Helpers such as open, waitFor, nextScreen, logIn, context, USER_ID and PHONE come from
 * JobTestCase. The counts and prices asserted below are those of the backend's package and car
 * data.
 */
public class PackageJobsTest extends JobTestCase {

	/**
	 * The cast is unchecked, so a missing id gives a NullPointerException and a view that is not
	 * text gives a ClassCastException, rather than a failed assertion.
	 */
	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The load-state text the page shows (no data, failed), or null when it shows none. */
	public static TextView shownState(View view) {
		// The search is depth-first and prunes any subtree that is not VISIBLE. A state view
		// inside a hidden or gone container therefore counts as not shown, even if its own
		// visibility is VISIBLE.
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view.getId() == R.id.hh_tv_load_state) {
			return (TextView) view;
		}
		// The condition re-checks instanceof on each pass. For a plain view it fails at once and
		// the search falls through to null; among children, the first visible match in child order
		// wins.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TextView state = shownState(((ViewGroup) view).getChildAt(i));
			if (state != null) {
				return state;
			}
		}
		return null;
	}

	/**
	 * The search starts from the decor view so the whole window is covered. The result is the
	 * state text, such as "No data", or null while real content shows.
	 */
	public static String shownState(Activity screen) {
		TextView state = shownState(screen.getWindow().getDecorView());
		return state == null ? null : state.getText().toString();
	}

	/** Taps the load-state view the page shows, as a user taps "no data" or "failed". */
	public static void tapState(Activity screen) {
		((View) shownState(screen.getWindow().getDecorView()).getParent()).performClick();
	}

	/**
	 * For a ListView this is the adapter count, which would include any header rows.
	 */
	private static int count(Activity screen, int listId) {
		return ((AdapterView<?>) screen.findViewById(listId)).getCount();
	}

	/**
	 * getChildAt takes an index among the laid-out children, so it matches the adapter position
	 * only while the list is at its top and has no headers. The item id is passed as 0.
	 */
	private static void tapItem(Activity screen, int listId, int position) {
		AdapterView<?> list = screen.findViewById(listId);
		list.performItemClick(list.getChildAt(position), position, 0);
	}

	/**
	 * The method returns only once rows exist, since the list loads asynchronously, so callers can
	 * read rows and totals directly.
	 */
	private static PackageListActivity openList() {
		PackageListActivity list = open(PackageListActivity.class);
		waitFor(() -> count(list, R.id.lv_package_list) > 0);
		return list;
	}

	@Test
	public void packageListShowsThePackagesForMyCarAndTheChosenOnesTotal() {
		logIn();
		PackageListActivity list = openList();
		ListView rows = list.findViewById(R.id.lv_package_list);
		// Three packages come back for the stored car. The first is preselected, so the total
		// starts at that package's price.
		assertEquals(3, rows.getCount());
		assertEquals("Volkswagen Passat 2019 1.8T 330TSI Elite", text(list, R.id.hh_tv_top_title));
		assertEquals("23500km\nCurrent mileage", text(list, R.id.tv_package_list_top_maintenance));
		// The first package (oil 4L + 1L + filter) is chosen at the start.
		assertEquals("Total: ¥431.00", text(list, R.id.tv_package_list_total_price));
		// Choosing the second row switches the total to 660.00, the same price the detail page
		// shows for package "2".
		rows.getChildAt(1).findViewById(R.id.iv_package_list_choose).performClick();
		assertEquals("Total: ¥660.00", text(list, R.id.tv_package_list_total_price));

		// Buying carries mark "1", the chosen package id and its goods string. Reserving the same
		// selection carries mark "2".
		list.findViewById(R.id.tv_package_list_buy).performClick();
		Intent buy = nextScreen(list, PackageAppointmentActivity.class);
		assertEquals("1", buy.getStringExtra("mark"));
		assertEquals("2", buy.getStringExtra("packageId"));
		assertEquals("3>1>1|4>1>1|7>2>1|9>3>1|11>4>1", buy.getStringExtra("goodsIds"));
		list.findViewById(R.id.tv_package_list_reserve).performClick();
		assertEquals("2", nextScreen(list, PackageAppointmentActivity.class).getStringExtra("mark"));
	}

	@Test
	public void packageListFollowsTheStoredCarAndItsGates() {
		// Not logged in: buying asks for the login first.
		PackageListActivity guest = openList();
		// This runs before logIn, so there is no user and the buy button routes to login instead
		// of the confirm page.
		guest.findViewById(R.id.tv_package_list_buy).performClick();
		nextScreen(guest, LoginActivity.class);

		logIn();
		// The page is built with a controller rather than open() so the test can walk it through
		// stop and restart, as returning from another screen does.
		ActivityController<PackageListActivity> page = Robolectric.buildActivity(PackageListActivity.class).setup();
		PackageListActivity list = page.get();
		waitFor(() -> count(list, R.id.lv_package_list) == 3);
		// The title opens the car list, where the user makes the Accord the car (as it stores it).
		list.findViewById(R.id.hh_tv_top_title).performClick();
		nextScreen(list, MyCarListActivity.class);
		// The page is stopped before the stored car changes, as it would be while the car list is
		// on top. The change is then picked up only on restart.
		page.pause().stop();
		CarInfo car = AppPrefs.getCarInfo(context());
		car.setCarModelId("1005");
		car.setCarName("Honda Accord");
		AppPrefs.saveCarInfo(context(), car);
		// The title is read straight after resume. The total must be waited for, because the
		// packages reload from the backend for the new car model.
		page.restart().start().resume();
		assertEquals("Honda Accord", text(list, R.id.hh_tv_top_title));
		// The Accord takes 4 L of oil: one 4 L bottle and the filter.
		waitFor(() -> text(list, R.id.tv_package_list_total_price).equals("Total: ¥343.00"));
		// The car deleted there: the page closes on return.
		page.pause().stop();
		AppPrefs.clearCarInfo(context());
		// With no stored car, resuming finishes the page instead of reloading it.
		page.restart().start().resume();
		assertTrue(list.isFinishing());
	}

	private static PackageInfoActivity openPackage(Intent intent) {
		PackageInfoActivity info = open(PackageInfoActivity.class, intent);
		// The goods list view only exists once the detail has loaded, so the wait checks both that
		// it is there and that it has rows.
		waitFor(() -> info.findViewById(R.id.lv_package_info_goods_list) != null
				&& count(info, R.id.lv_package_info_goods_list) > 0);
		return info;
	}

	private static Intent packageIntent(String packageId) {
		// mark "1" is the buy mode. The "buy again" case overrides it with "2" and adds an
		// orderId.
		return new Intent(context(), PackageInfoActivity.class).putExtra("packageId", packageId).putExtra("mark", "1");
	}

	@Test
	public void packageDetailShowsThePackageItsGoodsReviewsAndDetailTabs() {
		logIn();
		// Taking the log size before opening lets the later check count only the requests this
		// page made.
		int from = BackendServer.log().size();
		PackageInfoActivity info = openPackage(packageIntent("2"));
		assertEquals("Volkswagen Passat 2019 1.8T 330TSI Elite", text(info, R.id.tv_package_info_car_name));
		assertEquals("660.00", text(info, R.id.tv_package_info_price));
		assertEquals("86 sold", text(info, R.id.tv_package_info_sale_num));
		assertEquals("Full Service", text(info, R.id.tv_package_info_package_name));
		assertEquals(5, count(info, R.id.lv_package_info_goods_list));
		assertEquals("Reviews (1)", text(info, R.id.tv_package_info_comment_count));
		// Package 2 is already in the user's favourites, so the toggle reads "Saved".
		assertEquals("Saved", text(info, R.id.tv_package_info_collect));
		// One detail tab per goods class: oil, oil filter, cabin filter, air filter.
		assertEquals(4, ((TabLayout) info.findViewById(R.id.tl_package_info_goods_url)).getTabCount());
		// Each detail tab loads its own page, so four tabs mean four goodsdetail requests logged
		// after the saved index.
		waitFor(() -> BackendServer.log().subList(from, BackendServer.log().size()).stream().filter(l -> l.contains("goods/goodsdetail")).count() == 4);

		info.findViewById(R.id.tv_package_info_view_all_comment).performClick();
		assertEquals("2", nextScreen(info, UserCommentListActivity.class).getStringExtra("package_id"));
		ListView goods = info.findViewById(R.id.lv_package_info_goods_list);
		// The image in the third goods row opens that product's detail, and the row's goods id is
		// "7".
		goods.getChildAt(2).findViewById(R.id.iv_package_goods_list_goods_img).performClick();
		assertEquals("7", nextScreen(info, PackageGoodsInfoActivity.class).getStringExtra("goodsId"));
		// The gallery holds three pictures, and the image browser receives that count as
		// flag_image_length.
		tapBanner(info.findViewById(R.id.banner_package_info_gallery));
		Intent images = nextScreen(info, ImageBrowerActivity.class);
		assertEquals(3, images.getIntExtra("flag_image_length", 0));

		// Seen from a past order, "buy again" shows that order's quantities.
		PackageInfoActivity again = openPackage(packageIntent("1").putExtra("mark", "2").putExtra("orderId", "5"));
		assertEquals(2, count(again, R.id.lv_package_info_goods_list));
		assertEquals("343.00", text(again, R.id.tv_package_info_price));
	}

	/** Opens the swap page the given screen asked for and returns the list it sends back. */
	private static Intent swap(Activity from, Intent request, Consumer<PackageReplaceGoodsListActivity> pick) {
		// The request is copied through a Parcel, so the swap page reads copies of its extras, as
		// it would after a real hand-over.
		PackageReplaceGoodsListActivity page = open(PackageReplaceGoodsListActivity.class, parcelled(request));
		// The list view exists only after the page has loaded its goods, so pick always runs
		// against a filled page.
		waitFor(() -> page.findViewById(R.id.lv_replace_goods_list) != null);
		pick.accept(page);
		// A pick finishes the page with its result set. Reading the result before that would find
		// none.
		waitFor(page::isFinishing);
		// The result reaches the asking screen before this method returns, so the caller's
		// assertions see the new goods and price at once. The returned intent is the page's own,
		// not the parcelled copy.
		shadowOf(from).receiveResult(request, Activity.RESULT_OK, parcelled(shadowOf(page).getResultIntent()));
		return shadowOf(page).getResultIntent();
	}

	/** The intent as the system hands it to the other screen: its extras copied through a parcel. */
	public static Intent parcelled(Intent intent) {
		// A Parcel taken from the pool has to be recycled after use.
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		// Writing leaves the position at the end of the data, so without the rewind
		// createFromParcel would read nothing.
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		return copy;
	}

	@Test
	public void swappingAProductChangesThePackageAndItsPrice() {
		logIn();
		PackageInfoActivity info = openPackage(packageIntent("2"));
		// The cabin filter row (89.00) is swapped for the Bosch one (75.00).
		tapItem(info, R.id.lv_package_info_goods_list, 3);
		Intent request = nextScreen(info, PackageReplaceGoodsListActivity.class);
		assertEquals("3", request.getStringExtra("goods_class"));
		swap(info, request, page -> {
			assertEquals("Choose cabin air filter", text(page, R.id.hh_tv_top_title));
			assertEquals(2, count(page, R.id.lv_replace_goods_list));
			tapItem(page, R.id.lv_replace_goods_list, 1);
		});
		// The new price is 660.00 - 89.00 + 75.00 = 646.00. It is read without waiting, because
		// the result was delivered before swap returned.
		assertEquals("646.00", text(info, R.id.tv_package_info_price));
		ListView goods = info.findViewById(R.id.lv_package_info_goods_list);
		// The row name is waited for, unlike the price, because the list redraws its children only
		// after the data changes.
		waitFor(() -> "Bosch cabin filter".equals(((TextView) goods.getChildAt(3).findViewById(R.id.tv_package_goods_list_goods_name)).getText()));
		// The air filter is dropped with "not use": the tabs follow the goods left.
		goods.getChildAt(4).findViewById(R.id.iv_package_goods_list_arrow_right).performClick();
		swap(info, nextScreen(info, PackageReplaceGoodsListActivity.class),
				page -> page.findViewById(R.id.tv_replace_goods_not_use).performClick());
		assertEquals("577.00", text(info, R.id.tv_package_info_price));
		assertEquals(3, ((TabLayout) info.findViewById(R.id.tl_package_info_goods_url)).getTabCount());

		// No cabin filter fits a BMW 3 Series: the page offers only "not use".
		PackageReplaceGoodsListActivity none = open(PackageReplaceGoodsListActivity.class, new Intent(request)
				.putExtra("car_model_id", "1004").putExtra("position", 0));
		waitFor(() -> none.findViewById(R.id.lv_replace_goods_list) != null);
		// There are no rows, but the "not use" button stays visible, so the user can still drop
		// the item.
		assertEquals(0, count(none, R.id.lv_replace_goods_list));
		assertEquals(View.VISIBLE, none.findViewById(R.id.tv_replace_goods_not_use).getVisibility());

		// On the list, the engine oil is replaced by the Castrol bottles that fill the 5 L engine.
		PackageListActivity list = openList();
		ListView rows = list.findViewById(R.id.lv_package_list);
		// On the list page, the goods strip of row 0 opens the swap page for its engine oil, where
		// three products fit.
		rows.getChildAt(0).findViewById(R.id.v_item_package_goods_list).performClick();
		swap(list, nextScreen(list, PackageReplaceGoodsListActivity.class), page -> {
			assertEquals(3, count(page, R.id.lv_replace_goods_list));
			// Row 2 is the option whose bottles together fill the 5 L engine, which the total
			// below checks.
			tapItem(page, R.id.lv_replace_goods_list, 2);
		});
		// Castrol 4 L (318.00) + 1 L (92.00) + oil filter (45.00).
		assertEquals("Total: ¥455.00", text(list, R.id.tv_package_list_total_price));
	}

	/**
	 * The favourites are read straight from the API, first page only, keeping the server's order.
	 */
	private static List<String> favourites() {
		List<String> ids = new ArrayList<>();
		for (CollectItem item : new CollectItem(UserApi.getPackageCollectList(USER_ID, 1)).parseList()) {
			ids.add(item.getPackageId());
		}
		return ids;
	}

	@Test
	public void favouritingAPackageTogglesItInTheFavourites() {
		// A guest tapping save is sent to login first.
		PackageInfoActivity guest = openPackage(packageIntent("3"));
		guest.findViewById(R.id.tv_package_info_collect).performClick();
		nextScreen(guest, LoginActivity.class);

		logIn();
		// Before any change, the favourites hold packages 2 and 1, in that order.
		assertEquals(Arrays.asList("2", "1"), favourites());
		PackageInfoActivity info = openPackage(packageIntent("2"));
		info.findViewById(R.id.tv_package_info_collect).performClick();
		waitForToast("Removed from favourites");
		assertEquals("Save", text(info, R.id.tv_package_info_collect));
		// Removing package 2 leaves only "1". Saving it again puts "2" back ahead of "1".
		assertEquals(Arrays.asList("1"), favourites());
		info.findViewById(R.id.tv_package_info_collect).performClick();
		waitForToast("Added to favourites");
		assertEquals("Saved", text(info, R.id.tv_package_info_collect));
		assertEquals(Arrays.asList("2", "1"), favourites());
		// Back tells the favourites list to refresh only for a package that is no longer saved.
		info.findViewById(R.id.iv_package_info_back).performClick();
		assertTrue(info.isFinishing());
		// Package 2 is saved again by this point, so back returns RESULT_CANCELED. Package 3 was
		// never saved, so its back returns RESULT_OK.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(info).getResultCode());
		PackageInfoActivity other = openPackage(packageIntent("3"));
		other.findViewById(R.id.iv_package_info_back).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(other).getResultCode());
	}

	@Test
	public void productDetailShowsTheProductAndItsPictures() {
		// The page is opened without logIn, since the product detail needs no user.
		PackageGoodsInfoActivity goods = open(PackageGoodsInfoActivity.class,
				new Intent(context(), PackageGoodsInfoActivity.class).putExtra("goodsId", "3"));
		waitFor(() -> goods.findViewById(R.id.tv_goods_info_price) != null);
		assertEquals("358.00", text(goods, R.id.tv_goods_info_price));
		assertEquals("Mobil 1 0W-40 4L", text(goods, R.id.tv_goods_info_goods_name));
		// The two tags are drawn as two children of the tag container.
		assertEquals(2, ((ViewGroup) goods.findViewById(R.id.ll_goods_info_tag_list)).getChildCount());
		tapBanner(goods.findViewById(R.id.banner_goods_info_gallery));
		// The product gallery has a single picture.
		assertEquals(1, nextScreen(goods, ImageBrowerActivity.class).getIntExtra("flag_image_length", 0));
		// The secure detail page loads no insecure content.
		assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW,
				((WebView) goods.findViewById(R.id.wv_goods_info)).getSettings().getMixedContentMode());

		// A product the shop no longer has shows "no data"; a server out of reach, "failed".
		PackageGoodsInfoActivity gone = open(PackageGoodsInfoActivity.class,
				new Intent(context(), PackageGoodsInfoActivity.class).putExtra("goodsId", "99"));
		// goodsId "99" is unknown to the backend, and the page shows that as "No data".
		waitFor(() -> "No data".equals(shownState(gone)));
		// With the server stopped, the package page cannot load and shows the retry state. The
		// server stays down for the rest of this test.
		BackendServer.stop();
		PackageInfoActivity info = open(PackageInfoActivity.class, packageIntent("1"));
		waitFor(() -> "Loading failed, tap to retry".equals(shownState(info)));
	}

	private static PackageAppointmentActivity openConfirm(Intent intent) {
		// The intent is parcelled as in a real hand-over. A non-empty package name means the
		// page's data has arrived.
		PackageAppointmentActivity confirm = open(PackageAppointmentActivity.class, parcelled(intent));
		waitFor(() -> confirm.findViewById(R.id.tv_appointment_package_name) != null
				&& !text(confirm, R.id.tv_appointment_package_name).isEmpty());
		return confirm;
	}

	private static OrderDetail order(Intent payScreen) {
		// The order is looked up on the backend by the orderId the pay screen received, so the
		// checks see what the server stored.
		return new OrderDetail(OrderApi.getOrderDetail(payScreen.getStringExtra("orderId"))).parseDetail();
	}

	@Test
	public void buyingAPackageCreatesAnUnpaidOrderAndOpensThePayScreen() {
		logIn();
		PackageInfoActivity info = openPackage(packageIntent("2"));
		info.findViewById(R.id.tv_package_info_buy).performClick();
		Intent buy = nextScreen(info, PackageAppointmentActivity.class);
		assertEquals("1", buy.getStringExtra("mark"));
		PackageAppointmentActivity confirm = openConfirm(buy);
		assertEquals("Volkswagen Passat 2019 1.8T 330TSI Elite", text(confirm, R.id.hh_tv_top_title));
		assertEquals("23500km\nCurrent mileage", text(confirm, R.id.tv_package_list_top_maintenance));
		assertEquals("Full Service", text(confirm, R.id.tv_appointment_package_name));
		assertEquals("5 items", text(confirm, R.id.tv_appointment_goods_count));
		assertEquals("¥660.00", text(confirm, R.id.tv_appointment_total_price));
		// The page shows two amounts, the goods total and the actual price. The later checks
		// follow the actual price.
		assertEquals("¥740.00", text(confirm, R.id.tv_appointment_actual_price));
		assertEquals("2 coupons available", text(confirm, R.id.tv_appointment_coupon));

		// Dropping the air filter (69.00) counts the usable coupons again.
		ListView goods = confirm.findViewById(R.id.lv_appointment_goods_list);
		goods.getChildAt(4).findViewById(R.id.iv_package_goods_list_arrow_right).performClick();
		swap(confirm, nextScreen(confirm, PackageReplaceGoodsListActivity.class),
				page -> page.findViewById(R.id.tv_replace_goods_not_use).performClick());
		// The actual price becomes 740.00 - 69.00 = 671.00. It is waited for because the amounts
		// are recalculated asynchronously after the swap.
		waitFor(() -> text(confirm, R.id.tv_appointment_actual_price).equals("¥671.00"));

		confirm.findViewById(R.id.tv_appointment_submit).performClick();
		waitForToast("Order placed");
		Intent pay = nextScreen(confirm, PayActivity.class);
		// The confirm page closes once the order is placed, so back from payment does not return
		// to it.
		assertTrue(confirm.isFinishing());
		// The pay screen gets the actual price as money, with pay_mark 1. The stored order is
		// marked isAppoint "0", a purchase without a visit.
		assertEquals("671.00", pay.getBundleExtra("bundle").getString("money"));
		assertEquals(1, pay.getBundleExtra("bundle").getInt("pay_mark"));
		OrderDetail order = order(pay);
		assertEquals("0", order.getIsAppoint());
		assertEquals("671.00", order.getPayAmount());
	}

	private static PackageAppointmentActivity openBooking() {
		PackageListActivity list = openList();
		// Reserve opens the confirm page in booking mode, mark "2", which adds the calendar and
		// the slot grid. Waiting for nine slots means the first day's slots have loaded.
		list.findViewById(R.id.tv_package_list_reserve).performClick();
		PackageAppointmentActivity booking = openConfirm(nextScreen(list, PackageAppointmentActivity.class));
		waitFor(() -> count(booking, R.id.gv_appoint_time_list) == 9);
		return booking;
	}

	@Test
	public void bookingAVisitChecksTheFormAndCreatesTheAppointment() {
		logIn();
		PackageAppointmentActivity booking = openBooking();
		assertEquals("Tiananmen Square", text(booking, R.id.tv_appointment_address));
		// The phone field is prefilled with the logged-in user's phone.
		assertEquals(PHONE, text(booking, R.id.et_appointment_phone));
		assertEquals(7, count(booking, R.id.gv_appointment_calendar));
		// Validation checks the contact name before the time slot, so the toasts appear in that
		// order.
		booking.findViewById(R.id.tv_appointment_submit).performClick();
		waitForToast("Please enter a contact name");
		((EditText) booking.findViewById(R.id.et_appointment_contact)).setText("Alex Chen");
		((EditText) booking.findViewById(R.id.et_appointment_address_detail)).setText("Gate 2");
		((EditText) booking.findViewById(R.id.et_appointment_memo)).setText("Call first");
		booking.findViewById(R.id.tv_appointment_submit).performClick();
		waitForToast("Please choose a time slot");

		// Tomorrow's slots; 08:00 is taken by others (the city's three technicians) meanwhile.
		String tomorrow = AppHelper.getDateOffset(1);
		// The log index lets the wait below see the slot request made for the newly chosen day.
		int before = BackendServer.log().size();
		// Index 1 of the seven-day calendar is tomorrow, matching getDateOffset(1).
		tapItem(booking, R.id.gv_appointment_calendar, 1);
		waitFor(() -> BackendServer.log().subList(before, BackendServer.log().size()).stream().anyMatch(l -> l.contains("appointtimelist")));
		// Three direct bookings are made at 08:00 after the grid has loaded. The grid still offers
		// that slot, so the refusal comes from the server on submit.
		for (int i = 0; i < 3; i++) {
			PackageApi.addOrderBuyAndAppoint("1", "2", "3", "1", "0", "7|1", "Sam Li", "13900139000", "Xidan", "",
					"116.38", "39.916", tomorrow + " 08:00", "");
		}
		// Slot 0 is 08:00. Slot 1 is 09:00, as the stored order time below confirms.
		tapItem(booking, R.id.gv_appoint_time_list, 0);
		booking.findViewById(R.id.tv_appointment_submit).performClick();
		waitForToast("That time is fully booked, please choose another");
		tapItem(booking, R.id.gv_appoint_time_list, 1);
		booking.findViewById(R.id.tv_appointment_submit).performClick();
		waitForToast("Order placed");
		OrderDetail order = order(nextScreen(booking, PayActivity.class));
		// A booked visit is stored with isAppoint "1", along with the form's contact, address,
		// detail and memo.
		assertEquals("1", order.getIsAppoint());
		assertEquals(tomorrow + " 09:00", order.getAppointInfo().getAppointmentTime());
		assertEquals("Alex Chen", order.getAppointInfo().getConsignee());
		assertEquals("Tiananmen Square", order.getAppointInfo().getAppointAddress());
		assertEquals("Gate 2", order.getAppointInfo().getAddressDetail());
		assertEquals("Call first", order.getAppointInfo().getMemo());
	}

	/** Free technicians of tomorrow's 14:00 slot, as the slot grid shows them. */
	private static String freeAtTwo(Activity booking) {
		// Position 5 of the slot grid is the 14:00 slot. The cast fails if the grid's items are
		// not AppointTime.
		return ((AppointTime) ((AdapterView<?>) booking.findViewById(R.id.gv_appoint_time_list)).getItemAtPosition(5)).getWorkerNum();
	}

	@Test
	public void theServiceAddressComesFromTheDeviceTheMapAndTheCityOrASavedAddress() {
		logIn();
		PackageAppointmentActivity booking = openBooking();
		// Tomorrow is chosen so the free count shows the seeded booking at 14:00.
		tapItem(booking, R.id.gv_appointment_calendar, 1);
		// Beijing has one of its three technicians booked tomorrow at 14:00.
		waitFor(() -> "2".equals(freeAtTwo(booking)));
		// The test sets the device position through this property before refreshing. The finally
		// block clears it, so later tests get the default place.
		System.setProperty("baidu.location", "31.2460,121.4970");
		try {
			booking.findViewById(R.id.iv_appointment_refresh_location).performClick();
			waitFor(() -> text(booking, R.id.tv_appointment_address).equals("The Bund"));

			// On the map: the device's place, then the open city it belongs to (Shanghai).
			booking.findViewById(R.id.tv_appointment_address).performClick();
			Intent mapRequest = nextScreen(booking, MainMapActivity.class);
			// The map is opened by hand with the intent the booking page sent.
			MainMapActivity map = open(MainMapActivity.class, mapRequest);
			waitFor(() -> text(map, R.id.tv_main_map_address).startsWith("上海市 Huangpu District"));
			map.findViewById(R.id.tv_main_map_sure).performClick();
			Intent cityRequest = nextScreen(map, OpenCityListActivity.class);
			OpenCityListActivity cities = open(OpenCityListActivity.class, cityRequest);
			waitFor(() -> cities.findViewById(R.id.lv_open_city) != null);
			AdapterView<?> cityRows = cities.findViewById(R.id.lv_open_city);
			// Row 3 of the open cities is tapped on its name view. Once the map gets that result
			// it finishes with openCityId "2".
			cityRows.getChildAt(3).findViewById(R.id.tv_item_add_car_brand_name).performClick();
			shadowOf(map).receiveResult(cityRequest, Activity.RESULT_OK, parcelled(shadowOf(cities).getResultIntent()));
			assertTrue(map.isFinishing());
			Intent place = shadowOf(map).getResultIntent();
			assertEquals("2", place.getStringExtra("openCityId"));
			// The map's result goes back to the booking page. The address text stays, but the
			// slots switch to the chosen city.
			shadowOf(booking).receiveResult(mapRequest, Activity.RESULT_OK, parcelled(place));
		} finally {
			System.clearProperty("baidu.location");
		}
		assertEquals("The Bund", text(booking, R.id.tv_appointment_address));
		// Shanghai's slots: all three technicians free.
		waitFor(() -> "3".equals(freeAtTwo(booking)));

		// A saved address fills the contact, phone, address and detail.
		booking.findViewById(R.id.tv_appointment_history_address).performClick();
		Intent saved = nextScreen(booking, UserAddressListActivity.class);
		UserAddressListActivity addresses = open(UserAddressListActivity.class, saved);
		waitFor(() -> addresses.getPageDataList().size() == 2);
		// A position equal to the header count is the first data row, which matches the get(0)
		// read below.
		addresses.getPageListView().performItemClick(null, addresses.getPageListView().getHeaderViewsCount(), 0);
		shadowOf(booking).receiveResult(saved, Activity.RESULT_OK, parcelled(shadowOf(addresses).getResultIntent()));
		String chosen = addresses.getPageDataList().get(0).getAppointAddress();
		assertEquals(chosen, text(booking, R.id.tv_appointment_address));
		assertEquals("Alex Chen", text(booking, R.id.et_appointment_contact));
		// After the saved address, the 14:00 slot again shows two free technicians, as before the
		// map step.
		waitFor(() -> "2".equals(freeAtTwo(booking)));
		// Index 5 books the 14:00 slot that the order time checks.
		tapItem(booking, R.id.gv_appoint_time_list, 5);
		booking.findViewById(R.id.tv_appointment_submit).performClick();
		OrderDetail order = order(nextScreen(booking, PayActivity.class));
		assertEquals(chosen, order.getAppointInfo().getAppointAddress());
		assertEquals(AppHelper.getDateOffset(1) + " 14:00", order.getAppointInfo().getAppointmentTime());
	}

	@Test
	public void aSavedAddressOutsideTheOpenCitiesIsRefusedAndTheBookingStaysUsable() {
		logIn();
		PackageAppointmentActivity booking = openBooking();
		booking.findViewById(R.id.tv_appointment_history_address).performClick();
		Intent saved = nextScreen(booking, UserAddressListActivity.class);
		// The result is built by hand with the fields the address page sends, but with a place
		// that no open city covers.
		shadowOf(booking).receiveResult(saved, Activity.RESULT_OK, new Intent().putExtra("la", "31.327").putExtra("lo", "120.629")
				.putExtra("appointAddress", "Pingjiang Road 1").putExtra("consignee", "Alex Chen").putExtra("telphone", PHONE));
		waitForToast("Service is not available in your city yet");
		// After the refusal no dialog is left showing, so the page can still be used.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aFixWithoutAnAddressStillOpensTheBooking() {
		logIn();
		places();
		// The check is that openConfirm returns: the package name gets filled even though no
		// service address has been fixed.
		openConfirm(new Intent(context(), PackageAppointmentActivity.class)
				.putExtra("packageId", "1").putExtra("mark", "2").putExtra("goodsIds", "1>1>1|7>2>1"));
	}

	@Test
	public void buyingFromTheDetailGoesOnAfterLoginOrLeadsToTheRightCar() {
		// A guest sees the package for no car; after logging in, the user's car is another one.
		PackageInfoActivity guest = openPackage(packageIntent("2"));
		guest.findViewById(R.id.tv_package_info_buy).performClick();
		Intent login = nextScreen(guest, LoginActivity.class);
		logIn();
		// The login result comes back with null data, after logIn has stored the user.
		shadowOf(guest).receiveResult(login, Activity.RESULT_OK, null);
		// The latest dialog is the car prompt. Its right button leads to the package list for the
		// user's own car.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_no_same_car_right).performClick();
		nextScreen(guest, PackageListActivity.class);

		// With the car deleted, booking first asks to add one.
		AppPrefs.clearCarInfo(context());
		// The stored car was cleared before opening, so reserving shows the add-car prompt instead
		// of the confirm page.
		PackageInfoActivity info = openPackage(packageIntent("2"));
		info.findViewById(R.id.tv_package_info_reserve).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Please add your car first", ((TextView) dialog.findViewById(R.id.tv_dialog_no_same_car_content)).getText());
		dialog.findViewById(R.id.tv_dialog_no_same_car_right).performClick();
		nextScreen(info, AddCarFirstActivity.class);
		// A car added elsewhere closes the page for its caller to reload.
		EventBus.getDefault().post(new Position(1));
		assertTrue(info.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
		// A closed page hears no more events.
		ActivityController<PackageInfoActivity> closed = Robolectric.buildActivity(PackageInfoActivity.class, packageIntent("2")).setup();
		closed.pause().stop().destroy();
		assertFalse(EventBus.getDefault().isRegistered(closed.get()));
	}

	@Test
	public void theConfirmPageClosesWithoutTheLocationPermission() {
		logIn();
		// Both location permissions are denied before opening, so the page asks for them as it
		// starts.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
				android.Manifest.permission.ACCESS_COARSE_LOCATION);
		PackageAppointmentActivity confirm = open(PackageAppointmentActivity.class, new Intent(context(), PackageAppointmentActivity.class)
				.putExtra("packageId", "1").putExtra("mark", "2").putExtra("goodsIds", "1>1>1|7>2>1"));
		ShadowActivity.PermissionsRequest asked = shadowOf(confirm).getLastRequestedPermission();
		assertEquals(10, asked.requestCode);
		// -1 is PackageManager.PERMISSION_DENIED, given for each of the two requested permissions.
		// The page reacts by finishing.
		confirm.onRequestPermissionsResult(10, asked.requestedPermissions, new int[]{-1, -1});
		assertTrue(confirm.isFinishing());
	}

	/** Taps the gallery's first picture (the banner's pager is its first child). */
	private static void tapBanner(ViewGroup banner) {
		((ViewGroup) banner.getChildAt(0)).getChildAt(0).performClick();
	}
}
