/*
 * Drives the confirm screen for a service package in two modes, chosen by the "mark" extra: "2"
 * books an on-site appointment with an address, a date and a time slot, and any other value only
 * buys the goods. Startup is a chain: onPageLoad gets location permission, the location callback
 * stores coordinates, city and address, loadOpenCities maps the city to a cityId, and the handler
 * then loads the package detail and calls bindPackageView. Network calls run on plain threads that
 * write shared fields such as packageInfo, timeItems, openCities and orderInfo. Each thread then
 * posts a message whose what code processHandlerMsg switches on to update the views. Submitting
 * creates the order and then opens payment or the order detail screen.
 */
package com.zenvirix.carguard.ui.packagebag;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.albetia.hhbaseutils.DateUtils;
import com.albetia.hhbaseutils.LocationUtils;
import com.albetia.hhbaseutils.LogUtils;
import com.albetia.hhbaseutils.TipUtils;
import com.albetia.hhbaseutils.state.LoadState;
import com.albetia.hhbaseutils.topbar.DefaultTopBar;
import com.albetia.hhbaseutils.ui.BaseDataActivity;
import com.albetia.hhbaseutils.view.HHAtMostGridView;
import com.albetia.hhbaseutils.view.HHAtMostListView;
import com.zenvirix.carguard.R;
import com.zenvirix.carguard.adapter3.OrderDateAdapter;
import com.zenvirix.carguard.adapter3.OrderServiceAdapter;
import com.zenvirix.carguard.adapter3.OrderTimeAdapter;
import com.zenvirix.carguard.adapter3.PackageGoodsAdapter;
import com.zenvirix.carguard.api.PackageApi;
import com.zenvirix.carguard.api.JsonUtils;
import com.zenvirix.carguard.config.Permissions;
import com.zenvirix.carguard.listener.ItemClickListener;
import com.zenvirix.carguard.model.car.CarInfo;
import com.zenvirix.carguard.coupon.CouponInfo;
import com.zenvirix.carguard.goodspackage.AppointTime;
import com.zenvirix.carguard.goodspackage.NameValuePair;
import com.zenvirix.carguard.goodspackage.OpenCity;
import com.zenvirix.carguard.goodspackage.OrderPayInfo;
import com.zenvirix.carguard.goodspackage.PackageGoods;
import com.zenvirix.carguard.goodspackage.PackageOrderDetail;
import com.zenvirix.carguard.goodspackage.ServiceFee;
import com.zenvirix.carguard.ui.main.MainMapActivity;
import com.zenvirix.carguard.ui.PayActivity;
import com.zenvirix.carguard.ui.order.OrderDetailActivity;
import com.zenvirix.carguard.ui.order.UserAvailableCouponListActivity;
import com.zenvirix.carguard.ui.user.UserAddressListActivity;
import com.zenvirix.carguard.utils.AppHelper;
import com.zenvirix.carguard.utils.AppPrefs;
import com.zenvirix.carguard.utils.MessageUtils;
import com.zenvirix.carguard.utils.NumberUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as click listener for plain views, as item listener for the calendar, time and goods grids,
 * and as ItemClickListener for taps inside goods rows, dispatching on the view or parent id.
 */
public class PackageAppointmentActivity extends BaseDataActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ItemClickListener {
	private TextView maintenanceView, maintenanceTimeView;
	// 服务项目
	private ImageView serviceImageView;
	// 预约项目
	private LinearLayout addressLayout;
	private EditText contactEdit,phoneEdit;
	private TextView addressView;
	private ImageView refreshImageView;
	private EditText addressDetailEdit;
	private TextView historyAddressView;

	private LinearLayout dateLayout;
	private TextView dateView;
	private HHAtMostGridView calendarGrid, timeGrid;

	private TextView recommendTagView, packageNameView;
	private HHAtMostListView goodsListView;
	private View memoLineView;
	private EditText memoEdit;

	private TextView couponView;
	private TextView goodsCountView, totalPriceView;
	private HHAtMostListView serviceListView;
	private LinearLayout couponPriceLayout;
	private TextView couponPriceView, actualPriceView;

	private TextView submitView;

	/**
	 * Seven entries for today and the next six days; value "1" marks the highlighted day and "0"
	 * the rest.
	 */
	private List<NameValuePair> dateItems;
	/**
	 * Slots for the chosen date; the slot whose note is "1" is the selection that
	 * submitAppointment reads.
	 */
	private List<AppointTime> timeItems;
	private OrderDateAdapter dateAdapter;
	private OrderTimeAdapter timeAdapter;
	/**
	 * Position of the chosen day in dateItems, applied as the highlight when a slot list arrives
	 * as message 8.
	 */
	private int dateIndex;

