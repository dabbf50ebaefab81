/*
 * Lists the entries of one brand by name only, reusing the brand row layout with its letter header
 * and logo hidden. Each row's content area reports its own position together with the
 * brandPosition given at construction. This lets the OnModelClickListener locate the entry inside
 * the outer list.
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
import com.zenvirix.carguard.model.car.CarBrand;

import java.util.List;

/**
 * 二级品牌列表
 */
public class CarModelAdapter extends BaseListAdapter<CarBrand> {

    private OnModelClickListener listener;
    /**
     * Index of the owning row in the outer list, passed unchanged with every click.
     */
    private int brandPosition;

    public interface OnModelClickListener {
        void onModelClick(int brandPosition, int modelPosition, View view);
    }


    public CarModelAdapter(Context context, List<CarBrand> list, int brandPosition, OnModelClickListener listener) {
        super(context, list);
        this.listener = listener;
        this.brandPosition = brandPosition;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(getContext(), R.layout.item_add_car_first, null);
            //添加图片
            holder.image = ViewHelper.findView(convertView, R.id.img_item_add_car_brand);
            holder.letter = ViewHelper.findView(convertView, R.id.tv_item_add_car_brand_index);
            //添加名字
            holder.name = ViewHelper.findView(convertView, R.id.tv_item_add_car_brand_name);
            holder.content = ViewHelper.findView(convertView, R.id.ll_item_add_car_brand_content);

            // Hidden once at inflation. Nothing in getView shows them again, so recycled rows keep
            // them hidden.
            holder.letter.setVisibility(View.GONE);
            holder.image.setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CarBrand brand = getList().get(position);

        holder.name.setText(brand.getBrandName());
        // Created anew on every bind, so a recycled row reports the position it currently shows.
        holder.content.setOnClickListener(new ClickListener(position));

        return convertView;
    }

    private class ViewHolder {
        // 头像
        ImageView image;
        // 索引
        TextView letter;
        // 品牌名
        TextView name;
        // 内容
        LinearLayout content;
    }

    private class ClickListener implements View.OnClickListener {
        int position;

        public ClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // Example: tapping the third entry under the second brand calls onModelClick(1, 2,
                // view).
                listener.onModelClick(brandPosition, position, v);
            }
        }
    }

}
