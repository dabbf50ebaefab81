/*
 * Glide bitmap transformation that turns a loaded image into a round one. transform takes the
 * shorter side, draws a circle of that diameter filled with the source image through a shader, and
 * getId gives Glide a cache key for this transformation.
 */
package com.zenvirix.carguard.utils.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * 圆形
 */
public class CircleTransformation extends BitmapTransformation {

	public CircleTransformation(Context context) {
		super(context);
	}

	/**
	 * Cuts the largest centred circle out of the bitmap; the result is square.
	 */
	@Override
	protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
		int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
		// Reuses a bitmap of that size from Glide's pool when there is one, and creates a new one
		// otherwise.
		Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
		if (result == null) {
			result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		}
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint();
		BitmapShader shader = new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		Matrix matrix = new Matrix();
		// Shifts the shader so the centre square of the source lands at the origin. A 400x300
		// image gives size 300 and offsets of -50 on x and 0 on y.
		matrix.setTranslate(-(toTransform.getWidth() - size) / 2f, -(toTransform.getHeight() - size) / 2f);
		shader.setLocalMatrix(matrix);
		paint.setShader(shader);
		paint.setAntiAlias(true);
		// The circle's radius is half the square, and its centre sits at (r, r).
		float r = size / 2f;
		canvas.drawCircle(r, r, r, paint);
		return result;
	}

	@Override
	public String getId() {
		// The class name is the cache key, so all instances count as the same transformation.
		return getClass().getName();
	}
}
