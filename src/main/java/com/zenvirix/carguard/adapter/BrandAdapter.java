/*
 * Binds a list of Region entries to rows that show a region name under a letter header, so the
 * list can jump to a letter. The constructor records the first position of each initial letter,
 * and getPositionByLetter reads that record. getView shows a row's header only when its letter
 * differs from the previous row, so entries are expected to arrive grouped by letter. Taps on a
 * row's content area go to the listener given through setListener, along with the row position.
 */
package com.zenvirix.carguard.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albetia.hhbaseutils.ViewHelper;
import com.albetia.hhbaseutils.adapter.BaseListAdapter;
import com.zenvirix.carguard.R;
import com.zenvirix.carguard.listener.ItemClickListener;
import com.zenvirix.carguard.model.comment.Region;

import java.util.HashMap;
import java.util.List;

public class BrandAdapter extends BaseListAdapter<Region> {

    /**
     * Maps each initial letter to the first list position that carries it, filled once from the
     * list passed to the constructor.
     */
    private HashMap<String, Integer> brandIndex = new HashMap<>();

    private ItemClickListener listener;

    public BrandAdapter(Context context, List<Region> list) {
        super(context, list);
        for (int index = 0; index < list.size(); index++) {
            Region region = list.get(index);
            // Only the first occurrence of a letter is stored, so letters A, A, B give the map A→0
            // and B→2.
            if (!brandIndex.containsKey(region.getInitialLetter())) {
                brandIndex.put(region.getInitialLetter(), index);
            }
        }
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the first position for the letter, or -1 when no entry has it, as for "C" with the
     * letters above.
     */
    public int getPositionByLetter(String letter) {
        if (brandIndex.containsKey(letter)) {
            return brandIndex.get(letter);
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BrandViewHolder holder;
        if (convertView == null) {
            holder = new BrandViewHolder();
            convertView = View.inflate(getContext(), R.layout.item_add_car_first, null);
            holder.brandImage = ViewHelper.findView(convertView, R.id.img_item_add_car_brand);
            holder.indexText = ViewHelper.findView(convertView, R.id.tv_item_add_car_brand_index);
            holder.brandNameText = ViewHelper.findView(convertView, R.id.tv_item_add_car_brand_name);
            holder.contentLayout = ViewHelper.findView(convertView, R.id.ll_item_add_car_brand_content);
            convertView.setTag(holder);
        } else {
            holder = (BrandViewHolder) convertView.getTag();
        }
        Region info = getList().get(position);
        // Both visibility branches run on every bind because a recycled row keeps the state of the
        // last row it showed. With letters A, A, B the header shows only at rows 0 and 2.
        if (position == 0) {
            holder.indexText.setVisibility(View.VISIBLE);
        } else {
            Region last = getList().get(position - 1);
            if (info.getInitialLetter().equals(last.getInitialLetter())) {
                holder.indexText.setVisibility(View.GONE);
            } else {
                holder.indexText.setVisibility(View.VISIBLE);
            }
        }
        holder.indexText.setText(info.getInitialLetter());
        holder.brandNameText.setText(info.getRegionName());
        // The brand image slot of the shared row layout stays hidden for regions.
        holder.brandImage.setVisibility(View.GONE);
        // A fresh listener on each bind makes a recycled row report its current position, not the
        // one it was created for.
        holder.contentLayout.setOnClickListener(new BrandClickListener(position));
        return convertView;
    }

    private class BrandViewHolder {
        ImageView brandImage;
        TextView indexText;
        TextView brandNameText;
        LinearLayout contentLayout;
    }

    private class BrandClickListener implements View.OnClickListener {

        int position;

        public BrandClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Taps before setListener is called are dropped.
            if (listener != null) {
                listener.onItemClick2(position, v);
            }
        }

    }
}
