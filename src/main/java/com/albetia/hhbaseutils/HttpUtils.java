/*
 * Sends GET, form POST and multipart POST through one shared OkHttp client. The three public
 * methods all go through send, which picks the body type from which maps are non-null, rewrites
 * the URL with mapUrl, and turns every exception into a logged empty string.
 */
package com.albetia.hhbaseutils;

import java.io.File;
import java.net.URL;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Blocking HTTP calls (run them off the main thread). Each returns the response body, or "" on
 * any failure. When the system property hh.http.server is set, scheme://host[:port]/path?query
 * is sent to ${hh.http.server}/host/path?query instead.
 */
public class HttpUtils {
	private static final String TAG = "HttpUtils";
	/**
	 * Package-visible so DownloadUtils sends its requests through this same client instance.
	 */
	static final OkHttpClient CLIENT = new OkHttpClient();

	public static String get(String url) {
		return send(url, null, null);
	}

	/** URL-encoded form POST. */
	public static String post(String url, Map<String, String> params) {
		return send(url, params, null);
	}

	/** Multipart POST; files maps each field name to a local file path. */
	public static String postWithFiles(String url, Map<String, String> params, Map<String, String> files) {
		return send(url, params, files);
	}

	/**
	 * A non-null files map means multipart, else a non-null params map means a form POST, else no
	 * body is set and the request is a GET; with files set, params is iterated without a null
	 * check, so it must be non-null.
	 */
	private static String send(String url, Map<String, String> params, Map<String, String> files) {
		try {
			Request.Builder request = new Request.Builder().url(mapUrl(url));
			if (files != null) {
				MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
				for (Map.Entry<String, String> e : params.entrySet()) {
					// Null values are sent as empty strings.
					body.addFormDataPart(e.getKey(), e.getValue() == null ? "" : e.getValue());
				}
				for (Map.Entry<String, String> e : files.entrySet()) {
					// Each file is sent as a generic binary part named by its file name alone.
					File file = new File(e.getValue());
					body.addFormDataPart(e.getKey(), file.getName(),
							RequestBody.create(MediaType.parse("application/octet-stream"), file));
				}
				request.post(body.build());
			} else if (params != null) {
				FormBody.Builder body = new FormBody.Builder();
				for (Map.Entry<String, String> e : params.entrySet()) {
					body.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
				}
				request.post(body.build());
			}
			try (Response response = CLIENT.newCall(request.build()).execute()) {
				// A non-2xx status yields "" just as an exception does.
				return response.isSuccessful() ? response.body().string() : "";
			}
		} catch (Exception e) {
			LogUtils.logError(TAG, url, e);
			return "";
		}
	}

	private static String mapUrl(String url) throws Exception {
		String server = System.getProperty("hh.http.server");
		if (server == null || server.length() == 0) {
			return url;
		}
		URL u = new URL(url);
		return server + "/" + u.getHost() + u.getFile();
	}
}
