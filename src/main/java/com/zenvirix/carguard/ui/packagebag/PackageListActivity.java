/*
 * Lists service packages for the car stored in app preferences and lets the user pick one to buy
 * or reserve. loadPackages fetches the list on a worker thread and posts the response code to
 * processHandlerMsg. On success the first package is preselected and shown with a styled total
 * price. Selection lives in each item's note field, "1" for selected and "0" otherwise, and
 * updateTotalPrice and getSelectedPackageInfo both read it. Goods can be swapped through a
 * replacement screen whose result rewrites the remembered package's goods. Handler codes 5 and 10
 * come from the phone-binding popup, and onResume reloads once a first load is done if the stored
 * car model has changed.
 */
package com.zenvirix.carguard.ui.packagebag;

import android.content.Intent;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.albetia.hhbaseutils.LogUtils;
import com.albetia.hhbaseutils.TipUtils;
import com.albetia.hhbaseutils.state.LoadState;
import com.albetia.hhbaseutils.topbar.DefaultTopBar;
import com.albetia.hhbaseutils.ui.BaseDataActivity;
import com.zenvirix.carguard.R;
import com.zenvirix.carguard.adapter3.PackageAdapter;
import com.zenvirix.carguard.api.JsonUtils;
import com.zenvirix.carguard.api.PackageApi;
import com.zenvirix.carguard.listener.ItemClickListener;
import com.zenvirix.carguard.model.car.CarInfo;
import com.zenvirix.carguard.goodspackage.PackageGoods;
import com.zenvirix.carguard.goodspackage.PackageListItem;
import com.zenvirix.carguard.popup.BindPhonePopup;
import com.zenvirix.carguard.ui.car.MyCarListActivity;
import com.zenvirix.carguard.ui.user.login.LoginActivity;
import com.zenvirix.carguard.utils.AppHelper;
import com.zenvirix.carguard.utils.AppPrefs;
import com.zenvirix.carguard.utils.MessageUtils;
import com.zenvirix.carguard.utils.NumberUtils;
import com.zenvirix.carguard.utils.SendCodeTimer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PackageListActivity extends BaseDataActivity implements View.OnClickListener,
		PackageAdapter.OnGoodsClickListener, ItemClickListener {

	private TextView titleView, maintenanceView, maintenanceTimeView,
			totalPriceView, buyButton, reserveButton;
	private ListView listView;
	/**
	 * Filled on the loader thread and read on the UI thread; the adapter is built over this same
	 * list, so changes to item notes or goods lists show after notifyDataSetChanged.
	 */
	private List<PackageListItem> packageList;
	private PackageAdapter packageAdapter;
	private CarInfo carModel;
	/**
	 * 记录上次是不是第一次加载
	 */
	private boolean isFirstLoad = true;
	private BindPhonePopup bindPhonePopup;
	/**
	 * Index of the package whose goods are being replaced; set in onGoodsClick and read in
	 * onActivityResult.
	 */
	private int selectedPosition;

	@Override
	public boolean initOnCreate() {
		// 设置标题栏样式
		DefaultTopBar titleBar = getTopManager().getTopBar();
		AppHelper.styleTitleBar(getPageContext(), titleBar, true);
		// 设置标题点击事件
		titleView = titleBar.getTitleTextView();
		titleView.setOnClickListener(this);
		// The header with mileage and maintenance-days summaries is added under the title bar; the
		// vertical orientation makes it stack below instead of beside it.
		View topView = View.inflate(getPageContext(),
				R.layout.include_package_list_top, null);
		maintenanceView = getViewByID(topView,
				R.id.tv_package_list_top_maintenance);
		maintenanceTimeView = getViewByID(topView,
				R.id.tv_package_list_top_maintenance_time);
		// 控件默认是水平放置的
		getBaseTopLayout().setOrientation(LinearLayout.VERTICAL);
		getBaseTopLayout().addView(topView);
		// refreshCarInfo reads these stored car fields right away to fill the title and header.
		carModel = AppPrefs.getCarInfo(getPageContext());
		LogUtils.log("zxk", "小保养==" + carModel.getCarId());
		refreshCarInfo();
		// Tapping the no-data view switches back to the loading state so the user can retry.
		getLoadViewManager().setStateClickListener(LoadState.NODATA,
				new View.OnClickListener() {
					public void onClick(View v) {
						changeLoadState(LoadState.LOADING);
					}
				}, false);
		return false;
	}

	@Override
	public void onPageLoad() {
		loadPackages();
	}

	@Override
	public View initContentView() {
		View view = View.inflate(getPageContext(),
				R.layout.activity_package_list, null);
		listView = getViewByID(view, R.id.lv_package_list);
		totalPriceView = getViewByID(view,
				R.id.tv_package_list_total_price);
		buyButton = getViewByID(view,
				R.id.tv_package_list_buy);
		reserveButton = getViewByID(view,
				R.id.tv_package_list_reserve);
		return view;
	}

	@Override
	public void initValues() {

	}

	@Override
	public void initListeners() {
		buyButton.setOnClickListener(this);
		reserveButton.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Nothing is reloaded until the first response has been handled in processHandlerMsg.
		if (isFirstLoad || carModel == null) {
			return;
		}
		// The old model id is kept so it can be compared with the model reloaded from preferences.
		String modelId = carModel.getCarModelId();
		carModel = AppPrefs.getCarInfo(getPageContext());
		// 如果当前选中的车型被删除，则当前页面销毁
		if (TextUtils.isEmpty(carModel.getCarModelId())) {
			finish();
			return;
		}
		// Same model as before means the shown list is still valid.
		if (modelId.equals(carModel.getCarModelId())) {
			return;
		}
		refreshCarInfo();
		loadPackages();
	}

	private void refreshCarInfo() {
		String carName = carModel.getCarName();
		titleView.setText(carName);
		// With no stored mileage a no-history text is shown; otherwise it reads like "<mileage>km"
		// followed by a hint on the next line.
		if (TextUtils.isEmpty(carModel.getCurrentMileage())) {
			maintenanceView
					.setText(R.string.now_no_save_history);
		} else {
			maintenanceView.setText(carModel.getCurrentMileage() + "km\n"
					+ getString(R.string.main_car_info_hint1));
		}
		// Days since the last appointment, the day unit, then a hint on a second line.
		maintenanceTimeView.setText(carModel.getLastAppointmentDays()
				+ getString(R.string.gag_day) + "\n"
				+ getString(R.string.main_car_info_hint2));
	}

	/**
	 * 加载套餐列表
	 */
	private void loadPackages() {
		final String userId = AppPrefs.getUserId(getPageContext());
		new Thread(new Runnable() {
			public void run() {
				String json = PackageApi.getPackageList(userId,
						carModel.getCarModelId());
				int code = JsonUtils.parseCode(json);
				MessageUtils.getMessage(json);
				// Sets the no-data text before the result is known, so any later NODATA state
				// shows package_not_data.
				getLoadViewManager().changeLoadStateInfo(LoadState.NODATA, 0,
						getString(R.string.package_not_data));
				// Only code 100 parses the list; otherwise packageList keeps its previous value.
				if (100 == code) {
					PackageListItem packageItem = new PackageListItem(json);
					packageList = packageItem.parseList();
				}
				Message msg = getNewHandlerMessage();
				msg.what = 0;
				msg.arg1 = code;
				sendHandlerMessage(msg);
			}
		}).start();
	}

	/**
	 * 展示套餐数据
	 */
	private void showPackages() {
		if (packageList != null && packageList.size() > 0) {
			// The first package is preselected so the total price and the buy and reserve buttons
			// have a selection.
			packageList.get(0).setNote("1");
			packageAdapter = new PackageAdapter(getPageContext(), packageList);
			listView.setAdapter(packageAdapter);
			updateTotalPrice();
		} else {
			// An empty adapter clears old rows; the total price is left as it was.
			packageAdapter = new PackageAdapter(getPageContext(), new ArrayList<PackageListItem>());
			listView.setAdapter(packageAdapter);
		}
	}

	/**
	 * 更新总价
	 */
	private void updateTotalPrice() {
		double totalPrice = 0d;
		// Only the first package with note "1" counts, after which the loop breaks. Example: goods
		// priced "12.5" with num "2" and "30" with num "1" give 25 + 30 = 55; unparseable prices
		// or counts count as 0, and with no selection the total is 0.
		for (PackageListItem packageItem : packageList) {
			if (!"1".equals(packageItem.getNote())) {
				continue;
			}
			for (PackageGoods packageGoods : packageItem.getGoodsList()) {
				double price = NumberUtils.parseDoubleOrDefault(
						packageGoods.getPrice(), 0.0);
				int num = NumberUtils.parseIntOrDefault(packageGoods.getNum(),
						0);
				totalPrice += price * num;
			}
			break;
		}
		String totalText = getString(R.string.package_total) + getString(R.string.package_rmb)
				+ NumberUtils.formatDecimal(totalPrice, 2);
		// The color span runs from the end of the total label to the end of the text, the 10 dp
		// span covers the currency label, and the 16 dp span covers the amount; the true flag
		// makes the sizes dip.
		SpannableString spannableString = new SpannableString(totalText);
		ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
				ContextCompat.getColor(getPageContext(),
						R.color.main_base_color));
		// 创建字号的
		AbsoluteSizeSpan unitSizeSpan = new AbsoluteSizeSpan(10, true);
		AbsoluteSizeSpan amountSizeSpan = new AbsoluteSizeSpan(16, true);
		// 设置价格的颜色
		spannableString.setSpan(foregroundColorSpan,
				getString(R.string.package_total).length(),
				totalText.length(),
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		// 设置单位的样式
		spannableString.setSpan(
				unitSizeSpan,
				getString(R.string.package_total).length(),
				(getString(R.string.package_total) + getString(R.string.package_rmb))
						.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		// 设置数字的样式
		spannableString.setSpan(
				amountSizeSpan,
				(getString(R.string.package_total) + getString(R.string.package_rmb))
						.length(), totalText.length(),
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		totalPriceView.setText(spannableString);
	}

	/**
	 * 获取套餐id与商品id字符串数组
	 */
	private String[] getSelectedPackageInfo() {
		// Returns the package id and a goods string in which each goods is "id>class>num", joined
		// by "|", for example "7>2>1|9>3>4".
		String[] packageInfo = new String[2];
		String packageId = "";
		String goodsIds = "";
		// There is no break here, so the result depends on only one package having note "1", which
		// onItemClick2 and showPackages keep.
		for (PackageListItem packageListItem : packageList) {
			if ("1".equals(packageListItem.getNote())) {
				packageId = packageListItem.getPackageId();
				List<PackageGoods> goodsList = packageListItem.getGoodsList();
				for (PackageGoods packageGoods : goodsList) {
					if (TextUtils.isEmpty(goodsIds)) {
						goodsIds = packageGoods.getGoodsId() + ">"
								+ packageGoods.getGoodsClass() + ">"
								+ packageGoods.getNum();
					} else {
						goodsIds = goodsIds + "|" + packageGoods.getGoodsId()
								+ ">" + packageGoods.getGoodsClass() + ">"
								+ packageGoods.getNum();
					}
				}
			}
		}
		// An empty package id means nothing is selected, and onClick shows a choose-a-package
		// toast for it.
		packageInfo[0] = packageId;
		packageInfo[1] = goodsIds;
		return packageInfo;
	}

	/**
	 * 显示输入电话弹窗
	 */
	private void showPopup() {
		// The popup is created once and reused; its click bindings are renewed on each show.
		if (bindPhonePopup == null)
			bindPhonePopup = new BindPhonePopup(getPageContext());
		// The values 5 and 10 match the message codes that processHandlerMsg handles for the
		// verification code and the bind result.
		bindPhonePopup.bindGetVerifyCodeClick(getPageContext(), 5, getHandler());
		bindPhonePopup.bindSureClick(getPageContext(), 10, getHandler());
		bindPhonePopup.showAtLocation(getBaseParentLayout(), Gravity.NO_GRAVITY, 0, 0);
	}

	@Override
	public void onGoodsClick(int packagePosition, int goodsPosition, View view) {
		switch (view.getId()) {
		// 跳转到商品详情界面
		case R.id.iv_package_goods_list_goods_img:
			// A goods image opens its detail page, passing only the goods id.
			Intent intent = new Intent(getPageContext(),
					PackageGoodsInfoActivity.class);
			intent.putExtra(
					"goodsId",
					packageList.get(packagePosition).getGoodsList()
							.get(goodsPosition).getGoodsId());
			startActivity(intent);
			break;
		case R.id.v_item_package_goods_list:
			// Tapping a goods row opens the replacement list with the car model, goods id, class,
			// the package's full goods list and the row position, under request code 2.
			intent = new Intent(getPageContext(),
					PackageReplaceGoodsListActivity.class);
			intent.putExtra("car_model_id", carModel.getCarModelId());
			intent.putExtra("goodsId", packageList.get(packagePosition)
					.getGoodsList().get(goodsPosition).getGoodsId());
			intent.putExtra("goods_class", packageList.get(packagePosition)
					.getGoodsList().get(goodsPosition).getGoodsClass());
			intent.putExtra("goodsList",
					packageList.get(packagePosition).getGoodsList());
			intent.putExtra("position", goodsPosition);
			// Stored so the result can be written back into the right package.
			selectedPosition = packagePosition;
			startActivityForResult(intent, 2);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick2(int position, View view) {
		switch (view.getId()) {
		case R.id.iv_package_list_choose:
			// Marks exactly the tapped package "1" and every other one "0", keeping a single
			// selection.
			for (int i = 0; i < packageList.size(); i++) {
				if (position == i) {
					packageList.get(i).setNote("1");
				} else {
					packageList.get(i).setNote("0");
				}
			}
			packageAdapter.notifyDataSetChanged();
			updateTotalPrice();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (RESULT_OK == resultCode && requestCode == 2 && data != null) {
			// The goods list is cleared and refilled in place rather than replaced, so the
			// adapter, which holds the same objects, shows the new goods.
			packageList.get(selectedPosition).getGoodsList().clear();
			packageList
					.get(selectedPosition)
					.getGoodsList()
					.addAll(
							(ArrayList<PackageGoods>) data
									.getSerializableExtra("packageGoodsList"));
			packageAdapter.notifyDataSetChanged();
			updateTotalPrice();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The title opens the car list; a car changed there is picked up by onResume.
		case R.id.hh_tv_top_title:
			startActivity(new Intent(getPageContext(), MyCarListActivity.class));
			break;
		case R.id.tv_package_list_buy:
			// An isUse value of "0" marks the account as disabled and blocks buying.
			if ("0".equals(AppPrefs
					.getIsUse(getPageContext()))) {
				TipUtils.getInstance().showToast(getPageContext(), R.string.account_disable);
				return;
			}
			// Users who are not logged in are sent to the login screen first.
			if (AppPrefs.isLoggedIn(getPageContext())) {
				String[] packageInfo = getSelectedPackageInfo();
				if (!TextUtils.isEmpty(packageInfo[0])) {
					// An empty "loginName" preference shows the phone-binding popup instead of
					// continuing.
					if (!TextUtils.isEmpty(AppPrefs.getPrefString(getPageContext(),
							"loginName"))) {
						Intent intent = new Intent(getPageContext(),
								PackageAppointmentActivity.class);
						// Only the buy path passes the car model; the reserve path below sends
						// only the package and goods.
						intent.putExtra("model", carModel);
						intent.putExtra("packageId", packageInfo[0]);
						intent.putExtra("goodsIds", packageInfo[1]);
						intent.putExtra("mark", "1");// 判断为用户点击立即购买
						startActivity(intent);
					} else {
						showPopup();
					}
				} else {
					TipUtils.getInstance().showToast(getPageContext(), R.string.package_please_choose_one_package);
				}
			} else {
				startActivity(new Intent(getPageContext(), LoginActivity.class));
			}
			break;
		case R.id.tv_package_list_reserve:
			// The reserve button runs the same checks as buy but sends mark "2" and no car model.
			if ("0".equals(AppPrefs
					.getIsUse(getPageContext()))) {
				TipUtils.getInstance().showToast(getPageContext(), R.string.account_disable);
				return;
			}
			if (AppPrefs.isLoggedIn(getPageContext())) {
				String[] packageInfo = getSelectedPackageInfo();
				if (!TextUtils.isEmpty(packageInfo[0])) {
					if (!TextUtils.isEmpty(AppPrefs.getPrefString(getPageContext(),
							"loginName"))) {
						Intent intent = new Intent(getPageContext(),
								PackageAppointmentActivity.class);
						intent.putExtra("packageId", packageInfo[0]);
						intent.putExtra("goodsIds", packageInfo[1]);
						intent.putExtra("mark", "2");// 判断为用户点击预约维护
						startActivity(intent);
					} else {
						showPopup();
					}
				} else {
					TipUtils.getInstance().showToast(getPageContext(), R.string.package_please_choose_one_package);
				}
			} else {
				startActivity(new Intent(getPageContext(), LoginActivity.class));
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void processHandlerMsg(Message msg) {
		switch (msg.what) {
		case 0:
			// Clearing this flag lets onResume reload the list when the car model changes.
			isFirstLoad = false;
			int code = msg.arg1;
			switch (code) {
			case -1:
				changeLoadState(LoadState.FAILED);
				break;
			case 100:
				// A successful code with an empty or unparsed list is still treated as no data.
				if (packageList != null && packageList.size() > 0) {
					changeLoadState(LoadState.SUCCESS);
					showPackages();
				} else {
					changeLoadState(LoadState.NODATA);
				}
				break;
			default:
				changeLoadState(LoadState.NODATA);
				break;
			}
			break;
		case 5:
			// 获取验证码后开始倒计时
			Map<String, Object> verifyCodeMap = (Map<String, Object>) msg.obj;
			TextView textView = (TextView) verifyCodeMap
					.get("getVerifyCodeTextView");
			String hint = (String) verifyCodeMap.get("hint");
			// The popup's map supplies the text view that counts down from 120 and the hint shown
			// as a toast.
			SendCodeTimer.getInstance().startCountDown(textView, 120, getPageContext());
			TipUtils.getInstance().showToast(getPageContext(), hint);
			break;
		case 10:
			// 提示绑定结果并关闭弹窗
			TipUtils.getInstance().showToast(getPageContext(), (String) msg.obj);
			// The popup is dismissed after any bind result, with the message text from msg.obj.
			bindPhonePopup.dismiss();
			break;
		case 100:
			// arg1 of -1 shows the generic network error; otherwise msg.obj holds the text to
			// show.
			if (msg.arg1 != -1) {
				TipUtils.getInstance().showToast(getPageContext(), (String) msg.obj);
			} else {
				TipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
			}
			break;
		default:
			break;
		}
	}
}