	/**
	 * mark "2" selects the appointment flow and any other value the buy-only flow; goodsIds comes
	 * from the launching intent and is sent with both confirm requests.
	 */
	private String mark,goodsIds;
	/**
	 * cityId starts as "0" and is replaced when the located city matches an open city or when an
	 * address screen returns one; latitude and longitude are kept as strings for the API calls.
	 */
	private String cityId="0",latitude,longitude,address;
	private String city;
	private String appointDate;
	/**
	 * couponId "0" means no coupon is applied; both fields are reset to "0" when the goods change.
	 */
	private String couponId = "0", couponAmount;
	/**
	 * Goods-only total from the last updateTotalPrice, without service fees; the coupon list
	 * receives it as the order amount.
	 */
	private double goodsTotal;
	private List<OpenCity> openCities;
	// 请求定位服务
	private LocationClient locationClient;
	/**
	 * Set on a manual refresh and cleared in the location callback, so repeated taps are ignored
	 * until a fix or a failure arrives.
	 */
	private boolean locating = false;
	/**
	 * While true, a location fix starts the open-city lookup; once false, fixes only refresh the
	 * address and slots, and loadTimeSlots shows a progress dialog.
	 */
	private boolean firstLoad = true;
	/**
	 * Background threads write this before posting their message, and the handler side reads it;
	 * loadCouponCount also changes its coupon count from a worker thread.
	 */
	private PackageOrderDetail packageInfo;
	private CarInfo carInfo;
	private Animation rotateAnimation;
	/**
	 * Result of a successful order submission, read by the handler for messages 6 and 7.
	 */
	private OrderPayInfo orderInfo;

	@Override
	public boolean initOnCreate() {
		// The stored car supplies the title here, and later the model ids sent with orders and
		// with goods replacement.
		carInfo=AppPrefs.getCarInfo(getPageContext());
		mark=getIntent().getStringExtra("mark");
		goodsIds=getIntent().getStringExtra("goodsIds");
		DefaultTopBar titleBar = getTopManager().getTopBar();
		AppHelper.styleTitleBar(getPageContext(), titleBar, false);
		String carName=carInfo.getCarName();
		titleBar.getTitleTextView().setText(carName);
		return false;
	}
	@Override
	public void onPageLoad() {
		// Location comes first because the open-city lookup and the package request both use the
		// fix; request code 10 is matched in onRequestPermissionsResult.
		if (AppHelper.hasLocationPermission(getPageContext())) {
			startLocationClient();
		} else {
			ActivityCompat.requestPermissions(this, Permissions.locationPermissions, 10);
		}
	}

	@Override
	public View initContentView() {
		// Only looks up views; listeners are attached in initListeners and data is bound later in
		// bindPackageView.
		View view = View.inflate(getPageContext(), R.layout.activity_appointment, null);
		maintenanceView=getViewByID(view, R.id.tv_package_list_top_maintenance);
		maintenanceTimeView=getViewByID(view, R.id.tv_package_list_top_maintenance_time);
		// 服务项目
		serviceImageView = getViewByID(view, R.id.iv_appointment_service);
		// 预约项目
		addressLayout = getViewByID(view, R.id.ll_appointment_address);
		contactEdit = getViewByID(view, R.id.et_appointment_contact);
		phoneEdit = getViewByID(view, R.id.et_appointment_phone);
		addressView = getViewByID(view, R.id.tv_appointment_address);
		refreshImageView = getViewByID(view, R.id.iv_appointment_refresh_location);
		addressDetailEdit = getViewByID(view, R.id.et_appointment_address_detail);
		historyAddressView = getViewByID(view, R.id.tv_appointment_history_address);

		dateLayout = getViewByID(view, R.id.ll_appointment_date);
		dateView = getViewByID(view, R.id.tv_appointment_date);
		calendarGrid = getViewByID(view, R.id.gv_appointment_calendar);
		timeGrid = getViewByID(view, R.id.gv_appoint_time_list);

		recommendTagView = getViewByID(view, R.id.tv_appointment_recommend_tag);
		packageNameView = getViewByID(view, R.id.tv_appointment_package_name);
		goodsListView = getViewByID(view, R.id.lv_appointment_goods_list);
		memoLineView = getViewByID(view, R.id.v_appointment_memo_line);
		memoEdit = getViewByID(view, R.id.et_appointment_memo);

		couponView = getViewByID(view, R.id.tv_appointment_coupon);
		goodsCountView = getViewByID(view, R.id.tv_appointment_goods_count);
		totalPriceView = getViewByID(view, R.id.tv_appointment_total_price);
		serviceListView = getViewByID(view, R.id.lv_appointment_service_list);
		couponPriceLayout = getViewByID(view, R.id.ll_appointment_coupon_price);
		couponPriceView = getViewByID(view, R.id.tv_appointment_coupon_price);
		actualPriceView = getViewByID(view, R.id.tv_appointment_actual_price);

		submitView = getViewByID(view, R.id.tv_appointment_submit);
		return view;
	}

	@Override
	public void initValues() {
		showMaintenanceInfo();
		dateIndex = 0;
		// Clearing firstLoad makes later slot loads show a progress dialog, and a location fix
		// that arrives after this point no longer calls loadOpenCities.
		firstLoad = false;
	}

