/*
 * Outer list of brand groups. Each row shows the brand name as a header above a nested
 * HHAtMostListView that holds the brand's sub-list in a CarModelAdapter. The AddCarFirstActivity
 * passed in is the OnModelClickListener of every nested adapter, so taps reach it with the outer
 * row position and the inner position.
 */
package com.zenvirix.carguard.adapter.mycar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.albetia.hhbaseutils.ViewHelper;
import com.albetia.hhbaseutils.adapter.BaseListAdapter;
import com.albetia.hhbaseutils.view.HHAtMostListView;
import com.zenvirix.carguard.R;
import com.zenvirix.carguard.model.car.CarBrand;
import com.zenvirix.carguard.ui.car.AddCarFirstActivity;

import java.util.List;

public class CarSeriesAdapter extends BaseListAdapter<CarBrand> {

    AddCarFirstActivity activity;

    public CarSeriesAdapter(Context context, List<CarBrand> list, AddCarFirstActivity activity) {
        super(context, list);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(getContext(), R.layout.item_add_car_second, null);
            //品牌名称
            holder.index = ViewHelper.findView(convertView, R.id.tv_item_add_car_second_index);
            //车型列表
            holder.list = ViewHelper.findView(convertView, R.id.lv_item_add_car_second);
            holder.list.setFocusable(false);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CarBrand brand = getList().get(position);
        if (position == 0) {
            holder.index.setVisibility(View.VISIBLE);
        } else {
            // The header shows on the first row and wherever the brand name differs from the
            // previous row's. Rows that repeat a name show only their nested list.
            if (brand.getBrandName().equals(getList().get(position - 1).getBrandName())) {
                holder.index.setVisibility(View.GONE);
            } else {
                holder.index.setVisibility(View.VISIBLE);
            }
        }

        holder.index.setText(brand.getBrandName());

        // A new nested adapter is built on every bind, so a recycled row always shows the current
        // brand's list. This row's position becomes the brandPosition reported on clicks.
        CarModelAdapter adapter = new CarModelAdapter(getContext(), brand.getBrandList(), position, activity);

        holder.list.setAdapter(adapter);
        holder.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        return convertView;
    }

    private class ViewHolder {
        TextView index; //品牌名称
        HHAtMostListView list; //车型列表
    }
}
