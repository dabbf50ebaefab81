/*
 * Renders saved package items as list rows, inflating the layout only when no recycled view is
 * offered and otherwise taking the cached child views from the tag. Each row gets a rounded cover
 * image with a placeholder, a title, a car name, a sales count, a price and a strip of tag labels
 * filled by a shared helper. The first row hides its top divider.
 */
package com.zenvirix.carguard.adapter4;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albetia.hhbaseutils.ViewHelper;
import com.albetia.hhbaseutils.adapter.BaseListAdapter;
import com.zenvirix.carguard.R;
import com.zenvirix.carguard.model2.CollectItem;
import com.zenvirix.carguard.utils.AppHelper;
import com.zenvirix.carguard.utils.image.ImageLoader;

import java.util.List;

public class CollectAdapter extends BaseListAdapter<CollectItem> {
	public CollectAdapter(Context context, List<CollectItem> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(getContext(), R.layout.item_user_collect, null);
			viewHolder.divider = ViewHelper.findView(convertView,
					R.id.view_collect_line);
			viewHolder.image = ViewHelper.findView(convertView,
					R.id.img_collect_img);
			viewHolder.title = ViewHelper.findView(convertView,
					R.id.tv_collect_title);
			viewHolder.carName = ViewHelper.findView(convertView,
					R.id.tv_collect_car_name);
			viewHolder.price = ViewHelper.findView(convertView,
					R.id.tv_collect_price);
			viewHolder.tagLayout = ViewHelper.findView(convertView,
					R.id.ll_order_collect_goods_tag);
			viewHolder.sellNum = ViewHelper.findView(convertView,
					R.id.tv_collect_sell_num);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Both branches are needed because a reused row keeps whatever visibility it had at its
		// old position.
		if(position==0){
			viewHolder.divider.setVisibility(View.GONE);
		}else {
			viewHolder.divider.setVisibility(View.VISIBLE);
		}

		CollectItem collectModel = getList()
				.get(position);
		ImageLoader.getInstance().loadRoundImage(getContext(),
				R.drawable.default_img_round, collectModel.getPackageImg(), viewHolder.image);
		viewHolder.title.setText(collectModel.getPackageName());
		viewHolder.carName.setText(collectModel.getCarName());
		// The sell_num resource must hold a format specifier that accepts the value from
		// getSaleNum, or String.format throws while binding.
		viewHolder.sellNum.setText(String.format(getContext().getString(R.string.sell_num), collectModel.getSaleNum()));
		// The price is plain concatenation, the rmb string followed directly by the price text,
		// with no space and no decimal formatting.
		viewHolder.price.setText(getContext().getString(R.string.rmb) + collectModel.getPackagePrice());
		//设置标签名称
		AppHelper.fillTagLayout(getContext(), viewHolder.tagLayout,collectModel.getPackageTags());
		return convertView;
	}

	private class ViewHolder {
		View divider;
		ImageView image;
		TextView title, carName,  sellNum,price;
		LinearLayout tagLayout;
	}
}
