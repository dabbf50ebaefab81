/*
 * Submits a refund request for the order_id in the launching intent, after the user picks a reason
 * from ShopsRefundClassActivity and writes an explanation. The refund amount shown is the intent's
 * "refundMoney" text. reasonId starts empty and is set only in onActivityResult, so submit refuses
 * to proceed until a reason has been chosen. The request itself runs on a worker thread, and its
 * outcome arrives in processHandlerMsg.
 */
package com.zenvirix.carguard.ui.order;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.albetia.hhbaseutils.TipUtils;
import com.albetia.hhbaseutils.ui.BaseActivity;
import com.zenvirix.carguard.R;
import com.zenvirix.carguard.api.JsonUtils;
import com.zenvirix.carguard.api.OrderApi;
import com.zenvirix.carguard.utils.AppPrefs;
import com.zenvirix.carguard.utils.MessageUtils;

public class UserApplyRefundActivity extends BaseActivity implements View.OnClickListener {

	private TextView reasonView, submitView, refundMoneyView;
	private EditText reasonEdit;
	private String reasonId = "";

	@Override
	public View initContentView() {
		View contentView = View.inflate(getPageContext(), R.layout.activity_user_apply_refund, null);
		reasonView = getViewByID(contentView, R.id.tv_apply_refund_select_reason);
		reasonEdit = getViewByID(contentView, R.id.et_apply_refund_reason);
		submitView = getViewByID(contentView, R.id.tv_apply_refund_sure);
		refundMoneyView = getViewByID(contentView, R.id.tv_apply_refund_money);
		return contentView;
	}

	@Override
	public void initValues() {
		setPageTitle(R.string.request_refund);
		refundMoneyView.setText(getIntent().getStringExtra("refundMoney"));
	}

	@Override
	public void initListeners() {
		reasonView.setOnClickListener(this);
		submitView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_apply_refund_select_reason:
			// Request code 0 is the one onActivityResult matches to read the chosen reason.
			startActivityForResult(new Intent(getPageContext(), ShopsRefundClassActivity.class), 0);
			break;
		case R.id.tv_apply_refund_sure:
			submit();
			break;
		}
	}

	private void submit() {
		// 判断用户是否选择了退款原因
		if (TextUtils.isEmpty(reasonId)) {
			TipUtils.getInstance().showToast(getPageContext(), R.string.reason_hint_reason);
			return;
		}
		final String reason = reasonEdit.getText().toString().trim();
		if (TextUtils.isEmpty(reason)) {
			TipUtils.getInstance().showToast(getPageContext(), R.string.pl_input_reason);
			return;
		}
		TipUtils.getInstance().showProgressDialog(getPageContext(), R.string.waiting, false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = OrderApi.applyRefund(AppPrefs.getUserId(getPageContext()),
						getIntent().getStringExtra("order_id"), reasonId, reason);
				int code = JsonUtils.parseCode(result);
				String msg = MessageUtils.getMessage(result);
				// Success is posted under what 1 with the code as arg1. Other outcomes use the
				// two-argument sendMessage form, whose fields decide which branch of
				// processHandlerMsg handles them.
				if (100 == code) {
					MessageUtils.sendMessage(getHandler(), 1, code, msg);
				} else {
					MessageUtils.sendMessage(getHandler(), code, msg);
				}

			}
		}).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 选择退款原因后返回
		if (resultCode == RESULT_OK && requestCode == 0) {
			// data is only read on RESULT_OK, which ShopsRefundClassActivity sets together with
			// its "id" and "name" extras.
			reasonId = data.getStringExtra("id");
			reasonView.setText(data.getStringExtra("name"));
		}
	}

	@Override
	public void processHandlerMsg(Message msg) {
		// The progress dialog shown by submit is dismissed first, whatever message arrived.
		TipUtils.getInstance().dismissProgressDialog();
		switch (msg.what) {
		case 1:
			TipUtils.getInstance().showToast(getPageContext(), msg.obj.toString());
			// Reports RESULT_OK to the caller and closes.
			setResult(RESULT_OK);
			finish();
			break;
		case 100:
			// 网络错误
			if (-1 == msg.arg1) {
				TipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
			} else {
				TipUtils.getInstance().showToast(getPageContext(), msg.obj.toString());
			}
			break;
		default:
			break;
		}
	}
}
