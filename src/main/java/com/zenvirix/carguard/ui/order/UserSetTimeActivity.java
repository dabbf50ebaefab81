/*
 * Books a service time for the current car: it finds the user's position, works out which open
 * city that position is in, loads the free time slots for a chosen day, and sends the chosen slot,
 * address and contact to the server. A Baidu location fix feeds latitude, longitude, address and
 * cityName, and on the first load it starts the open-city request. That request sets openCityId
 * and then loads today's slots. Background threads fill cityList and timeList and post codes to
 * processHandlerMsg, which updates the views on the handler's thread. The selected day
 * (selectYear, 1-based selectMonth, selectDay) and the slot whose note is "1" together make up the
 * submitted time.
 */
package com.zenvirix.carguard.ui.order;

import android.content.Intent;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.albetia.hhbaseutils.DateUtils;
import com.albetia.hhbaseutils.LogUtils;
import com.albetia.hhbaseutils.TipUtils;
import com.albetia.hhbaseutils.state.LoadState;
import com.albetia.hhbaseutils.topbar.DefaultTopBar;
import com.albetia.hhbaseutils.ui.BaseDataActivity;
import com.albetia.hhbaseutils.view.HHAtMostGridView;
import com.zenvirix.carguard.R;
import com.zenvirix.carguard.adapter3.OrderDateAdapter;
import com.zenvirix.carguard.adapter3.OrderTimeAdapter;
import com.zenvirix.carguard.api.OrderApi;
import com.zenvirix.carguard.api.PackageApi;
import com.zenvirix.carguard.api.JsonUtils;
import com.zenvirix.carguard.config.Permissions;
import com.zenvirix.carguard.model.car.CarInfo;
import com.zenvirix.carguard.goodspackage.AppointTime;
import com.zenvirix.carguard.goodspackage.NameValuePair;
import com.zenvirix.carguard.goodspackage.OpenCity;
import com.zenvirix.carguard.ui.main.MainMapActivity;
import com.zenvirix.carguard.ui.user.UserAddressListActivity;
import com.zenvirix.carguard.utils.AppHelper;
import com.zenvirix.carguard.utils.AppPrefs;
import com.zenvirix.carguard.utils.MessageUtils;
import com.zenvirix.carguard.utils.NumberUtils;
import com.sch.calendar.CalendarView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 预约
 */
