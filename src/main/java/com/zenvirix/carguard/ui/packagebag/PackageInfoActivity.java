/*
 * Shows one service package for the user's car model. loadPackageInfo fetches it on a worker
 * thread, and processHandlerMsg then binds it on the UI thread into the banner, price, tags, goods
 * list, comments and a tab pager with one GoodsInfoFragment per distinct goods class. Scrolling
 * the app bar drives onOffsetChanged, which swaps the header and highlights the package, comment
 * or detail tab by distance, while tapping those tabs moves the bar. The favourite, buy and
 * reserve buttons start network calls or checks whose outcomes come back as handler messages or
 * activity results. The shared fields packageInfo, collectState and actionType carry state between
 * these paths, and goBack reads collectState to pick the result returned to the caller.
 */
package com.zenvirix.carguard.ui.packagebag;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albetia.hhbaseutils.DensityUtils;
import com.albetia.hhbaseutils.LogUtils;
import com.albetia.hhbaseutils.ScreenUtils;
import com.albetia.hhbaseutils.TipUtils;
import com.albetia.hhbaseutils.listener.DialogClickListener;
import com.albetia.hhbaseutils.state.LoadState;
import com.albetia.hhbaseutils.topbar.DefaultTopBar;
import com.albetia.hhbaseutils.ui.ShareActivity;
import com.albetia.hhbaseutils.view.HHAtMostListView;
import com.zenvirix.carguard.R;
import com.zenvirix.carguard.adapter5.TabFragmentStateAdapter;
import com.zenvirix.carguard.adapter4.CommentAdapter;
import com.zenvirix.carguard.adapter3.PackageGoodsAdapter;
import com.zenvirix.carguard.api.JsonUtils;
import com.zenvirix.carguard.api.PackageApi;
import com.zenvirix.carguard.fragment.GoodsInfoFragment;
import com.zenvirix.carguard.listener.ItemClickListener;
import com.zenvirix.carguard.model.car.CarInfo;
import com.zenvirix.carguard.goodspackage.PackageDetail;
import com.zenvirix.carguard.goodspackage.PackageGallery;
import com.zenvirix.carguard.goodspackage.PackageGoods;
import com.zenvirix.carguard.popup.BindPhonePopup;
import com.zenvirix.carguard.ui.car.AddCarFirstActivity;
import com.zenvirix.carguard.ui.user.UserCommentListActivity;
import com.zenvirix.carguard.ui.user.login.LoginActivity;
import com.zenvirix.carguard.utils.AppHelper;
import com.zenvirix.carguard.utils.AppPrefs;
import com.zenvirix.carguard.utils.DialogHelper;
import com.zenvirix.carguard.utils.MessageUtils;
import com.zenvirix.carguard.utils.NumberUtils;
import com.zenvirix.carguard.utils.SendCodeTimer;
import com.zenvirix.carguard.utils.ShareUtils;
import com.zenvirix.carguard.utils.banner.BannerImageClickListener;
import com.zenvirix.carguard.utils.banner.BannerImageLoader;
import com.zenvirix.carguard.utils.image.ImageLoader.ImageShape;
import com.zenvirix.carguard.utils.position.PositionHolder.Position;
import com.zenvirix.huahansoftcustomviewutils.banner.holder.BannerHolderCreator;
import com.zenvirix.huahansoftcustomviewutils.banner.holder.BannerViewHolder;
import com.zenvirix.huahansoftcustomviewutils.banner.view.BannerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 套餐详情
 */
public class PackageInfoActivity extends ShareActivity implements AppBarLayout.OnOffsetChangedListener, View.OnClickListener, AdapterView.OnItemClickListener, ItemClickListener {

	/**
	 * Header over the banner; bindPackageInfo gives it the main base colour once data arrives.
	 */
	private RelativeLayout topLayout;

	/**
	 * Back arrow in the header; a tap goes through goBack, the same path the hardware back key
	 * takes.
	 */
	private ImageView backImage;

	/**
	 * Shown only while the app bar is fully expanded; after a login for buying or reserving it is
	 * overwritten with the saved car's name.
	 */
	private TextView carNameText;

	/**
	 * Header row that onOffsetChanged shows once the bar has scrolled past 350 px and hides again
	 * at 0.
	 */
	private LinearLayout topInfoLayout;

	private BannerView galleryBanner;

	private TextView priceText, saleNumText, packageNameText, subtitleText;

	private LinearLayout tagLayout, serviceTagLayout;

	private HHAtMostListView goodsListView;
	/**
	 * Created in bindPackageInfo only when the package has goods; after a goods replacement
	 * (request 6) it is told that its data changed.
	 */
	private PackageGoodsAdapter goodsAdapter;

	/**
	 * Its getTop() is the scroll anchor for the comment tab, both in onOffsetChanged and in the
	 * comment tab tap.
	 */
	private LinearLayout commentLayout, commentCountLayout;

	private TextView commentCountText;

	private HHAtMostListView commentListView;

	private TextView viewAllCommentText;

	private TextView noCommentText;

	/**
	 * Its getTop() marks the distance at which the detail tab becomes the highlighted one.
	 */
	private LinearLayout detailLayout;

	/**
	 * Tabs and pager are linked in both directions in setupPagerTabs, one page per distinct goods
	 * class.
	 */
	private TabLayout goodsUrlTabs;
	private ViewPager viewPager;

	private TextView shareText, collectText, buyText, reserveText;

	/**
	 * Created on first need in showPopup and reused afterwards; processHandlerMsg dismisses it on
	 * message 10.
	 */
	private BindPhonePopup bindPhonePopup;

	/**
	 * Assigned on the worker thread in loadPackageInfo only for response code 100, then read on
	 * the UI thread once message 0 arrives; stays null until a successful load, which goBack
	 * checks.
	 */
	private PackageDetail packageInfo;

	private Toolbar toolbar;

	/**
	 * updateTabStyles keeps one of these three labels highlighted, as long as callers pass exactly
	 * one true flag.
	 */
	private TextView packageTabText, commentTabText, detailTabText;

