package com.albetia.hhbaseutils.ui;

import android.app.Dialog;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.albetia.hhbaseutils.LogUtils;
import com.albetia.hhbaseutils.StreamUtils;
import com.albetia.hhbaseutils.TipUtils;
import com.albetia.hhbaseutils.WeixinUtils;
import com.albetia.hhbaseutils.adapter.ShareItemAdapter;
import com.albetia.hhbaseutils.model.ShareItemModel;
import com.albetia.hhbaseutils.model.ShareModel;
import com.albetia.hhbaseutils.thread.WeixinShareRunnable;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zenvirix.carguard.R;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

/**
 * Image page that can share: {@link #startShare(ShareModel)} shows the share targets at the
 * bottom of the page and sends the model to the one chosen (WeChat session or timeline, with the
 * WeChat app id of assets/share.json). A progress dialog shows while the request goes out; when
 * it closes, {@link #dismissLoading(int, int)} is called.
 */
public abstract class ShareActivity extends HHBaseImageActivity {
	private IWXAPI wxApi;
	private int shareType;

	/**
	 * The share request has gone out or failed.
	 *
	 * @param requestType the share target: 0 = WeChat session, 1 = WeChat timeline
	 * @param showType 0 = sent, 1 = failed
	 */
	protected abstract void dismissLoading(int requestType, int showType);

	public void startShare(final ShareModel model) {
		View view = View.inflate(this, R.layout.hh_activity_base_share, null);
		GridView grid = view.findViewById(R.id.gv_share);
		final List<ShareItemModel> items = Arrays.asList(
				new ShareItemModel(R.drawable.hh_share_wx, R.string.hh_share_wx, 0, 0),
				new ShareItemModel(R.drawable.hh_share_wx_timeline, R.string.hh_share_wx_timeline, 1, 1));
		grid.setAdapter(new ShareItemAdapter(this, items));
		final Dialog dialog = new Dialog(this, R.style.hh_dialog);
		dialog.setContentView(view);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		grid.setOnItemClickListener((parent, item, position, id) -> {
			dialog.dismiss();
			shareToWeixin(model, items.get(position).getType());
		});
		view.findViewById(R.id.tv_share_cancel).setOnClickListener(v -> dialog.dismiss());
		dialog.show();
	}

	private void shareToWeixin(ShareModel model, int type) {
		if (!WeixinUtils.isWeixinInstalled(this)) {
			TipUtils.getInstance().showToast(this, R.string.hh_wechat_uninstalled);
			return;
		}
		if (wxApi == null) {
			String appId;
			try {
				appId = new JSONObject(StreamUtils.readString(getAssets().open("share.json"))).optString("weixin");
			} catch (Exception e) {
				LogUtils.logError("ShareActivity", "share.json", e);
				TipUtils.getInstance().showToast(this, R.string.hh_share_failed);
				return;
			}
			wxApi = WXAPIFactory.createWXAPI(this, appId, false);
			wxApi.registerApp(appId);
		}
		shareType = type;
		TipUtils.getInstance().showProgressDialog(this, R.string.hh_send_request_ing);
		new Thread(new WeixinShareRunnable(model, type == 1, wxApi, getHandler())).start();
	}

	@Override
	public void processHandlerMsg(Message msg) {
		if (msg.what == 2000 || msg.what == 2001) {
			TipUtils.getInstance().dismissProgressDialog();
			dismissLoading(shareType, msg.what - 2000);
			if (msg.what == 2001) {
				TipUtils.getInstance().showToast(this, R.string.hh_send_request_failed);
			}
		}
	}
}
