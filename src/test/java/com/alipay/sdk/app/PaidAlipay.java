package com.alipay.sdk.app;

/** For tests only: makes the Alipay stand-in answer paid, and unpaid again (call in a finally). */
public class PaidAlipay {
	public static void answerPaid(boolean paid) {
		PayTask.answerPaid(paid);
	}
}
