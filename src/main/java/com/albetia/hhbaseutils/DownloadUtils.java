package com.albetia.hhbaseutils;

import java.io.File;

import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

public class DownloadUtils {

	/** Blocking download of url into the file at path; true when it was saved. */
	public static boolean downloadFile(String url, String path) {
		try (Response response = HttpUtils.CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
			if (!response.isSuccessful()) {
				return false;
			}
			try (BufferedSink sink = Okio.buffer(Okio.sink(new File(path)))) {
				sink.writeAll(response.body().source());
			}
			return true;
		} catch (Exception e) {
			LogUtils.logError("DownloadUtils", url, e);
			return false;
		}
	}
}
