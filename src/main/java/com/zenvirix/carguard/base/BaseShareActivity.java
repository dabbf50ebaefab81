/*
 * A share sheet that offers two WeChat targets, friend and timeline, in a grid and closes itself
 * when the share ends. initValues reads app IDs from the share.json asset, takes the ShareModel
 * from the "model" extra, registers the WeChat API, builds the sorted item list and registers a
 * local broadcast receiver. initListeners uses the fields that initValues sets. A tap runs a
 * WeixinShareRunnable on a background thread. Results come back as local broadcasts, as SDK
 * callbacks or as handler messages, and the broadcast and SDK paths end in finishShare.
 */
package com.zenvirix.carguard.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.albetia.hhbaseutils.LogUtils;
import com.albetia.hhbaseutils.StreamUtils;
import com.albetia.hhbaseutils.TipUtils;
import com.albetia.hhbaseutils.WeixinUtils;
import com.albetia.hhbaseutils.adapter.ShareItemAdapter;
import com.albetia.hhbaseutils.listener.ShareListener;
import com.albetia.hhbaseutils.model.ShareConfigModel;
import com.albetia.hhbaseutils.model.ShareModel;
import com.albetia.hhbaseutils.model.ShareItemModel;
import com.albetia.hhbaseutils.thread.WeixinShareRunnable;
import com.albetia.hhbaseutils.ui.BaseActivity;
import com.albetia.hhbaseutils.ui.ShareActivity;
import com.zenvirix.carguard.R;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class BaseShareActivity extends BaseActivity implements
		ShareListener, IWeiboHandler.Response {

	/**
	 * The tag uses ShareActivity's simple name, so log lines from here appear under that name.
	 */
	private static final String TAG = ShareActivity.class
			.getSimpleName();
	/**
	 * Static, so the last tapped grid position is shared by every instance of this activity and
	 * kept after it finishes.
	 */
	private static int selectedIndex = -1;

	private GridView gridView;
	private TextView cancelView;
	private ShareConfigModel shareConfig;
	private ShareModel shareModel;
	private List<ShareItemModel> shareItems;
	private IWXAPI wxApi;

	private ShareReceiver receiver;
	private LocalBroadcastManager broadcastManager;

	@Override
	public View initContentView() {
		View view = View.inflate(getPageContext(), R.layout.hh_activity_base_share, null);
		gridView = getViewByID(view, R.id.gv_share);
		cancelView = getViewByID(view, R.id.tv_share_cancel);
		return view;
	}

	@Override
	public void initValues() {
		// Clears the views the base activity put in its top area, so the page shows only the grid
		// and the cancel button.
		getBaseTopLayout().removeAllViews();
		// 加载分享配置
		loadShareConfig(getPageContext());

		// 初始化分享数据或分享窗口
		shareModel = (ShareModel) getIntent().getSerializableExtra("model");
		// A missing or unreadable share.json, or a missing "model" extra, closes the page with a
		// failure toast. registerWxApi below needs shareConfig to be non-null.
		if (shareConfig == null || shareModel == null) {
			TipUtils.getInstance().showToast(getPageContext(), R.string.hh_share_failed);
			finish();
			return;
		}
		// 初始化微信
		registerWxApi(getPageContext());

		// decodeResource returns null when the resource cannot be decoded, and the model then
		// keeps whatever bitmap it already had.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.share_logo);
		if(bitmap!=null) {
			shareModel.setBitmap(bitmap);
		}
		// 创建分享项
		shareItems = getShareItems(null, true,shareModel.getShareStyle());
		// 填充分享GRID
		ShareItemAdapter shareAdapter = new ShareItemAdapter(this, shareItems);
		gridView.setAdapter(shareAdapter);
		registerShareReceiver();
	}

	@Override
	public void initListeners() {
		// gridview
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				selectedIndex = position;
				// The position indexes shareItems, the same list handed to the adapter, so the
				// grid order and the list order match.
				ShareItemModel shareItem = shareItems.get(position);
				dispatchShare(shareItem.getType(), shareModel);
			}
		});

		// 取消分享
		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterShareReceiver();
	}

	/**
	 * 根据分享类型分享操作
	 */
	private void dispatchShare(int type, ShareModel model) {
		// Type 0 shares with isTimeLine false and type 1 with true. Any other type does nothing,
		// and the sheet stays open.
		switch (type) {
		case 0:
			shareToWechat(model, false);
			break;
		case 1:
			shareToWechat(model, true);
			break;
		}
	}

	/**
	 * 分享到微信
	 */
	private void shareToWechat(ShareModel model, boolean isTimeLine) {
		// 先判断是否安装微信
		if (!WeixinUtils.isWeixinInstalled(getPageContext())) {
			TipUtils
					.getInstance().showToast(getPageContext(),
							getString(R.string.hh_wechat_uninstalled));
			return;
		}
		TipUtils.getInstance().showProgressDialog(this,
				R.string.hh_send_request_ing);
		WeixinShareRunnable shareRunnable = new WeixinShareRunnable(model, isTimeLine, wxApi,
				getHandler());
		// The share runs off the UI thread. Its outcome arrives through getHandler() in
		// processHandlerMsg, which dismisses the dialog.
		new Thread(shareRunnable).start();
	}

	/**
	 * 生成分享项
	 * 
	 * @param itemConfig
	 *            分享项配置
	 * @param showInstallShare
	 *            是否补充默认的微信分享项
	 */
	private List<ShareItemModel> getShareItems(
			HashMap<Integer, ShareItemModel> itemConfig, boolean showInstallShare,int shareStyle) {
		// Any style other than 0 or 1 returns this empty list, which leaves the grid empty.
		List<ShareItemModel> shareItems = new ArrayList<>();
		if(shareStyle ==0) {
		shareItems = buildShareItems(itemConfig, showInstallShare);
		}else if(shareStyle ==1){
			 shareItems = buildShareItemsCopy(itemConfig, showInstallShare);
		}

		return shareItems;
	}

	/**
	 * 根据配置生成分享项
	 * 
	 * @param itemConfig
	 *            分享项配置
	 * @param showInstallShare
	 *            是否补充默认的微信分享项
	 */
	@SuppressLint("UseSparseArrays")
	private List<ShareItemModel> buildShareItems(
			HashMap<Integer, ShareItemModel> itemConfig, boolean showInstallShare) {
		List<ShareItemModel> items = new ArrayList<>();
		// With no config, the two WeChat items are added directly and showInstallShare is ignored.
		if (itemConfig == null) {
			ShareItemModel itemWeixin = new ShareItemModel(
					R.drawable.hh_share_wx,
					R.string.share_wx, 0, 0);
			ShareItemModel itemTimeline = new ShareItemModel(
					R.drawable.hh_share_wx_timeline,
					R.string.share_wx_timeline, 1, 1);
			items.add(itemWeixin);
			items.add(itemTimeline);
		} else {
			// 初始化HASHMAP
			HashMap<Integer, ShareItemModel> validConfig = new HashMap<>();
			validConfig.putAll(itemConfig);
			// Defaults fill only the keys 0 and 1 that the config lacks, so a custom entry at
			// either key wins. For example, a config holding only key 1 ends with its own key-1
			// item plus the default key-0 item.
			if (showInstallShare) {
				// 若定制了微信分享项,则不再默认添加
				if (!validConfig
						.containsKey(0)) {
					ShareItemModel itemWx = new ShareItemModel(
							R.drawable.hh_share_wx,
							R.string.share_wx, 0, 0);
					validConfig.put(0, itemWx);
				}
				if (!validConfig
						.containsKey(1)) {
					ShareItemModel itemTimeline = new ShareItemModel(
							R.drawable.hh_share_wx_timeline,
							R.string.share_wx_timeline, 1, 1);
					validConfig.put(1, itemTimeline);
				}
			}
			// 将各分享项放入LIST集合
			for (ShareItemModel configModel : validConfig.values()) {
				items.add(configModel);
			}
		}
		Collections.sort(items);
		return items;
	}
	/**微信分享*/

	private List<ShareItemModel> buildShareItemsCopy(
			HashMap<Integer, ShareItemModel> itemConfig, boolean showInstallShare) {
		// For the same inputs it builds the same list as buildShareItems, and it is the builder
		// used for share style 1.
		List<ShareItemModel> items = new ArrayList<>();
		if (itemConfig == null) {
			ShareItemModel itemWeixin = new ShareItemModel(
					R.drawable.hh_share_wx,
					R.string.share_wx, 0, 0);
			ShareItemModel itemTimeline = new ShareItemModel(
					R.drawable.hh_share_wx_timeline,
					R.string.share_wx_timeline, 1, 1);
			items.add(itemWeixin);
			items.add(itemTimeline);
		} else {
			// 初始化HASHMAP
			HashMap<Integer, ShareItemModel> validConfig = new HashMap<>();
			validConfig.putAll(itemConfig);
			if (showInstallShare) {
				// 若定制了微信分享项,则不再默认添加
				if (!validConfig
						.containsKey(0)) {
					ShareItemModel itemWx = new ShareItemModel(
							R.drawable.hh_share_wx,
							R.string.share_wx, 0, 0);
					validConfig.put(0, itemWx);
				}
				if (!validConfig
						.containsKey(1)) {
					ShareItemModel itemTimeline = new ShareItemModel(
							R.drawable.hh_share_wx_timeline,
							R.string.share_wx_timeline, 1, 1);
					validConfig.put(1, itemTimeline);
				}
			}
			// 将各分享项放入LIST集合
			for (ShareItemModel configModel : validConfig.values()) {
				items.add(configModel);
			}
		}
		Collections.sort(items);
		return items;
	}

	/**
	 * 加载分享配置
	 */
	private void loadShareConfig(Context context) {
		// Any failure opening or parsing share.json leaves shareConfig null, and initValues treats
		// that as a share failure. A missing key becomes an empty string through optString.
		AssetManager asset = context.getAssets();
		InputStream input;
		try {
			input = asset.open("share.json");
			String jsonString = StreamUtils.readString(input);
			JSONObject jsonObject = new JSONObject(jsonString);
			// The model is created only after the JSON has parsed, and the catch resets it, so
			// shareConfig ends up either filled in or null.
			shareConfig = new ShareConfigModel();
			shareConfig.setQqId(jsonObject.optString("qq"));
			shareConfig.setSinaId(jsonObject.optString("sina"));
			shareConfig.setWeixinId(jsonObject.optString("weixin"));
			shareConfig.setQqName(jsonObject.optString("qq_name"));
		} catch (Exception e) {
			LogUtils.logError(TAG, "getShareID", e);
			shareConfig = null;
		}
	}

	/**
	 * 注册微信API
	 */
	private void registerWxApi(Context context) {
		// The same weixin ID from share.json is used both to create the API object and to register
		// the app.
		wxApi = WXAPIFactory.createWXAPI(context, shareConfig.getWeixinId(), false);
		wxApi.registerApp(shareConfig.getWeixinId());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//调用qq
		if(requestCode == 10103 ||requestCode== 10104 )
			Tencent.onActivityResultData(requestCode, resultCode, data, this);
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		// Response code 0 maps to success, 1 to cancel and 2 to failure, all with source 3. Any
		// other code does nothing.
		switch (baseResp.errCode) {
			case 0:
				finishShare(3, 0);
				break;
			case 1:
				finishShare(3, 2);
				break;
			case 2:
				finishShare(3, 1);
				break;
		}
	}

	@Override
	public void onComplete(Object o) {
		// 执行成功
		finishShare(2, 0);
	}

	@Override
	public void onError(UiError uiError) {
		// 执行失败
		finishShare(2, 1);
	}

	@Override
	public void onCancel() {
		// 取消分享
		finishShare(2, 2);
	}

	/**
	 * 分享结束
	 * 
	 * @param where
	 *            分享来源
	 * @param which
	 *            0=成功,1=失败,2=取消
	 */
	protected void finishShare(int where, int which) {
		// Every outcome dismisses the progress dialog and finishes the page. Only success sets
		// RESULT_OK, while failure and cancel leave the result unset and show a toast instead.
		TipUtils.getInstance().dismissProgressDialog();
		switch (which) {
		case 0:
			setResult(RESULT_OK);
			break;
		case 1:
			TipUtils
					.getInstance().showToast(this, R.string.hh_share_failed);
			break;
		case 2:
			TipUtils
					.getInstance().showToast(this, R.string.hh_share_cancel);
			break;
		}
		finish();
	}

	@Override
	public void processHandlerMsg(Message msg) {
		// The dialog is dismissed for any message, only what 2001 adds a toast, and the page stays
		// open in every case.
		TipUtils.getInstance().dismissProgressDialog();
		switch (msg.what) {
		case 2001:
			TipUtils.getInstance().showToast(getPageContext(), R.string.hh_send_request_failed);
			break;
		}
	}

	private class ShareReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// These action strings must match the ones added to the filter in
			// registerShareReceiver, and each maps to finishShare with source 0.
			if ("action_share_success".equals(action)) {
				finishShare(0, 0);
			} else if ("action_share_failed".equals(action)) {
				finishShare(0, 1);
			} else if ("action_share_cancel".equals(action)) {
				finishShare(0, 2);
			}
		}
	}

	private void registerShareReceiver() {
		receiver = new ShareReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_share_cancel");
		filter.addAction("action_share_failed");
		filter.addAction("action_share_success");
		// Local broadcasts stay inside this app's process, so only senders within the app reach
		// this receiver.
		broadcastManager = LocalBroadcastManager.getInstance(getPageContext());
		broadcastManager.registerReceiver(receiver, filter);
	}

	private void unregisterShareReceiver() {
		// onDestroy can run after initValues returned before registering, when both fields are still
		// null.
		if (receiver == null || broadcastManager == null) {
			return;
		}
		broadcastManager.unregisterReceiver(receiver);
	}

	@Override
	public Activity getActivity() {
		return this;
	}

}
