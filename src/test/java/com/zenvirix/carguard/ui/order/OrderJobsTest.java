/*
 * Drives the order screens against the backend server: the tabbed order list, order detail,
 * paying, deleting, refunds, confirming a service, buying again, booking a time, after-sale
 * requests and reviews. Each test checks the views and then rereads the order through order(id) to
 * confirm what the server now holds. Helpers find a list tab's fragment by the view pager's
 * fragment tag, build a row through the adapter, find visible controls by their string resource,
 * and read or confirm the app's two-button dialog. Another helper answers the system image picker
 * with freshly written PNG files. Screens started for a result get their answer through
 * receiveResult, using the result of the screen that finished.
 */
package com.zenvirix.carguard.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.albetia.hhbaseutils.topbar.DefaultTopBar;
import com.alipay.sdk.app.PaidAlipay;
import com.zenvirix.carguard.JobTestCase;
import com.zenvirix.carguard.R;
import com.zenvirix.carguard.api.JsonUtils;
import com.zenvirix.carguard.api.OrderApi;
import com.zenvirix.carguard.api.PackageApi;
import com.zenvirix.carguard.api.UserApi;
import com.zenvirix.carguard.coupon.OrderDetail;
import com.zenvirix.carguard.coupon.OrderItem;
import com.zenvirix.carguard.coupon.ServiceFee;
import com.zenvirix.carguard.coupon.TimeLog;
import com.zenvirix.carguard.fragment2.OrderListFragment;
import com.zenvirix.carguard.model.car.Order;
import com.zenvirix.carguard.model.comment.Comment;
import com.zenvirix.carguard.model2.AddressInfo;
import com.zenvirix.carguard.server.BackendServer;
import com.zenvirix.carguard.ui.MainActivity;
import com.zenvirix.carguard.ui.PayActivity;
import com.zenvirix.carguard.ui.main.MainMapActivity;
import com.zenvirix.carguard.ui.packagebag.PackageGoodsInfoActivity;
import com.zenvirix.carguard.ui.packagebag.PackageInfoActivity;
import com.zenvirix.carguard.ui.packagebag.PackageJobsTest;
import com.zenvirix.carguard.ui.user.UserAddressListActivity;
import com.zenvirix.carguard.utils.AppPrefs;
import com.zenvirix.huahansoftcustomviewutils.ratingbar.BaseRatingBar;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 21 to 31: the user's orders, their details and what can be done with them. */
public class OrderJobsTest extends JobTestCase {

	private static String text(int res) {
		return context().getString(res);
	}

