/*
 * Lists service fees, one row per ServiceFee, showing the fee name and its charge amount run
 * through the package_format_price pattern. Rows are recycled through a holder kept in the view
 * tag.
 */
package com.zenvirix.carguard.adapter3;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.albetia.hhbaseutils.ViewHelper;
import com.albetia.hhbaseutils.adapter.BaseListAdapter;
import com.zenvirix.carguard.R;
import com.zenvirix.carguard.goodspackage.ServiceFee;

import java.util.List;

public class OrderServiceAdapter extends BaseListAdapter<ServiceFee> {

    public OrderServiceAdapter(Context context, List<ServiceFee> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrderServiceViewHolder holder;
        // Inflates and looks up views only for a new row. Later binds reuse the tagged holder.
        if (convertView == null) {
            holder = new OrderServiceViewHolder();
            convertView = View.inflate(getContext(), R.layout.item_order_service_list, null);
            holder.nameText = ViewHelper.findView(convertView, R.id.tv_order_service_name);
            holder.amountText = ViewHelper.findView(convertView, R.id.tv_order_service_amount);
            convertView.setTag(holder);
        } else {
            holder = (OrderServiceViewHolder) convertView.getTag();
        }

        ServiceFee serviceFee = getList().get(position);
        holder.nameText.setText(serviceFee.getFeeName());
        // The charge amount goes straight into String.format, so the package_format_price pattern
        // must accept whatever type getChargeAmount returns. String.format throws on a mismatched
        // conversion.
        holder.amountText.setText(String.format(getContext().getString(R.string.package_format_price),
                serviceFee.getChargeAmount()));

        return convertView;
    }

    /**
     * Caches the two text views so a rebind does not search the view tree again.
     */
    private class OrderServiceViewHolder {
        TextView nameText, amountText;
    }
}
