// Stand-in for the Alipay SDK's PayTask (not served): a billing stand-in that answers unpaid
// (resultStatus 6001, cancelled). Only a test's own call to answerPaid (package-visible) makes it
// answer paid (9000); no setting or property does.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static volatile boolean paid;

	public PayTask(Activity activity) {
	}

	static void answerPaid(boolean value) {
		paid = value;
	}

	public String pay(String orderInfo, boolean showLoading) {
		if (paid) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={The payment was cancelled};result={}";
	}
}
