/*
 * Lists the maintenance orders of one car page by page through BaseListDataActivity, which calls
 * getListDataInThread with a page number and builds the list view from instanceAdapter. Taps on a
 * whole row do nothing; only the clickable parts inside a row, reported by OrderRecordAdapter
 * through onItemClick2, open the package page.
 */
package com.zenvirix.carguard.ui.car;

import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;

import com.albetia.hhbaseutils.state.LoadState;
import com.albetia.hhbaseutils.ui.BaseListDataActivity;
import com.zenvirix.carguard.R;
import com.zenvirix.carguard.adapter.mycar.OrderRecordAdapter;
import com.zenvirix.carguard.api.UserApi;
import com.zenvirix.carguard.listener.ItemClickListener;
import com.zenvirix.carguard.model.car.Order;
import com.zenvirix.carguard.ui.packagebag.PackageInfoActivity;
import com.zenvirix.carguard.utils.AppPrefs;

import java.util.List;

/**
 * 保养记录: the maintenance records of the car in the "car_id" extra.
 */
public class CarMaintenanceRecordListActivity extends BaseListDataActivity<Order> implements ItemClickListener {

	@Override
	protected int getPageSize() {
		// Page size used by the base class paging.
		return 30;
	}

	@Override
	protected void initOtherViews() {
		setPageTitle(R.string.car_maintenance_record);
		// Tapping the no-data view retries by switching back to the loading state.
		getLoadViewManager().setStateClickListener(LoadState.NODATA, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeLoadState(LoadState.LOADING);
			}
		}, false);
	}

	@Override
	protected List<Order> getListDataInThread(int page) {
		// The car comes from the "car_id" extra and the records belong to the logged-in user.
		String json = UserApi.getOrderRecord(AppPrefs.getUserId(getPageContext()), page,
				getIntent().getStringExtra("car_id"));
		return new Order(json).parseOrderList();
	}

	@Override
	protected BaseAdapter instanceAdapter(List<Order> list) {
		return new OrderRecordAdapter(getPageContext(), list, this);
	}

	@Override
	public void initValues() {
		super.initValues();
		// A divider height of 0 leaves the row layouts alone to separate the records.
		getPageListView().setDividerHeight(0);
	}

	@Override
	protected void onListItemClick(int position) {
	}

	/**
	 * The package name opens the package; the button buys the same package again.
	 */
	@Override
	public void onItemClick2(int position, View view) {
		Intent intent = new Intent(getPageContext(), PackageInfoActivity.class);
		intent.putExtra("packageId", getPageDataList().get(position).getPackageId());
		// Both paths pass the package id, and only the view id picks the mode. Any other clickable
		// view the adapter reports falls into the mark "1" branch unless it is tested for here.
		if (view.getId() == R.id.tv_order_record_btn) {
			intent.putExtra("orderId", getPageDataList().get(position).getOrderId());
			intent.putExtra("mark", "2");
		} else {
			intent.putExtra("mark", "1");
		}
		startActivity(intent);
	}
}
