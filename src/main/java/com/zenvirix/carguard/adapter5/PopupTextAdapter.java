/*
 * Shows a list of plain strings for a popup, one text row each, with a divider under every row
 * except the last.
 */
package com.zenvirix.carguard.adapter5;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.albetia.hhbaseutils.ViewHelper;
import com.albetia.hhbaseutils.adapter.BaseListAdapter;
import com.zenvirix.carguard.R;

import java.util.List;

public class PopupTextAdapter extends BaseListAdapter<String> {

    public PopupTextAdapter(Context context, List<String> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_popup_window_text, null);
            holder = new ViewHolder();
            //添加文字
            holder.text = ViewHelper.findView(convertView, R.id.tv_text);
            holder.divider = ViewHelper.findView(convertView, R.id.line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.text.setText(getList().get(position));
        // Example: with three strings the divider shows under rows 0 and 1 and is hidden under row
        // 2. A single string never shows one.
        if (position == getList().size() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    private class ViewHolder {
        TextView text;
        View divider;
    }
}
