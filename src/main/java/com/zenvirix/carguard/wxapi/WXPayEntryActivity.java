package com.zenvirix.carguard.wxapi;

import android.content.Intent;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.albetia.hhbaseutils.ui.BaseActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat's answer to a payment, sent to PayBaseActivity as the broadcast
 * "meet_pay_state_success", "meet_pay_state_cancel" or "meet_pay_state_failed".
 */
public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {
	private IWXAPI api;

	@Override
	public View initContentView() {
		return new View(getPageContext());
	}

	@Override
	public void initValues() {
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
		api.handleIntent(getIntent(), this);
	}

	@Override
	public void initListeners() {
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		String action = "meet_pay_state_failed";
		if (BaseResp.ErrCode.ERR_OK == resp.errCode) {
			action = "meet_pay_state_success";
		} else if (BaseResp.ErrCode.ERR_USER_CANCEL == resp.errCode) {
			action = "meet_pay_state_cancel";
		}
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(action));
		finish();
	}

	@Override
	public void processHandlerMsg(Message msg) {
	}
}
