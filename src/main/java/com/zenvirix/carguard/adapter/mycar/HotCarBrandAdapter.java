/*
 * Shows popular brands as a round logo above the brand name, one item per brand. Rows are inflated
 * once and reused through a view holder. No click handling is set here, so item taps are left to
 * the host list.
 */
package com.zenvirix.carguard.adapter.mycar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.albetia.hhbaseutils.ViewHelper;
import com.albetia.hhbaseutils.adapter.BaseListAdapter;
import com.zenvirix.carguard.R;
import com.zenvirix.carguard.model.car.CarBrand;
import com.zenvirix.carguard.utils.image.ImageLoader;

import java.util.List;

/**
 * 热门品牌列表
 */
public class HotCarBrandAdapter extends BaseListAdapter<CarBrand> {
    public HotCarBrandAdapter(Context context, List<CarBrand> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(getContext(), R.layout.item_add_car_first_hot, null);
            //热门品牌图标
            holder.image = ViewHelper.findView(convertView, R.id.img_item_add_car_first_hot);
            //热门品牌名字
            holder.name = ViewHelper.findView(convertView, R.id.tv_item_add_car_first_hot);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final CarBrand brand = getList().get(position);
        // The logo is requested again on every bind, so a recycled row is pointed at the current
        // brand's image.
        ImageLoader.getInstance().loadCircleImage(getContext(), R.drawable.default_img_circle, brand.getBrandLogo(), holder
                .image);
        holder.name.setText(brand.getBrandName());

        return convertView;
    }

    private class ViewHolder {
        //logo图
        ImageView image;
        //品牌名字
        TextView name;
    }
}
