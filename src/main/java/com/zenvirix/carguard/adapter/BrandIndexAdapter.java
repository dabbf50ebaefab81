/*
 * Binds OpenCity entries to rows that show a city name under a first-letter header, using the same
 * row layout and letter-jump scheme as the region list. The constructor records the first position
 * of each first letter for getPositionByLetter. getView shows a header only where the letter
 * changes from the previous row, which relies on cities being grouped by letter. Taps on a city
 * name call the listener from setListener with the row position and the tapped view.
 */
package com.zenvirix.carguard.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.albetia.hhbaseutils.ViewHelper;
import com.albetia.hhbaseutils.adapter.BaseListAdapter;
import com.zenvirix.carguard.R;
import com.zenvirix.carguard.listener.ItemClickListener;
import com.zenvirix.carguard.goodspackage.OpenCity;

import java.util.HashMap;
import java.util.List;

public class BrandIndexAdapter extends BaseListAdapter<OpenCity> {

    private ItemClickListener listener;
    /**
     * Maps each first letter to the first position holding it. It is built once in the constructor
     * from the list given there.
     */
    private HashMap<String, Integer> brandIndex = new HashMap<>();

    public BrandIndexAdapter(Context context, List<OpenCity> list) {
        super(context, list);
        for (int index = 0; index < list.size(); index++) {
            OpenCity city = list.get(index);
            // Keeps only the earliest index per letter, so letters B, B, C map to B→0 and C→2.
            if (!brandIndex.containsKey(city.getFirstLetter())) {
                brandIndex.put(city.getFirstLetter(), index);
            }
        }
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Returns -1 for a letter that no city starts with; otherwise returns the row where that
     * letter's group begins.
     */
    public int getPositionByLetter(String letter) {
        if (brandIndex.containsKey(letter)) {
            return brandIndex.get(letter);
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BrandIndexViewHolder holder;
        if (convertView == null) {
            holder = new BrandIndexViewHolder();
            convertView = View.inflate(getContext(),
                    R.layout.item_add_car_first, null);
            holder.brandImage = ViewHelper.findView(convertView,
                    R.id.img_item_add_car_brand);
            holder.nameText = ViewHelper.findView(convertView,
                    R.id.tv_item_add_car_brand_name);
            holder.indexText = ViewHelper.findView(convertView,
                    R.id.tv_item_add_car_brand_index);
            holder.bottomLine = ViewHelper.findView(convertView,
                    R.id.tv_item_add_car_brand_bottom_line);
            // The image is hidden once at inflation. No bind in this adapter makes it visible, so
            // recycled rows keep it hidden.
            holder.brandImage.setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (BrandIndexViewHolder) convertView.getTag();
        }
        OpenCity info = getList().get(
                position);
        // The first row always has a header. Every later row compares its letter with the row
        // above it, and both branches set visibility so a reused row never keeps a stale header.
        if (position == 0) {
            holder.indexText.setVisibility(View.VISIBLE);
        } else {
            OpenCity last = getList().get(
                    position - 1);
            if (info.getFirstLetter().equals(last.getFirstLetter())) {
                holder.indexText.setVisibility(View.GONE);
            } else {
                holder.indexText.setVisibility(View.VISIBLE);
            }
        }
        holder.indexText.setText(info.getFirstLetter());
        holder.nameText.setText(info.getCityName());
        // The bottom line is hidden on every bind.
        holder.bottomLine.setVisibility(View.GONE);
        // Only the name text is clickable here. A fresh listener per bind carries the current
        // position on recycled rows.
        holder.nameText.setOnClickListener(new BrandIndexClickListener(position));
        return convertView;
    }

    private class BrandIndexViewHolder {
        TextView indexText;
        TextView nameText;
        TextView bottomLine;
        ImageView brandImage;
    }

    private class BrandIndexClickListener implements View.OnClickListener {

        int position;

        public BrandIndexClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // With no listener set, taps do nothing.
            if (listener != null) {
                listener.onItemClick2(position, v);
            }
        }

    }

}
