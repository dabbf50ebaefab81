/*
 * Builds one ListView row per address, reusing recycled row views through a holder kept in the
 * view's tag, so the four child lookups happen only when a row is first inflated. Each bind fills
 * the consignee line from a format string, the phone number, and an address made by joining the
 * appointment address and the detail with no separator.
 */
package com.zenvirix.carguard.adapter4;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.albetia.hhbaseutils.ViewHelper;
import com.albetia.hhbaseutils.adapter.BaseListAdapter;
import com.zenvirix.carguard.R;
import com.zenvirix.carguard.model2.AddressInfo;

import java.util.List;

public class AddressAdapter extends BaseListAdapter<AddressInfo> {

	public AddressAdapter(Context context, List<AddressInfo> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(getContext(), R.layout.item_user_address, null);
			holder.divider = ViewHelper.findView(convertView,
					R.id.view_user_address_divider);
			holder.name = ViewHelper.findView(convertView,
					R.id.tv_user_address_appointment_person);
			holder.tel = ViewHelper.findView(convertView,
					R.id.tv_user_address_appointment_tel);
			holder.address = ViewHelper.findView(convertView,
					R.id.tv_user_address_appointment_address);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both branches set visibility because a recycled view may come from row 0 or from any
		// other row, and it keeps its old state.
		if (position == 0) {
			holder.divider.setVisibility(View.GONE);
		} else {
			holder.divider.setVisibility(View.VISIBLE);
		}
		AddressInfo address = getList().get(position);
		holder.name.setText(String.format(getContext().getString(R.string.appointment_person), address.getConsignee()));
		holder.tel.setText(address.getTelphone());
		holder.address.setText(address.getAppointAddress()+address.getAddressDetail());
		return convertView;
	}

	private class ViewHolder {
		View divider;
		TextView name, tel, address;
	}

}
