/*
 * Sends API calls as HTTP POSTs to a fixed base URL followed by the given path, and returns the
 * raw response string unchanged. Both request methods first add the app's version name under "v",
 * and they log the path with the response before returning. requestWithUploads also hands a map of
 * upload entries to HttpUtils.postWithFiles.
 */
package com.zenvirix.carguard.api;

import com.albetia.hhbaseutils.AppInfoUtils;
import com.albetia.hhbaseutils.HttpUtils;
import com.albetia.hhbaseutils.LogUtils;
import com.zenvirix.carguard.base.AlbetiaApplication;

import java.util.Map;

/**
 * 网络请求客户端
 * 
 * 
 */
public class ApiClient {
	public static String request(String path, Map<String, String> params) {
		// The caller's map is changed in place, so it must be mutable, and a map reused across
		// calls keeps the "v" entry.
		params.put("v",AppInfoUtils.getVersionName(AlbetiaApplication.getAppContext()));
		String originalUrl = "https://api.example/i/" + path;
		String ret = HttpUtils.post(originalUrl, params);
		logLongMessage(path + "==" + ret);
		return ret;
	}
	public static String requestWithUploads( String path,
			Map<String, String> params, Map<String, String> uploads) {
		params.put("v", AppInfoUtils
				.getVersionName(AlbetiaApplication.getAppContext()));
		String originalUrl = "https://api.example/i/" + path;
		String ret = HttpUtils.postWithFiles(originalUrl, params, uploads);
		logLongMessage(path + "==" + ret);
		return ret;
	}
	/**
	 * 打印超长日志
	 * 
	 * @param inputValue
	 *            打印信息
	 */
	public static void logLongMessage(String inputValue) {
		// 打印的长度,如果超过此长度则截断打印
		int displayTagSize = 2000 + 1;
		// 日志标题的长度
		int tagSize = "BaseDataManager".length();
		// 内容的长度
		int contentSize = displayTagSize - tagSize;
		// 循环打印日志
		while (inputValue.length() > contentSize) {
			// Each chunk is 2001 minus the 15-character tag, which is 1986 characters. A
			// 4000-character string logs as 1986, 1986 and 28, and an empty string logs once as
			// empty.
			LogUtils.log("BaseDataManager",
					inputValue.substring(0, contentSize));
			inputValue = inputValue.substring(contentSize);
		}
		LogUtils.log("BaseDataManager", inputValue);
	}
}
