/*
 * Runs an Alipay payment and interprets its result string. pay builds a PayTask on a new thread,
 * because PayTask.pay returns the result directly, then posts that string to the given handler as
 * message 10000. isPaySuccess parses the status out of that string.
 */
package com.zenvirix.carguard.base.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;

public class AlipayHelper {
	
	public  static void pay(final Activity activity ,final Handler handler,final String orderInfo){

		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(activity);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(orderInfo,true);

				Message msg = new Message();
				msg.what = 10000;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
		
		}
	
	
	/**
	 * A segment such as resultStatus={9000} splits to {9000}, is trimmed of its first and last
	 * characters and compared with "9000"; an empty input or a missing segment returns false.
	 */
	public static boolean isPaySuccess(String payResult){
		boolean isSuccess=false;
		if (TextUtils.isEmpty(payResult)) {
			return isSuccess;
		}
        String status = "";
        String[] resultParams = payResult.split(";");
        for (int i = 0; i < resultParams.length; i++) {
            if (resultParams[i].startsWith("resultStatus=")) {
                status = resultParams[i].split("=")[1];
                status = status.substring(1, status.length() - 1);
                break;
            }
        }
        if (status.equals("9000")) {
        	isSuccess=true;
        }
		return isSuccess;
		
	}
	
	
}
