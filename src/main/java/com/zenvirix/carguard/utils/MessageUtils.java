package com.zenvirix.carguard.utils;

import android.os.Handler;
import android.os.Message;

import com.zenvirix.carguard.api.JsonUtils;

/**
 * Reads the hint text of a server answer and posts results to a page's handler.
 */
public class MessageUtils {

	/**
	 * The top-level "msg" of the answer; "" when absent or not JSON.
	 */
	public static String getMessage(String json) {
		return JsonUtils.getOptString(json, "msg");
	}

	/**
	 * Posts a message with what, arg1 = code and obj = msg.
	 */
	public static void sendMessage(Handler handler, int what, int code, String msg) {
		Message message = handler.obtainMessage(what, code, 0, msg);
		handler.sendMessage(message);
	}

	/**
	 * The error form: what 100, arg1 = code (-1 is a network error) and obj = msg.
	 */
	public static void sendMessage(Handler handler, int code, String msg) {
		sendMessage(handler, 100, code, msg);
	}
}
