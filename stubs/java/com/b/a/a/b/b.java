// Stand-in for the download library's file callback (OkHttpUtils FileCallBack, shrunk to com.b.a.a.b.b;
// not served): saves a response body as destFileDir/destFileName, reporting progress (0..1, at each
// whole percent) on the main thread.
package com.b.a.a.b;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public abstract class b {
	private final String destFileDir;
	private final String destFileName;

	public b(String destFileDir, String destFileName) {
		this.destFileDir = destFileDir;
		this.destFileName = destFileName;
	}

	/** Before the request (onBefore). */
	public void a(Request request, int id) {
	}

	/** Progress (inProgress): fraction done and total bytes. */
	public void a(float progress, long total, int id) {
	}

	/** Failure (onError): the response is null when none arrived. */
	public abstract void a(Call call, Response response, Exception e, int id);

	/** The saved file (onResponse). */
	public abstract void a(File file, int id);

	/** A message for the user about a failure (validateError). */
	public String a(Exception e, Response response) {
		if (e instanceof SocketTimeoutException) {
			return "The network timed out, please try again later";
		}
		if (response != null && response.code() >= 500) {
			return "The server is busy, please try again later";
		}
		if (response != null && !response.isSuccessful()) {
			return "Download failed (HTTP " + response.code() + ")";
		}
		return "Download failed: " + (e == null ? "" : e.getMessage());
	}

	/** Writes the body to the file on the calling (network) thread. */
	public File saveFile(Response response, final int id) throws IOException {
		File dir = new File(destFileDir);
		dir.mkdirs();
		File file = new File(dir, destFileName);
		final long total = response.body().contentLength();
		Handler main = new Handler(Looper.getMainLooper());
		try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
			byte[] buf = new byte[8192];
			long done = 0;
			int percent = -1;
			for (int n; (n = in.read(buf)) != -1; ) {
				out.write(buf, 0, n);
				done += n;
				if (total > 0 && (int) (done * 100 / total) != percent) {
					percent = (int) (done * 100 / total);
					final float progress = done / (float) total;
					main.post(() -> a(progress, total, id));
				}
			}
		}
		return file;
	}
}
