/*
 * Drives the pay screen end to end against the local BackendServer for Alipay and WeChat Pay. Each
 * test logs in, opens PayActivity either from an order's "Pay now" button or with the bundle the
 * order list passes, and then taps the confirm button in turn with no payment app, with an app
 * that does not pay, and with each answer the payment side gives. The server's request log, cut to
 * the lines written since markLog, shows which backend calls were made. The order's state, read
 * straight from OrderApi, shows whether payment was recorded: "1" while unpaid and "2" once paid.
 */
package com.zenvirix.carguard.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alipay.sdk.app.PaidAlipay;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.zenvirix.carguard.JobTestCase;
import com.zenvirix.carguard.R;
import com.zenvirix.carguard.api.JsonUtils;
import com.zenvirix.carguard.api.OrderApi;
import com.zenvirix.carguard.server.BackendServer;
import com.zenvirix.carguard.ui.order.OrderDetailActivity;
import com.zenvirix.carguard.wxapi.WXPayEntryActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class PayJobsTest extends JobTestCase {

	private static void tap(Activity screen, int id) {
		screen.findViewById(id).performClick();
	}

	/**
	 * Reads result.order_state of order 1 straight from the backend, so the check does not depend
	 * on any screen.
	 */
	private static String orderState() {
		return JsonUtils.getNestedString(OrderApi.getOrderDetail("1"), "result", "order_state");
	}

	/**
	 * The length of the log when the test starts; logged looks only at the lines after it, so
	 * requests from earlier tests do not match.
	 */
	private int logStart;

	@Before
	public void markLog() {
		logStart = BackendServer.log().size();
	}

	/** Whether the stand-in logged the text during this test. */
	private boolean logged(String text) {
		List<String> log = BackendServer.log();
		// A match is any logged line that contains the text as a substring, so a short prefix such
		// as an endpoint name is enough.
		return log.subList(logStart, log.size()).stream().anyMatch(l -> l.contains(text));
	}

	/** Job 72: the seed user's unpaid order, from its "Pay now" button, paid with Alipay. */
	@Test
	public void alipayAnswersUnpaidAndTheOrderIsPaidOnlyOnAPaidAnswer() {
		logIn();
		OrderDetailActivity detail = open(OrderDetailActivity.class,
				new Intent(context(), OrderDetailActivity.class).putExtra("order_id", "1"));
		// The second button shows the go_pay text only once the order has loaded as awaiting
		// payment, so the tap waits for it.
		waitFor(() -> context().getString(R.string.go_pay).equals(((TextView) detail.findViewById(R.id.tv_order_detail_btn_2)).getText()));
		tap(detail, R.id.tv_order_detail_btn_2);
		// The intent the detail screen started is kept, so the same pay screen can be opened again
		// after the order is paid.
		Intent payIntent = nextScreen(detail, PayActivity.class);
		PayActivity pay = open(PayActivity.class, payIntent);
		assertEquals("¥461.00", ((TextView) pay.findViewById(R.id.tv_pay_pay_amount)).getText().toString());
		// Alipay is the method selected by default.
		assertTrue(((CheckBox) pay.findViewById(R.id.cb_pay_type_alipay)).isChecked());
		tap(pay, R.id.tv_pay_sure);
		// With no app answering the alipays scheme, the screen shows the install hint and makes no
		// payment call.
		waitForToast(context().getString(R.string.please_install_first_ali));

		install("alipays", "com.eg.android.AlipayGphone");
		tap(pay, R.id.tv_pay_sure);
		// hybridpaycashier in the log shows the server was asked to start the payment.
		waitFor(() -> logged("hybridpaycashier"));
		// While the Alipay side does not answer "paid", the screen stays open after a second, the
		// order stays at "1" and no pay notice is sent.
		run(1000);
		assertFalse(pay.isFinishing());
		assertEquals("1", orderState());
		assertFalse(logged("orderpaysyncnotice"));

		// The next Alipay call answers "paid"; the finally block restores the unpaid answer so
		// later tests are not affected.
		PaidAlipay.answerPaid(true);
		try {
			tap(pay, R.id.tv_pay_sure);
			waitFor(pay::isFinishing);
		} finally {
			PaidAlipay.answerPaid(false);
		}
		assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
		// A log line reads endpoint, parameter names, then the reply code and message; a "paid"
		// answer makes the app report the payment to the server.
		waitFor(() -> logged("orderpaysyncnotice [platform_type, user_id, v, pay_type, pay_result] -> 100 Payment received"));
		assertEquals("2", orderState());

		// The order no longer waits for payment: the cashier's message shows.
		pay = open(PayActivity.class, payIntent);
		tap(pay, R.id.tv_pay_sure);
		waitForToast("This order is not awaiting payment");
		assertFalse(pay.isFinishing());
	}

	/** Job 73: WeChat Pay, as the order list opens the pay screen (with the order's id). */
	@Test
	public void weChatPayNeedsWeChatAndFollowsEachAnswerOfWeChat() {
		logIn();
		// The bundle holds what the order list passes (money, order_sn taken from the backend,
		// pay_mark 1), while orderId travels as a separate extra.
		Bundle order = new Bundle();
		order.putString("money", "461.00");
		order.putString("order_sn", JsonUtils.getNestedString(OrderApi.getOrderDetail("1"), "result", "order_no"));
		order.putInt("pay_mark", 1);
		PayActivity pay = open(PayActivity.class, new Intent(context(), PayActivity.class)
				.putExtra("bundle", order).putExtra("orderId", "1"));
		// Ticking WeChat unticks Alipay, so only one method is selected at a time.
		tap(pay, R.id.cb_pay_type_wechat);
		assertTrue(((CheckBox) pay.findViewById(R.id.cb_pay_type_wechat)).isChecked());
		assertFalse(((CheckBox) pay.findViewById(R.id.cb_pay_type_alipay)).isChecked());
		tap(pay, R.id.tv_pay_sure);
		waitForToast(context().getString(R.string.please_install_first_wx));
		// The WeChat install check comes before any server call, so no cashier request is logged.
		assertFalse(logged("hybridpaycashier"));

		// An app answers weixin:// but WeChat's SDK finds no WeChat that can pay.
		install("weixin", "com.tencent.mm");
		tap(pay, R.id.tv_pay_sure);
		waitForToast(context().getString(R.string.wx_pay_not_support));
		assertTrue(logged("hybridpaycashier [pay_pwd, v, pay_type, pay_mark, order_sn] -> 100"));

		// WeChat's answers, as WXPayEntryActivity receives them on a device with WeChat.
		int[] codes = {BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_COMM, BaseResp.ErrCode.ERR_OK};
		int[] toasts = {R.string.wx_pay_cancel, R.string.wx_pay_fa};
		for (int i = 0; i < codes.length; i++) {
			PayResp answer = new PayResp();
			answer.errCode = codes[i];
			// Each answer goes to a fresh WXPayEntryActivity through onResp, and the open pay
			// screen reacts to it.
			open(WXPayEntryActivity.class).onResp(answer);
			if (i < toasts.length) {
				waitForToast(context().getString(toasts[i]));
				assertFalse(pay.isFinishing());
			}
		}
		// After ERR_OK the pay screen opens the order's detail with the orderId it was given, then
		// finishes.
		assertEquals("1", nextScreen(pay, OrderDetailActivity.class).getStringExtra("order_id"));
		assertTrue(pay.isFinishing());
	}
}
