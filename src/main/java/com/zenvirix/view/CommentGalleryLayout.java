package com.zenvirix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.albetia.hhbaseutils.image.ImageInfo;
import com.bumptech.glide.Glide;

import java.util.List;

/** Thumbnails of a comment's images in rows of at most {@link #setMaxRow(int)} square images. */
public class CommentGalleryLayout extends LinearLayout {
	private int maxRow = 3;

	public CommentGalleryLayout(Context context) {
		this(context, null);
	}

	public CommentGalleryLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/** Most images in one row. */
	public void setMaxRow(int count) {
		maxRow = count;
	}

	/** Shows the thumbnails of {@code images} in a layout {@code width} px wide. */
	public void setGalleryList(List<? extends ImageInfo> images, int width) {
		removeAllViews();
		int gap = (int) (5 * getResources().getDisplayMetrics().density);
		int size = (width - gap * (maxRow - 1)) / maxRow;
		LinearLayout row = null;
		for (int i = 0; i < images.size(); i++) {
			if (i % maxRow == 0) {
				row = new LinearLayout(getContext());
				LayoutParams rowParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				rowParams.topMargin = i == 0 ? 0 : gap;
				addView(row, rowParams);
			}
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			LayoutParams params = new LayoutParams(size, size);
			params.leftMargin = i % maxRow == 0 ? 0 : gap;
			row.addView(imageView, params);
			Glide.with(getContext()).load(images.get(i).getThumbImage()).into(imageView);
		}
	}
}
