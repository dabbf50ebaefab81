/*
 * Shows one goods item from a package. loadGoodsInfo fetches it on a worker thread using the
 * goodsId intent extra, parses it into goodsInfo when the response code is 100, and posts the code
 * to the handler. processHandlerMsg turns that code into a load state. showGoodsInfo, called from
 * initValues, fills a square image banner, the price, name, optional subtitle and tag list, and a
 * WebView pointed at the goods link. A scroll listener fades the page's own header in as content
 * scrolls, and onResume and onPause resume and pause the banner and WebView together.
 */
package com.zenvirix.carguard.ui.packagebag;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Build;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albetia.hhbaseutils.DensityUtils;
import com.albetia.hhbaseutils.ScreenUtils;
import com.albetia.hhbaseutils.TipUtils;
import com.albetia.hhbaseutils.state.LoadState;
import com.albetia.hhbaseutils.topbar.DefaultTopBar;
import com.albetia.hhbaseutils.ui.BaseDataActivity;
import com.zenvirix.carguard.R;
import com.zenvirix.carguard.api.JsonUtils;
import com.zenvirix.carguard.api.PackageApi;
import com.zenvirix.carguard.goodspackage.GoodsDetail;
import com.zenvirix.carguard.goodspackage.GoodsGallery;
import com.zenvirix.carguard.utils.AppHelper;
import com.zenvirix.carguard.utils.banner.BannerImageClickListener;
import com.zenvirix.carguard.utils.banner.BannerImageLoader;
import com.zenvirix.carguard.utils.image.ImageLoader.ImageShape;
import com.zenvirix.huahansoftcustomviewutils.banner.holder.BannerHolderCreator;
import com.zenvirix.huahansoftcustomviewutils.banner.holder.BannerViewHolder;
import com.zenvirix.huahansoftcustomviewutils.banner.view.BannerView;
import com.zenvirix.view.ObservableScrollView;

import java.util.ArrayList;

