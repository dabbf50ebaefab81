/*
 * Receives the callbacks that WeChat sends back to the app and turns them into local broadcasts.
 * initValues and onNewIntent hand each incoming intent to the SDK, which calls onReq or onResp. A
 * granted login answer starts a worker thread that exchanges the code for a token and the user
 * info, then processHandlerMsg broadcasts the filled LoginModel. Other answers are broadcast as
 * share results or dropped, and the page closes in each case.
 */
package com.zenvirix.carguard.wxapi;

import android.content.Intent;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.albetia.hhbaseutils.TipUtils;
import com.albetia.hhbaseutils.ui.BaseActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zenvirix.carguard.api.JsonUtils;
import com.zenvirix.carguard.base.login.LoginManager;
import com.zenvirix.carguard.base.login.WeChatApi;
import com.zenvirix.carguard.base.login.model.LoginModel;

/**
 * WeChat's answer to a login or a share. A granted login is completed through WeChatApi and sent
 * to WeChatLogin as the broadcast "com.zenvirix.carguard_login_wx_chat_success" with the
 * LoginModel as "para"; a share answer is sent as "action_share_success/cancel/failed".
 */
public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {
	private IWXAPI api;

	@Override
	public View initContentView() {
		// A bare view: the page shows nothing and closes once the answer is handled.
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
		// setIntent keeps getIntent in step with the newest callback when the page is reused
		// instead of recreated.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		// Requests coming from WeChat are not handled; the page just closes.
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp instanceof SendAuth.Resp) {
			if (BaseResp.ErrCode.ERR_OK == resp.errCode) {
				// Only an ERR_OK auth answer carries a usable code. A cancelled or denied login
				// dismisses the progress dialog and closes without any broadcast.
				requestUserInfo(((SendAuth.Resp) resp).code);
			} else {
				TipUtils.getInstance().dismissProgressDialog();
				finish();
			}
			return;
		}
		// Any answer that is not an auth answer counts as a share, and it stays failed unless the
		// code is ERR_OK or ERR_USER_CANCEL.
		String action = "action_share_failed";
		if (BaseResp.ErrCode.ERR_OK == resp.errCode) {
			action = "action_share_success";
		} else if (BaseResp.ErrCode.ERR_USER_CANCEL == resp.errCode) {
			action = "action_share_cancel";
		}
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(action));
		finish();
	}

	private void requestUserInfo(final String code) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Two blocking requests in order: the token answer supplies the openid and
				// access_token that the user info request needs.
				String token = WeChatApi.getAccessToken(code);
				String openId = JsonUtils.getOptString(token, "openid");
				String info = WeChatApi.getUserInfo(JsonUtils.getOptString(token, "access_token"), openId);
				LoginModel model = new LoginModel();
				model.setType(LoginManager.LoginType.WX_CHAT);
				model.setOpenId(openId);
				model.setExtra(JsonUtils.getOptString(info, "unionid"));
				model.setNickName(JsonUtils.getOptString(info, "nickname"));
				model.setAvatar(JsonUtils.getOptString(info, "headimgurl"));
				// The handler hop moves the broadcast and finish back to the main thread.
				Message msg = getNewHandlerMessage();
				msg.obj = model;
				sendHandlerMessage(msg);
			}
		}).start();
	}

	@Override
	public void processHandlerMsg(Message msg) {
		// Every handler message on this page is the login result, so obj is cast to LoginModel
		// without a check.
		Intent intent = new Intent("com.zenvirix.carguard_login_wx_chat_success");
		intent.putExtra("para", (LoginModel) msg.obj);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		finish();
	}
}