	/** The order list with the given tab, once that tab has loaded. */
	private static OrderListFragment tab(OrderListActivity list, int page) {
		((RadioButton) ((ViewGroup) list.findViewById(R.id.rg_order_list)).getChildAt(page)).performClick();
		// FragmentPagerAdapter tags each fragment "android:switcher:<pager id>:<position>", so the
		// fragment is looked up by the position of the radio button just tapped.
		OrderListFragment f = (OrderListFragment) list.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.vp_order_list + ":" + page);
		// A tab counts as loaded when it has rows or shows the no-data view, so empty tabs do not
		// make the wait hang.
		waitFor(() -> !f.getPageDataList().isEmpty() || shownState(f.getView(), R.string.hh_no_data) != null);
		return f;
	}

	private static List<String> ids(OrderListFragment f) {
		List<String> ids = new ArrayList<>();
		for (OrderItem item : f.getPageDataList()) {
			ids.add(item.getOrderId());
		}
		return ids;
	}

	/** The list's row of an order, as its adapter shows it. */
	private static View row(OrderListFragment f, String orderId) {
		ListView lv = f.getPageListView();
		int i = ids(f).indexOf(orderId);
		assertTrue(i >= 0);
		// The adapter builds a fresh view at the data index plus the header count, with no view to
		// reuse, so rows scrolled off screen can still be checked.
		return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
	}

	/** The shown control with the given text under root. */
	private static TextView control(View root, int textRes) {
		ArrayList<View> found = new ArrayList<>();
		// findViewsWithText matches case-insensitive substrings, so the loop below keeps only
		// visible views whose text is exactly the resource string.
		root.findViewsWithText(found, text(textRes), View.FIND_VIEWS_WITH_TEXT);
		for (View v : found) {
			if (v.getVisibility() == View.VISIBLE && ((TextView) v).getText().toString().equals(text(textRes))) {
				return (TextView) v;
			}
		}
		// Returns null when the control is missing or hidden, so tests can assert that an action
		// is not offered.
		return null;
	}

	private static void tap(View root, int textRes) {
		TextView v = control(root, textRes);
		assertNotNull(text(textRes), v);
		v.performClick();
	}

	/** The load-state view (no data, failed) shown under root, or null. */
	private static View shownState(View root, int textRes) {
		ArrayList<View> found = new ArrayList<>();
		root.findViewsWithText(found, text(textRes), View.FIND_VIEWS_WITH_TEXT);
		for (View v : found) {
			if (v.isShown()) {
				return (View) v.getParent();
			}
		}
		return null;
	}

	/** The text of the dialog now showing, after tapping its right-hand button if asked to. */
	private static String dialog(boolean confirm) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		String content = ((TextView) d.findViewById(R.id.tv_dialog_no_same_car_content)).getText().toString();
		if (confirm) {
			// Without confirm the dialog stays open. Tests use that to read a follow-up dialog
			// that shows after the first one.
			d.findViewById(R.id.tv_dialog_no_same_car_right).performClick();
		}
		return content;
	}

	private static OrderDetail order(String id) {
		return new OrderDetail(OrderApi.getOrderDetail(id)).parseDetail();
	}

	private static OrderDetailActivity detail(String id) {
		OrderDetailActivity d = open(OrderDetailActivity.class, new Intent(context(), OrderDetailActivity.class).putExtra("order_id", id));
		// A non-empty state text means the detail answer has arrived and been bound, not just that
		// the layout is inflated.
		waitFor(() -> d.findViewById(R.id.tv_order_detail_state) != null
				&& ((TextView) d.findViewById(R.id.tv_order_detail_state)).length() > 0);
		return d;
	}

	private static String shown(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Answers the system picker that the screen opened with local image files, as the picker would. */
	private static void pickPhotos(Activity screen, int count) throws Exception {
		// The screen must have started a chooser for a result, and that same intent is the request
		// the answer below is tied to.
		Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
		ClipData clip = null;
		for (int i = 0; i < count; i++) {
			File f = new File(context().getCacheDir(), "photo" + i + ".png");
			try (FileOutputStream out = new FileOutputStream(f)) {
				// Each photo is a 40×30 PNG in the cache directory, named by its index, so later
				// calls overwrite earlier files.
				Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			ClipData.Item item = new ClipData.Item(Uri.fromFile(f));
			// The first item creates the ClipData and the rest are added to it. With a count of 0,
			// clip stays null and the answer carries no clip data.
			if (clip == null) {
				clip = new ClipData("photos", new String[]{"image/png"}, item);
			} else {
				clip.addItem(item);
			}
		}
		Intent answer = new Intent();
		answer.setClipData(clip);
		shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, answer);
	}

	// ---------------------------------------------------------------- job 21

	@Test
	public void myOrdersByStatus() {
		logIn();
		MainActivity main = open(MainActivity.class);
		// Index 2 is the tab holding the user centre, whose "awaiting payment" shortcut opens the
		// list with that tab checked.
		main.setCheckedIndex(2);
		waitFor(() -> main.findViewById(R.id.tv_user_center_wait_pay) != null);
		main.findViewById(R.id.tv_user_center_wait_pay).performClick();
		OrderListActivity list = open(OrderListActivity.class, nextScreen(main, OrderListActivity.class));
		assertTrue(((RadioButton) list.findViewById(R.id.rb_order_list_wait_pay)).isChecked());
		OrderListFragment all = tab(list, 0);
		// The "all" tab lists all ten orders, newest id first.
		assertEquals(java.util.Arrays.asList("10", "9", "8", "7", "6", "5", "4", "3", "2", "1"), ids(all));
		View unpaid = row(all, "1");
		OrderDetail one = order("1");
		assertEquals("Awaiting payment", ((TextView) unpaid.findViewById(R.id.tv_order_list_state)).getText().toString());
		assertEquals(one.getCarInfo().getCarModelName(), ((TextView) unpaid.findViewById(R.id.tv_order_list_car_info)).getText().toString());
		assertEquals(one.getPackageInfo().getPackageName(), ((TextView) unpaid.findViewById(R.id.tv_goods_name)).getText().toString());
		// The row prefixes the pay amount with the full-width yuan sign.
		assertEquals("￥" + one.getPayAmount(), ((TextView) unpaid.findViewById(R.id.tv_order_list_real_payment)).getText().toString());
		assertNotNull(control(unpaid, R.string.go_pay));
		assertNotNull(control(unpaid, R.string.delete));
		View toReview = row(all, "6");
		for (int res : new int[]{R.string.apply_for_after_sale, R.string.delete, R.string.buy_again, R.string.evaluation}) {
			assertNotNull(control(toReview, res));
		}
		// Order 8 offers no actions, so the whole button row is gone, not just its buttons.
		assertEquals(View.GONE, row(all, "8").findViewById(R.id.llayout_btn).getVisibility());
		// Entry i is the expected content of tab i + 1. Tab 3 holds two orders, 4 before 3.
		String[][] tabs = {{"2"}, {"1"}, {"4", "3"}, {"5"}, {"6"}};
		for (int i = 0; i < tabs.length; i++) {
			assertEquals(java.util.Arrays.asList(tabs[i]), ids(tab(list, i + 1)));
		}
		ListView lv = all.getPageListView();
		// A null view is enough here. The position counts the header rows.
		lv.performItemClick(null, ids(all).indexOf("4") + lv.getHeaderViewsCount(), 0);
		assertEquals("4", nextScreen(list, OrderDetailActivity.class).getStringExtra("order_id"));
	}

	@Test
	public void orderListPagesAndShowsNoData() {
		logIn();
		for (int i = 0; i < 25; i++) {
			// 25 buy-only orders are added on top of the ten existing ones, making 35. A code of
			// 100 means the server accepted the order.
			assertEquals(100, JsonUtils.parseCode(PackageApi.addOrderOnlyBuy(USER_ID, "1", "1", "1", "0", "1|1&2|1&7|1")));
		}
		OrderListActivity list = open(OrderListActivity.class);
		OrderListFragment all = tab(list, 0);
		// The first page stops at 30 of the 35 orders.
		assertEquals(30, all.getPageDataList().size());
		ListView lv = all.getPageListView();
		// The footer is the adapter's last item, and it holds the load-more control.
		View footer = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
		tap(footer, R.string.hh_load_more);
		waitFor(() -> all.getPageDataList().size() == 35);
		// The second page brings the last five, ending with the oldest order, "1", at index 34.
		assertEquals("1", ids(all).get(34));
		// Once every order is in, the footer no longer offers to load more.
		assertNull(control(footer, R.string.hh_load_more));
		// Confirming the only order awaiting confirmation empties that tab.
		OrderListFragment toConfirm = tab(list, 4);
		// Tab 4 holds only order 5, so confirming it leaves that tab empty.
		tap(row(toConfirm, "5"), R.string.sure_finish);
		assertEquals(text(R.string.sure_finish_hint), dialog(true));
		waitForToast("Service confirmed");
		waitFor(() -> shownState(toConfirm.getView(), R.string.hh_no_data) != null);
		// A success dialog follows the confirmation, and it is read without tapping.
		assertEquals(text(R.string.successful_completion), dialog(false));
		assertEquals("5", order("5").getOrderState());
		int asked = BackendServer.log().size();
		// Tapping the no-data view reloads the tab, and the last logged request must be the order
		// list.
		shownState(toConfirm.getView(), R.string.hh_no_data).performClick();
		waitFor(() -> BackendServer.log().size() > asked && BackendServer.log().get(BackendServer.log().size() - 1).contains("userorderlist"));
	}

	// ---------------------------------------------------------------- jobs 22, 23

	@Test
	public void orderDetailAndCalls() {
		logIn();
		OrderDetailActivity d = detail("4");
		OrderDetail o = order("4");
		assertEquals("Technician on the way", shown(d, R.id.tv_order_detail_state));
		assertEquals("25 min", shown(d, R.id.tv_order_timer));
		assertEquals("Wang Fang", shown(d, R.id.tv_order_detail_teacher_name));
		assertEquals("Zhang Min", shown(d, R.id.tv_order_detail_new_teacher_name));
		assertTrue(shown(d, R.id.tv_order_detail_tranmemo).contains("unwell"));
		assertEquals(o.getCarInfo().getCarModelName(), shown(d, R.id.tv_order_detail_car_info));
		assertEquals("CarGuard Chaoyang Centre", shown(d, R.id.tv_order_detail_maintenance_point_name));
		assertEquals(String.format(text(R.string.appointment_person), "Alex Chen"), shown(d, R.id.tv_order_detail_appointment_person));
		assertEquals(String.format(text(R.string.last_maintenance), o.getCarInfo().getLastAppointmentTime(), o.getCarInfo().getCurrentMileage()),
				shown(d, R.id.tv_order_detail_car_last_time));
		assertEquals(5, ((ViewGroup) d.findViewById(R.id.llayout_order_detail_package_info)).getChildCount());
		assertEquals(String.format(text(R.string.total_num), "5"), shown(d, R.id.tv_order_detail_order_total_num));
		// The goods total is the order total less every service fee. For example, 200.00 with one
		// 30.00 fee is expected as 170.00.
		double goods = Double.parseDouble(o.getOrderTotalFees());
		for (ServiceFee fee : o.getServiceFeeList()) {
			goods -= Double.parseDouble(fee.getChargeAmount());
		}
		assertEquals(text(R.string.rmb) + String.format("%.2f", goods), shown(d, R.id.tv_order_detail_order_total_money));
		// The detail adds one child per service fee and one per time log entry.
		assertEquals(o.getServiceFeeList().size(), ((ViewGroup) d.findViewById(R.id.llayout_server_money)).getChildCount());
		assertEquals(o.getOrderTimeLog().getTimeLogs().size(), ((ViewGroup) d.findViewById(R.id.llayout_order_detail_time)).getChildCount());
		assertEquals(text(R.string.rmb) + o.getPayAmount(), shown(d, R.id.tv_order_detail_order_actual_payment));
		assertEquals(View.VISIBLE, d.findViewById(R.id.mmv_order_detail).getVisibility());
		// The location fix and the service address frame the technician's map.
		waitFor(() -> d.findViewById(R.id.tv_map_tint).getVisibility() == View.GONE);
		assertNotNull(control(d.getWindow().getDecorView(), R.string.request_refund));
		((ViewGroup) d.findViewById(R.id.llayout_order_detail_package_info)).getChildAt(1).findViewById(R.id.llayout_order_goods).performClick();
		assertEquals(o.getPackageInfo().getPackageGoodsList().get(1).getGoodsId(),
				nextScreen(d, PackageGoodsInfoActivity.class).getStringExtra("goodsId"));

		d.findViewById(R.id.llayout_master_info).performClick();
		Intent dial = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13700000002", dial.getDataString());
		d.findViewById(R.id.tv_order_detail_maintenance_point_tel).performClick();
		assertEquals("tel:010-6500-1234", shadowOf(d).getNextStartedActivity().getDataString());
		// The address tap dials the same shop number as the phone field.
		d.findViewById(R.id.tv_order_detail_maintenance_point_address).performClick();
		assertEquals("tel:010-6500-1234", shadowOf(d).getNextStartedActivity().getDataString());

		// A buy-only order hides the visit; a deleted order shows no data; an unreachable server, failure.
		OrderDetailActivity buyOnly = detail("2");
		assertEquals(View.GONE, buyOnly.findViewById(R.id.llayout_master_info).getVisibility());
		assertEquals(View.GONE, buyOnly.findViewById(R.id.mmv_order_detail).getVisibility());
		// A buy-only order shows its coupon as a negative amount.
		assertEquals("-" + text(R.string.rmb) + order("2").getCouponAmount(), shown(buyOnly, R.id.tv_order_detail_order_coupon));
		// This call removes order 9 on the server, so its detail then finds nothing.
		assertEquals(100, JsonUtils.parseCode(OrderApi.updateOrderState("9", USER_ID, "1")));
		OrderDetailActivity gone = open(OrderDetailActivity.class, new Intent(context(), OrderDetailActivity.class).putExtra("order_id", "9"));
		waitFor(() -> shownState(gone.getWindow().getDecorView(), R.string.hh_no_data) != null);
		BackendServer.stop();
		OrderDetailActivity failed = open(OrderDetailActivity.class, new Intent(context(), OrderDetailActivity.class).putExtra("order_id", "4"));
		waitFor(() -> shownState(failed.getWindow().getDecorView(), R.string.hh_load_failed) != null);
	}

	/** An answer leaves out a part it has nothing for, as a buy-only order its visit or a review its photos. */
	@Test
	public void answersWithoutAPartStillRead() throws Exception {
		logIn();
		JSONObject detail = new JSONObject(OrderApi.getOrderDetail("2"));
		// Four parts of the detail answer are removed to check that parsing copes without them.
		for (String part : new String[]{"appoint_info", "service_fees_list", "package_info", "order_time_log"}) {
			detail.getJSONObject("result").remove(part);
		}
		OrderDetail o = new OrderDetail(detail.toString()).parseDetail();
		assertEquals(order("2").getOrderNo(), o.getOrderNo());
		// A missing package part is read as an empty goods list, not as null.
		assertTrue(o.getPackageInfo().getPackageGoodsList().isEmpty());

		JSONObject records = new JSONObject(UserApi.getOrderRecord(USER_ID, 1, ""));
		records.getJSONArray("result").getJSONObject(0).remove("goods_list");
		List<Order> done = new Order(records.toString()).parseOrderList();
		assertEquals(records.getJSONArray("result").length(), done.size());
		// A record without goods_list is still kept, with an empty list of goods.
		assertTrue(done.get(0).getGoodsList().isEmpty());

		JSONObject reviews = new JSONObject(UserApi.getCommentList("0", 1));
		reviews.getJSONArray("result").getJSONObject(0).remove("comment_gallery_list");
		// Removing one review's gallery does not drop that review from the parsed list.
		assertEquals(reviews.getJSONArray("result").length(), new Comment(reviews.toString()).parse("").size());
	}

	// ---------------------------------------------------------------- job 24

	@Test
	public void payForAnUnpaidOrder() {
		logIn();
		OrderDetail o = order("1");
		OrderDetailActivity d = detail("1");
		tap(d.getWindow().getDecorView(), R.string.go_pay);
		// The detail passes the order number inside the "bundle" extra.
		assertEquals(o.getOrderNo(), nextScreen(d, PayActivity.class).getBundleExtra("bundle").getString("order_sn"));

		OrderListActivity list = open(OrderListActivity.class);
		OrderListFragment toPay = tab(list, 2);
		tap(row(toPay, "1"), R.string.go_pay);
		Intent pay = nextScreen(list, PayActivity.class);
		assertEquals(o.getPayAmount(), pay.getBundleExtra("bundle").getString("money"));
		assertEquals(o.getOrderNo(), pay.getBundleExtra("bundle").getString("order_sn"));
		assertEquals(1, pay.getBundleExtra("bundle").getInt("pay_mark"));
		assertEquals("1", pay.getStringExtra("orderId"));
		PayActivity payScreen = open(PayActivity.class, pay);
		// The payment app is installed so the pay screen can hand the payment to it.
		install("alipays", "com.eg.android.AlipayGphone");
		// The stub SDK is told to report a paid result. It is reset in finally so a failure cannot
		// leak that answer into other tests.
		PaidAlipay.answerPaid(true);
		try {
			payScreen.findViewById(R.id.tv_pay_sure).performClick();
			waitFor(payScreen::isFinishing);
		} finally {
			PaidAlipay.answerPaid(false);
		}
		assertEquals("1", nextScreen(payScreen, OrderDetailActivity.class).getStringExtra("order_id"));
		// After paying, the app reports the payment to the server.
		waitFor(() -> BackendServer.log().stream().anyMatch(l -> l.contains("orderpaysyncnotice")));
		// Back on the list, the paid order (the seed's only unpaid one) no longer waits for payment.
		shadowOf(list).receiveResult(pay, shadowOf(payScreen).getResultCode(), null);
		waitFor(() -> shownState(toPay.getView(), R.string.hh_no_data) != null);
	}

	// ---------------------------------------------------------------- job 25

	@Test
	public void deleteAnOrder() {
		logIn();
		OrderListActivity list = open(OrderListActivity.class);
		OrderListFragment all = tab(list, 0);
		tap(row(all, "1"), R.string.delete);
		assertEquals(text(R.string.sure_delete), dialog(true));
		waitForToast("Order deleted");
		// The list drops to nine orders. A code of 101 below is what the server answers for an
		// order that no longer exists.
		waitFor(() -> !ids(all).contains("1") && ids(all).size() == 9);
		assertEquals(101, JsonUtils.parseCode(OrderApi.getOrderDetail("1")));

		OrderDetailActivity d = detail("7");
		tap(d.getWindow().getDecorView(), R.string.delete);
		dialog(true);
		waitFor(d::isFinishing);
		// Deleting from the detail closes it with RESULT_OK, so the screen that opened it can
		// reload.
		assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
		assertEquals(101, JsonUtils.parseCode(OrderApi.getOrderDetail("7")));

		// An order already gone from the server: the answer is shown as a toast.
		OrderDetailActivity stale = detail("10");
		// Order 10 is removed on the server after its page has loaded. The server's answer is then
		// shown as a toast, and the page stays open.
		assertEquals(100, JsonUtils.parseCode(OrderApi.updateOrderState("10", USER_ID, "1")));
		tap(stale.getWindow().getDecorView(), R.string.delete);
		dialog(true);
		waitForToast("Order not found");
		assertFalse(stale.isFinishing());
	}

	// ---------------------------------------------------------------- job 26

	@Test
	public void requestARefund() {
		logIn();
		OrderListActivity list = open(OrderListActivity.class);
		OrderListFragment toBook = tab(list, 1);
		tap(row(toBook, "2"), R.string.request_refund);
		Intent form = nextScreen(list, UserApplyRefundActivity.class);
		assertEquals("2", form.getStringExtra("order_id"));
		UserApplyRefundActivity refund = open(UserApplyRefundActivity.class, form);
		assertEquals(order("2").getPayAmount(), shown(refund, R.id.tv_apply_refund_money));
		// Submitting with no reason picked gives the first toast. A picked reason still needs a
		// typed explanation, which gives the second toast.
		refund.findViewById(R.id.tv_apply_refund_sure).performClick();
		assertEquals(text(R.string.reason_hint_reason), ShadowToast.getTextOfLatestToast());

		refund.findViewById(R.id.tv_apply_refund_select_reason).performClick();
		Intent pick = nextScreen(refund, ShopsRefundClassActivity.class);
		ShopsRefundClassActivity reasons = open(ShopsRefundClassActivity.class, pick);
		ListView lv = reasons.findViewById(R.id.lv_refund_class);
		String[] all = context().getResources().getStringArray(R.array.refund_reason);
		assertEquals(all.length, lv.getAdapter().getCount());
		// The reason list has no headers, so position 1 is the second reason in the array.
		lv.performItemClick(null, 1, 0);
		assertTrue(reasons.isFinishing());
		shadowOf(refund).receiveResult(pick, shadowOf(reasons).getResultCode(), shadowOf(reasons).getResultIntent());
		assertEquals(all[1], shown(refund, R.id.tv_apply_refund_select_reason));
		refund.findViewById(R.id.tv_apply_refund_sure).performClick();
		assertEquals(text(R.string.pl_input_reason), ShadowToast.getTextOfLatestToast());

		((EditText) refund.findViewById(R.id.et_apply_refund_reason)).setText("Plans changed");
		refund.findViewById(R.id.tv_apply_refund_sure).performClick();
		waitForToast("Refund applied");
		assertTrue(refund.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(refund).getResultCode());
		// After the refund request, the order's state reads "9" and the to-book tab empties.
		assertEquals("9", order("2").getOrderState());
		shadowOf(list).receiveResult(form, Activity.RESULT_OK, null);
		waitFor(() -> shownState(toBook.getView(), R.string.hh_no_data) != null);

		// Once the technician set off, the loss of the door fee is asked about first, and the form
		// shows what is refunded.
		tap(row(tab(list, 3), "4"), R.string.request_refund);
		assertEquals(text(R.string.will_loss_go_door_money), dialog(true));
		UserApplyRefundActivity lessDoorFee = open(UserApplyRefundActivity.class, nextScreen(list, UserApplyRefundActivity.class));
		// The form shows the refund amount, not the amount paid.
		assertEquals(order("4").getRefundAmount(), shown(lessDoorFee, R.id.tv_apply_refund_money));
		OrderDetailActivity d = detail("4");
		tap(d.getWindow().getDecorView(), R.string.request_refund);
		assertEquals(text(R.string.will_loss_go_door_money), dialog(true));
		assertEquals("4", nextScreen(d, UserApplyRefundActivity.class).getStringExtra("order_id"));
	}

	// ---------------------------------------------------------------- job 27

	@Test
	public void confirmTheServiceIsFinished() {
		logIn();
		OrderDetailActivity d = detail("5");
		tap(d.getWindow().getDecorView(), R.string.sure_finish);
		assertEquals(text(R.string.sure_finish_hint), dialog(true));
		waitForToast("Service confirmed");
		// The success dialog is read and left open, and the page reloads to its new state
		// underneath it.
		assertEquals(text(R.string.successful_completion), dialog(false));
		waitFor(() -> "Awaiting review".equals(shown(d, R.id.tv_order_detail_state)));
		assertEquals("5", order("5").getOrderState());
		// Confirming that dialog opens the review and closes the detail with RESULT_OK.
		dialog(true);
		assertEquals("5", nextScreen(d, UserCommentActivity.class).getStringExtra("order_id"));
		assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
	}

	// ---------------------------------------------------------------- job 28

	@Test
	public void buyTheSamePackageAgain() {
		logIn();
		OrderListActivity list = open(OrderListActivity.class);
		OrderListFragment all = tab(list, 0);
		tap(row(all, "7"), R.string.buy_again);
		Intent again = nextScreen(list, PackageInfoActivity.class);
		assertEquals("7", again.getStringExtra("orderId"));
		assertEquals(order("7").getPackageInfo().getPackageId(), again.getStringExtra("packageId"));
		// Buying again from the list passes the source order, its package and "2" as the mark.
		assertEquals("2", again.getStringExtra("mark"));

		OrderDetailActivity d = detail("10");
		d.findViewById(R.id.tv_order_detail_package_name).performClick();
		assertEquals("2", nextScreen(d, PackageInfoActivity.class).getStringExtra("packageId"));
		// When "is_use" is "0", buying again only shows the disabled-account toast and starts no
		// screen.
		AppPrefs.putPrefString(context(), "is_use", "0");
		tap(d.getWindow().getDecorView(), R.string.buy_again);
		assertEquals(text(R.string.account_disable), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(d).getNextStartedActivity());
	}

	// ---------------------------------------------------------------- job 29

	@Test
	public void bookATimeForAPackageBought() {
		logIn();
		OrderDetailActivity d = detail("2");
		tap(d.getWindow().getDecorView(), R.string.appointment_time);
		Intent book = nextScreen(d, UserSetTimeActivity.class);
		UserSetTimeActivity set = open(UserSetTimeActivity.class, book);
		waitFor(() -> set.findViewById(R.id.gv_appoint_time_list) != null
				&& ((AdapterView<?>) set.findViewById(R.id.gv_appoint_time_list)).getAdapter() != null);
		AdapterView<?> slots = set.findViewById(R.id.gv_appoint_time_list);
		// The top bar's right-hand text shows the stored car's name, and the phone field is filled
		// in beforehand.
		assertEquals(AppPrefs.getCarInfo(context()).getCarName(),
				((DefaultTopBar) set.getTopManager().getTopBar()).getMoreTextView().getText().toString());
		assertEquals(PHONE, shown(set, R.id.et_appointment_phone));

		// Next month, day 10.
		ViewGroup calendar = set.findViewById(R.id.cv_list_days);
		((ViewGroup) calendar.getChildAt(0)).getChildAt(2).performClick();
		Calendar next = Calendar.getInstance();
		next.add(Calendar.MONTH, 1);
		// Calendar.MONTH is zero-based, and it is passed as such to dayCell.
		View day = dayCell(calendar, next.get(Calendar.YEAR), next.get(Calendar.MONTH), 10);
		// Taking the log size before the tap lets the wait check that the first request after it
		// is the time list.
		int asked = BackendServer.log().size();
		day.performClick();
		waitFor(() -> BackendServer.log().size() > asked && slots.getAdapter() != null && !set.isFinishing()
				&& BackendServer.log().get(asked).contains("appointtimelist"));
		run(200);
		// The time grid has no headers, so position 2 is the third slot. The booking below records
		// it as 10:00.
		slots.performItemClick(null, 2, 0);
		set.findViewById(R.id.tv_appointment_submit).performClick();
		// A time alone is not enough; the contact must be filled in.
		assertEquals(text(R.string.package_input_contact), ShadowToast.getTextOfLatestToast());

		// A saved address picked through the map fills the address, contact and phone.
		set.findViewById(R.id.tv_appointment_address).performClick();
		Intent mapRequest = nextScreen(set, MainMapActivity.class);
		MainMapActivity map = open(MainMapActivity.class, mapRequest);
		map.findViewById(R.id.tv_history_address).performClick();
		Intent saved = nextScreen(map, UserAddressListActivity.class);
		UserAddressListActivity addresses = open(UserAddressListActivity.class, saved);
		waitFor(() -> addresses.getPageDataList().size() == 2);
		addresses.getPageListView().performItemClick(null, addresses.getPageListView().getHeaderViewsCount(), 0);
		shadowOf(map).receiveResult(saved, Activity.RESULT_OK, PackageJobsTest.parcelled(shadowOf(addresses).getResultIntent()));
		int reloaded = BackendServer.log().size();
		shadowOf(set).receiveResult(mapRequest, Activity.RESULT_OK, PackageJobsTest.parcelled(shadowOf(map).getResultIntent()));
		AddressInfo chosen = addresses.getPageDataList().get(0);
		assertEquals(chosen.getAppointAddress(), shown(set, R.id.tv_appointment_address));
		assertEquals(chosen.getConsignee(), shown(set, R.id.et_appointment_contact));
		waitFor(() -> BackendServer.log().size() > reloaded && BackendServer.log().get(reloaded).contains("appointtimelist"));
		run(200);
		slots.performItemClick(null, 2, 0);
		set.findViewById(R.id.tv_appointment_submit).performClick();
		waitForToast("Appointment booked");
		assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
		OrderDetail o = order("2");
		assertEquals("2", o.getOrderState());
		// The month is shown one-based. For example, if the test runs in December, next month is
		// January and the text is the following year with "-01-10 10:00".
		assertEquals(String.format("%d-%02d-10 10:00", next.get(Calendar.YEAR), next.get(Calendar.MONTH) + 1),
				o.getAppointInfo().getAppointmentTime());
		assertEquals(chosen.getAppointAddress(), o.getAppointInfo().getAppointAddress());
		assertEquals(chosen.getConsignee(), o.getAppointInfo().getConsignee());
		assertEquals("CarGuard Chaoyang Centre", o.getServiceShop().getShopName());
	}

	@Test
	public void bookingATimeNeedsTheLocationAndTheServer() {
		logIn();
		Intent book = new Intent(context(), UserSetTimeActivity.class).putExtra("order_id", "2");
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).denyPermissions(
				android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
		UserSetTimeActivity refused = open(UserSetTimeActivity.class, book);
		// The permissions the screen asked for are answered one by one as denied, and without
		// location the screen closes.
		String[] asked = shadowOf(refused).getLastRequestedPermission().requestedPermissions;
		int[] denied = new int[asked.length];
		java.util.Arrays.fill(denied, android.content.pm.PackageManager.PERMISSION_DENIED);
		refused.onRequestPermissionsResult(10, asked, denied);
		assertTrue(refused.isFinishing());

		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(asked);
		// Where the map has no address for the device, the times still come.
		places();
		UserSetTimeActivity nowhere = open(UserSetTimeActivity.class, book);
		waitFor(() -> ((AdapterView<?>) nowhere.findViewById(R.id.gv_appoint_time_list)).getAdapter() != null);
		// With the server stopped, the time list fails and the failed view shows.
		BackendServer.stop();
		UserSetTimeActivity offline = open(UserSetTimeActivity.class, book);
		waitFor(() -> shownState(offline.getWindow().getDecorView(), R.string.hh_load_failed) != null);
	}

	/**
	 * Breadth-first search over the calendar's views, taking from the front of the list. A day
	 * cell is tagged with an int array of year, zero-based month and day. It throws if the month
	 * on show has no such day.
	 */
	private static View dayCell(ViewGroup calendar, int year, int month, int dayOfMonth) {
		List<View> stack = new ArrayList<>();
		stack.add(calendar);
		while (!stack.isEmpty()) {
			View v = stack.remove(0);
			if (v.getTag() instanceof int[]) {
				int[] t = (int[]) v.getTag();
				if (t[0] == year && t[1] == month && t[2] == dayOfMonth) {
					return v;
				}
			}
			if (v instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
					stack.add(((ViewGroup) v).getChildAt(i));
				}
			}
		}
		throw new AssertionError("no day " + dayOfMonth);
	}

	// ---------------------------------------------------------------- job 30

	@Test
	public void applyForAfterSaleService() throws Exception {
		logIn();
		OrderListActivity list = open(OrderListActivity.class);
		OrderListFragment toReview = tab(list, 5);
		// The third button on the to-review row opens the after-sale form.
		row(toReview, "6").findViewById(R.id.tv_order_list_btn_3).performClick();
		Intent form = nextScreen(list, UserAfterSaleActivity.class);
		UserAfterSaleActivity leave = open(UserAfterSaleActivity.class, form);
		// Leaving the form asks for confirmation first, and confirming closes it.
		leave.onBackPressed();
		assertEquals(text(R.string.cancel_hint), dialog(true));
		assertTrue(leave.isFinishing());
		UserAfterSaleActivity after = open(UserAfterSaleActivity.class, form);
		after.findViewById(R.id.tv_apply_refund_sure).performClick();
		assertEquals(text(R.string.pl_input_after_reason), ShadowToast.getTextOfLatestToast());

		AdapterView<?> grid = after.findViewById(R.id.gv_add_photo);
		// Position 0 is the add cell. Three photos plus the add cell make four items.
		grid.performItemClick(null, 0, 0);
		pickPhotos(after, 3);
		waitFor(() -> grid.getAdapter().getCount() == 4);
		// Deleting the first photo leaves two photos and the add cell.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_avtivity_delete_photo).performClick();
		assertEquals(3, grid.getAdapter().getCount());
		// Six photos at most: the picker is asked for four more and the add cell goes.
		grid.performItemClick(null, 2, 0);
		pickPhotos(after, 5);
		waitFor(() -> grid.getAdapter().getCount() == 6);
		// Six photos is the limit and the add cell is gone, so the last item is a photo with its
		// delete button.
		assertEquals(View.VISIBLE, grid.getAdapter().getView(5, null, grid).findViewById(R.id.iv_avtivity_delete_photo).getVisibility());
		((EditText) after.findViewById(R.id.et_after_sale_content)).setText("Oil leaks after the service");
		after.findViewById(R.id.tv_apply_refund_sure).performClick();
		waitForToast("Request submitted");
		assertEquals(Activity.RESULT_OK, shadowOf(after).getResultCode());
		List<TimeLog> logs = order("6").getOrderTimeLog().getTimeLogs();
		// The request shows up as the newest entry in the order's time log.
		assertEquals("After-sale request received", logs.get(logs.size() - 1).getProcessTitle());
		assertTrue(BackendServer.log().toString().contains("applycustomerservice"));
	}

	// ---------------------------------------------------------------- job 31

	/** Taps the given star of a rating bar. */
	private static void rate(BaseRatingBar bar, int stars) {
		long now = SystemClock.uptimeMillis();
		// Aims at the middle of the chosen star, with the content width split into five. For
		// example, with 500 px and no padding, two stars gives x = 150.
		float x = bar.getPaddingLeft() + (stars - 0.5f) * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) / 5;
		// A lone ACTION_UP near the top edge is what sets the rating here.
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 5, 0));
	}

	@Test
	public void rateAndReviewAnOrder() throws Exception {
		logIn();
		OrderDetailActivity d = detail("6");
		d.findViewById(R.id.tv_order_detail_btn_4).performClick();
		Intent review = nextScreen(d, UserCommentActivity.class);
		UserCommentActivity c = open(UserCommentActivity.class, review);
		// Four tags come at first.
		waitFor(() -> ((ViewGroup) c.findViewById(R.id.fl_order_comment_tag)).getChildCount() == 4);
		ViewGroup tags = c.findViewById(R.id.fl_order_comment_tag);
		BaseRatingBar total = c.findViewById(R.id.rb_order_total_score);
		rate(total, 2);
		assertEquals(2f, total.getRating(), 0);
		// The caption comes from the comment text array at stars − 1. Two stars also change the
		// tag set to three tags.
		assertEquals(context().getResources().getStringArray(R.array.order_comment_text)[1], shown(c, R.id.tv_order_comment_text));
		assertEquals(3, tags.getChildCount());

		// Submitting needs content first, and then a selected tag.
		c.findViewById(R.id.tv_comment_sure).performClick();
		assertEquals(text(R.string.input_content), ShadowToast.getTextOfLatestToast());
		((EditText) c.findViewById(R.id.et_order_comment_content)).setText("Came late but did a fine job");
		c.findViewById(R.id.tv_comment_sure).performClick();
		assertEquals(text(R.string.select_label), ShadowToast.getTextOfLatestToast());
		// Back above three stars, the positive tags return and the choice is cleared.
		tags.getChildAt(0).performClick();
		rate(total, 4);
		assertEquals(4, tags.getChildCount());
		c.findViewById(R.id.tv_comment_sure).performClick();
		assertEquals(text(R.string.select_label), ShadowToast.getTextOfLatestToast());
		rate(total, 2);
		// The first tag for a low rating is the "Late" tag read back below.
		tags.getChildAt(0).performClick();
		AdapterView<?> grid = c.findViewById(R.id.gv_comment_add_photo);
		grid.performItemClick(null, 0, 0);
		pickPhotos(c, 2);
		// Two photos plus the add cell make three items.
		waitFor(() -> grid.getAdapter().getCount() == 3);
		c.findViewById(R.id.tv_comment_sure).performClick();
		waitForToast("Thanks for your review");
		assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
		assertEquals("6", order("6").getOrderState());
		Comment mine = new Comment(UserApi.getCommentList("3", 1)).parse("").get(0);
		assertEquals("Late", mine.getScoreTag());
		assertEquals("2", mine.getTotalScore());
		assertEquals("Came late but did a fine job", mine.getCommentContent());
		assertEquals(2, mine.getGalleryList().size());

		// When the review returns OK, the detail shows the completion dialog and reloads as
		// finished.
		shadowOf(d).receiveResult(review, Activity.RESULT_OK, null);
		assertEquals(text(R.string.comment_completion), dialog(false));
		waitFor(() -> "Finished".equals(shown(d, R.id.tv_order_detail_state)));

		BackendServer.stop();
		// With the server stopped, the review screen's tags fail to load and the failed view
		// shows.
		UserCommentActivity offline = open(UserCommentActivity.class, review);
		waitFor(() -> shownState(offline.getWindow().getDecorView(), R.string.hh_load_failed) != null);
	}
}
