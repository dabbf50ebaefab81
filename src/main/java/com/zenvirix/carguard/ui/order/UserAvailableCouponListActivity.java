/*
 * Shows the current user's coupons that can be used on an order and lets the user pick one to
 * return to the caller. The order total comes from the "order_amount" intent extra and is sent
 * together with the user id. The base list class fetches rows through getListDataInThread and
 * builds the adapter from the result. Picking a row or its state button sends the chosen
 * CouponInfo back as the "model" extra with RESULT_OK.
 */
package com.zenvirix.carguard.ui.order;

import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;

import com.albetia.hhbaseutils.ui.BaseListDataActivity;
import com.zenvirix.carguard.R;
import com.zenvirix.carguard.adapter2.CouponListAdapter;
import com.zenvirix.carguard.api.OrderApi;
import com.zenvirix.carguard.listener.ItemClickListener;
import com.zenvirix.carguard.coupon.CouponInfo;
import com.zenvirix.carguard.utils.AppPrefs;

import java.util.List;

public class UserAvailableCouponListActivity extends BaseListDataActivity<CouponInfo> implements ItemClickListener {
	@Override
	protected void initOtherViews() {
		setPageTitle(R.string.coupon_available);
	}

	@Override
	protected List<CouponInfo> getListDataInThread(int pageIndex) {
		String result = OrderApi.getCanUseCouponList(AppPrefs.getUserId(getPageContext()), getIntent().getStringExtra("order_amount"));
		CouponInfo couponInfo = new CouponInfo(result);
		// The raw response is wrapped in a CouponInfo only so that the coupon list can be parsed
		// out of it.
		return couponInfo.parseCoupons();
	}

	@Override
	protected BaseAdapter instanceAdapter(List<CouponInfo> list) {
		return new CouponListAdapter(getPageContext(), list, "1", this);
	}

	@Override
	protected void onListItemClick(int position) {
		Intent intent = new Intent();
		intent.putExtra("model", getPageDataList().get(position));
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected int getPageSize() {
		return 30;
	}

	@Override
	public void onItemClick2(int position, View view) {
		switch (view.getId()) {
		case R.id.tv_coupon_state:
			Intent intent = new Intent();
			intent.putExtra("model", getPageDataList().get(position));
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
	}
}
