// Stand-in for the update library's HttpManager (shrunk to com.vector.update_app.c_2; not served):
// the app's download of the new version, with its FileCallback (c_2.a_2).
package com.vector.update_app;

import java.io.File;
import java.io.Serializable;

public interface c_2 extends Serializable {
	/** download(url, path, fileName, callback) */
	void a(String url, String path, String fileName, a_2 callback);

	interface a_2 {
		/** onProgress: fraction done (0..1) and total bytes. */
		void a(float progress, long total);

		/** onError */
		void a(String error);

		/** onResponse: the downloaded file. */
		void a(File file);

		/** onBefore */
		void a();
	}
}