	/**
	 * Runs on the handler after a confirm response with code 100, fills every section from
	 * packageInfo and ends with updateTotalPrice so the prices match the bound goods.
	 */
	private void bindPackageView() {
		// mark为"2"时为预约服务，需要填写地址和预约时间
		if("2".equals(mark)){
			// Starts the slot request early; its reply is handled as message 8, which uses the
			// dateItems and dateAdapter built further down in this method.
			loadTimeSlots();
			serviceImageView.setImageResource(R.drawable.package_order_service);
			addressLayout.setVisibility(View.VISIBLE);
			dateLayout.setVisibility(View.VISIBLE);
			memoLineView.setVisibility(View.VISIBLE);
			memoEdit.setVisibility(View.VISIBLE);
			// The phone field defaults to the login name saved in preferences.
			phoneEdit.setText(AppPrefs.getPrefString(getPageContext(), "loginName"));
			addressView.setText(address);
			dateItems = new ArrayList<NameValuePair>();
			NameValuePair dateItem;
			// Day 0 is today and starts selected, which matches dateIndex 0 and the appointDate
			// set in loadPackageDetail.
			for (int i = 0; i < 7; i++) {
				dateItem = new NameValuePair();
				dateItem.setName(AppHelper.getDateOffset(i));
				if (i == 0) {
					dateItem.setValue("1");
				} else {
					dateItem.setValue("0");
				}
				dateItems.add(dateItem);
			}
			dateAdapter = new OrderDateAdapter(getPageContext(), dateItems);
			calendarGrid.setAdapter(dateAdapter);
			dateView.setText(DateUtils.getCurrentDate("yyyy-MM-dd"));

			timeItems = new ArrayList<AppointTime>();
			// The first slots come with the package detail and are replaced when the separate slot
			// request returns.
			timeItems.addAll(packageInfo.getAppointTimes());
			timeAdapter = new OrderTimeAdapter(getPageContext(), timeItems);
			timeGrid.setAdapter(timeAdapter);
			// The rotate animation is loaded only in appointment mode; the refresh, destroy and
			// 1001 code check it for null.
			rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_anim);
		}else {
			serviceImageView.setImageResource(R.drawable.package_buy_service);
			addressLayout.setVisibility(View.GONE);
			dateLayout.setVisibility(View.GONE);
			memoLineView.setVisibility(View.GONE);
			memoEdit.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(packageInfo.getRecommendTag())) {
			recommendTagView.setVisibility(View.VISIBLE);
			recommendTagView.setText(packageInfo.getRecommendTag());
		} else {
			recommendTagView.setVisibility(View.GONE);
		}
		packageNameView.setText(packageInfo.getPackageName());
		//套餐商品列表
		if (packageInfo.getGoodsList()!=null && packageInfo.getGoodsList().size()>0) {
			goodsListView.setVisibility(View.VISIBLE);
			PackageGoodsAdapter goodsAdapter = new PackageGoodsAdapter(getPageContext(), packageInfo.getGoodsList(), this);
			goodsListView.setAdapter(goodsAdapter);
		} else {
			goodsListView.setVisibility(View.GONE);
		}
		
		// Missing or non-numeric counts parse to 0 and show the no-coupon text.
		if (NumberUtils.parseIntOrDefault(packageInfo.getUsableCouponCount(), 0) > 0) {
			couponView.setText(String.format(getString(R.string.package_coupon_count), packageInfo.getUsableCouponCount()));
		} else {
			couponView.setText(getString(R.string.package_coupon_no_user));
		}

