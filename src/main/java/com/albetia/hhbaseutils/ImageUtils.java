package com.albetia.hhbaseutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {
	private static final int MAX_SIDE = 1280;
	private static ImageUtils instance;

	public static synchronized ImageUtils getInstance() {
		if (instance == null) {
			instance = new ImageUtils();
		}
		return instance;
	}

	/**
	 * Writes a JPEG copy of srcPath, at most 1280 px on its longer side, to dstPath and returns
	 * dstPath; returns srcPath when the image cannot be read or written.
	 */
	public String compressImage(Context context, String srcPath, String dstPath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, options);
		options.inSampleSize = 1;
		while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
		if (bitmap == null) {
			return srcPath;
		}
		try (FileOutputStream out = new FileOutputStream(dstPath)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			return dstPath;
		} catch (IOException e) {
			return srcPath;
		} finally {
			bitmap.recycle();
		}
	}
}
