/*
 * Shows a goods detail page inside a WebView. onPageLoad fetches the detail for the "goodsId"
 * argument on a worker thread, keeps its result.link_url and posts the server code to the handler,
 * which turns that code into a load state. initView inflates the layout and finds the WebView,
 * initValues configures it and loads linkUrl, and the lifecycle overrides pause and resume the
 * WebView along with the fragment.
 */
package com.zenvirix.carguard.fragment;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.albetia.hhbaseutils.TipUtils;
import com.albetia.hhbaseutils.state.LoadState;
import com.albetia.hhbaseutils.fragment.HHBaseDataFragment;
import com.zenvirix.carguard.R;
import com.zenvirix.carguard.api.JsonUtils;
import com.zenvirix.carguard.api.PackageApi;

/**
 * <p>
 * Title:详情页展示
 * </p>
 * 
 * 
 */
public class GoodsInfoFragment extends HHBaseDataFragment {

	/**
	 * Detail page address, written only when the detail request returns code 100; any other code
	 * leaves the previous value in place.
	 */
	private String linkUrl;
	private WebView webView;

	@Override
	public boolean initOnCreate() {
		getBaseTopLayout().removeAllViews();
		return false;
	}

	@Override
	public void onPageLoad() {
		requestGoodsInfo();
	}

	@Override
	public View initView() {
		View view = View.inflate(getPageContext(),
				R.layout.fragment_goods_info, null);
		webView = getViewByID(view,
				R.id.wv_fragment_goods_info);
		return view;
	}

	@Override
	public void initValues() {
		setupWebView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// webView is assigned in initView, so this check covers lifecycle calls that arrive before
		// the view exists.
		if (webView != null) {
			webView.onResume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (webView != null) {
			webView.onPause();
		}
	}

	/**
	 * 获取商品信息
	 */
	private void requestGoodsInfo() {
		final String goodsId = getArguments().getString("goodsId");
		new Thread(new Runnable() {

			@Override
			public void run() {
				String json = PackageApi.getGoodsDetail(goodsId);
				int code = JsonUtils.parseCode(json);
				// 处理返回码
				if (100 == code) {
					linkUrl = JsonUtils.getNestedString(json, "result", "link_url");
				}
				// Message what 0 carries the raw server code in arg1, and handleMessage maps that
				// code to a load state.
				Message message = getHandler().obtainMessage();
				message.what = 0;
				message.arg1 = code;
				sendHandlerMessage(message);

			}
		}).start();
	}

	/**
	 * 设置webView
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void setupWebView() {
		// Mixed content mode exists from API 21; NEVER_ALLOW blocks HTTP subresources on HTTPS
		// pages.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}
		WebSettings settings = webView.getSettings();
		settings.setDomStorageEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(linkUrl);
		webView.setVisibility(View.VISIBLE);
	}

	@Override
	public void handleMessage(Message msg) {
		// Dismissed for every incoming message, whether or not a progress dialog is showing.
		TipUtils.getInstance().dismissProgressDialog();
		if (msg.what == 0) {
			// Code 100 gives SUCCESS and -1 gives FAILED; any other code, such as 0 or 200, gives
			// NODATA.
			switch (msg.arg1) {
			case 100:
				changeLoadState(LoadState.SUCCESS);
				break;
			case -1:
				changeLoadState(LoadState.FAILED);
				break;
			default:
				changeLoadState(LoadState.NODATA);
				break;
			}
		}
	}

	@Override
	public void initListeners() {
	}
}
