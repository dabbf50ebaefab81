/*
 * Renders appointment time slots. For each AppointTime, the worker count string decides the style:
 * a count above zero gives a bookable slot, highlighted in the main colour when note is "1" and
 * plain otherwise, with the count in its text. Any other count gives a grey slot with the
 * no-worker text. The time string is parsed with "HH:mm", and the resulting Date is formatted with
 * the same pattern for display.
 */
package com.zenvirix.carguard.adapter3;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albetia.hhbaseutils.DateUtils;
import com.albetia.hhbaseutils.ViewHelper;
import com.albetia.hhbaseutils.adapter.BaseListAdapter;
import com.zenvirix.carguard.R;
import com.zenvirix.carguard.goodspackage.AppointTime;
import com.zenvirix.carguard.utils.NumberUtils;

import java.util.Date;
import java.util.List;

public class OrderTimeAdapter extends BaseListAdapter<AppointTime> {

    public OrderTimeAdapter(Context context, List<AppointTime> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrderTimeViewHolder holder;
        if (convertView == null) {
            holder = new OrderTimeViewHolder();
            convertView = View.inflate(getContext(), R.layout.item_order_time_list, null);
            holder.container = ViewHelper.findView(convertView, R.id.ll_order_time_list);
            holder.timeText = ViewHelper.findView(convertView, R.id.tv_order_time_list_time);
            holder.workerNumText = ViewHelper.findView(convertView, R.id.tv_order_time_list_worker_num);
            convertView.setTag(holder);
        } else {
            holder = (OrderTimeViewHolder) convertView.getTag();
        }

        AppointTime appointTime = getList().get(position);

        // With 0 passed as the fallback, a count of "3" takes this branch, while "0", an empty
        // string or non-numeric text goes to the grey branch below.
        if (NumberUtils.parseIntOrDefault(appointTime.getWorkerNum(), 0) > 0) {
            // Selection is checked only inside the bookable branch, so a slot with no workers
            // never shows as selected, whatever its note holds.
            if ("1".equals(appointTime.getNote())) {
                holder.container.setBackgroundResource(R.drawable.shape_main_color_stroke_5);
                holder.timeText.setTextColor(ContextCompat.getColor(getContext(), R.color.main_base_color));
                holder.workerNumText.setTextColor(ContextCompat.getColor(getContext(), R.color.main_base_color));
            } else {
                holder.container.setBackgroundResource(R.drawable.shape_background_stroke_5);
                holder.timeText.setTextColor(ContextCompat.getColor(getContext(), R.color.text_black));
                holder.workerNumText.setTextColor(ContextCompat.getColor(getContext(), R.color.text_gray));
            }
            // Shows the raw worker count string, not the parsed int.
            holder.workerNumText.setText(String.format(getContext().getString(R.string.package_worker_num),
                    appointTime.getWorkerNum()));
        } else {
            // Every branch sets the background, both colours and the worker text, so a recycled
            // row never keeps the previous slot's look.
            holder.container.setBackgroundResource(R.drawable.shape_background_5);
            holder.timeText.setTextColor(ContextCompat.getColor(getContext(), R.color.text_gray));
            holder.workerNumText.setTextColor(ContextCompat.getColor(getContext(), R.color.text_gray));
            holder.workerNumText.setText(getContext().getString(R.string.package_not_worker));
        }

        // The displayed text comes from the parsed Date, not from the raw string.
        Date date = DateUtils.parseDate(appointTime.getAppointTime(), "HH:mm");
        holder.timeText.setText(DateUtils.formatDate(date, "HH:mm"));

        return convertView;
    }

    /**
     * Holds the container, whose background marks the slot state, plus the two text views.
     */
    private class OrderTimeViewHolder {
        LinearLayout container;
        TextView timeText, workerNumText;
    }

}
