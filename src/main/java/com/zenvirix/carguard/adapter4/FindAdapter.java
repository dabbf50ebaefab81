/*
 * Shows article entries as list rows, each with a circular cover image and placeholder, a title, a
 * subtitle and a hot marker. Child views are looked up once per inflated row and cached in a tag
 * holder. Every bind resets the divider and marker visibility, so reused rows don't keep old
 * state.
 */
package com.zenvirix.carguard.adapter4;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.albetia.hhbaseutils.ViewHelper;
import com.albetia.hhbaseutils.adapter.BaseListAdapter;
import com.zenvirix.carguard.R;
import com.zenvirix.carguard.model2.ArticleItem;
import com.zenvirix.carguard.utils.image.ImageLoader;

import java.util.List;

public class FindAdapter extends BaseListAdapter<ArticleItem> {


	public FindAdapter(Context context, List<ArticleItem> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(getContext(), R.layout.item_user_find, null);
			viewHolder.divider = ViewHelper.findView(convertView,
					R.id.view_user_find_divider);
			viewHolder.cover = ViewHelper.findView(convertView,
					R.id.img_user_find_cover_map);
			viewHolder.title = ViewHelper.findView(convertView,
					R.id.tv_user_find_title);
			viewHolder.secondTitle = ViewHelper.findView(convertView,
					R.id.tv_user_find_second_title);
			viewHolder.hot = ViewHelper.findView(convertView,
					R.id.tv_user_find_hot);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The first row has no divider above it, and every other position shows one.
		if(position==0){
			viewHolder.divider.setVisibility(View.GONE);
		}else {
			viewHolder.divider.setVisibility(View.VISIBLE);
		}

		ArticleItem findModel = getList().get(position);
		ImageLoader.getInstance().loadCircleImage(getContext(),
				R.drawable.default_img_circle, findModel.getCoverMap(), viewHolder.cover);
		viewHolder.title.setText(findModel.getArticleTitle());
		viewHolder.secondTitle.setText(findModel.getArticleSubtitle());
		// Only the exact string "1" shows the marker, while null, "0", " 1" or any other value
		// hides it. Calling equals on the literal avoids a null check.
		String isHot = findModel.getIsHot();
		if("1".equals(isHot)){
			viewHolder.hot.setVisibility(View.VISIBLE);
		}else {
			viewHolder.hot.setVisibility(View.GONE);
		}

		return convertView;
	}

	private class ViewHolder {
		View divider;
		ImageView cover;
		TextView title,secondTitle,hot;
	}
}
