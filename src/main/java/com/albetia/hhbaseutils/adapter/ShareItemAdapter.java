/*
 * Renders each share target as a single TextView from hh_item_share, with the name resource as its
 * text and the icon resource drawn above it.
 */
package com.albetia.hhbaseutils.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.albetia.hhbaseutils.model.ShareItemModel;
import com.zenvirix.carguard.R;

import java.util.List;

/** Share grid: icon above name for each target. */
public class ShareItemAdapter extends BaseListAdapter<ShareItemModel> {

	public ShareItemAdapter(Context context, List<ShareItemModel> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused as it is, and the cast requires the item layout's root to be a
		// TextView.
		TextView view = (TextView) (convertView != null ? convertView
				: View.inflate(getContext(), R.layout.hh_item_share, null));
		ShareItemModel item = getList().get(position);
		view.setText(item.getNameRes());
		// Slots are left, top, right, bottom; 0 leaves a slot empty, so only the top icon shows.
		view.setCompoundDrawablesWithIntrinsicBounds(0, item.getIconRes(), 0, 0);
		return view;
	}
}
