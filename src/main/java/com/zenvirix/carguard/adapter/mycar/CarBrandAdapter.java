/*
 * Lists car brands with a round logo, the brand name, and an index letter header above the first
 * brand of each first-letter group. The constructor records where each letter's group starts, so
 * an index bar can jump there through getPositionForLetter. Taps on a row's content area go to the
 * ItemClickListener with the row position. Both the headers and the index assume the list is
 * grouped by first letter.
 */
package com.zenvirix.carguard.adapter.mycar;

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
import com.zenvirix.carguard.model.car.CarBrand;
import com.zenvirix.carguard.utils.image.ImageLoader;

import java.util.HashMap;
import java.util.List;

/**
 * 一级品牌列表
 */
public class CarBrandAdapter extends BaseListAdapter<CarBrand> {

    /**
     * Filled only in the constructor, so it reflects the list as it was passed in.
     */
    private HashMap<String, Integer> indexMap = new HashMap<>();
    private ItemClickListener listener;

    public CarBrandAdapter(Context context, List<CarBrand> list) {
        super(context, list);

        for (int i = 0; i < list.size(); i++) {
            CarBrand brand = list.get(i);
            // Only the first occurrence is kept. For example, the letters A, A, B map A to 0 and B
            // to 2.
            if (!indexMap.containsKey(brand.getFirstLetter())) {
                indexMap.put(brand.getFirstLetter(), i);
            }
        }
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public int getPositionForLetter(String letter) {
        if (indexMap.containsKey(letter)) {
            return indexMap.get(letter);
        }
        // Returns -1 for a letter with no brand, so callers must check the result before
        // scrolling.
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(getContext(), R.layout.item_add_car_first, null);
            //添加图片
            holder.logo = ViewHelper.findView(convertView, R.id.img_item_add_car_brand);
            holder.letter = ViewHelper.findView(convertView, R.id.tv_item_add_car_brand_index);
            //添加名字
            holder.name = ViewHelper.findView(convertView, R.id.tv_item_add_car_brand_name);
            holder.content = ViewHelper.findView(convertView, R.id.ll_item_add_car_brand_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CarBrand brand = getList().get(position);
        // The header shows on the first row and wherever the letter differs from the previous
        // row's. For example, A, A, B shows headers on rows 0 and 2.
        if (position == 0) {
            holder.letter.setVisibility(View.VISIBLE);
        } else {
            if (brand.getFirstLetter().equals(getList().get(position - 1).getFirstLetter())) {
                holder.letter.setVisibility(View.GONE);
            } else {
                holder.letter.setVisibility(View.VISIBLE);
            }
        }

        holder.letter.setText(brand.getFirstLetter());
        holder.name.setText(brand.getBrandName());
        ImageLoader.getInstance().loadCircleImage(getContext(), R.drawable.default_img_circle, brand.getBrandLogo()
                , holder.logo);

        // A new listener on every bind keeps the position right when a recycled row shows another
        // brand.
        holder.content.setOnClickListener(new BrandClickListener(position));
        return convertView;
    }

    private class ViewHolder {
        // 头像
        ImageView logo;
        // 索引
        TextView letter;
        // 品牌名
        TextView name;
        // 内容
        LinearLayout content;
    }

    /**
     * Reads the adapter's listener at click time, so a listener set later with setListener still
     * gets clicks. It does nothing while none is set.
     */
    private class BrandClickListener implements View.OnClickListener {

        int position;

        public BrandClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick2(position, v);
            }
        }
    }
}
