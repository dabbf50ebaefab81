/*
 * Renders one banner slide from a plain image URL string. createView inflates the slide layout and
 * keeps its ImageView, and updateView later loads the URL into that view.
 */
package com.zenvirix.carguard.utils.banner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.zenvirix.carguard.R;
import com.zenvirix.carguard.utils.image.ImageLoader;
import com.zenvirix.huahansoftcustomviewutils.banner.holder.BannerHolder;

/**
 * 轮播图片加载
 *
 */

public class BannerUrlLoader implements BannerHolder<String> {
	private ImageView imageView;
	private ImageLoader.ImageShape shape;
	private int defaultImageId;

	public BannerUrlLoader(ImageLoader.ImageShape shape, int defaultImageId) {
		this.shape = shape;
		this.defaultImageId = defaultImageId;
	}
	@Override
	public View createView(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.banner_item_normal, null);
		// updateView draws into this field, so createView must run on the same instance first.
		// Each slide needs its own instance because the field holds only one view.
		imageView =  view.findViewById(R.id.banner_normal_image);
		return view;
	}

	@Override
	public void updateView(Context context, int position, String data) {
		// Only ROUND gets rounded corners; RECTANGLE and CIRCLE both take the plain load path.
		if (ImageLoader.ImageShape.ROUND == shape) {
			ImageLoader.getInstance().loadRoundImage(context, this.defaultImageId, data, imageView);
		} else {
			ImageLoader.getInstance().loadImage(context, this.defaultImageId, data, imageView);
		}
	}
}
