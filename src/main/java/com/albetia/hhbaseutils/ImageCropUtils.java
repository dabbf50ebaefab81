package com.albetia.hhbaseutils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.StrictMode;
import android.provider.MediaStore;

import java.io.File;

/** Image crop through the system's crop activity; the result arrives with request code 1002. */
public class ImageCropUtils {

	/**
	 * Crops {@code srcPath} to an {@code outputSize}-pixel-wide JPEG at {@code dstPath}.
	 */
	public static void cropImage(Activity activity, String srcPath, String dstPath, int aspectX, int aspectY, int outputSize) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.fromFile(new File(srcPath)), "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", aspectX);
		intent.putExtra("aspectY", aspectY);
		intent.putExtra("outputX", outputSize);
		intent.putExtra("outputY", outputSize * aspectY / aspectX);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(dstPath)));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		// The crop activity reads and writes the files by path, so file URIs may leave the app here.
		StrictMode.VmPolicy policy = StrictMode.getVmPolicy();
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
		activity.startActivityForResult(intent, 1002);
		StrictMode.setVmPolicy(policy);
	}
}
