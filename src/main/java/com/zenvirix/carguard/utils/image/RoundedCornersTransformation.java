/*
 * A Glide bitmap transformation that redraws an image with rounded corners at its original size.
 * The radius is converted from dp to pixels at construction, and getId adds the rounded pixel
 * radius to Glide's cache key.
 */
package com.zenvirix.carguard.utils.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * 圆角
 *
 */

public class RoundedCornersTransformation extends BitmapTransformation {

	// 圆角半径
	private static float radius = 0f;

	/**
	 * 是设置图片的圆角角度
	 *
	 * @param context 上下文
	 */
	public RoundedCornersTransformation(final Context context) {
		this(context, 4);
	}

	/**
	 * 是设置图片圆角的角度
	 *
	 * @param context Context
	 * @param dp      圆角
	 */
	public RoundedCornersTransformation(final Context context, final int dp) {
		super(context);
		// Uses the system display density; for example, density 2.0 and 4dp give an 8px radius.
		// radius is static, so each new instance sets it for all instances.
		radius = Resources.getSystem().getDisplayMetrics().density * dp;
	}

	@Override
	protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
		// outWidth and outHeight are not used; the output keeps the input bitmap's size.
		return round(pool, toTransform);
	}

	/**
	 * 圆角处理
	 * @param pool  BitmapPool
	 * @param bitmap Bitmap
	 * @return 返回处理好的图片
     */
	private static Bitmap round(BitmapPool pool, Bitmap bitmap) {
		if (null == bitmap) {
			return null;
		}
		// A pooled bitmap of the same size is reused when one is available; otherwise a new
		// ARGB_8888 bitmap is created. Its alpha channel lets the cut corners stay transparent.
		Bitmap result = pool.get(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		if (result == null) {
			result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		}

		// 生成画布和抗锯齿画笔
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint();
		// 绑定图片到着色器，并设置横向和竖向模式
		paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		paint.setAntiAlias(true);
		canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
		return result;
	}

	@Override
	public String getId() {
		// For example, a radius of 8.0 gives the class name followed by "8".
		return getClass().getName() + Math.round(radius);
	}
}