	/**
	 * Seeded from the package in bindPackageInfo and flipped by handler messages 1 and 2; the
	 * collect button tests it to choose between cancelling and adding.
	 */
	private String collectState = "0";//0:未收藏 1:已收藏

	/**
	 * Kept so that message 10, which arrives after the phone-binding popup is confirmed, can
	 * resume whichever of buy or reserve opened it; 0 means neither was pressed.
	 */
	private int actionType = 0; //1（购买），2（预约）

	private AppBarLayout appBarLayout;

	/**
	 * Styles the base top bar as white on the main colour and registers this page with EventBus;
	 * onDestroy unregisters it.
	 */
	@Override
	public boolean initOnCreate() {
		DefaultTopBar topBar = getTopManager().getTopBar();
		topBar.setTopBackgroundColor(ContextCompat.getColor(getPageContext(), R.color.main_base_color));
		topBar.getBackTextView().setCompoundDrawablesWithIntrinsicBounds(R.drawable.base_back_white, 0, 0, 0);
		topBar.getTitleTextView().setTextColor(ContextCompat.getColor(getPageContext(), R.color.white));
		setPageTitle(R.string.package_info);
		EventBus.getDefault().register(this);
		return false;
	}

	/**
	 * Also called again after a login made for favourites (request 13), so the detail and its
	 * collected state are reloaded with the now known user id.
	 */
	@Override
	public void onPageLoad() {
		loadPackageInfo();
	}

	/**
	 * Only looks views up; listeners are attached in initListeners and data in bindPackageInfo.
	 */
	@Override
	public View initContentView() {
		View view = View.inflate(getPageContext(), R.layout.activity_package_info, null);
		toolbar = getViewByID(view, R.id.toolbar);
		appBarLayout = getViewByID(view, R.id.app_bar_layout);
		topLayout = getViewByID(view, R.id.rl_package_info_top);
		backImage = getViewByID(view, R.id.iv_package_info_back);
		carNameText = getViewByID(view, R.id.tv_package_info_car_name);
		topInfoLayout = getViewByID(view, R.id.ll_package_info_top);
		packageTabText = getViewByID(view, R.id.tv_package_info_package);
		commentTabText = getViewByID(view, R.id.tv_package_info_comment);
		detailTabText = getViewByID(view, R.id.tv_package_info_detail);
		galleryBanner = getViewByID(view, R.id.banner_package_info_gallery);
		priceText = getViewByID(view, R.id.tv_package_info_price);
		saleNumText = getViewByID(view, R.id.tv_package_info_sale_num);
		packageNameText = getViewByID(view, R.id.tv_package_info_package_name);
		subtitleText = getViewByID(view, R.id.tv_package_info_subtitle);
		tagLayout = getViewByID(view, R.id.ll_package_info_tag_list);
		serviceTagLayout = getViewByID(view, R.id.ll_package_info_service_tag_list);
		goodsListView = getViewByID(view, R.id.lv_package_info_goods_list);

		commentLayout = getViewByID(view, R.id.ll_goods_info_comment);
		commentCountLayout = getViewByID(view, R.id.ll_package_info_comment_count);
		commentCountText = getViewByID(view, R.id.tv_package_info_comment_count);
		commentListView = getViewByID(view, R.id.lv_package_info_comment_list);
		viewAllCommentText = getViewByID(view, R.id.tv_package_info_view_all_comment);
		noCommentText = getViewByID(view, R.id.tv_package_info_not_comment);

		detailLayout = getViewByID(view, R.id.ll_package_info_detail);
		goodsUrlTabs = getViewByID(view, R.id.tl_package_info_goods_url);
		viewPager = getViewByID(view, R.id.main_vp_container);
		shareText = getViewByID(view, R.id.tv_package_info_share);
		collectText = getViewByID(view, R.id.tv_package_info_collect);
		buyText = getViewByID(view, R.id.tv_package_info_buy);
		reserveText = getViewByID(view, R.id.tv_package_info_reserve);
		return view;
	}

	@Override
	public void initValues() {
		getBaseTopLayout().removeAllViews();
	}

	/**
	 * The goods list is wired two ways: whole-row clicks reach onItemClick here, and taps on a
	 * row's image or arrow reach onItemClick2, because bindPackageInfo passes this activity to the
	 * adapter.
	 */
	@Override
	public void initListeners() {
		backImage.setOnClickListener(this);
		packageTabText.setOnClickListener(this);
		commentTabText.setOnClickListener(this);
		detailTabText.setOnClickListener(this);
		viewAllCommentText.setOnClickListener(this);
		shareText.setOnClickListener(this);
		collectText.setOnClickListener(this);
		buyText.setOnClickListener(this);
		reserveText.setOnClickListener(this);

		// 套餐商品列表项点击监听
		goodsListView.setOnItemClickListener(this);

		// Every movement of the app bar calls onOffsetChanged, which keeps the header and tab
		// highlight in step with the scroll.
		appBarLayout.addOnOffsetChangedListener(this);
	}

	@Override
	protected void onImagesPicked(ArrayList<String> data) {

	}

	@Override
	protected void dismissLoading(int page, int totalPage) {

	}

