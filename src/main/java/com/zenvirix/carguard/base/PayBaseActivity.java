/*
 * Abstract base for screens that take payment through WeChat or Alipay. WeChat outcomes arrive as
 * local broadcasts with one of three actions, handled by PayStateReceiver. Alipay outcomes come
 * back through the activity handler as message 10000. A subclass registers the receiver before a
 * WeChat payment, unregisters it when done, and implements the two success callbacks.
 */
package com.zenvirix.carguard.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.albetia.hhbaseutils.LogUtils;
import com.albetia.hhbaseutils.TipUtils;
import com.albetia.hhbaseutils.ui.BaseDataActivity;
import com.zenvirix.carguard.R;
import com.zenvirix.carguard.base.pay.model.PayOrder;
import com.zenvirix.carguard.base.pay.AlipayHelper;
import com.zenvirix.carguard.base.pay.WxPayManager;

/**
 * <p>
 * Title: PayBaseActivity
 * </p>
 * <p>
 * Description:支付基类
 * </p>
 */
public abstract class PayBaseActivity extends BaseDataActivity {
	private LocalBroadcastManager broadcastManager;
	private PayStateReceiver payStateReceiver;
	
	protected void registerPayReceiver() {
		payStateReceiver = new PayStateReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("meet_pay_state_success");
		filter.addAction("meet_pay_state_cancel");
		filter.addAction("meet_pay_state_failed");
		broadcastManager = LocalBroadcastManager.getInstance(getPageContext());
		broadcastManager.registerReceiver(payStateReceiver, filter);
	}
	
	protected void unregisterPayReceiver() {
		// The null check makes unregistering a no-op if the receiver was never registered.
		if (payStateReceiver != null) {
			broadcastManager.unregisterReceiver(payStateReceiver);
		}
	}
	
	protected void payWithWx(PayOrder payOrder) {
		if (payOrder != null) {
			WxPayManager.getInstance(getPageContext()).pay(getPageContext(), payOrder);
		}else {
			TipUtils.getInstance().showToast(getPageContext(), R.string.wx_pay_fa);
		}
		
	}
	
	protected void payWithAlipay(String orderInfo) {
		AlipayHelper.pay(this,getHandler(),orderInfo);
	}

	@Override
	public void processHandlerMsg(Message msg) {
		// 10000 is the code AlipayHelper sends. Only a result that isPaySuccess accepts reaches
		// onPaySuccess, and any other result produces no callback.
		if (10000 == msg.what) {
			if (AlipayHelper.isPaySuccess((String)msg.obj)) {
				onPaySuccess((String) msg.obj);
			}
		}
	}

	/**
	 * <p>
	 * Title: PayStateReceiver
	 * </p>
	 * <p>
	 * Description:支付结果广播接受者
	 * </p>
	 */
	private class PayStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The progress dialog is closed for each of the three actions before the outcome is
			// shown.
			TipUtils.getInstance().dismissProgressDialog();
			LogUtils.log("Abc", "getAction====" + intent.getAction());
			if ("meet_pay_state_success".equals(intent.getAction())) {
				onPayStateSuccess(intent.getAction());
			} else if ("meet_pay_state_cancel".equals(intent.getAction())) {
				TipUtils.getInstance().showToast(context, R.string.wx_pay_cancel);
			} else {
				TipUtils.getInstance().showToast(context, R.string.wx_pay_fa);
			}
		}
	}

	protected abstract void onPaySuccess(String payResult);
	
	protected abstract void onPayStateSuccess(String actionStr);

}
