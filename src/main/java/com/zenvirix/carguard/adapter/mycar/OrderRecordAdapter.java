/*
 * Lists order records with the days elapsed, mileage, appointment time, address, a fee summary, an
 * optional recommendation tag and the package name. Below these, each package goods item gets its
 * own inflated line. The goods lines are rebuilt from scratch on every bind. Both the button and
 * the package name report the row position to the ItemClickListener given at construction.
 */
package com.zenvirix.carguard.adapter.mycar;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albetia.hhbaseutils.ViewHelper;
import com.albetia.hhbaseutils.adapter.BaseListAdapter;
import com.zenvirix.carguard.R;
import com.zenvirix.carguard.listener.ItemClickListener;
import com.zenvirix.carguard.model.car.Order;
import com.zenvirix.carguard.coupon.PackageGoods;
import com.zenvirix.carguard.utils.AppHelper;
import com.zenvirix.carguard.utils.NumberUtils;
import com.zenvirix.carguard.utils.image.ImageLoader;

import java.util.List;

public class OrderRecordAdapter extends BaseListAdapter<Order> {

    private ItemClickListener listener;

    public OrderRecordAdapter(Context context, List<Order> list, ItemClickListener listener) {
        super(context, list);
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(getContext(), R.layout.item_car_order_record, null);
            //第几天
            holder.day = ViewHelper.findView(convertView, R.id.tv_car_record_day);
            //当前保养类型
            holder.schedule = ViewHelper.findView(convertView, R.id.tv_car_record_maintenance_schedule);
            //预约时间
            holder.time = ViewHelper.findView(convertView, R.id.tv_car_record_time);
            //地址
            holder.address = ViewHelper.findView(convertView, R.id.tv_car_record_address);
            //标签
            holder.label = ViewHelper.findView(convertView, R.id.tv_order_record_label);
            //推荐套餐名
            holder.packageName = ViewHelper.findView(convertView, R.id.tv_order_record_package_name);
            //套餐商品信息
            holder.packageInfo = ViewHelper.findView(convertView, R.id.llayout_order_record_package_info);
            //当前金额
            holder.money = ViewHelper.findView(convertView, R.id.tv_order_record_money);
            //按钮
            holder.button = ViewHelper.findView(convertView, R.id.tv_order_record_btn);
            //虚线
            holder.line = ViewHelper.findView(convertView, R.id.view_order_record_line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Order entity = getList().get(position);

        // The dashed line appears only on the first record.
        if (position == 0) {
            holder.line.setVisibility(View.VISIBLE);
        } else {
            holder.line.setVisibility(View.GONE);
        }

        // Example: a day difference of 3 shows as "3天", and a mileage of 5000 as "5000KM".
        holder.day.setText(entity.getDayDiff() + "天");
        holder.schedule.setText(entity.getCurrentMileage() + "KM");
        holder.time.setText(entity.getAppointmentTime());
        holder.address.setText(entity.getAddressDetail());
        // The record_money format receives the order total as its first argument and the paid
        // amount as its second.
        holder.money.setText(String.format(getContext().getString(R.string.record_money), entity.getOrderTotalFees(),
                entity.getPayAmount()));


        // TextUtils.isEmpty is true for null too, so a missing tag also hides the label.
        // Visibility is set both ways, so a recycled row never keeps the previous order's state.
        if (TextUtils.isEmpty(entity.getRecommendTag())) {
            holder.label.setVisibility(View.GONE);
        } else {
            holder.label.setVisibility(View.VISIBLE);
            holder.label.setText(entity.getRecommendTag());//推荐标签
        }
        holder.packageName.setText(entity.getPackageName());//套餐名称

        // Clearing first is needed because a recycled row still holds the previous order's goods
        // lines, which would otherwise pile up.
        holder.packageInfo.removeAllViews();

        // Each goods item gets a freshly inflated view on every bind; goods views are not reused.
        for (int i = 0; i < entity.getGoodsList().size(); i++) {
            View goodsView = View.inflate(getContext(), R.layout.view_order_goods, null);
            // 商品图
            ImageView goodsImg = ViewHelper.findView(goodsView, R.id.img_goods_img);
            // 商品名
            TextView goodsName = ViewHelper.findView(goodsView, R.id.tv_goods_name);
            // 商品标签
            LinearLayout goodsTags = ViewHelper.findView(goodsView, R.id.ll_order_detail_goods_tag);
            // 商品容量
            TextView goodsVolume = ViewHelper.findView(goodsView, R.id.tv_goods_volume);
            // 商品单价
            TextView goodsPrice = ViewHelper.findView(goodsView, R.id.tv_goods_price);
            // 商品数量
            TextView goodsNums = ViewHelper.findView(goodsView, R.id.tv_goods_num);

            PackageGoods goods = entity.getGoodsList().get(i);
            ImageLoader.getInstance().loadImage(getContext(), R.drawable.default_img_round, goods.getGoodsPhoto(), goodsImg);
            goodsName.setText(goods.getGoodsName());
            // Example: a volume of "1.5" shows "1.5L", while "0" or any value read as 0 or less
            // hides the volume text.
            if (NumberUtils.parseDoubleOrDefault(goods.getVolume(), 0d) > 0) {
                goodsVolume.setText(goods.getVolume() + "L");
                goodsVolume.setVisibility(View.VISIBLE);
            } else {
                goodsVolume.setVisibility(View.GONE);
            }
            // The price text is the rmb string followed by the raw price value.
            goodsPrice.setText(getContext().getString(R.string.rmb) + goods.getGoodsPrice());
            // Example: a buy count of 2 shows as "×2".
            goodsNums.setText("×" + goods.getBuyNum());
            AppHelper.fillTagLayout(getContext(), goodsTags, goods.getGoodsTags());

            holder.packageInfo.addView(goodsView);
        }

        // Both views report the same position, so the listener tells them apart by the View it
        // receives.
        holder.button.setOnClickListener(new ClickListener(position));
        holder.packageName.setOnClickListener(new ClickListener(position));
        return convertView;
    }

    private class ViewHolder {
        // 第几天
        TextView day;
        // 当前保养类型
        TextView schedule;
        // 预约时间
        TextView time;
        // 预约地址
        TextView address;
        //标签
        TextView label;
        //推荐套餐名
        TextView packageName;
        //商品信息
        LinearLayout packageInfo;
        //金额
        TextView money;
        //按钮
        TextView button;
        //虚线
        View line;
    }

    /**
     * Does nothing when no listener was passed in.
     */
    private class ClickListener implements View.OnClickListener {

        int position;

        public ClickListener(int position) {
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