		if (packageInfo.getServiceFees()!=null && packageInfo.getServiceFees().size()>0) {
			serviceListView.setVisibility(View.VISIBLE);
			OrderServiceAdapter serviceAdapter = new OrderServiceAdapter(getPageContext(), packageInfo.getServiceFees());
			serviceListView.setAdapter(serviceAdapter);
		} else {
			serviceListView.setVisibility(View.GONE);
		}
		updateTotalPrice();
	}
	

	@Override
	public void initListeners() {
		// Goods rows get whole-row taps here, and taps on row parts through the adapter's
		// ItemClickListener.
		goodsListView.setOnItemClickListener(this);
		refreshImageView.setOnClickListener(this);
		addressView.setOnClickListener(this);
		historyAddressView.setOnClickListener(this);
		calendarGrid.setOnItemClickListener(this);
		timeGrid.setOnItemClickListener(this);

		couponView.setOnClickListener(this);

		submitView.setOnClickListener(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops location updates when the page is destroyed and clears the spinning refresh icon.
		if (locationClient != null) {
			locationClient.stop();
		}
		if (refreshImageView != null && rotateAnimation != null) {
			refreshImageView.clearAnimation();
		}
	}

	/**
	 * Shows the mileage with a km suffix, or a no-history text when the mileage is empty, and the
	 * number of days since the last appointment; both come from the stored car.
	 */
	private void showMaintenanceInfo(){
		if(TextUtils.isEmpty(carInfo.getCurrentMileage())){
			maintenanceView.setText(R.string.now_no_save_history);
		}else{
			String mileageText=carInfo.getCurrentMileage()+"km\n"+this.getString(R.string.main_car_info_hint1);
			maintenanceView.setText(mileageText);
		}
		String timeContent=carInfo.getLastAppointmentDays()+this.getString(R.string.gag_day)+
				"\n"+ getString(R.string.main_car_info_hint2);
		maintenanceTimeView.setText(timeContent);
	}
	
	/**
	 * *套餐预约确认接口
	 */
	private void loadPackageDetail() {
		// The confirm request uses today as the appointment date, and loadTimeSlots later reads
		// the same value.
		appointDate = DateUtils.getCurrentDate("yyyy-MM-dd");
		final String packageId = getIntent().getStringExtra("packageId");
		final String userId = AppPrefs.getUserId(getPageContext());
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				String json = PackageApi.buyAndAppointConfirmInfo(userId, packageId, appointDate ,
						goodsIds, cityId, latitude, longitude);
				// The code is read before parsing; message 0 carries it in arg1, and
				// processHandlerMsg binds the view for 100, treats -1 as a load failure and any
				// other code as no data.
				int code=JsonUtils.parseCode(json);
				packageInfo=new PackageOrderDetail(json);
				packageInfo=packageInfo.parseDetail();
				MessageUtils.sendMessage(getHandler(), 0, code, "");
			}
		});
		thread.start();
	}
	
	/**
	 * 商品购买确认接口
	 */
	private void loadPackageByGoods(){
		// Buy-only counterpart of loadPackageDetail: no date, city or coordinates are sent, and
		// the reply is parsed with parseDetailFromJson and posted as message 1.
		final String packageId = getIntent().getStringExtra("packageId");
		final String userId = AppPrefs.getUserId(getPageContext());
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				String json = PackageApi.getOnlyBuyConfirmInfo(userId, packageId,
						goodsIds);
				int code=JsonUtils.parseCode(json);
				packageInfo=new PackageOrderDetail(json);
				packageInfo=packageInfo.parseDetailFromJson();
				Message message=getNewHandlerMessage();
				message.what=1;
				message.arg1=code;
				sendHandlerMessage(message);
			}
		});
		thread.start();
	}

	@SuppressLint("")
	private void updateTotalPrice() {
		// 计算商品总价
		goodsTotal = 0;
		int goodsCount = 0;
		double singlePrice = 0;
		int count;
		for (PackageGoods goods : packageInfo.getGoodsList()) {
			count = NumberUtils.parseIntOrDefault(goods.getNum(), 0);
			goodsCount += count;
			singlePrice = NumberUtils.parseDoubleOrDefault(goods.getPrice(), 0);
			goodsTotal += singlePrice * count;
		}
		// 计算服务费用
		double serviceCharge = 0;
		for (ServiceFee f : packageInfo.getServiceFees()) {
			serviceCharge += NumberUtils.parseDoubleOrDefault(f.getChargeAmount(), 0);
		}
		// An empty amount becomes "0" so the parse calls below get a number.
		if (TextUtils.isEmpty(couponAmount)) {
			couponAmount = "0";
		}
		if (NumberUtils.parseDoubleOrDefault(couponAmount, 0) > 0) {
			couponPriceLayout.setVisibility(View.VISIBLE);
			// The discount shown is capped at goods plus service: with a total of 151 and a coupon
			// of 200, the argument passed is the total built by string concatenation, "151.0", not
			// two-decimal text.
			if ((goodsTotal + serviceCharge) <= NumberUtils.parseDoubleOrDefault(couponAmount, 0)) {
				couponPriceView.setText("-" + String.format(getString(R.string.package_format_price), "" + (goodsTotal + serviceCharge)));
			} else {
				couponPriceView.setText("-" + String.format(getString(R.string.package_format_price), couponAmount));
			}
		} else {
			couponPriceLayout.setVisibility(View.GONE);
		}
      // Not clamped at zero: the coupon of 200 above gives -49, and any result that is not above 0
      // leaves the actual price blank.
      double actualPrice=goodsTotal + serviceCharge - NumberUtils.parseDoubleOrDefault(couponAmount, 0);
		goodsCountView.setText(String.format(getString(R.string.package_goods_count), goodsCount));
		// The total view shows goods only; service fees are not included.
		totalPriceView.setText(String.format(getString(R.string.package_format_price), NumberUtils.formatDecimal(goodsTotal, 2)));
		if (actualPrice > 0) {
			actualPriceView.setText(String.format(getString(R.string.package_format_price), NumberUtils.formatDecimal(actualPrice, 2)));
		} else {
			actualPriceView.setText("");
		}
	}

	/**
	 * Requests the slot list for appointDate at the current city and coordinates. It returns
	 * without a request when any of these is empty, with a toast for a missing city or location
	 * but not for a missing date, which only loadPackageDetail or a calendar tap sets.
	 */
	private void loadTimeSlots() {
		if (TextUtils.isEmpty(appointDate)) {
			return;
		}
		// cityId is "0" by default, so this check fires only after an address screen returned a
		// null or empty openCityId extra.
		if (TextUtils.isEmpty(cityId)) {
			TipUtils.getInstance().showToast(getPageContext(), R.string.appointment_city_hint);
			return;
		}
		if (TextUtils.isEmpty(latitude)) {
			TipUtils.getInstance().showToast(getPageContext(), R.string.appointment_location_hint);
			return;
		}
		if (TextUtils.isEmpty(longitude)) {
			TipUtils.getInstance().showToast(getPageContext(), R.string.appointment_location_hint);
			return;
		}
		// The first load runs under the page's own load state, so the dialog is shown only on
		// later loads; processHandlerMsg dismisses it on every message.
		if (!firstLoad) {
			TipUtils.getInstance().showProgressDialog(getPageContext(), R.string.waiting, false);
		}
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				String json = PackageApi.getAppointTimeList(appointDate, cityId, latitude, longitude);
				String msg = MessageUtils.getMessage(json);
				int code = JsonUtils.parseCode(json);
				// On 100 the worker replaces timeItems itself and posts message 8; other codes go
				// to MessageUtils.sendMessage with the server message.
				if (100 == code) {
					AppointTime time = new AppointTime(json);
					timeItems = time.parseList();
					Message message = new Message();
					message.what = 8;
					sendHandlerMessage(message);
				} else {
					MessageUtils.sendMessage(getHandler(), code, msg);
				}

			}
		});
		thread.start();
	}

	/**
	 * Asks the server how many coupons fit the given goods amount, stores the count from the
	 * worker (or "0" when it is not positive) and posts message 9, which refreshes the coupon text
	 * and the prices.
	 */
	private void loadCouponCount(final double orderAmount) {
		final String account = AppPrefs.getUserId(getPageContext());
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				String json = PackageApi.getCanUseCouponCount(account, orderAmount);
				String couponCount = JsonUtils.getNestedString(json, "result", "coupon_count");
				if (NumberUtils.parseIntOrDefault(couponCount, 0) > 0) {
					packageInfo.setUsableCouponCount(couponCount);
				} else {
					packageInfo.setUsableCouponCount("0");
				}
				sendHandlerEmptyMessage(9);
			}
		});
		thread.start();
	}

	/**
	 * Validates, in order, contact, phone, address and a chosen slot, stopping at the first
	 * missing one with a toast; it then posts the appointment order, and success arrives as
	 * message 6.
	 */
	private void submitAppointment() {
		String userName = contactEdit.getText().toString().trim();
		if (TextUtils.isEmpty(userName)) {
			TipUtils.getInstance().showToast(getPageContext(), R.string.package_input_contact);
			return;
		}
		String phone = phoneEdit.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			TipUtils.getInstance().showToast(getPageContext(), R.string.package_input_tel);
			return;
		}
		// An address view that shows the location-failure text counts as no address chosen.
		if (addressView.getText().toString().trim().equals(getString(R.string.location_fail))) {
			TipUtils.getInstance().showToast(getPageContext(), R.string.please_choose_address);
			return;
		}
		String address =addressView.getText().toString().trim();
		String addressDetail = addressDetailEdit.getText().toString().trim();
		String time = "";
		// The selection is the slot whose note is "1"; a time-grid tap sets "1" on one slot and
		// "0" on the rest, and if several carry "1" the last one wins.
		for (int i = 0; i < timeItems.size(); i++) {
			if ("1".equals(timeItems.get(i).getNote())) {
				time = timeItems.get(i).getAppointTime();
			}
		}
		if (TextUtils.isEmpty(time)) {
			TipUtils.getInstance().showToast(getPageContext(), R.string.package_choose_appoint_time);
			return;
		}
		// Joins the calendar date and the slot text with a single space.
		final String appointTime = appointDate + " " + time;
		final String memo = memoEdit.getText().toString().trim();
		String goodsInfo = "";
		// Goods are sent as id|num pairs joined by &; for example, ids 12 and 7 with nums 2 and 1
		// give "12|2&7|1".
		for (PackageGoods goods : packageInfo.getGoodsList()) {
			if (TextUtils.isEmpty(goodsInfo)) {
				goodsInfo = goods.getGoodsId() + "|" + goods.getNum();
			} else {
				goodsInfo += "&" + goods.getGoodsId() + "|" + goods.getNum();
			}
		}
		final String packageId = packageInfo.getPackageId();
		final String modelId = carInfo.getCarId();
		final String account = AppPrefs.getUserId(getPageContext());
		final String goodsList = goodsInfo;
		TipUtils.getInstance().showProgressDialog(getPageContext(), R.string.waiting, false);
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				// userName, phone, address and addressDetail are effectively final locals the
				// worker can capture, while cityId, couponId and the coordinates are read from the
				// fields when the thread runs.
				String json = PackageApi.addOrderBuyAndAppoint(packageId, account, modelId, cityId, couponId, goodsList, userName, phone,
						 address, addressDetail, longitude, latitude, appointTime, memo);
				String msg = MessageUtils.getMessage(json);
				int code = JsonUtils.parseCode(json);
				if (100 == code) {
					// orderInfo is set before message 6 is posted, so the handler can read the
					// payable amount.
					orderInfo = new OrderPayInfo(json);
					orderInfo=orderInfo.parseInfo();
					Message message=getNewHandlerMessage();
					message.what=6;
					message.obj=msg;
					sendHandlerMessage(message);
				} else {
					MessageUtils.sendMessage(getHandler(), code, msg);
				}
			}
		});
		thread.start();
	}

	/**
	 * Buy-only submission with no contact, address or time checks: it sends only the goods string
	 * in the same id|num&id|num form with the car model, city and coupon, and success arrives as
	 * message 7.
	 */
	private void submitOrder() {
		String goodsInfo = "";
		for (PackageGoods goods : packageInfo.getGoodsList()) {
			if (TextUtils.isEmpty(goodsInfo)) {
				goodsInfo = goods.getGoodsId() + "|" + goods.getNum();
			} else {
				goodsInfo += "&" + goods.getGoodsId() + "|" + goods.getNum();
			}
			
		}
		final String packageId = packageInfo.getPackageId();
		final String modelId = carInfo.getCarId();
		final String account = AppPrefs.getUserId(getPageContext());
		final String goodsList = goodsInfo;
		TipUtils.getInstance().showProgressDialog(getPageContext(), R.string.waiting, false);
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				String json = PackageApi.addOrderOnlyBuy(account, packageId, modelId, cityId, couponId, goodsList);
				String msg = MessageUtils.getMessage(json);
				int code = JsonUtils.parseCode(json);
				if (100 == code) {
					orderInfo = new OrderPayInfo(json);
					orderInfo=orderInfo.parseInfo();
					Message message=getNewHandlerMessage();
					message.what=7;
					message.obj=msg;
					sendHandlerMessage(message);
				} else {
					MessageUtils.sendMessage(getHandler(), code, msg);
				}
			}
		});
		thread.start();
	}

	/**
	 * Receives both the first fix and manual refreshes; a failed fix sets the page to FAILED, and
	 * a good one updates latitude, longitude, city and address before choosing the next step.
	 */
	public class LocationReceiver implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			locating = false;
			LogUtils.log("", "getLocationResult==" + location.getLocTypeDescription());
			LogUtils.log("", "getLocationResult==" + location.getLocType());
			if (!LocationUtils.isLocationSuccess(location)) {
				changeLoadState(LoadState.FAILED);
				return;
			}
			double lat = location.getLatitude();
			double lng = location.getLongitude();
			latitude = lat + "";
			longitude = lng + "";
			LogUtils.log("", "lat==" + latitude);
			city = location.getCity();
			// A missing city becomes empty, and the package_city text is removed so the name can
			// match the open city names in message 20.
			city = city == null ? "" : city.replace(getString(R.string.package_city), "");
			// 取第一条POI的名称作为地址，没有POI时使用城市名
			if (location.getPoiList() != null && !location.getPoiList().isEmpty()) {
				address =location.getPoiList().get(0).getName();
			} else {
				address = city;
			}
			LogUtils.log("", "isFirst==" + firstLoad);
			// The first fix continues the startup chain; later fixes in appointment mode post 1001
			// after 500 ms to refresh the address and slots.
			if (firstLoad) {
				loadOpenCities();
			} else {
				if("2".equals(mark)){
					getHandler().sendEmptyMessageDelayed(1001, 500);
				}
			}
		}
		@Override
		public void onConnectHotSpotMessage(String connectWifiMac, int hotSpotState) {
			
		}
	}

	/**
	 * Fetches the open city list, which is stored only on code 100; message 20 is posted with the
	 * code in either case, so failures reach the load state.
	 */
	private void loadOpenCities() {
		LogUtils.log("", "getOpenCityList==");
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				String jsonString = PackageApi.getOpenCityList();
				int code = JsonUtils.parseCode(jsonString);
				LogUtils.log("", "getResponceCode==" + code);
				if (100 == code) {
					OpenCity openCity=new OpenCity(jsonString);
					openCities=openCity.parseList();
				}
				MessageUtils.sendMessage(getHandler(), 20, code, "");
			}
		});
		thread.start();
	}

	/**
	 * Creates a new client with GPS, bd09ll coordinates and address and POI lookup; a scan span of
	 * 0 gives one fix for each start or requestLocation call.
	 */
	private void startLocationClient() {
		LocationReceiver locationReceiver = new LocationReceiver();
		// 使用定位
		locationClient = new LocationClient(getPageContext());
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll");// 设置坐标类型
		option.setScanSpan(0);// 设置扫描间隔，单位是毫秒
		// 可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
		option.setIsNeedAddress(true);// 反地址编码
		option.setIsNeedLocationPoiList(true);// 需要获取POI信息
		locationClient.setLocOption(option);
		locationClient.registerLocationListener(locationReceiver);
		locationClient.start();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Request code 10 comes from onPageLoad; a granted permission starts locating and a denial
		// closes the page.
		if (requestCode == 10) {
			if (AppHelper.hasLocationPermission(getPageContext())) {
				// 拥有权限
				startLocationClient();
			} else {
				// 权限被拒绝
				finish();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only OK results are handled; a cancelled screen leaves the coupon, goods and address as
		// they were.
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
			// 选择优惠券
			case 5:
				if (null != data) {
					// The coupon screen returns a CouponInfo under "model", and the coupon view
					// then shows its amount instead of the available count.
					CouponInfo couponInfo = (CouponInfo) data.getSerializableExtra("model");
					couponId=couponInfo.getCouponId();
					LogUtils.log("", "couponId==" + couponId + "==" + couponInfo.getCouponId());
					couponAmount=couponInfo.getCouponAmount();
					couponView.setText(String.format(getString(R.string.package_format_price), couponAmount));
					updateTotalPrice();
				}
				break;
			// 套餐商品变更
			case 2:
				if (data != null) {
					// The replacement screen returns the whole goods list, which replaces the
					// contents in place, so packageInfo keeps the same list object.
					packageInfo.getGoodsList().clear();
					packageInfo.getGoodsList().addAll((ArrayList<PackageGoods>) data.getSerializableExtra("packageGoodsList"));
					PackageGoodsAdapter adapter = new PackageGoodsAdapter(getPageContext(), packageInfo.getGoodsList(),this);
					goodsListView.setAdapter(adapter);
					// A changed order may no longer qualify for the coupon, so it is dropped and
					// the count is fetched again for the new goods amount; message 9 then
					// recomputes the prices.
					couponId = "0";
					couponAmount = "0";
					// This local sum shadows the goodsTotal field and covers goods only; for
					// example, 2 × 50.5 sends 101 to loadCouponCount.
					double goodsTotal = 0;
					double singlePrice = 0;
					int count;
					for (PackageGoods goods : packageInfo.getGoodsList()) {
						count = NumberUtils.parseIntOrDefault(goods.getNum(), 0);
						singlePrice=NumberUtils.parseDoubleOrDefault(goods.getPrice(), 0);
						goodsTotal += singlePrice * count;
					}
					loadCouponCount(goodsTotal);
				}
				break;
				// 返回预约地址
			case 3:
				if (data != null) {
					// An empty "address" extra means the map screen returned a saved address with
					// contact data; otherwise only the picked address, coordinates and city are
					// used, and the contact fields stay as they are.
					address = data.getStringExtra("address");
					if (TextUtils.isEmpty(address)) {
						latitude = data.getStringExtra("la");
						longitude = data.getStringExtra("lo");
						address = data.getStringExtra("appointAddress");
						cityId = data.getStringExtra("openCityId");
						String userName = data.getStringExtra("consignee");
						String tel = data.getStringExtra("telphone");
						contactEdit.setText(userName);
						phoneEdit.setText(tel);
						String addressDetail = data.getStringExtra("addressDetail");
						addressView.setText(address);
						addressDetailEdit.setText(addressDetail);
						loadTimeSlots();
					} else {
						latitude = data.getStringExtra("la");
						longitude = data.getStringExtra("lo");
						cityId = data.getStringExtra("openCityId");
						addressView.setText(address);
						loadTimeSlots();
					}
				}
				break;
				// 选择历史地址
			case 4:
				// A history address replaces the coordinates, city, contact, phone and detail,
				// then reloads the slots for that city and location.
				if (data != null) {
					latitude = data.getStringExtra("la");
					longitude = data.getStringExtra("lo");
					address = data.getStringExtra("appointAddress");
					cityId = data.getStringExtra("openCityId");
					String userName = data.getStringExtra("consignee");
					String tel = data.getStringExtra("telphone");
					contactEdit.setText(userName);
					phoneEdit.setText(tel);
					String addressDetail = data.getStringExtra("addressDetail");
					addressView.setText(address);
					addressDetailEdit.setText(addressDetail);
					loadTimeSlots();
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onItemClick2(int position, View view) {
		switch (view.getId()) {
		case R.id.iv_package_goods_list_goods_img:
			Intent intent = new Intent(getPageContext(), PackageGoodsInfoActivity.class);
			intent.putExtra("goodsId", packageInfo.getGoodsList().get(position).getGoodsId());
			startActivity(intent);
			break;
		case R.id.iv_package_goods_list_arrow_right:
			Intent goodsIntent = new Intent(getPageContext(), PackageReplaceGoodsListActivity.class);
			goodsIntent.putExtra("car_model_id", carInfo.getCarModelId());
			goodsIntent.putExtra("goodsId", packageInfo.getGoodsList().get(position).getGoodsId());
			goodsIntent.putExtra("goods_class", packageInfo.getGoodsList().get(position).getGoodsClass());
			goodsIntent.putExtra("goodsList", packageInfo.getGoodsList());
			goodsIntent.putExtra("position", position);
			startActivityForResult(goodsIntent, 2);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
		case R.id.gv_appointment_calendar:
			// Date items are named with AppHelper.getDateOffset, and that name becomes
			// appointDate; the highlight moves only when the new slot list arrives as message 8.
			appointDate = dateItems.get(position).getName();
			dateIndex =position;
			loadTimeSlots();
			break;
		case R.id.gv_appoint_time_list:
			// Slots with a missing or non-positive worker count ignore taps; otherwise only the
			// tapped slot gets note "1".
			int workerNum = NumberUtils.parseIntOrDefault(timeItems.get(position).getWorkerNum(), 0);
			if (workerNum > 0) {
				for (int i = 0; i < timeItems.size(); i++) {
					if (i == position) {
						timeItems.get(i).setNote("1");
					} else {
						timeItems.get(i).setNote("0");
					}
				}
				timeAdapter.notifyDataSetChanged();
			}
			break;
		case R.id.lv_appointment_goods_list:
			// A whole-row tap opens the same replacement screen as the row arrow, with the same
			// extras and request code 2.
			Intent goodsIntent = new Intent(getPageContext(), PackageReplaceGoodsListActivity.class);
			goodsIntent.putExtra("car_model_id", carInfo.getCarModelId());
			goodsIntent.putExtra("goodsId", packageInfo.getGoodsList().get(position).getGoodsId());
			goodsIntent.putExtra("goods_class", packageInfo.getGoodsList().get(position).getGoodsClass());
			goodsIntent.putExtra("goodsList", packageInfo.getGoodsList());
			goodsIntent.putExtra("position", position);
			startActivityForResult(goodsIntent, 2);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.iv_appointment_refresh_location:
			if (!AppHelper.hasLocationPermission(getPageContext())) {
				// 权限被拒绝
				TipUtils.getInstance().showToast(getPageContext(), R.string.not_have_location_permission);
				return;
			}
			// The locating flag blocks repeated taps until onReceiveLocation resets it; message
			// 1001 stops the spinning icon.
			if (locating) {
				return;
			}
			locating = true;
			if (rotateAnimation != null) {
				refreshImageView.startAnimation(rotateAnimation);
			}
			locationClient.requestLocation();
			break;
		case R.id.tv_appointment_address:
			// 系统定位功能
			if (!AppHelper.hasLocationPermission(getPageContext())) {
				// 权限被拒绝
				TipUtils.getInstance().showToast(getPageContext(), R.string.not_have_location_permission);
				return;
			}
			// The map screen returns under request code 3, handled in onActivityResult.
			intent = new Intent(getPageContext(), MainMapActivity.class);
			startActivityForResult(intent, 3);
			break;
		case R.id.tv_appointment_history_address:
			intent = new Intent(getPageContext(), UserAddressListActivity.class);
			intent.putExtra("isSelectAdress", true);
			startActivityForResult(intent, 4);
			break;
		case R.id.tv_appointment_coupon:
			intent = new Intent(getPageContext(), UserAvailableCouponListActivity.class);
			// The order amount sent is the goods-only total with two decimals; service fees are
			// excluded.
			intent.putExtra("order_amount", NumberUtils.formatDecimal(goodsTotal, 2));
			startActivityForResult(intent, 5);
			break;

		case R.id.tv_appointment_submit:
			// The same mark rule as bindPackageView picks the submission path.
			if("2".equals(mark)){
				submitAppointment();
			}else{
				submitOrder();
			}
			break;
		default:
			break;
		}
	}
	@Override
	public void processHandlerMsg(Message msg) {
		TipUtils.getInstance().dismissProgressDialog();
		switch (msg.what) {
		case 0:
			switch (msg.arg1) {
			case -1:
				changeLoadState(LoadState.FAILED);
				break;
			case 100:
				changeLoadState(LoadState.SUCCESS);
				bindPackageView();
				break;
			default:
				changeLoadState(LoadState.NODATA);
				break;
			}
			break;
		case 1:
			switch (msg.arg1) {
			case -1:
				changeLoadState(LoadState.FAILED);
				break;
			case 100:
				changeLoadState(LoadState.SUCCESS);
				bindPackageView();
				break;
			default:
				changeLoadState(LoadState.NODATA);
				break;
			}
			break;
			case 6:
			case 7:
				TipUtils.getInstance().showToast(getPageContext(), (String) msg.obj);
				// A positive payable amount opens payment, with money, order number and pay_mark 1
				// in a bundle; zero or an unparsable amount goes straight to the order detail.
				// Either way this page closes.
				if(NumberUtils.parseDoubleOrDefault(orderInfo.getNeedPayPrice(), 0)>0){
					Intent intent = new Intent(getPageContext(), PayActivity.class);
					Bundle paybundle = new Bundle();
					paybundle.putString("money", orderInfo.getNeedPayPrice());
					paybundle.putString("order_sn", orderInfo.getOrderSn());
					paybundle.putInt("pay_mark", 1);
					intent.putExtra("bundle", paybundle);
					intent.putExtra("orderId", orderInfo.getOrderId());
					startActivity(intent);
					finish();
				}else{
					Intent intent = new Intent(getPageContext(), OrderDetailActivity.class);
					intent.putExtra("order_id", orderInfo.getOrderId());
					startActivity(intent);
					finish();
				}
				break;
			case 8: //时间列表
				// Applies the day chosen in onItemClick now that its slots have arrived, and
				// rebinds the grid to the new timeItems list.
				for (int i = 0; i < dateItems.size(); i++) {
					if (i == dateIndex) {
						dateItems.get(i).setValue("1");
					} else {
						dateItems.get(i).setValue("0");
					}
				}
				dateAdapter.notifyDataSetChanged();
				timeAdapter=new OrderTimeAdapter(getPageContext(), timeItems);
				timeGrid.setAdapter(timeAdapter);
		break;
		case 9:
			if (NumberUtils.parseIntOrDefault(packageInfo.getUsableCouponCount(), 0) > 0) {
				couponView.setText(String.format(getString(R.string.package_coupon_count), packageInfo.getUsableCouponCount()));
			} else {
				couponView.setText(getString(R.string.package_coupon_no_user));
			}
			updateTotalPrice();
			break;
		case 20:
			switch (msg.arg1) {
			case -1:
				changeLoadState(LoadState.FAILED);
				break;
			case 100:
				// The located city name is matched against the open list; with no match, cityId
				// keeps its previous value, "0" by default.
				for (int i = 0; i < openCities.size(); i++) {
					if (city.equals(openCities.get(i).getCityName())) {
						cityId = openCities.get(i).getCityId();
						break;
					}
				}
				LogUtils.log("", "GET_OPEN_CITY_LIST==" + mark);
				// 预约服务
				if("2".equals(mark)){
					loadPackageDetail();
				}else{// 单次购买
					loadPackageByGoods();
				}
				break;

			default:
				changeLoadState(LoadState.NODATA);
				break;
			}
			break;
			// 定位成功
			case 1001:
				// 预约服务
				if("2".equals(mark)){
					// Stops the refresh spin and shows the new address; cityId is not looked up
					// again, so the slots use the previous city with the new coordinates.
					if (rotateAnimation != null) {
						refreshImageView.clearAnimation();
					}
					if (addressView != null) {
						addressView.setText(address);
					}
					loadTimeSlots();
				}
		break;
		case 100:
			// arg1 -1 shows the network error text; any other code shows the message carried in
			// obj.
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
