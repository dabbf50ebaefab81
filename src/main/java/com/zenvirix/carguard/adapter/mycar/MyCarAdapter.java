/*
 * Shows the user's cars, each with a circular brand logo, a name, a default marker, and either an
 * appointment and mileage summary or a no-history message. getView derives both states from string
 * flags on CarInfo, where only "1" counts as set. It rewrites every toggled property so recycled
 * rows stay consistent. Taps on the default label and the time label both go to the listener from
 * setListener with the row position.
 */
package com.zenvirix.carguard.adapter.mycar;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.albetia.hhbaseutils.ViewHelper;
import com.albetia.hhbaseutils.adapter.BaseListAdapter;
import com.zenvirix.carguard.R;
import com.zenvirix.carguard.listener.ItemClickListener;
import com.zenvirix.carguard.model.car.CarInfo;
import com.zenvirix.carguard.utils.image.ImageLoader;

import java.util.List;

public class MyCarAdapter extends BaseListAdapter<CarInfo> {

    /**
     * This field is package-visible and read only when a click happens, so it stays null until
     * setListener is called.
     */
    ItemClickListener listener;

    public MyCarAdapter(Context context, List<CarInfo> list) {
        super(context, list);
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyCarViewHolder holder;
        if (convertView == null) {
            holder = new MyCarViewHolder();
            convertView = View.inflate(getContext(), R.layout.item_my_car_list, null);
            holder.isDefaultIcon = ViewHelper.findView(convertView, R.id.img_item_car_list_is_default);
            holder.headImage = ViewHelper.findView(convertView, R.id.img_item_car_list_head);
            holder.nameText = ViewHelper.findView(convertView, R.id.tv_item_car_list_name);
            holder.settingText = ViewHelper.findView(convertView, R.id.tv_item_car_list_setting);
            holder.setDefaultText = ViewHelper.findView(convertView, R.id.tv_item_car_list_set_default);
            holder.timeText = ViewHelper.findView(convertView, R.id.tv_item_car_list_time);
            convertView.setTag(holder);
        } else {
            holder = (MyCarViewHolder) convertView.getTag();
        }
        CarInfo info = getList().get(position);
        ImageLoader.getInstance().loadCircleImage(getContext(), R.drawable.default_img_circle, info.getCarbrandLogo(), holder.headImage);
        // Only the exact string "1" marks the default car; null or any other value takes the else
        // branch. That branch also clears the left drawable a recycled row may still carry.
        if ("1".equals(info.getIsDefault())) {
            holder.setDefaultText.setText(R.string.is_set_default);
            holder.setDefaultText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.is_set_default,0,0,0);
            holder.isDefaultIcon.setVisibility(View.VISIBLE);
        } else {
            holder.setDefaultText.setText(R.string.set_default);
            holder.isDefaultIcon.setVisibility(View.GONE);
            holder.setDefaultText.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
        }
        // When isRecord is "1", the days label is shown and the summary comes from the
        // car_list_setting template, filled with appointment time and current mileage.
        // Html.fromHtml then renders any markup in the template.
        if ("1".equals(info.getIsRecord())) {
            holder.timeText.setVisibility(View.VISIBLE);
            String format = String.format(getContext().getString(R.string.car_list_setting), info.getAppointmentTime(), info.getCurrentMileage());
            holder.settingText.setText(Html.fromHtml(format));
        } else {
            holder.timeText.setVisibility(View.GONE);
            holder.settingText.setText(R.string.now_no_save_history);
        }
        holder.nameText.setText(info.getCarName());
        // The days text is set on every bind regardless of the isRecord branch, but it is visible
        // only when that branch showed the label.
        holder.timeText.setText(String.format(getContext().getString(R.string.have_day), info.getLastAppointmentDays()));
        // Two separate listener instances carry the same position. The view passed to onItemClick2
        // is what tells the default label apart from the time label.
        holder.setDefaultText.setOnClickListener(new MyCarClickListener(position));
        holder.timeText.setOnClickListener(new MyCarClickListener(position));
        return convertView;
    }

    private class MyCarViewHolder {
        ImageView headImage;
        ImageView isDefaultIcon;
        TextView setDefaultText;
        TextView nameText;
        TextView timeText;
        TextView settingText;
    }

    private class MyCarClickListener implements View.OnClickListener {

        int position;

        public MyCarClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // A tap before setListener is called is ignored.
            if (listener != null) {
                listener.onItemClick2(position, v);
            }
        }

    }


}
