/*
 * Adapter for a grid of chosen images in which a trailing item whose URL is "add" is drawn as an
 * add button and every other item loads its image with a delete icon. The context must implement
 * ItemClickListener, because both constructors cast it, and delete taps are forwarded to
 * onItemClick2 with their position. The items list is kept by reference, so callers change it and
 * then refresh the adapter.
 */
package com.zenvirix.carguard.base.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.albetia.hhbaseutils.DensityUtils;
import com.albetia.hhbaseutils.ScreenUtils;
import com.albetia.hhbaseutils.ViewHelper;
import com.zenvirix.carguard.R;
import com.zenvirix.carguard.listener.ItemClickListener;
import com.zenvirix.carguard.utils.image.ImageLoader;

import java.util.List;

/**
 * <p>
 * Title: GalleryAdapter
 * </p>
 * <p>
 * Description:公共的选择图片适配器
 * </p>
 */
public class GalleryAdapter extends BaseAdapter {

	private Context context;
	private List<? extends GalleryItem> items;
	private ItemClickListener listener;
	//0使用base_gallery_add图标，其他值使用after_gallery_add图标
	private int style = 0;

	public GalleryAdapter(Context context, List<? extends GalleryItem> items) {
		this.context = context;
		this.items = items;
		// A context that does not implement ItemClickListener throws ClassCastException here.
		listener = (ItemClickListener) context;
	}

	public GalleryAdapter(Context context,List<? extends GalleryItem> items,int style) {
		this.context = context;
		this.items = items;
		listener = (ItemClickListener) context;
		this.style = style;
	}

	public int getCount() {
		// A null list yields zero cells.
		return items == null ? 0 : items.size();
	}

	public Object getItem(int position) {
		// The position itself is returned, not the GalleryItem.
		return position;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context,
					R.layout.common_gallery_item_add, null);
			holder.ivAdd = ViewHelper.findView(convertView,
					R.id.iv_avtivity_add_photo);
			holder.ivDelete = ViewHelper.findView(
					convertView, R.id.iv_avtivity_delete_photo);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Cells are square at a quarter of the screen width less 35dp, e.g. 1080px wide at density
		// 3 gives (1080 - 105) / 4 = 243px.
		int availableWidth = ScreenUtils.getScreenWidth(context)-DensityUtils.dip2px(context, 0);
		android.widget.FrameLayout.LayoutParams layoutParams = new android.widget.FrameLayout.LayoutParams((availableWidth - DensityUtils.dip2px(
				context, 35)) / 4, (availableWidth - DensityUtils.dip2px(
						context, 35)) / 4);
		holder.ivAdd.setLayoutParams(layoutParams);
		// Only the last position with the "add" URL becomes the add button; "add" anywhere else is
		// loaded as an image URL.
		if (position == items.size() - 1
				&& "add".equals(items.get(items.size() - 1).getImageUrl())) {// 最后一项需要判断是否显示
			if (style == 0) {
				holder.ivAdd.setImageResource(R.drawable.base_gallery_add);
			}else {
				holder.ivAdd.setImageResource(R.drawable.after_gallery_add);
			}
			holder.ivDelete.setVisibility(View.GONE);
		} else {
			holder.ivDelete.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().loadImage(context,R.drawable.default_img, items.get(position).getImageUrl(), holder.ivAdd);
			holder.ivDelete.setImageResource(R.drawable.base_delete_gray);
		}

		// The listener is set again on every bind because recycled views would otherwise keep an
		// old position; on the add cell the delete icon is GONE, so it cannot be tapped.
		holder.ivDelete.setOnClickListener(new DeleteClickListener(position));
		return convertView;
	}

	private class ViewHolder {
		ImageView ivAdd;
		ImageView ivDelete;
	}

	private class DeleteClickListener implements View.OnClickListener {
		int position;

		public DeleteClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.iv_avtivity_delete_photo) {
				listener.onItemClick2(position, v);
			}
		}
	}
}
