package com.albetia.hhbaseutils;

import android.content.Context;
import android.media.MediaScannerConnection;

public class MediaUtils {

	/** Has the media scanner add the saved file at path to the gallery. */
	public static void notifyGallery(Context context, String path) {
		MediaScannerConnection.scanFile(context, new String[] { path }, null, null);
	}
}
