/*
 * Draws one row per selectable date. Each NameValuePair carries a "yyyy-MM-dd" date in its name
 * and a selection flag in its value, where "1" means chosen. getView recycles rows through a
 * holder kept in the view tag, then paints the day of month on a checked or unchecked background.
 * It labels the first three positions as today, tomorrow and the day after, and shows a weekday
 * name from a string array that the constructor loads once. The relative labels come only from
 * list position, never from the parsed date.
 */
package com.zenvirix.carguard.adapter3;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.albetia.hhbaseutils.DateUtils;
import com.albetia.hhbaseutils.ViewHelper;
import com.albetia.hhbaseutils.adapter.BaseListAdapter;
import com.zenvirix.carguard.R;
import com.zenvirix.carguard.goodspackage.NameValuePair;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class OrderDateAdapter extends BaseListAdapter<NameValuePair> {

    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, so index 0 pairs with Calendar.SUNDAY (1) and
     * index 6 with Calendar.SATURDAY (7). The array needs at least seven entries in that order.
     */
    private String[] weekNames;

    public OrderDateAdapter(Context context, List<NameValuePair> list) {
        super(context, list);
        weekNames = getContext().getResources().getStringArray(R.array.order_week);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrderDateViewHolder holder;
        // Only a fresh row inflates the layout and looks up its views. A recycled row reuses the
        // holder stored in its tag.
        if (convertView == null) {
            holder = new OrderDateViewHolder();
            convertView = View.inflate(getContext(), R.layout.item_order_date_list, null);
            holder.dateText = ViewHelper.findView(convertView, R.id.tv_order_date_list_date);
            holder.dayText = ViewHelper.findView(convertView, R.id.tv_order_date_list_day);
            holder.weekText = ViewHelper.findView(convertView, R.id.tv_order_date_list_week);
            convertView.setTag(holder);
        } else {
            holder = (OrderDateViewHolder) convertView.getTag();
        }
        NameValuePair nameValuePair = getList().get(position);
        // Writing the literal first keeps a null value from throwing, and a null value falls to
        // the unchecked style. Both branches set background and colour because a recycled row may
        // still carry the other state.
        if ("1".equals(nameValuePair.getValue())) {
            holder.dateText.setBackgroundResource(R.drawable.shape_bg_order_date_checked);
            holder.dateText.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        } else {
            holder.dateText.setBackgroundResource(R.drawable.shape_bg_order_date_unchecked);
            holder.dateText.setTextColor(ContextCompat.getColor(getContext(), R.color.text_black));
        }

        Date date = DateUtils.parseDate(nameValuePair.getName(), "yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Appending "" turns the int into text. TextView.setText(int) would treat the number as a
        // resource id.
        holder.dateText.setText(calendar.get(Calendar.DAY_OF_MONTH) + "");

        // Positions 0 to 2 get relative labels. Every other position sets INVISIBLE explicitly,
        // which keeps the row height and clears a label left on a recycled row.
        switch (position) {
            case 0:
                holder.dayText.setVisibility(View.VISIBLE);
                holder.dayText.setText(getContext().getString(R.string.package_today));
                break;
            case 1:
                holder.dayText.setVisibility(View.VISIBLE);
                holder.dayText.setText(getContext().getString(R.string.package_tomorrow));
                break;
            case 2:
                holder.dayText.setVisibility(View.VISIBLE);
                holder.dayText.setText(getContext().getString(R.string.package_day_after_tomorrow));
                break;
            default:
                holder.dayText.setVisibility(View.INVISIBLE);
                break;
        }
        // For a date whose DAY_OF_WEEK is Calendar.SATURDAY (7), this reads weekNames[6].
        holder.weekText.setText(weekNames[calendar.get(Calendar.DAY_OF_WEEK) - 1]);

        return convertView;
    }

    private class OrderDateViewHolder {
        TextView dateText, dayText, weekText;
    }

}
