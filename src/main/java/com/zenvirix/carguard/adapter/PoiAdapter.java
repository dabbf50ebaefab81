/*
 * Lists map search results (PoiInfo) as rows of name and address, reading the public name and
 * address fields of each result. A recycled row reuses its tagged holder.
 */
package com.zenvirix.carguard.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.albetia.hhbaseutils.ViewHelper;
import com.albetia.hhbaseutils.adapter.BaseListAdapter;
import com.zenvirix.carguard.R;

import java.util.List;

public class PoiAdapter extends BaseListAdapter<PoiInfo> {

    public PoiAdapter(Context context, List<PoiInfo> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PoiViewHolder holder;
        if (convertView == null) {
            holder = new PoiViewHolder();
            convertView = View.inflate(getContext(), R.layout.item_appoint_poi_list, null);
            holder.nameText = ViewHelper.findView(convertView, R.id.tv_item_appoint_poi_name);
            holder.addressText = ViewHelper.findView(convertView, R.id.tv_item_appoint_poi_address);
            convertView.setTag(holder);
        } else {
            holder = (PoiViewHolder) convertView.getTag();
        }
        // Both texts are rewritten on every bind, so a reused row never shows the previous
        // result's name or address.
        PoiInfo info = getList().get(position);
        holder.nameText.setText(info.name);
        holder.addressText.setText(info.address);
        return convertView;
    }

    private class PoiViewHolder {
        TextView nameText;
        TextView addressText;
    }

}
