/*
 * Lazy singleton around the WeChat API. The first getInstance call creates the API with that
 * call's context, together with one PayReq that every later payment reuses. pay checks the API
 * level of the installed app, copies every order field into the shared request and sends it.
 */
package com.zenvirix.carguard.base.pay;

import android.content.Context;

import com.albetia.hhbaseutils.LogUtils;
import com.albetia.hhbaseutils.TipUtils;
import com.zenvirix.carguard.R;
import com.zenvirix.carguard.base.pay.model.PayOrder;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WxPayManager {

	private static WxPayManager instance;
	private static IWXAPI wxApi;
	static PayReq payReq;

	private WxPayManager() {
	}

	public static WxPayManager getInstance(Context context) {
		if (instance == null) {
			instance = new WxPayManager();
			// Only the first caller's context reaches createWXAPI; later calls reuse the same API
			// and request.
			wxApi = WXAPIFactory.createWXAPI(context, null);
			payReq = new PayReq();
		}

		return instance;
	}

	public void pay(Context context, PayOrder order) {
		// When the installed app reports a level below PAY_SUPPORTED_SDK_INT, no request is filled
		// or sent.
		boolean isPaySupported = wxApi.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT;
		if (isPaySupported) {
			fillRequest(order);
		} else {
			TipUtils.getInstance().showToast(context, R.string.wx_pay_not_support);
		}
	}

	/**
	 * order must be non-null; each field overwrites the last payment's value in the shared
	 * request.
	 */
	private void fillRequest(PayOrder order) {
		payReq.appId = order.getAppId();
		LogUtils.log("Xyz", "req.appId==" + payReq.appId);
		
		payReq.partnerId = order.getPartnerId();
		
		payReq.prepayId = order.getPrepayId();
		payReq.packageValue = order.getPackageValue();
		payReq.nonceStr = order.getNonceStr();
		payReq.timeStamp = order.getTimeStamp();
		payReq.sign = order.getSign();
		sendRequest();
	}

	private void sendRequest() {
		wxApi.sendReq(payReq);
	}

}
