// Stand-in for the download library's entry point (OkHttpUtils, shrunk to com.b.a.a.a_2; not served),
// on OkHttp: a_2.b() (get) .a(url) (url) .a() (build) .b(callback) (execute) downloads with a GET in
// the background; the callback hears onBefore, progress, then the file or the failure on the main
// thread.
package com.b.a.a;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class a_2 {
	private static OkHttpClient client;
	private String url;

	public static a_2 b() {
		return new a_2();
	}

	public a_2 a(String url) {
		this.url = url;
		return this;
	}

	public a_2 a() {
		return this;
	}

	public void b(final com.b.a.a.b.b callback) {
		final Handler main = new Handler(Looper.getMainLooper());
		final Request request;
		try {
			request = new Request.Builder().url(url).build();
		} catch (RuntimeException e) {
			main.post(() -> callback.a(null, null, e, 0));
			return;
		}
		main.post(() -> callback.a(request, 0));
		synchronized (a_2.class) {
			if (client == null) {
				client = new OkHttpClient();
			}
		}
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				main.post(() -> callback.a(call, null, e, 0));
			}

			@Override
			public void onResponse(Call call, Response response) {
				try {
					if (!response.isSuccessful()) {
						throw new IOException("HTTP " + response.code());
					}
					File file = callback.saveFile(response, 0);
					main.post(() -> callback.a(file, 0));
				} catch (IOException e) {
					main.post(() -> callback.a(call, response, e, 0));
				} finally {
					response.close();
				}
			}
		});
	}
}
