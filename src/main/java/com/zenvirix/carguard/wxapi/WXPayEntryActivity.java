package com.zenvirix.carguard.wxapi;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * WeChat's answer to a payment, sent to PayBaseActivity as the broadcast
 * "meet_pay_state_success", "meet_pay_state_cancel" or "meet_pay_state_failed".
 */
public class WXPayEntryActivity extends WXEntryActivity {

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
}