public class PackageGoodsInfoActivity extends BaseDataActivity implements View.OnClickListener,
		ObservableScrollView.ScrollViewListener {
	private ObservableScrollView scrollView;
	private RelativeLayout topLayout;
	private ImageView backButton;
	private TextView titleView, priceView, goodsNameView, subtitleView;
	private BannerView bannerView;
	private LinearLayout tagListLayout;
	private WebView webView;
	/**
	 * Written on the loader thread and read on the UI thread by showGoodsInfo and initBanner, so
	 * it must be set by a code-100 response before those run.
	 */
	private GoodsDetail goodsInfo;

	@Override
	public boolean initOnCreate() {
		// 设置自定义标题栏
		DefaultTopBar titleBar = getTopManager().getTopBar();
		titleBar.setTopBackgroundColor(ContextCompat.getColor(getPageContext(),
				R.color.main_base_color));
		titleBar.getBackTextView().setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.base_back_white, 0, 0, 0);
		titleBar.getTitleTextView().setTextColor(ContextCompat.getColor(getPageContext(), R.color.white));
		setPageTitle(R.string.package_goods_detail);
		return false;
	}

	@Override
	public void onPageLoad() {
		loadGoodsInfo();
	}

	@Override
	public View initContentView() {
		View view = View.inflate(getPageContext(), R.layout.activity_goods_info,
				null);
		scrollView = getViewByID(view, R.id.sv_goods_info);
		topLayout = getViewByID(view,
				R.id.rl_goods_info_top);
		backButton = getViewByID(view,
				R.id.iv_goods_info_back);
		titleView = getViewByID(view, R.id.tv_goods_info_title);
		bannerView = getViewByID(view,
				R.id.banner_goods_info_gallery);
		priceView = getViewByID(view,
				R.id.tv_goods_info_price);
		goodsNameView = getViewByID(view,
				R.id.tv_goods_info_goods_name);
		subtitleView = getViewByID(view,
				R.id.tv_goods_info_subtitle);
		tagListLayout = getViewByID(view,
				R.id.ll_goods_info_tag_list);
		webView = getViewByID(view, R.id.wv_goods_info);
		return view;
	}

	@Override
	public void initValues() {
		// Empties the base top layout, so the header inside activity_goods_info (topLayout,
		// backButton, titleView) serves as the page title bar and the scroll listener restyles it.
		getBaseTopLayout().removeAllViews();
		showGoodsInfo();
	}

	@Override
	public void initListeners() {
		backButton.setOnClickListener(this);
		// 监听滑动以改变标题栏样式
		scrollView.setScrollViewListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Both views are assigned only in initContentView, so the null checks cover lifecycle
		// calls made before or without it.
		if (bannerView != null) {
			bannerView.startAutoPlay();
		}
		if (webView != null) {
			webView.onResume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (bannerView != null) {
			bannerView.pauseAutoPlay();
		}
		if (webView != null) {
			webView.onPause();
		}
	}

	private void loadGoodsInfo() {
		// The goods id comes only from the intent extra "goodsId", which PackageListActivity sets
		// when a goods image is tapped.
		final String goodsId = getIntent().getStringExtra("goodsId");
		new Thread(new Runnable() {
			public void run() {
				String json = PackageApi.getGoodsInfo(goodsId);
				// code=100时请求成功
				int code = JsonUtils.parseCode(json);
				// On any other code goodsInfo is left unchanged, which is null on a first load,
				// and only the code travels on to the handler.
				if (100 == code) {
					// 提取其中的data字段
					goodsInfo = new GoodsDetail(json);
					// parseDetail returns the parsed object, which replaces the wrapper built from
					// the raw JSON.
					goodsInfo = goodsInfo.parseDetail();
				}
				// Message what 0 with arg1 set to the response code is handled in
				// processHandlerMsg on the handler side, so no view is touched from this thread.
				Message msg = getNewHandlerMessage();
				msg.what = 0;
				msg.arg1 = code;
				sendHandlerMessage(msg);
			}
		}).start();
	}

	/**
	 * 显示商品信息
	 */
	private void showGoodsInfo() {
		initBanner();
		priceView.setText(goodsInfo.getPrice());
		goodsNameView.setText(goodsInfo.getName());
		// 设置商品概述信息
		if (!TextUtils.isEmpty(goodsInfo.getSubtitle())) {
			subtitleView.setVisibility(View.VISIBLE);
			subtitleView.setText(goodsInfo.getSubtitle());
		} else {
			subtitleView.setVisibility(View.GONE);
		}
		// 显示标签列表
		AppHelper.fillTagLayout(getPageContext(), tagListLayout, goodsInfo.getTag());
		// 加载网页
		// 判断，如果是大于等于android4.2的话，则直接使用webView
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// isDestroyed exists only from API 17, so older devices use the base class check
			// instead; either way the WebView is not set up for an activity that is already gone.
			if (!isDestroyed()) {
				initWebView();
			}
		} // 否则的话，如果当前界面没有销毁的话，则采用webView
		else if (!isPageDestroyed()) {
			initWebView();
		}
	}

	/**
	 * 初始化banner
	 */
	private void initBanner() {
		// 设置轮播图指示点
		bannerView.setIndicatorRes(R.drawable.banner_indicator_normal,
				R.drawable.banner_indicator_selected);
		// 设置轮播图正方形
		int width = ScreenUtils.getScreenWidth(getPageContext());
		// Width and height are both the screen width, so on a 1080 px wide screen the banner is
		// 1080 x 1080.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, width);
		bannerView.setLayoutParams(layoutParams);
		// 设置轮播图
		ArrayList<GoodsGallery> bannerList = null;
		// With no gallery images a single empty GoodsGallery is used so the banner still has one
		// page, drawn by the holder below with default_img as its default image; no click listener
		// is attached in that case.
		if (goodsInfo.getGallery() == null
				|| goodsInfo.getGallery().size() == 0) {
			bannerList = new ArrayList<GoodsGallery>();
			bannerList.add(new GoodsGallery());
		} else {
			bannerList = goodsInfo.getGallery();
			// 设置轮播图点击事件
			bannerView.setBannerPageClickListener(new BannerImageClickListener(
					getPageContext(), bannerList));
		}
		// 设置指示器是否显示
		bannerView.setIndicatorVisible(true);
		bannerView.setPages(bannerList, new BannerHolderCreator() {
			@Override
			public BannerViewHolder createViewHolder() {
				return new BannerImageLoader(ImageShape.RECTANGLE,
						R.drawable.default_img);
			}
		});
		// Autoplay started here is paused in onPause and restarted in onResume.
		bannerView.startAutoPlay();
	}

	/**
	 * 初始化webView
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		// setMixedContentMode only exists from API 21, so it is set only there, blocking mixed
		// content inside the HTTPS goods page.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(
					WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}
		WebSettings webSettings = webView.getSettings();// 获得浏览器设置
		webSettings.setDomStorageEnabled(true);// 开启DOM存储
		webSettings.setUseWideViewPort(true);// 支持viewport
		webSettings.setLoadWithOverviewMode(true);// 缩放至屏幕大小
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);// 设置为单个列
		webView.getSettings().setJavaScriptEnabled(true);// 开启浏览器的js脚本支持
		// The page loads from goodsInfo's link URL, and the WebView is made visible only once
		// loading has been started.
		webView.loadUrl(goodsInfo.getLinkUrl());
		webView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onScrollChanged(ObservableScrollView observableScrollView,
			int l, int t, int oldl, int oldt) {
		// 当前滚轮顶部距离观察scrollView顶部的距离不大于0（已滚动到顶部）则设为透明
		if (t <= 0) {
			// Alpha 0 makes the header fully transparent at the top; the title is hidden and the
			// dark back icon gets 6 dp left padding and 10 dp on the other sides.
			topLayout.setBackgroundColor(Color.argb(0, 222,
					59, 54));
			titleView.setVisibility(View.GONE);
			int padding = DensityUtils.dip2px(getPageContext(), 10.0f);
			backButton.setPadding(DensityUtils.dip2px(getPageContext(), 6.0f), padding, padding, padding);
			backButton.setImageResource(R.drawable.top_back_black);
		} // 滚动大于50并且小于250范围
		else if (t > 50 && t < 250) {
			// 透明度随滑动距离变化
			topLayout.setBackgroundColor(Color.argb((int) ((t / 250f) * 255),
					222, 59, 54));
			// Alpha is t / 250 * 255 truncated, so t = 100 gives 102 and t = 200 gives 204.
			// Offsets from 1 to 50 match no branch, so the header keeps whatever style it had
			// last.
			titleView.setVisibility(View.VISIBLE);
			// 滑动距离大于150时切换返回图标为白色
			if (t > 150) {
				backButton.setImageResource(R.drawable.base_back_white);
				backButton.setPadding(0, 0, 0, 0);
			} // 否则切换为黑色
			else {
				int padding = DensityUtils.dip2px(getPageContext(), 10.0f);
				backButton.setPadding(DensityUtils.dip2px(getPageContext(), 6.0f), padding, padding, padding);
				backButton.setImageResource(R.drawable.top_back_black);
			}
		}
		// 当前滑动距离大于等于250时，切换为主题色背景
		else if (t >= 250) {
			// From offset 250 on, the header takes the opaque theme color and the white back icon
			// without padding.
			topLayout
					.setBackgroundColor(getResources().getColor(R.color.main_base_color));
			titleView.setVisibility(View.VISIBLE);
			backButton.setPadding(0, 0, 0, 0);
			backButton.setImageResource(R.drawable.base_back_white);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_goods_info_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void processHandlerMsg(Message msg) {
		// The progress dialog is dismissed for every message before the load state changes.
		TipUtils.getInstance().dismissProgressDialog();
		switch (msg.what) {
		case 0:
			int code = msg.arg1;
			switch (code) {
			case -1:
				// 网络异常
				changeLoadState(LoadState.FAILED);
				break;
			// Any code other than -1 or 100, including unparsed responses, falls to NODATA.
			case 100:
				changeLoadState(LoadState.SUCCESS);
				break;
			default:
				changeLoadState(LoadState.NODATA);
				break;
			}
			break;
		default:
			break;
		}
	}

}
