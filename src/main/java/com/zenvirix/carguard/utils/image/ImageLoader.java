package com.zenvirix.carguard.utils.image;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.util.Util;
import com.albetia.hhbaseutils.image.ImageInfo;
import com.zenvirix.carguard.R;
import com.zenvirix.carguard.base.ImageBrowerActivity;

import java.util.ArrayList;

/**
 * Glide wrapper with one shared instance from getInstance.
 */
public class ImageLoader {
	public enum ImageShape {
		/** Rectangle. */
		RECTANGLE, /** Round. */
		ROUND, /** Circle. */
		CIRCLE;

	}

	private static ImageLoader instance;

	/**
	 * Created on first call and reused after that.
	 */
	public static ImageLoader getInstance() {
		if (null == instance) {
			instance = new ImageLoader();
		}
		return instance;
	}

	public void pause(Context context) {
		// 判断是否在后台线程
		if (Util.isOnBackgroundThread()) {
			Glide.with(context).pauseRequests();
		}

	}

	/**
	 * 加载图片
	 *
	 * @param context        Context
	 * @param defaultImageId 默认图片id
	 * @param imageUrl       url
	 * @param imageView      ImageView
	 */
	public void loadImage(Context context, int defaultImageId, String imageUrl, ImageView imageView) {
		// Glide requests are only started on the main thread; calls from any other thread return
		// without loading anything.
		try {
			// 判断是否在主线程
			if (Util.isOnMainThread()) {
				// 请求
				Glide.with(context).load(imageUrl).asBitmap()
						.placeholder((defaultImageId > 0) ? defaultImageId : R.drawable.default_img)
						.error((defaultImageId > 0) ? defaultImageId : R.drawable.default_img)
						.into(imageView);
			}
		} catch (Exception e) {
			// Load errors are printed rather than thrown to the caller.
			e.printStackTrace();
		}
	}

	/**
	 * 加载圆角图片
	 *
	 * @param context        对象
	 * @param defaultImageId 默认图
	 * @param imageUrl       路径
	 * @param imageView      view
	 */
	public void loadRoundImage(Context context, int defaultImageId, String imageUrl, ImageView imageView) {
		// Same placeholder rule as loadImage: an id of zero or less uses default_img.
		try {
			// 判断是否在主线程
			if (Util.isOnMainThread()) {
				// 请求
				Glide.with(context).load(imageUrl).asBitmap()
						.placeholder((defaultImageId > 0) ? defaultImageId : R.drawable.default_img)
						.error((defaultImageId > 0) ? defaultImageId : R.drawable.default_img)
						.transform(new BitmapTransformation[]{new CenterCrop(context), new RoundedCornersTransformation(context)})
						.into(imageView);
			}
		} catch (Exception e) {
			// Errors are printed rather than thrown.
			e.printStackTrace();
		}
	}

	/**
	 * 加载圆形图片
	 *
	 * @param context        上下文对象
	 * @param defaultImageId 默认图片
	 * @param imageUrl       图片链接
	 * @param imageView      显示图片的ImageView
	 */
	public void loadCircleImage(Context context, int defaultImageId, String imageUrl, ImageView imageView) {
		// CenterCrop runs before CircleTransformation, so the circle is cut from the cropped
		// square.
		try {
			// 判断是否在主线程
			if (Util.isOnMainThread()) {
				// 请求
				Glide.with(context).load(imageUrl).asBitmap()
						.placeholder((defaultImageId > 0) ? defaultImageId : R.drawable.default_img)
						.error((defaultImageId > 0) ? defaultImageId : R.drawable.default_img)
						.transform(new BitmapTransformation[]{new CenterCrop(context), new CircleTransformation(context)})
						.into(imageView);
			}
		} catch (Exception e) {
			// Errors are printed rather than thrown.
			e.printStackTrace();
		}
	}

	/**
	 * 打开图片浏览器
	 *
	 * @param activity      上下文
	 * @param list          图片列表
	 * @param selectedIndex 浏览第几张
	 */
	public void openImageBrowser(Context activity, ArrayList<? extends ImageInfo> list, int selectedIndex) {
		// The browser always uses default_img as its fallback, whatever the banner used.
		Intent intent = new Intent(activity, ImageBrowerActivity.class);
		intent.putExtra("flag_default_image_id", R.drawable.default_img);
		intent.putExtra("flag_image_list", list);
		intent.putExtra("flag_image_position", selectedIndex);
		// The length is read from the list now, so the list must not be null.
		intent.putExtra("flag_image_length", list.size());
		activity.startActivity(intent);
	}

}