public class UserSetTimeActivity extends BaseDataActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	//一周
	private List<NameValuePair> dayList;
	//地址
	private String address, latitude, longitude, openCityId, cityName;
	/**
	 * Contact, phone, address and memo inputs whose trimmed text is read once, at submit time.
	 */
	private EditText contactEdit, phoneEdit, addressDetailEdit, memoEdit;
	private TextView addressText, submitButton, historyAddressText,
			historyTip, dayCountText;
	private HHAtMostGridView timeGridView;
	private ImageView refreshLocationButton;
	private List<AppointTime> timeList;
	private List<OpenCity> cityList;
	/**
	 * locating blocks a second refresh until a fix arrives. firstLoad stays true until the first
	 * slot list is handled: meanwhile slot loads show no progress dialog, and each fix starts an
	 * open-city request.
	 */
	private boolean locating = false, firstLoad = true;
	// 定位使用客户端
	private LocationClient client;
	// 车辆信息
	private CarInfo carInfo;
	// 旋转动画
	private Animation animation;

	/**
	 * The selected booking day, with the month 1-based; it starts at today and changes only when a
	 * day that is not in the past is clicked.
	 */
	private int selectYear, selectMonth, selectDay;

	private OrderDateAdapter dateAdapter;
	private OrderTimeAdapter timeAdapter;

	private CalendarView calendarView;

	private DayCellAdapter dayCellAdapter;

	/**
	 * Draws each calendar cell: the selected day gets white text on the today background, past
	 * days are grey, and later days are black.
	 */
	private class DayCellAdapter extends com.sch.calendar.adapter.VagueAdapter {

		@Override
		public void decorateDay(View convertView, com.sch.calendar.entity.CalendarDate bean) {
		}

		@Override
		public void bindDayView(View convertView, int year, int month, int day) {
			TextView dayText = convertView
					.findViewById(R.id.tv_day_of_month);
			Calendar rightNow = Calendar.getInstance();

			// The calendar passes a 0-based month, so it is raised to match the 1-based
			// selectMonth; month 0 becomes 1.
			month++;
			Date cellDate = DateUtils.convertToDate(year + "-" + month + "-"
					+ day, "yyyy-MM-dd");
			// Today is rebuilt from its date parts in the same pattern, so before() compares whole
			// days and today itself does not count as past.
			Date today = DateUtils.convertToDate(
					rightNow.get(Calendar.YEAR) + "-"
							+ (rightNow.get(Calendar.MONTH) + 1) + "-"
							+ rightNow.get(Calendar.DAY_OF_MONTH), "yyyy-MM-dd");

			if (selectYear == year && selectDay == day && month == selectMonth) {
				dayText.setTextColor(getResources().getColor(R.color.text_white));
				dayText.setBackgroundResource(R.drawable.shape_today_bg);
			} else {
				if (cellDate.before(today)) {
					dayText.setTextColor(getResources().getColor(R.color.text_gray));
				} else {
					dayText.setTextColor(getResources().getColor(R.color.text_black));
				}
				// Clears any highlight the view carried from an earlier bind, so only the selected
				// day shows the background.
				dayText.setBackgroundResource(0);
			}
		}

		@Override
		public void recycleDayView(View convertView) {
		}
	}

	@Override
	public boolean initOnCreate() {

		// carInfo is dereferenced right away and again in refreshHints, so stored car info must
		// exist when the page opens.
		carInfo = AppPrefs.getCarInfo(getPageContext());
		DefaultTopBar titleBar = getTopManager().getTopBar();
		AppHelper.styleTitleBar(getPageContext(), titleBar, false);

		// 标题栏显示当前车辆
		titleBar.getMoreTextView().setText(carInfo.getCarName());
		Calendar rightNow = Calendar.getInstance();
		selectYear = rightNow.get(Calendar.YEAR);
		selectMonth = rightNow.get(Calendar.MONTH) + 1;
		// The selection starts on today, so the first slot request and the first highlighted cell
		// agree.
		selectDay = rightNow.get(Calendar.DAY_OF_MONTH);
		return false;
	}

	@Override
	public void onPageLoad() {
		// 检查位置权限
		if (AppHelper.hasLocationPermission(getPageContext())) {
			// 开启位置服务
			startLocation();
		} else {
			// Request code 10 is the one onRequestPermissionsResult checks; refusal there closes
			// the page.
			ActivityCompat.requestPermissions(this, Permissions.locationPermissions, 10);
		}
	}

	/**
	 * @see BaseDataActivity#initContentView()
	 */
	@Override
	public View initContentView() {
		View contentView = View.inflate(getPageContext(), R.layout.activity_set_time, null);
		historyTip = getViewByID(contentView, R.id.tv_package_list_top_maintenance);
		dayCountText = getViewByID(contentView, R.id.tv_package_list_top_maintenance_time);
		contactEdit = getViewByID(contentView, R.id.et_appointment_contact);
		phoneEdit = getViewByID(contentView, R.id.et_appointment_phone);
		addressText = getViewByID(contentView, R.id.tv_appointment_address);
		refreshLocationButton = getViewByID(contentView, R.id.iv_appointment_refresh_location);
		addressDetailEdit = getViewByID(contentView, R.id.et_appointment_address_detail);
		historyAddressText = getViewByID(contentView, R.id.tv_appointment_history_address);
		timeGridView = getViewByID(contentView, R.id.gv_appoint_time_list);
		memoEdit = getViewByID(contentView, R.id.et_appointment_memo);
		submitButton = getViewByID(contentView, R.id.tv_appointment_submit);
		calendarView = getViewByID(contentView, R.id.cv_list_days);
		return contentView;
	}

	/**
	 * @see BaseDataActivity#initValues()
	 */
	@Override
	public void initValues() {
		// Reads carInfo, so it relies on initOnCreate having loaded it.
		refreshHints();

		//初始化日历信息
		initCalendar();

		//登录账号
		phoneEdit.setText(AppPrefs.getPrefString(getPageContext(), "loginName"));
		//地址/当前城市
		addressText.setText(address);
		//一周数据
		dayList = new ArrayList<>();
		// Builds seven day entries from AppHelper.getDateOffset(i) for offsets 0 to 6; value "1"
		// marks the selected entry and "0" the others, so the first entry starts selected.
		for (int i = 0; i < 7; i++) {
			NameValuePair pair = new NameValuePair();
			pair.setName(AppHelper.getDateOffset(i));

			if (i == 0) {
				// 默认选中
				pair.setValue("1");
			} else {
				pair.setValue("0");
			}
			dayList.add(pair);
		}
		dateAdapter = new OrderDateAdapter(getPageContext(), dayList);
		animation = AnimationUtils.loadAnimation(this, R.anim.rotate_anim);

		// On a repeat call the existing adapter gets the new list and is refreshed instead of
		// being attached to the calendar again.
		if (dayCellAdapter == null) {
			dayCellAdapter = new DayCellAdapter();
			dayCellAdapter.setData(dayList);
			calendarView.setVagueAdapter(dayCellAdapter);
		} else {
			dayCellAdapter.setData(dayList);
			dayCellAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * @see BaseDataActivity#initListeners()
	 */
	@Override
	public void initListeners() {
		refreshLocationButton.setOnClickListener(this);
		historyAddressText.setOnClickListener(this);
		timeGridView.setOnItemClickListener(this);
		submitButton.setOnClickListener(this);
		addressText.setOnClickListener(this);
	}

	/**
	 * 初始化卡片日历
	 */
	private void initCalendar() {
		// 是否可以拖拽
		calendarView.setCanDrag(false);
		// 双指缩放
		calendarView.setScaleEnable(false);
		// 显示相邻月
		calendarView.setShowOverflowDate(false);
		// 是否可以左右滚动
		calendarView.setCanFling(true);
		// Starts with the previous-month button hidden, since nothing before the current month can
		// be booked.
		calendarView.setLastMonthButtonVisibility(View.GONE);

		calendarView.setOnMonthChangedListener(new com.sch.calendar.listener.OnMonthChangedListener() {
			@Override
			public void onMonthChanged(com.sch.calendar.entity.CalendarDate date) {
				if (date != null) {
					Calendar rightNow = Calendar.getInstance();
					int year = rightNow.get(Calendar.YEAR);
					int month = rightNow.get(Calendar.MONTH) + 1;

					// In the current year the previous button hides only when the shown month
					// number is below the 1-based current month; in any other year it stays
					// visible.
					if (date.getYear() == year) {
						if (date.getMonth() < month) {
							calendarView.setLastMonthButtonVisibility(View.GONE);
						} else {
							calendarView.setLastMonthButtonVisibility(View.VISIBLE);
						}
					} else {
						calendarView.setLastMonthButtonVisibility(View.VISIBLE);
					}

					// The last reachable month is four months ahead; Calendar.add carries the
					// year, so four months after November gives March with maxYear one higher.
					rightNow.add(Calendar.MONTH, 4);
					int maxYear = rightNow.get(Calendar.YEAR);
					int maxMonth = rightNow.get(Calendar.MONTH) + 1;

					// The next button hides only when the shown year equals maxYear and its month
					// has reached maxMonth; every other case leaves it visible.
					if (maxYear > date.getYear()) {
						calendarView.setNextMonthButtonVisibility(View.VISIBLE);
					} else if (maxYear == date.getYear()) {
						if (maxMonth > date.getMonth()) {
							calendarView.setNextMonthButtonVisibility(View.VISIBLE);
						} else {
							calendarView.setNextMonthButtonVisibility(View.GONE);
						}
					} else {
						calendarView.setNextMonthButtonVisibility(View.VISIBLE);
					}
				}
			}
		});
		calendarView.setOnDateClickedListener(new com.sch.calendar.listener.OnDateClickedListener() {
			@Override
			public void onDateClicked(View v, int year, int month, int day) {
				Calendar rightNow = Calendar.getInstance();
				month++;
				Date clickedDate = DateUtils.convertToDate(year + "-" + month + "-"
						+ day, "yyyy-MM-dd");
				Date today = DateUtils.convertToDate(
						rightNow.get(Calendar.YEAR) + "-"
								+ (rightNow.get(Calendar.MONTH) + 1) + "-"
								+ rightNow.get(Calendar.DAY_OF_MONTH), "yyyy-MM-dd");
				// Clicks on past days are ignored and change neither the selection nor the slot
				// list.
				if (clickedDate.before(today)) {
				} else {
					selectDay = day;
					selectMonth = month;
					selectYear = year;
					// %02d pads month and day, so month 3, day 7 becomes "-03-07" in the date sent
					// to the server.
					getAppointTimeList(String.format("%d-%02d-%02d", year, month, day));
				}
			}
		});
	}

	/**
	 * 启动百度定位服务
	 */
	private void startLocation() {

		// 需要在BDLocationListener的实现类onReceiveLocation处理定位请求反馈

		LocationClient mLocClient = new LocationClient(getApplicationContext());

		// One listener object serves both clients created here, and each fix runs
		// LocationReceiver.onReceiveLocation.
		LocationReceiver receiver = new LocationReceiver();
		mLocClient.registerLocationListener(receiver);

		// A refresh starts a new client, so the previous one stops first.
		if (client != null) {
			client.stop();
		}
		// The stored client is the one stopped by the next refresh and by onDestroy.
		client = new LocationClient(getPageContext());
		client.registerLocationListener(receiver);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);

		// Asks for Baidu's bd09ll latitude/longitude, the values later passed to the slot,
		// geocoder and order requests.
		option.setCoorType("bd09ll");

		// A scan span of 0 asks the SDK for a single fix instead of periodic updates.
		option.setScanSpan(0);
		// Address details are needed because the receiver builds the address text and cityName
		// from province, city, district and street.
		option.setIsNeedAddress(true);

		client.setLocOption(option);

		client.start();
	}

	/**
	 * 获取开放城市列表
	 */
	private void getCityList() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the main thread; cityList is set only when the code is 100, and the
				// code travels in arg1 of message 20 for processHandlerMsg.
				String json = PackageApi.getOpenCityList();
				int code = JsonUtils.parseCode(json);
				if (100 == code) {
					OpenCity openCity = new OpenCity(json);
					cityList = openCity.parseList();
				}
				Message msg = getNewHandlerMessage();
				msg.what = 20;
				msg.arg1 = code;
				sendHandlerMessage(msg);
			}
		}).start();

	}

	/**
	 * 刷新历史提示内容
	 */
	private void refreshHints() {
		// 刷新历史公里数显示
		if (TextUtils.isEmpty(carInfo.getCurrentMileage())) {
			// With no stored mileage a fixed "no history" text is shown instead of a km value.
			historyTip.setText(R.string.now_no_save_history);
		} else {
			String historyTipText = carInfo.getCurrentMileage() + "km\n"
					+ getString(R.string.main_car_info_hint1);
			historyTip.setText(historyTipText);
		}
		// 刷新历史预约时间跨度
		String historyDaysText =
				carInfo.getLastAppointmentDays()
						+ getString(R.string.gag_day)
						+ "\n"
						+ getString(R.string.main_car_info_hint2);
		dayCountText.setText(historyDaysText);
	}

	/**
	 * 获取预约时间段列表
	 *
	 * @param dateTime 服务时间
	 */
	private void getAppointTimeList(final String dateTime) {
		// On the first load no dialog is shown; processHandlerMsg dismisses the dialog on every
		// message it handles.
		if (!firstLoad) {
			TipUtils.getInstance().showProgressDialog(getPageContext(), R.string.waiting, false);
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				// Sends the current openCityId, latitude and longitude, so the location or a
				// picked address must be in place before the call.
				String json = PackageApi.getAppointTimeList(dateTime, openCityId, latitude, longitude);
				String msg = MessageUtils.getMessage(json);
				int code = JsonUtils.parseCode(json);

				if (100 == code) {
					AppointTime appointTime = new AppointTime(json);
					timeList = appointTime.parseList();
					// Success posts what 6 and leaves timeList set; processHandlerMsg then builds
					// the grid adapter from it.
					MessageUtils.sendMessage(getHandler(), 6, code, msg);
				} else {
					MessageUtils.sendMessage(getHandler(), code, msg);
				}
			}
		}).start();

	}

	@Override
	public
	void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 10) {
			// Any result for code 10 is checked against the current permission state, and the page
			// closes if location is still not allowed.
			if (AppHelper.hasLocationPermission(getPageContext())) {
				startLocation();
			} else {
				finish();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed picks leave every field as it was.
		if (resultCode != RESULT_OK) {
			return;
		}
		// A saved address picked through the map comes back under the history list's keys.
		if (requestCode == 3 && TextUtils.isEmpty(data.getStringExtra("address"))) {
			// A map result with no "address" extra is handled as a saved-address result, reading
			// the la, lo, appointAddress and related keys of case 2.
			requestCode = 2;
		}
		switch (requestCode) {
			// 选择地址
			case 2:
				if (null != data) {
					latitude = data.getStringExtra("la");
					longitude = data.getStringExtra("lo");
					addressText.setText(data.getStringExtra("appointAddress"));
					addressDetailEdit.setText(data.getStringExtra("addressDetail"));
					openCityId = data.getStringExtra("openCityId");
					contactEdit.setText(data.getStringExtra("consignee"));
					phoneEdit.setText(data.getStringExtra("telphone"));
					latitude = data.getStringExtra("la");
					longitude = data.getStringExtra("lo");
					// Reloads the slots for the day already selected, because the new location or
					// city can change what is free.
					getAppointTimeList(String.format("%d-%02d-%02d", selectYear, selectMonth, selectDay));
				}
				break;
			// 选择预约地址
			case 3:
				// A map pick changes only the location, city id and address line; contact and
				// phone stay as typed.
				latitude = data.getStringExtra("la");
				longitude = data.getStringExtra("lo");
				openCityId = data.getStringExtra("openCityId");
				addressText.setText(data.getStringExtra("address"));
				getAppointTimeList(String.format("%d-%02d-%02d", selectYear, selectMonth, selectDay));
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		switch (parent.getId()) {
			case R.id.gv_appoint_time_list:

				// A slot can be chosen only when its workerNum parses to more than 0; "0" or text
				// that is not a number gives 0, and the tap is ignored.
				String workerNum = timeList.get(position).getWorkerNum();
				if (NumberUtils.parseIntOrDefault(workerNum, 0) > 0) {
					// Marks the tapped slot with note "1" and every other slot with "0", so at
					// most one slot is selected at a time.
					for (int i = 0; i < timeList.size(); i++) {
						if (i == position) {
							timeList.get(i).setNote("1");
						} else {
							timeList.get(i).setNote("0");
						}
					}
					timeAdapter.notifyDataSetChanged();
				}

				break;
			default:
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// 刷新定位
			case R.id.iv_appointment_refresh_location:
				// Ignores taps while a fix is pending; onReceiveLocation clears the flag.
				if (locating) {
					return;
				}
				// The spin set up here is stopped by handler message 1001 once an address is
				// shown.
				locating = true;
				if (null != animation) {
					refreshLocationButton.startAnimation(animation);
				}
				startLocation();
				break;

			// 选择历史地址
			case R.id.tv_appointment_history_address:
				// 进入地址列表界面
				Intent addressIntent = new Intent(getPageContext(), UserAddressListActivity.class);
				// Opens the address list in picking mode; request code 2 routes its result to case
				// 2 of onActivityResult.
				addressIntent.putExtra("isSelectAdress", true);
				startActivityForResult(addressIntent, 2);
				break;
			// 修改地址
			case R.id.tv_appointment_address:
				// 跳转到预约地址
				Intent mapIntent = new Intent(getPageContext(), MainMapActivity.class);
				// Request code 3 routes the map result to case 3, or to case 2 when no address
				// extra comes back.
				startActivityForResult(mapIntent, 3);
				break;

			// 提交预约订单
			case R.id.tv_appointment_submit:
				submitAppointment();
				break;
		}
	}

	/**
	 * 提交预约地址和时间
	 */
	private void submitAppointment() {
		// 获取用户当前输入的地址信息
		final String contactPerson = contactEdit.getText().toString().trim();
		final String phone = phoneEdit.getText().toString().trim();
		final String remark = memoEdit.getText().toString().trim();
		final String address = addressText.getText().toString().trim();
		final String detail = addressDetailEdit.getText().toString().trim();
		// The booked time is the first slot whose note is "1"; it stays empty when no slot was
		// tapped or a day change rebuilt the list.
		String appointTime = "";
		for (int i = 0; i < timeList.size(); i++) {
			if ("1".equals(timeList.get(i).getNote())) {
				appointTime = timeList.get(i).getAppointTime();
				break;
			}
		}
		// Only the contact, the phone and the slot are checked, in that order, and each failure
		// shows its own toast and stops the submit.
		if (TextUtils.isEmpty(contactPerson)) {
			TipUtils.getInstance().showToast(getPageContext(), R.string.package_input_contact);
			return;
		}
		if (TextUtils.isEmpty(phone)) {
			TipUtils.getInstance().showToast(getPageContext(), R.string.package_input_tel);
			return;
		}
		if (TextUtils.isEmpty(appointTime)) {
			TipUtils.getInstance().showToast(getPageContext(), R.string.package_choose_appoint_time);
			return;
		}
		// Joins the padded selected day and the slot's time with one space, e.g. day part "-03-07"
		// followed by " " and the slot text.
		final String dateTime = String.format("%d-%02d-%02d", selectYear, selectMonth, selectDay) + " " + appointTime;
		TipUtils.getInstance().showProgressDialog(getPageContext(), R.string.waiting, false);
		// 提交预约地址和时间
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The order being booked comes from the launching intent's "order_id" extra.
				String json = OrderApi.setAppointTime(openCityId, remark,
						latitude, longitude, detail, address, phone,
						contactPerson, dateTime, getIntent().getStringExtra("order_id"),
						AppPrefs.getUserId(getPageContext()));
				int code = JsonUtils.parseCode(json);
				String msg = MessageUtils.getMessage(json);
				if (100 == code) {
					// Success posts what 0, which shows the server message, returns RESULT_OK and
					// closes the page.
					MessageUtils.sendMessage(getHandler(), 0, code, msg);
				} else {
					MessageUtils.sendMessage(getHandler(), code, msg);
				}
			}
		}).start();
	}

	@Override
	public void processHandlerMsg(Message msg) {
		// Dismissed for every message, including location updates that never opened a dialog.
		TipUtils.getInstance().dismissProgressDialog();
		switch (msg.what) {
			case 0:
				TipUtils.getInstance().showToast(getPageContext(), msg.obj.toString());
				setResult(RESULT_OK);
				finish();
				break;
			case 100:
				switch (msg.arg1) {
					case -1:
						TipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
						break;
					default:
						TipUtils.getInstance().showToast(getPageContext(), (String) msg.obj);
						break;
				}
				break;
			// Sent twice per fix: after 100 ms with the SDK address, and again when reverse
			// geocoding succeeds with the POI name or the failure text.
			case 1001:
				if (null != animation) {
					refreshLocationButton.clearAnimation();
				}
				if (null != addressText) {
					addressText.setText(address);
				}
				break;
			case 6:
				// The first slot result switches the page to its success state; later ones refresh
				// the day markers and calendar cells first.
				if (firstLoad) {
					firstLoad = false;
					changeLoadState(LoadState.SUCCESS);
				} else {
					for (int i = 0; i < dayList.size(); i++) {
						if (i == msg.arg1) {
							dayList.get(i).setValue("1");
						} else {
							dayList.get(i).setValue("0");
						}
					}
					dateAdapter.notifyDataSetChanged();
					dayCellAdapter.notifyDataSetChanged();
				}
				// A new adapter wraps the new timeList on every result, so selections from the
				// previous list are dropped.
				timeAdapter = new OrderTimeAdapter(getPageContext(), timeList);
				timeGridView.setAdapter(timeAdapter);
				break;
			// Open-city result: -1 means the request failed, 100 means cityList is ready, and any
			// other code shows the no-data state.
			case 20:
				switch (msg.arg1) {
					case -1:
						changeLoadState(LoadState.FAILED);
						break;

					case 100:
						// The loop stops at the first city whose name equals the located cityName;
						// while no match is found, openCityId is "0", and an empty list leaves it
						// unchanged.
						for (int i = 0; i < cityList.size(); i++) {
							LogUtils.i("", "" + cityList.get(i).getCityName());
							LogUtils.i("", "cityName===" + cityName);
							if (cityName.equals(cityList.get(i)
									.getCityName())) {
								//定位到的城市属于开放城市，并且获取到定位城市的id
								openCityId = cityList.get(i).getCityId();
								break;
							} else {
								openCityId = "0";
							}
						}
						// The first slot request always uses today, the same day the selection was
						// set to in initOnCreate.
						Calendar rightNow = Calendar.getInstance();
						getAppointTimeList(String.format("%d-%02d-%02d", rightNow.get(Calendar.YEAR),
								rightNow.get(Calendar.MONTH) + 1, rightNow.get(Calendar.DAY_OF_MONTH)));
						break;
					default:
						changeLoadState(LoadState.NODATA);
						break;
				}
				break;
		}
	}

	/**
	 * 位置监听器
	 */
	public class LocationReceiver implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			locating = false;
			latitude = "" + location.getLatitude();
			longitude = "" + location.getLongitude();

			address = location.getProvince()
					+ location.getCity() + location.getDistrict()
					+ location.getStreet() + location.getStreetNumber();

			// An empty city gives ""; otherwise every occurrence of the package_city text is
			// removed so the name can equal an OpenCity name in case 20.
			cityName = TextUtils.isEmpty(location.getCity()) ? "" : location.getCity().replace(getString(R.string.package_city),"");
			// 获取地址详情
			final GeoCoder geoCoder = GeoCoder.newInstance();
			geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {

				@Override
				public void onGetGeoCodeResult(GeoCodeResult arg0) {
				}

				@Override
				public void onGetReverseGeoCodeResult(
						ReverseGeoCodeResult result) {
					// Each fix makes its own coder, released once it has answered.
					geoCoder.destroy();
					if (result == null
							|| result.error != SearchResult.ERRORNO.NO_ERROR) {
						TipUtils.getInstance().showToast(getPageContext(), R.string.hh_location_failed);
						return;
					}
					if (result.getPoiList() != null
							&& result.getPoiList().size() > 0) {
						// The first POI name replaces the SDK-built address; with no POIs the
						// location-failed text is shown instead.
						address = result.getPoiList().get(0).name;
					} else {
						address = getString(R.string.location_fail);
					}
					getHandler().sendEmptyMessage(1001);
				}
			});
			// Uses the same fix coordinates; the answer comes back asynchronously to the listener
			// above.
			geoCoder.reverseGeoCode(new ReverseGeoCodeOption()
					.location(new LatLng(location.getLatitude(), location
							.getLongitude())));
			// Shows the SDK-built address soon, before the geocoder answers.
			getHandler().sendEmptyMessageDelayed(1001, 100);
			// Open cities are fetched only while the first slot load is pending; later refreshes
			// keep the openCityId already resolved.
			if (firstLoad) {
				getCityList();
			}
		}

		@Override
		public void onConnectHotSpotMessage(String arg0, int arg1) {
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The client may still be null if location was never started.
		if (client != null) {
			client.stop();
		}
	}
}
