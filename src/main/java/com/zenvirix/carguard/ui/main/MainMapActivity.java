/*
 * Lets the user pick a map point and returns it to the caller as an activity result. With mark 0
 * it asks the location client for one device fix, and with mark 1 it centres on coordinates passed
 * in the intent. A fix, a map tap, a POI tap or the refresh button each send a point to the
 * geocoder's reverse lookup. Its callback fills latitude, longitude, poiName, cityName and
 * address, redraws the single marker and posts handler message 0 to show the address. Confirming
 * first needs an open-city id from OpenCityListActivity (request 1); a pick from the history list
 * (request 2) is passed back as is.
 */
package com.zenvirix.carguard.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.albetia.hhbaseutils.TipUtils;
import com.albetia.hhbaseutils.state.LoadState;
import com.albetia.hhbaseutils.ui.BaseDataActivity;
import com.zenvirix.carguard.R;
import com.zenvirix.carguard.ui.OpenCityListActivity;
import com.zenvirix.carguard.ui.user.UserAddressListActivity;
import com.zenvirix.carguard.utils.NumberUtils;

import java.util.List;

/**
 * 选择地址页面
 */
@SuppressWarnings("deprecation")
public class MainMapActivity extends BaseDataActivity implements View.OnClickListener,
		BaiduMap.OnMapClickListener, OnGetGeoCoderResultListener {
	private TextureMapView mapView;
	private BaiduMap baiduMap;
	private LocationClient locationClient;
	private LocationReceiver locationReceiver;
	private MapStatus mapStatus;
	private LatLng location;
	private ImageView refreshButton;
	private TextView addressText, sureButton, historyButton;
	/**
	 * Created at the end of initValues; initListeners and every reverse lookup use it, so it must
	 * exist before either runs.
	 */
	private GeoCoder geoCoder = null;
	private String businessCircle, poiName = "", cityName = "";
	private String latitude, longitude, cachedLatitude, cachedLongitude;
	/**
	 * 0 means locate the device, 1 means show the point passed in the intent; read from the "mark"
	 * extra in initOnCreate.
	 */
	private int mark = 0;
	private String address = "";
	private String openCityId;

	/**
	 * 定位监听 获取当前位置
	 */
	public class LocationReceiver implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Fixes that arrive with no location, or when there is no map view, are dropped.
			if (null == location || mapView == null) {
				return;
			}

			// Only the first fix sets the shared point, so a later fix does not move a point
			// already chosen or passed in.
			if (MainMapActivity.this.location == null) {
				MainMapActivity.this.location = new LatLng(
						location.getLatitude(), location.getLongitude());
			}

			TipUtils.getInstance().showProgressDialog(getPageContext(), R.string.hh_location_ing, false);
			MapStatusUpdate center = MapStatusUpdateFactory
					.newLatLng(MainMapActivity.this.location);
			MapStatusUpdate zoom = MapStatusUpdateFactory.zoomTo(18f);
			BitmapDescriptor bitmap = BitmapDescriptorFactory
					.fromResource(R.drawable.map_click_mark);
			MarkerOptions option = new MarkerOptions()
					.position(MainMapActivity.this.location).icon(bitmap);

			// The lookup reply arrives in onGetReverseGeoCodeResult, which replaces latitude,
			// longitude and the names set below with the geocoded values.
			geoCoder.reverseGeoCode(new ReverseGeoCodeOption()
					.location(MainMapActivity.this.location));
			baiduMap.addOverlay(option);
			baiduMap.setMapStatus(center);
			baiduMap.animateMapStatus(zoom);
			latitude = location.getLatitude() + "";
			longitude = location.getLongitude() + "";
			// The raw fix is kept apart from latitude and longitude so the refresh button can
			// return to it after the user taps elsewhere.
			cachedLatitude = latitude;
			cachedLongitude = longitude;
			businessCircle = location.getAddress() == null ? null : location.getAddress().address;
			// Message 0 shows whatever address holds now and stops the client; the reverse lookup
			// posts its own message 0 once the geocoded address is in.
			sendHandlerEmptyMessage(0);

		}

		@Override
		public void onConnectHotSpotMessage(String connectWifiMac, int hotSpotState) {
		}

	}

	@Override
	public boolean initOnCreate() {
		setPageTitle(R.string.choose_address);
		// Without the extra the page starts in device-location mode.
		mark = getIntent().getIntExtra("mark", 0);
		changeLoadState(LoadState.SUCCESS);
		return true;
	}

	@Override
	public View initContentView() {
		View view = View.inflate(getPageContext(),
				R.layout.activity_main_choose_address, null);
		mapView = getViewByID(view, R.id.tmv_main_map);
		refreshButton = getViewByID(view, R.id.img_main_map_refresh);
		addressText = getViewByID(view, R.id.tv_main_map_address);
		sureButton = getViewByID(view, R.id.tv_main_map_sure);
		historyButton = getViewByID(view, R.id.tv_history_address);
		return view;
	}

	@Override
	public void onPageLoad() {

	}

	// 数据初始化
	@Override
	public void initValues() {
		SDKInitializer.initialize(getApplicationContext());
		// In mark 1 the caller's values fill the fields, so confirming without any tap returns
		// them unchanged.
		if (1 == mark) {
			latitude = getIntent().getStringExtra("la");
			longitude = getIntent().getStringExtra("lo");
			cityName = getIntent().getStringExtra("cityName");
			poiName = getIntent().getStringExtra("name");
			address = getIntent().getStringExtra("address");
			addressText.setText(address);
			// With no device fix, the refresh button returns to the passed point.
			cachedLatitude = latitude;
			cachedLongitude = longitude;
		}
		baiduMap = mapView.getMap();
		// Every ZoomControls or ImageView child of the map view is hidden, leaving the page's own
		// refresh button.
		int count = mapView.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = mapView.getChildAt(i);
			if (child instanceof ZoomControls || child instanceof ImageView) {
				child.setVisibility(View.INVISIBLE);
			}
		}

		// Either coordinate alone is enough; the other falls back to the default 0 given to
		// parseDoubleOrDefault, so la "30.5" with no lo gives LatLng(30.5, 0).
		if (!TextUtils.isEmpty(latitude) || !TextUtils.isEmpty(longitude)) {
			location = new LatLng(NumberUtils.parseDoubleOrDefault(latitude, 0),
					NumberUtils.parseDoubleOrDefault(longitude, 0));
		}

		baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		// 设置地图显示等级
		mapStatus = new MapStatus.Builder().zoom(18f).build();
		baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));
		// In mark 0 the device fix supplies the point, and in mark 1 the passed point is drawn
		// straight away.
		if (mark == 0) {
			// 开启定位图层
			baiduMap.setMyLocationEnabled(true);
			// 注册定位监听
			locationReceiver = new LocationReceiver();
			locationClient = new LocationClient(getPageContext());
			locationClient.registerLocationListener(locationReceiver);
			// 定位的设置
			LocationClientOption options = new LocationClientOption();
			options.setOpenGps(true);
			options.setCoorType("bd09ll");
			options.setScanSpan(0);// 0表示定位一次,如果有固定时间定位时间则不为0
			// Needed so the fix carries an address, which onReceiveLocation reads into
			// businessCircle.
			options.setIsNeedAddress(true);
			locationClient.setLocOption(options);
			locationClient.start(); // 开启定位
		} else {
			showLocation(location);
		}
		geoCoder = GeoCoder.newInstance();
	}

	// 监听
	@Override
	public void initListeners() {
		sureButton.setOnClickListener(this);
		geoCoder.setOnGetGeoCodeResultListener(this);
		baiduMap.setOnMapClickListener(this);
		refreshButton.setOnClickListener(this);
		sureButton.setOnClickListener(this);
		historyButton.setOnClickListener(this);

	}

	@Override
	public void processHandlerMsg(Message msg) {
		// Every message closes the progress dialog opened before the fix or the lookup.
		TipUtils.getInstance().dismissProgressDialog();
		switch (msg.what) {
		case 0:
			addressText.setText(address);
			// With one fix requested, the client is stopped once the first address is shown.
			if (null != locationClient) {
				locationClient.stop();
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_main_map_refresh:
			// Rebuilds the point from the cached fix or passed coordinates, using 0 for either one
			// that is missing, and looks it up again.
			location = new LatLng(NumberUtils.parseDoubleOrDefault(
					cachedLatitude, 0), NumberUtils.parseDoubleOrDefault(
					cachedLongitude, 0));
			TipUtils.getInstance().showProgressDialog(getPageContext(), R.string.waiting, false);
			geoCoder.reverseGeoCode(new ReverseGeoCodeOption()
					.location(location));
			break;
		case R.id.tv_main_map_sure:
			// The open city is picked first (request code 1); its id goes back with the point.
			if (openCityId == null) {
				// The current city name goes in the "name" extra; the chosen id comes back in
				// onActivityResult, which runs this case again.
				startActivityForResult(new Intent(getPageContext(), OpenCityListActivity.class).putExtra("name", cityName), 1);
				break;
			}
			Intent intent = new Intent();
			// The result uses the keys "la" and "lo". "poiName" is city plus POI name, and
			// "address" is the POI name alone.
			intent.putExtra("la", latitude);
			intent.putExtra("lo", longitude);
			intent.putExtra("poiName", cityName + poiName);
			intent.putExtra("address", poiName);
			intent.putExtra("openCityId", openCityId);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.tv_history_address:
			intent = new Intent(getPageContext(),
					UserAddressListActivity.class);
			intent.putExtra("isSelectAdress", true);
			startActivityForResult(intent, 2);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A history address is forwarded field by field and the page closes without a reverse
		// lookup.
		if (RESULT_OK == resultCode && 2 == requestCode) {
			Intent result = new Intent();
			result.putExtra("la", data.getStringExtra("la"));
			result.putExtra("lo", data.getStringExtra("lo"));
			result.putExtra("addressDetail", data.getStringExtra("addressDetail"));
			result.putExtra("appointAddress",
					data.getStringExtra("appointAddress"));
			result.putExtra("openCityId", data.getStringExtra("openCityId"));
			result.putExtra("consignee", data.getStringExtra("consignee"));
			result.putExtra("telphone", data.getStringExtra("telphone"));

			setResult(RESULT_OK, result);
			finish();
		}
		if (RESULT_OK == resultCode && 1 == requestCode) {
			// Once the id is stored, the repeated confirm takes the branch that returns the
			// result.
			openCityId = data.getStringExtra("id");
			onClick(sureButton);
		}
	}

	// 根据中心点经纬度重新定位
	private void showLocation(LatLng latLng) {
		// Clearing first keeps a single marker on the map.
		baiduMap.clear();
		MapStatusUpdate mapStatus = MapStatusUpdateFactory
				.newMapStatus(new MapStatus.Builder().target(latLng).zoom(18)
						.build());
		// 动画效果更新地图显示
		if (!((Activity) getPageContext()).isFinishing()) {
			baiduMap.animateMapStatus(mapStatus);
		}
		baiduMap.setMapStatus(mapStatus);
		BitmapDescriptor bitmap = BitmapDescriptorFactory
				.fromResource(R.drawable.map_click_mark);
		MarkerOptions option = new MarkerOptions().position(latLng).icon(
				bitmap);
		baiduMap.addOverlay(option);
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {

	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// A failed or empty lookup shows a toast and closes the page with no result set.
		if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
			businessCircle = result.getBusinessCircle(); // 获取反向地理编码结果
			location = result.getLocation();
			latitude = location.latitude + "";
			longitude = location.longitude + "";
			// The first POI gives the name and city. If its name is empty, the second POI's name
			// is used, and with no such POI the address.
			List<PoiInfo> pois = result.getPoiList();
			boolean hasPoi = pois != null && !pois.isEmpty();
			poiName = hasPoi ? pois.get(0).name : "";
			// The city always comes from the first POI, even when the name falls back to the
			// second POI or the address.
			cityName = hasPoi ? pois.get(0).city : "";
			address = result.getAddress();
			if (TextUtils.isEmpty(poiName)) {
				poiName = pois != null && pois.size() > 1 ? pois.get(1).name : address;
			}
			showLocation(result.getLocation());
			sendHandlerEmptyMessage(0);
		} else {
			TipUtils.getInstance().showToast(getPageContext(), R.string.location_fail);
			finish();
		}

	}

	@Override
	public void onMapClick(LatLng location) {
		// Stored at once, then replaced by the geocoded location when the reply arrives.
		this.location = location;
		TipUtils.getInstance().showProgressDialog(getPageContext(), R.string.waiting, false);
		geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(location));
	}

	@Override
	public boolean onMapPoiClick(MapPoi poi) {
		location = poi.getPosition();
		TipUtils.getInstance().showProgressDialog(getPageContext(), R.string.waiting, false);
		geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(poi
				.getPosition()));
		return false;
	}

	@Override
	protected void onDestroy() {
		// Stops the location client, releases the geocoder and destroys the map view with the
		// page.
		super.onDestroy();
		if (locationClient != null) {
			locationClient.stop();
		}
		if (geoCoder != null) {
			geoCoder.destroy();
		}
		if (mapView != null) {
			mapView.onDestroy();
		}
	}

	@Override
	protected void onResume() {
		// The map view follows the page's resume and pause.
		super.onResume();
		if (mapView != null) {
			mapView.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mapView != null) {
			mapView.onPause();
		}
	}
}