	/**
	 * Fetches the package on a worker thread and reports back through the handler with what = 0
	 * and arg1 = the response code. processHandlerMsg binds the views only when that code is 100.
	 */
	private void loadPackageInfo() {
		final String packageId = getIntent().getStringExtra("packageId");// 套餐ID
		String carModelId = AppPrefs.getCarInfo(getPageContext()).getCarModelId();//车型ID
		// With no saved car model the request uses "0" as the model id, so an empty or null
		// carModelId becomes "0".
		final String modelId = TextUtils.isEmpty(carModelId) ? "0" : carModelId;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// An intent mark of "2" opens the page to buy again from an order: that call also
				// sends the orderId extra and the detail is parsed with the "buy_num" key; any
				// other mark uses the plain detail call with the user id and the "goods_num" key.
				String json;
				String key;
				//mark 2 再买一单
				if("2".equals(getIntent().getStringExtra("mark"))){
					key = "buy_num";
					json = PackageApi.buyPackageAgain(getIntent().getStringExtra("orderId"), packageId, modelId);
				}else{
					key = "goods_num";
					json = PackageApi.getPackageDetails(AppPrefs.getUserId(getPageContext()), packageId, modelId);
				}
				// packageInfo is replaced only on code 100, so after a failed reload an earlier
				// package stays in place; the code itself reaches the UI as arg1 and sets the load
				// state.
				int code = JsonUtils.parseCode(json);
				if (100 == code) {
					packageInfo = new PackageDetail(json);
					packageInfo = packageInfo.parse(key);
				}
				Message message = getNewHandlerMessage();
				message.what = 0;
				message.arg1 = code;
				sendHandlerMessage(message);
			}
		}).start();
	}

	/**
	 * Adds the package to favourites. Success is posted as what = 1 so processHandlerMsg flips the
	 * button to the collected state. Failure goes through MessageUtils.sendMessage without that
	 * what, so the button is left as it was.
	 */
	private void addCollect() {
		// This progress dialog is closed at the top of processHandlerMsg, which runs for every
		// message, including failures.
		TipUtils.getInstance().showProgressDialog(getPageContext(), R.string.waiting, false);
		// The API call blocks, so it runs off the UI thread and reports back only through the
		// handler.
		new Thread() {
			@Override
			public void run() {
				super.run();
				String json = PackageApi.addPackageCollect(packageInfo.getPackageId(), AppPrefs.getUserId(getPageContext()));
				int code = JsonUtils.parseCode(json);
				String message = MessageUtils.getMessage(json);
				if (100 == code) {
					MessageUtils.sendMessage(getHandler(), 1, code, message);
				} else {
					MessageUtils.sendMessage(getHandler(), code, message);
				}
			}
		}.start();
	}

	/**
	 * Mirror of addCollect: success is posted as what = 2, which restores the uncollected button
	 * and sets collectState to "0"; on failure the button stays as it was.
	 */
	private void cancelCollect() {
		TipUtils.getInstance().showProgressDialog(getPageContext(), R.string.waiting, false);
		new Thread() {
			@Override
			public void run() {
				super.run();
				String json = PackageApi.deletePackageCollect(packageInfo.getPackageId(), AppPrefs.getUserId(getPageContext()));
				int code = JsonUtils.parseCode(json);
				String message = MessageUtils.getMessage(json);
				if (100 == code) {
					MessageUtils.sendMessage(getHandler(), 2, code, message);
				} else {
					MessageUtils.sendMessage(getHandler(), code, message);
				}
			}
		}.start();
	}

	/**
	 * Runs on the UI thread after a code-100 load. Each optional section (subtitle, service tags,
	 * goods, comments) is either filled and shown or hidden when its data is empty.
	 */
	private void bindPackageInfo() {
		// 幻灯片
		initBanner();
		topLayout.setBackgroundColor(getResources().getColor(R.color.main_base_color));
		carNameText.setVisibility(View.VISIBLE);
		carNameText.setText(packageInfo.getCarName());
		priceText.setText(packageInfo.getPrice());
		saleNumText.setText(String.format(getString(R.string.package_sale_num), packageInfo.getSaleNum()));
		packageNameText.setText(packageInfo.getPackageName());
		if (!TextUtils.isEmpty(packageInfo.getSubtitle())) {
			subtitleText.setVisibility(View.VISIBLE);
			subtitleText.setText(packageInfo.getSubtitle());
		} else {
			subtitleText.setVisibility(View.GONE);
		}
		AppHelper.fillTagLayout(getPageContext(), tagLayout, packageInfo.getTags());

		// Example: "Free wash,Warranty" yields two small labels, each with the service-tag icon on
		// its left and a 15 dp gap after it; the layout is emptied first so a rebind does not
		// duplicate them.
		if (!TextUtils.isEmpty(packageInfo.getServiceTags())) {
			serviceTagLayout.setVisibility(View.VISIBLE);
			serviceTagLayout.removeAllViews();
			serviceTagLayout.setOrientation(LinearLayout.HORIZONTAL);
			String tags[] = packageInfo.getServiceTags().split(",");
			for (String s : tags) {
				TextView textView = new TextView(getPageContext());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.rightMargin = DensityUtils.dip2px(getPageContext(), 15);
				textView.setLayoutParams(params);
				textView.setTextColor(ContextCompat.getColor(getPageContext(), R.color.text_black_hint));
				textView.setTextSize(10);
				textView.setText(s);
				textView.setCompoundDrawablePadding(DensityUtils.dip2px(getPageContext(), 3));
				textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.package_service_tag, 0, 0, 0);
				serviceTagLayout.addView(textView);
			}
		} else {
			serviceTagLayout.setVisibility(View.GONE);
		}
		// 套餐包含商品列表
		if (packageInfo.getGoodsList() != null && packageInfo.getGoodsList().size() > 0) {
			goodsListView.setVisibility(View.VISIBLE);
			// The adapter receives this activity as its ItemClickListener, which routes image and
			// arrow taps to onItemClick2.
			goodsAdapter = new PackageGoodsAdapter(getPageContext(), packageInfo.getGoodsList(), this);
			goodsListView.setAdapter(goodsAdapter);
		} else {
			goodsListView.setVisibility(View.GONE);
		}
		// With no comments the count row, list and view-all link are hidden and the empty-state
		// text is shown instead.
		if (packageInfo.getComments() != null && packageInfo.getComments().size() > 0) {
			commentCountLayout.setVisibility(View.VISIBLE);
			commentListView.setVisibility(View.VISIBLE);
			commentCountText.setText(String.format(getString(R.string.package_comment_count), packageInfo.getCommentCount()));
			CommentAdapter adapter = new CommentAdapter(getPageContext(), packageInfo.getComments());
			commentListView.setAdapter(adapter);
			viewAllCommentText.setVisibility(View.VISIBLE);
			noCommentText.setVisibility(View.GONE);
		} else {
			commentCountLayout.setVisibility(View.GONE);
			commentListView.setVisibility(View.GONE);
			viewAllCommentText.setVisibility(View.GONE);
			noCommentText.setVisibility(View.VISIBLE);
		}
		// collectState follows the server value; only "1" shows the collected icon and text, any
		// other value the uncollected ones.
		collectState = packageInfo.getCollected();
		if ("1".equals(packageInfo.getCollected())) {
			collectText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.package_collected, 0, 0);
			collectText.setText(R.string.is_collect);
		} else {
			collectText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.package_collect, 0, 0);
			collectText.setText(R.string.package_collect);
		}
		// Tabs are rebuilt last because they are derived from the goods list bound above.
		setupPagerTabs();
	}

	/**
	 * Makes the banner a square as wide as the screen; for example a 1080 px wide screen gives a
	 * 1080 x 1080 banner.
	 */
	private void initBanner() {
		galleryBanner.setIndicatorRes(R.drawable.banner_indicator_normal, R.drawable.banner_indicator_selected);
		int width = ScreenUtils.getScreenWidth(getPageContext());
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, width);
		galleryBanner.setLayoutParams(params);
		ArrayList<PackageGallery> gallery = null;
		// With no gallery images, one blank PackageGallery is added so the banner still has a page
		// for the loader created with R.drawable.default_img; no page click listener is set in
		// that case.
		if (packageInfo.getGalleries() == null || packageInfo.getGalleries().size() == 0) {
			gallery = new ArrayList<>();
			PackageGallery packageGallery = new PackageGallery();
			gallery.add(packageGallery);
		} else {
			gallery = packageInfo.getGalleries();
			galleryBanner.setBannerPageClickListener(new BannerImageClickListener(getPageContext(), gallery));
		}
		galleryBanner.setIndicatorVisible(true);
		galleryBanner.setPages(gallery, new BannerHolderCreator() {
			@Override
			public BannerViewHolder createViewHolder() {
				return new BannerImageLoader(ImageShape.RECTANGLE, R.drawable.default_img);
			}
		});
		galleryBanner.start();
	}

	/**
	 * Runs again after every goods replacement, so pages, tabs and both listener sets are cleared
	 * first; otherwise listeners and tabs would pile up. Pager and tabs are then linked in both
	 * directions.
	 */
	private void setupPagerTabs() {
		viewPager.removeAllViews();
		viewPager.clearOnPageChangeListeners();
		goodsUrlTabs.removeAllTabs();
		goodsUrlTabs.clearOnTabSelectedListeners();
		viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(goodsUrlTabs));
		goodsUrlTabs.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
		// Without goods the pager stays empty and no tabs are added.
		if (packageInfo.getGoodsList() != null && packageInfo.getGoodsList().size() > 0) {
			List<Fragment> fragments = new ArrayList<>();
			String packageClass[] = getResources().getStringArray(R.array.package_goods_class);
			String titles[] = new String[packageInfo.getGoodsList().size()];
			List<String> addedClasses = new ArrayList<>();
			// Only the first goods of each class gets a fragment and a title. Titles are indexed
			// by goods position, so a later goods of an already seen class leaves a null slot.
			// Example: classes "1","1","2" give two fragments and titles [name of class 1, null,
			// name of class 2]. The class is parsed as an int index into package_goods_class, with
			// 0 passed as the fallback.
			for (int i = 0; i < packageInfo.getGoodsList().size(); i++) {
				//商品分类存在多个相同的只取一个
				if (!addedClasses.contains(packageInfo.getGoodsList().get(i).getGoodsClass())) {
					addedClasses.add(packageInfo.getGoodsList().get(i).getGoodsClass());
					GoodsInfoFragment fragment = new GoodsInfoFragment();
					Bundle bundle = new Bundle();
					bundle.putString("goodsId", packageInfo.getGoodsList().get(i).getGoodsId());
					fragment.setArguments(bundle);
					fragments.add(fragment);
					titles[i] = packageClass[NumberUtils.parseIntOrDefault(packageInfo.getGoodsList().get(i).getGoodsClass(), 0)];
				}
			}
			addTabs(titles);
			TabFragmentStateAdapter tabAdapter = new TabFragmentStateAdapter(getSupportFragmentManager(), getPageContext(), fragments, titles);
			// The limit is the goods count, not the page count: the example above gives 3 for 2
			// pages, which keeps every page alive.
			viewPager.setOffscreenPageLimit(titles.length);
			viewPager.setAdapter(tabAdapter);
			viewPager.setPageMargin(DensityUtils.dip2px(getPageContext(), 5));
			viewPager.setCurrentItem(0);
		}
	}

	// Add TabItem
	private void addTabs(String titles[]) {
		// Null or empty titles are skipped, so only the slots that setupPagerTabs filled for
		// distinct classes become tabs; each tab uses a centred TextView as its custom view.
		for (String title : titles) {
			if (!TextUtils.isEmpty(title)) {
				TextView textView = new TextView(getPageContext());
				textView.setGravity(Gravity.CENTER);
				textView.setText(title);
				goodsUrlTabs.addTab(goodsUrlTabs.newTab().setCustomView(textView));
			}
		}
		// Posted so it runs after layout: CoordinatorLayout attaches the AppBarLayout's default
		// behavior while laying out, so getBehavior() can still be null before then, hence the
		// null check. A callback returning true lets the user drag the app bar itself to scroll
		// it.
		appBarLayout.post(() -> {
			CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
			AppBarLayout.Behavior appBarLayoutBehavior = (AppBarLayout.Behavior) params.getBehavior();
			if (appBarLayoutBehavior != null) {
				appBarLayoutBehavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
					@Override
					public boolean canDrag(AppBarLayout appBarLayout) {
						return true;
					}
				});
			}
		});
	}

	/**
	 * verticalOffset is 0 when the bar is fully expanded and negative as it collapses, so
	 * absVerticalOffset is the scrolled distance in pixels.
	 */
	@Override
	public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
		int absVerticalOffset = -verticalOffset;
		// Header by distance: 0 shows the car name and hides the top info row; 301 to 499 hides
		// the car name and shows the row only past 350 (320 hides it, 400 shows it); 500 and more
		// shows the row. From 1 to 300 no branch matches, so the header keeps its last state.
		if (absVerticalOffset <= 0) {
			carNameText.setVisibility(View.VISIBLE);
			backImage.setPadding(0, 0, 0, 0);
			backImage.setImageResource(R.drawable.base_back_white);
			topInfoLayout.setVisibility(View.GONE);
		} else if (absVerticalOffset > 300 && absVerticalOffset < 500) {
			carNameText.setVisibility(View.GONE);
			backImage.setPadding(0, 0, 0, 0);
			backImage.setImageResource(R.drawable.base_back_white);
			if (absVerticalOffset > 350) {
				topInfoLayout.setVisibility(View.VISIBLE);
			} else {
				topInfoLayout.setVisibility(View.GONE);
			}
		} else if (absVerticalOffset >= 500) {
			carNameText.setVisibility(View.GONE);
			backImage.setPadding(0, 0, 0, 0);
			backImage.setImageResource(R.drawable.base_back_white);
			topInfoLayout.setVisibility(View.VISIBLE);
		}
		// Tab highlight by distance, with commentTop and detailTop as those layouts' tops: package
		// under commentTop - dip2px(56); comment from commentTop + dip2px(8) to detailTop -
		// dip2px(8); detail above detailTop - dip2px(56). Example: with dip2px(56) = 168,
		// dip2px(8) = 24, commentTop 1200 and detailTop 2000, package is chosen under 1032,
		// comment from 1224 to 1976 and detail from 1977, since 1833 to 1976 meets the comment
		// test first; 1032 to 1223 leaves the tabs unchanged.
		if (absVerticalOffset >= 0 && absVerticalOffset < commentLayout.getTop() - DensityUtils.dip2px(getPageContext(), 56)) {
			//套餐还没有偏移顶部
			updateTabStyles(true, false, false);
		} else if ((commentLayout.getTop() - DensityUtils.dip2px(getPageContext(), 40) + DensityUtils.dip2px(getPageContext(), 48)) <= absVerticalOffset && absVerticalOffset <= (detailLayout.getTop() - DensityUtils.dip2px(getPageContext(), 56) + DensityUtils.dip2px(getPageContext(), 48))) {
			//评价还没有偏移顶部
			updateTabStyles(false, true, false);
		} else if (absVerticalOffset > detailLayout.getTop() - DensityUtils.dip2px(getPageContext(), 56)) {
			//商品详情还没有偏移顶部
			updateTabStyles(false, false, true);
		}
	}

	/**
	 * Each flag gives its tab the checked colour and bottom bar, or white text and the plain
	 * bottom bar when false.
	 */
	private void updateTabStyles(boolean isPackage, boolean isComment, boolean isDetail) {
		if (isPackage) {
			packageTabText.setTextColor(ContextCompat.getColor(getPageContext(), R.color.tv_goods_chat_bg));
			packageTabText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.shape_package_btn_bottom_checked);
		} else {
			packageTabText.setTextColor(ContextCompat.getColor(getPageContext(), R.color.white));
			packageTabText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.shape_package_btn_bottom);
		}
		if (isComment) {
			commentTabText.setTextColor(ContextCompat.getColor(getPageContext(), R.color.tv_goods_chat_bg));
			commentTabText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.shape_package_btn_bottom_checked);
		} else {
			commentTabText.setTextColor(ContextCompat.getColor(getPageContext(), R.color.white));
			commentTabText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.shape_package_btn_bottom);
		}
		if (isDetail) {
			detailTabText.setTextColor(ContextCompat.getColor(getPageContext(), R.color.tv_goods_chat_bg));
			detailTabText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.shape_package_btn_bottom_checked);
		} else {
			detailTabText.setTextColor(ContextCompat.getColor(getPageContext(), R.color.white));
			detailTabText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.shape_package_btn_bottom);
		}
	}

	/**
	 * Rebinds both popup buttons on every show with the what codes 5 and 10 and this page's
	 * handler; processHandlerMsg has the matching cases 5 and 10.
	 */
	private void showPopup() {
		if (null == bindPhonePopup) {
			bindPhonePopup = new BindPhonePopup(getPageContext());
		}
		bindPhonePopup.bindGetVerifyCodeClick(getPageContext(), 5, getHandler());
		bindPhonePopup.bindSureClick(getPageContext(), 10, getHandler());
		bindPhonePopup.showAtLocation(getBaseParentLayout(), Gravity.NO_GRAVITY, 0, 0);
	}

	/**
	 * 构建套餐商品ID+商品分类+商品数量字符串(goodsID>goodsClass>num|goodsId>goodsClass>num)
	 *
	 * @return 套餐商品ID+商品分类+商品数量字符串
	 */
	private String buildGoodsIds() {
		// Example: goods A (class 1, num 2) then B (class 3, num 1) give "A>1>2|B>3>1"; an empty
		// list gives "". The emptiness test only matters for the first goods, since every later
		// value already contains ">".
		String goodsIds = "";
		for (PackageGoods goods : packageInfo.getGoodsList()) {
			if (TextUtils.isEmpty(goodsIds)) {
				goodsIds = goods.getGoodsId() + ">" + goods.getGoodsClass() + ">" + goods.getNum();
			} else {
				goodsIds = goodsIds + "|" + goods.getGoodsId() + ">" + goods.getGoodsClass() + ">" + goods.getNum();
			}
		}
		return goodsIds;
	}

	/**
	 * Called by PackageGoodsAdapter for taps inside a row: the image opens the goods detail, and
	 * the right arrow opens the replacement list with request code 6, as tapping the row itself
	 * does in onItemClick.
	 */
	@Override
	public void onItemClick2(int pos, View view) {
		switch (view.getId()) {
			case R.id.iv_package_goods_list_goods_img:
				Intent intent = new Intent(getPageContext(), PackageGoodsInfoActivity.class);
				intent.putExtra("goodsId", packageInfo.getGoodsList().get(pos).getGoodsId());
				startActivity(intent);
				break;
			case R.id.iv_package_goods_list_arrow_right:
				// The replacement screen receives the whole current goods list and the row
				// position; onActivityResult reads the updated list back from "packageGoodsList".
				Intent replaceIntent = new Intent(getPageContext(), PackageReplaceGoodsListActivity.class);
				replaceIntent.putExtra("car_model_id", AppPrefs.getCarInfo(getPageContext()).getCarModelId());
				replaceIntent.putExtra("goodsId", packageInfo.getGoodsList().get(pos).getGoodsId());
				replaceIntent.putExtra("goods_class", packageInfo.getGoodsList().get(pos).getGoodsClass());
				replaceIntent.putExtra("goodsList", packageInfo.getGoodsList());
				replaceIntent.putExtra("position", pos);
				startActivityForResult(replaceIntent, 6);
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
			//套餐商品列表
			case R.id.lv_package_info_goods_list:
				Intent intent = new Intent(getPageContext(), PackageReplaceGoodsListActivity.class);
				intent.putExtra("car_model_id", AppPrefs.getCarInfo(getPageContext()).getCarModelId());
				intent.putExtra("goodsId", packageInfo.getGoodsList().get(position).getGoodsId());
				intent.putExtra("goods_class", packageInfo.getGoodsList().get(position).getGoodsClass());
				intent.putExtra("goodsList", packageInfo.getGoodsList());
				intent.putExtra("position", position);
				startActivityForResult(intent, 6);
				break;
		}
	}

	/**
	 * Only RESULT_OK results are handled, and only for request codes 6, 13, 14 and 15; request 12,
	 * used to add a car, has no case here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored for every request code.
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
				case 6:
					//更换商品回传列表信息
					if (data != null) {
						// The goods list held by packageInfo is refilled in place, then the
						// adapter is notified so the rows redraw.
						packageInfo.getGoodsList().clear();
						packageInfo.getGoodsList().addAll((ArrayList<PackageGoods>) data.getSerializableExtra("packageGoodsList"));
						goodsAdapter.notifyDataSetChanged();
						// The price is recomputed as the sum of price times quantity over the new
						// goods, with 0.0 and 0 passed as fallbacks. Example: 99.5 x 2 plus 30 x 1
						// gives 229.0, then formatted with 2 decimals.
						double price = 0;
						for (PackageGoods item : packageInfo.getGoodsList()) {
							price += NumberUtils.parseDoubleOrDefault(item.getPrice(), 0.0) * NumberUtils.parseIntOrDefault(item.getNum(), 0);
						}
						priceText.setText(NumberUtils.formatDecimal(price, 2));
						// Rebuilt because the goods classes, and so the tabs, may have changed.
						setupPagerTabs();
					}
					break;
				//登录收藏返回结果
				case 13:
					onPageLoad();
					break;
				//登录购买返回结果
				case 14:
					// Repeats the buy checks from onClick once login returns, without the
					// disabled-account check: a bound phone (non-empty loginName), then a saved
					// car with a name, then a matching car model.
					if (!TextUtils.isEmpty(AppPrefs.getPrefString(getPageContext(), "loginName"))) {
						CarInfo defaultCarInfo = AppPrefs.getCarInfo(getPageContext());
						if (defaultCarInfo != null && !TextUtils.isEmpty(defaultCarInfo.getCarName())) {
							carNameText.setText(defaultCarInfo.getCarName());
							// A matching model opens PackageAppointmentActivity with mark "1" and
							// the saved car as "model"; a different model shows the
							// recommend-package dialog instead.
							if (defaultCarInfo.getCarModelId().equals(packageInfo.getCarModelId())) {
								//同一车型直接跳转进入订单页面
								Intent intent = new Intent(getPageContext(), PackageAppointmentActivity.class);
								intent.putExtra("model", AppPrefs.getCarInfo(getPageContext()));
								intent.putExtra("packageId", packageInfo.getPackageId());
								intent.putExtra("goodsIds", buildGoodsIds());
								intent.putExtra("mark", "1");//表示购买
								startActivity(intent);
							} else {
								//不是同一车型，提示车型不匹配
								showPackageListDialog();
							}
						} else {
							// No saved car: the dialog's button opens AddCarFirstActivity with
							// request code 12 and closes the dialog.
							DialogHelper.showSingleButtonDialog(getPageContext(), getString(R.string.please_bind_your_love_car), new DialogClickListener() {
								@Override
								public void onClick(Dialog dialog, View view) {
									Intent intent = new Intent(getPageContext(), AddCarFirstActivity.class);
									startActivityForResult(intent, 12);
									dialog.dismiss();
								}
							});
						}
					} else {
						showPopup();
					}
					break;
				//登录预约返回结果
				case 15:
					// Same chain as request 14, but a match opens PackageAppointmentActivity with
					// mark "2" and without the "model" extra.
					if (!TextUtils.isEmpty(AppPrefs.getPrefString(getPageContext(), "loginName"))) {
						CarInfo defaultCarInfo = AppPrefs.getCarInfo(getPageContext());
						if (defaultCarInfo != null && !TextUtils.isEmpty(defaultCarInfo.getCarName())) {
							carNameText.setText(defaultCarInfo.getCarName());
							if (defaultCarInfo.getCarModelId().equals(packageInfo.getCarModelId())) {
								//同一车型直接跳转进入订单页面
								Intent intent = new Intent(getPageContext(), PackageAppointmentActivity.class);
								intent.putExtra("packageId", packageInfo.getPackageId());
								intent.putExtra("mark", "2");//表示预约
								intent.putExtra("goodsIds", buildGoodsIds());
								startActivity(intent);
							} else {
								showPackageListDialog();
							}
						} else {
							//未绑定爱车
							DialogHelper.showSingleButtonDialog(getPageContext(), getString(R.string.please_bind_your_love_car), new DialogClickListener() {
								@Override
								public void onClick(Dialog dialog, View view) {
									Intent intent = new Intent(getPageContext(), AddCarFirstActivity.class);
									startActivityForResult(intent, 12);
									dialog.dismiss();
								}
							});
						}
					} else {
						showPopup();
					}
					break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			//返回
			case R.id.iv_package_info_back:
				goBack();
				break;
			//点击套餐
			case R.id.tv_package_info_package:
				// Expands the bar back to the package section and, after layout, makes the bar
				// draggable in the same way addTabs does.
				appBarLayout.setExpanded(true);
				appBarLayout.post(new Runnable() {
					@Override
					public void run() {
						CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
						CoordinatorLayout.Behavior behavior = params.getBehavior();
						if (behavior instanceof AppBarLayout.Behavior) {
							AppBarLayout.Behavior appBarLayoutBehavior = (AppBarLayout.Behavior) behavior;
							appBarLayoutBehavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
								@Override
								public boolean canDrag(AppBarLayout appBarLayout) {
									return true;
								}
							});
						}
					}
				});
				break;
			//点击评价
			case R.id.tv_package_info_comment:
				// Highlights the comment tab at once, then sets the bar offset to -(commentTop +
				// dip2px(8)); that distance is exactly the lower bound of the comment range in
				// onOffsetChanged, so the highlight stays on comment.
				updateTabStyles(false, true, false);
				CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
				CoordinatorLayout.Behavior behavior = params.getBehavior();
				if (behavior instanceof AppBarLayout.Behavior) {
					AppBarLayout.Behavior appBarLayoutBehavior = (AppBarLayout.Behavior) behavior;
					appBarLayoutBehavior.setTopAndBottomOffset(-(commentLayout.getTop() + DensityUtils.dip2px(getPageContext(), 8)));
				}
				break;
			//点击图文详情
			case R.id.tv_package_info_detail:
				// Collapses the bar completely to bring the detail section up.
				appBarLayout.setExpanded(false);
				break;
			//查看所有评价
			case R.id.tv_package_info_view_all_comment: {
				Intent intent = new Intent(getPageContext(), UserCommentListActivity.class);
				intent.putExtra("package_id", packageInfo.getPackageId());
				startActivity(intent);
				break;
			}
			//分享套餐
			case R.id.tv_package_info_share:
				// The share card uses the package's share title, description and URL together with
				// the share_logo bitmap.
				Bitmap logoBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.share_logo);
				startShare(ShareUtils.buildShareParams(getPageContext(), packageInfo.getShareTitle(), packageInfo.getShareDesc(), packageInfo.getShareUrl(), "", logoBitmap));
				break;
			//收藏
			case R.id.tv_package_info_collect:
				// Without a login the user goes to LoginActivity with request 13, whose result
				// reloads the whole page; when logged in, collectState decides between cancelling
				// and adding.
				if (AppPrefs.isLoggedIn(getPageContext())) {
					if ("1".equals(collectState)) {
						cancelCollect();
					} else {
						addCollect();
					}
				} else {
					startActivityForResult(new Intent(getPageContext(), LoginActivity.class), 13);
				}

				break;
			//购买
			case R.id.tv_package_info_buy:
				// An IsUse value of "0" blocks buying with a toast before any login check.
				if ("0".equals(AppPrefs.getIsUse(getPageContext()))) {
					TipUtils.getInstance().showToast(getPageContext(), R.string.account_disable);
					return;
				}
				// Stored before the login checks so that message 10 can resume the purchase after
				// the phone-binding popup.
				actionType = 1;
				if (AppPrefs.isLoggedIn(getPageContext())) {
					if (!TextUtils.isEmpty(AppPrefs.getPrefString(getPageContext(), "loginName"))) {
						CarInfo defaultCarInfo = AppPrefs.getCarInfo(getPageContext());
						if (defaultCarInfo != null && !TextUtils.isEmpty(defaultCarInfo.getCarName())) {
							LogUtils.log("devlog", "defaultCarName==" + defaultCarInfo.getCarName());
							// The saved car's model must equal the package's; otherwise the user
							// is pointed to the package list.
							if (defaultCarInfo.getCarModelId().equals(packageInfo.getCarModelId())) {
								//同一车型直接跳转进入订单页面
								Intent intent = new Intent(getPageContext(), PackageAppointmentActivity.class);
								intent.putExtra("model", AppPrefs.getCarInfo(getPageContext()));
								intent.putExtra("packageId", packageInfo.getPackageId());
								intent.putExtra("goodsIds", buildGoodsIds());
								intent.putExtra("mark", "1");//表示购买
								startActivity(intent);
							} else {
								//不是同一车型，提示车型不匹配
								showPackageListDialog();
							}
						} else {
							DialogHelper.showSingleButtonDialog(getPageContext(), getString(R.string.please_bind_your_love_car), new DialogClickListener() {
								@Override
								public void onClick(Dialog dialog, View view) {
									LogUtils.log("devlog", "defaultCarName==123");
									Intent intent = new Intent(getPageContext(), AddCarFirstActivity.class);
									startActivityForResult(intent, 12);
									dialog.dismiss();
								}
							});
						}
					} else {
						showPopup();
					}
				} else {
					// Not logged in: the login result comes back as request 14, which runs these
					// checks again.
					startActivityForResult(new Intent(getPageContext(), LoginActivity.class), 14);
				}
				break;
			//预约
			case R.id.tv_package_info_reserve:
				// Same flow as buying, but with actionType 2, mark "2", no "model" extra and
				// request 15 for the login.
				if ("0".equals(AppPrefs.getIsUse(getPageContext()))) {
					TipUtils.getInstance().showToast(getPageContext(), R.string.account_disable);
					return;
				}
				actionType = 2;
				if (AppPrefs.isLoggedIn(getPageContext())) {
					if (!TextUtils.isEmpty(AppPrefs.getPrefString(getPageContext(), "loginName"))) {
						CarInfo defaultCarInfo = AppPrefs.getCarInfo(getPageContext());
						if (defaultCarInfo != null && !TextUtils.isEmpty(defaultCarInfo.getCarName())) {
							if (defaultCarInfo.getCarModelId().equals(packageInfo.getCarModelId())) {
								//同一车型直接跳转进入订单页面
								Intent intent = new Intent(getPageContext(), PackageAppointmentActivity.class);
								intent.putExtra("packageId", packageInfo.getPackageId());
								intent.putExtra("mark", "2");//表示预约
								intent.putExtra("goodsIds", buildGoodsIds());
								startActivity(intent);
							} else {
								showPackageListDialog();
							}
						} else {
							//未绑定爱车
							DialogHelper.showSingleButtonDialog(getPageContext(), getString(R.string.please_bind_your_love_car), new DialogClickListener() {
								@Override
								public void onClick(Dialog dialog, View view) {
									Intent intent = new Intent(getPageContext(), AddCarFirstActivity.class);
									startActivityForResult(intent, 12);
									dialog.dismiss();
								}
							});
						}
					} else {
						showPopup();
					}
				} else {
					startActivityForResult(new Intent(getPageContext(), LoginActivity.class), 15);
				}
				break;
		}
	}

	/**
	 * Runs on the UI thread for every message that this page's worker threads and popup post, and
	 * closes any progress dialog first.
	 */
	@Override
	public void processHandlerMsg(Message msg) {
		TipUtils.getInstance().dismissProgressDialog();
		switch (msg.what) {
			case 0:
				// Load result: arg1 -1 marks the page FAILED, 100 marks SUCCESS and binds the
				// data, and any other code shows NODATA.
				switch (msg.arg1) {
					case -1:
						changeLoadState(LoadState.FAILED);
						break;
					case 100:
						changeLoadState(LoadState.SUCCESS);
						bindPackageInfo();
						break;
					default:
						changeLoadState(LoadState.NODATA);
						break;
				}
				break;
			case 1:
				// The server text in obj is shown; the button switches to collected and
				// collectState to "1", so the next tap cancels.
				TipUtils.getInstance().showToast(getPageContext(), (String) msg.obj);
				collectText.setText(R.string.is_collect);
				collectText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.package_collected, 0, 0);
				collectState = "1";
				break;
			case 2:
				TipUtils.getInstance().showToast(getPageContext(), (String) msg.obj);
				collectText.setText(R.string.package_collect);
				collectText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.package_collect, 0, 0);
				collectState = "0";
				break;
			case 5:
				// The verify-code click posts a map holding the code button and a hint; the button
				// is re-enabled and handed to SendCodeTimer for a countdown of 120.
				Map<String, Object> map = (Map<String, Object>) msg.obj;
				TextView view = (TextView) map.get("getVerifyCodeTextView");
				String hint = (String) map.get("hint");
				view.setEnabled(true);
				SendCodeTimer.getInstance().startCountDown(view, 120, getPageContext());
				TipUtils.getInstance().showToast(getPageContext(), hint);
				break;
			case 10:
				TipUtils.getInstance().showToast(getPageContext(), (String) msg.obj);
				//关闭登录弹窗
				bindPhonePopup.dismiss();
				//表示没有操作
				if (actionType == 0) {
					return;
				}
				// After the phone is bound, the pending action continues: a different car model
				// shows the recommend dialog and stops; otherwise actionType 1 opens the purchase
				// and any other non-zero value the reservation.
				CarInfo defaultCarInfo = AppPrefs.getCarInfo(getPageContext());
				if (defaultCarInfo != null && !TextUtils.isEmpty(defaultCarInfo.getCarName())) {
					if (!defaultCarInfo.getCarModelId().equals(packageInfo.getCarModelId())) {
						showPackageListDialog();
						return;
					}
					if (1 == actionType) {
						//同一车型直接跳转进入订单页面
						Intent intent = new Intent(getPageContext(), PackageAppointmentActivity.class);
						intent.putExtra("model", AppPrefs.getCarInfo(getPageContext()));
						intent.putExtra("packageId", packageInfo.getPackageId());
						intent.putExtra("goodsIds", buildGoodsIds());
						intent.putExtra("mark", "1");//表示购买
						startActivity(intent);
					} else {
						Intent intent = new Intent(getPageContext(), PackageAppointmentActivity.class);
						intent.putExtra("packageId", packageInfo.getPackageId());
						intent.putExtra("mark", "2");//表示预约
						intent.putExtra("goodsIds", buildGoodsIds());
						startActivity(intent);
					}
				} else {
					//未绑定爱车
					DialogHelper.showSingleButtonDialog(getPageContext(), getString(R.string.please_bind_your_love_car), new DialogClickListener() {
						@Override
						public void onClick(Dialog dialog, View view) {
							Intent intent = new Intent(getPageContext(), AddCarFirstActivity.class);
							startActivityForResult(intent, 12);
							dialog.dismiss();
						}
					});
				}
				break;
			case 100:
				// arg1 -1 shows the generic network-error string; any other arg1 shows the server
				// text carried in obj.
				if (msg.arg1 != -1) {
					TipUtils.getInstance().showToast(getPageContext(), (String) msg.obj);
				} else {
					TipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
				}
				break;
		}
	}

	/**
	 * The dialog's confirm button opens PackageListActivity and dismisses the dialog; this page
	 * stays open.
	 */
	private void showPackageListDialog() {
		//不是同一车型，提示车型不匹配
		DialogHelper.showRecommendPackageDialog(getPageContext(), new DialogClickListener() {
			@Override
			public void onClick(Dialog dialog, View view) {
				Intent intent = new Intent(getPageContext(), PackageListActivity.class);
				startActivity(intent);
				dialog.dismiss();
			}
		});
	}

	/**
	 * Unregisters the EventBus subscriber that initOnCreate registered.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Delivered on the main thread; a Position value of 1 closes this page with RESULT_OK, and any
	 * other value is ignored.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void OnAddCarInfoMainThreadEvent(Position position) {
		if (1 == position.getValue()) {
			setResult(RESULT_OK);
			finish();
		}
	}

	/**
	 * 按下返回键监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key always goes through goBack and is consumed; other keys get the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * When the page was not opened with isMain set to true and a package has loaded, an
	 * uncollected state returns RESULT_OK. Example: a user who removes the favourite and goes back
	 * gives the caller RESULT_OK. If the package never loaded, no result is set.
	 */
	private void goBack() {
		//如果不是从首页传过来，需要刷新列表
		if (!getIntent().getBooleanExtra("isMain", false)) {
			LogUtils.log("devlog", "iscollect==" + collectState);
			if (packageInfo != null) {
				//如果是未收藏，需要刷新列表
				if ("0".equals(collectState)) {
					setResult(RESULT_OK);
				}
			}
		}
		finish();
	}
}
