/*
 * Lists the refund reasons from the refund_reason string array and hands the tapped one back to
 * the caller as a result. Each reason is numbered from 1 in list order. That number is returned as
 * the "id" extra and the text as "name", which UserApplyRefundActivity reads in onActivityResult.
 */
package com.zenvirix.carguard.ui.order;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.albetia.hhbaseutils.ui.BaseActivity;
import com.zenvirix.carguard.R;
import com.zenvirix.carguard.adapter2.TextAdapter;
import com.zenvirix.carguard.coupon.TextPair;

import java.util.ArrayList;
import java.util.List;

public class ShopsRefundClassActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private ListView listView;
	private List<TextPair> reasons;

	@Override
	public View initContentView() {
		View contentView = View.inflate(getPageContext(), R.layout.activity_refund_class, null);
		listView = getViewByID(contentView, R.id.lv_refund_class);
		return contentView;
	}

	@Override
	public void initValues() {
		reasons = new ArrayList<>();
		setPageTitle(R.string.reason_title);
		String[] refundReasons = getResources().getStringArray(R.array.refund_reason);
		for (int i = 0; i < refundReasons.length; i++) {
			TextPair pair = new TextPair();
			// The id is the 1-based position as a string, so the second array entry gets "2".
			// Reordering the array changes which id a reason sends.
			pair.setFirst((i + 1) + "");
			pair.setSecond(refundReasons[i]);
			reasons.add(pair);
		}
		TextAdapter adapter = new TextAdapter(getPageContext(), reasons);
		listView.setAdapter(adapter);

	}

	@Override
	public void initListeners() {
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		intent.putExtra("id", reasons.get(position).getFirst());
		intent.putExtra("name", reasons.get(position).getSecond());
		// Returns RESULT_OK with the extras and closes at once. Leaving with back instead gives
		// the caller no reason data.
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void processHandlerMsg(Message msg) {

	}

}
