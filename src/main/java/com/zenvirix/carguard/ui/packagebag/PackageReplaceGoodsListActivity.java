/*
 * Shows the products that can replace one entry of a goods list handed in by the caller, and sends
 * the edited list back as the "packageGoodsList" result extra. The "goods_class" extra picks the
 * page title, and for classes "3" and "4" it also shows a "not use" option that only drops the
 * entry. The loading thread stores the parsed products in serverGoods and passes just the response
 * code to the handler as what 0. refreshGoodsList, called from initValues, builds the adapter from
 * that field. Picking an item in class "1" removes every class-1 entry and fetches replacements
 * from the server before finishing. Other classes swap the entry at the "position" extra in place.
 */
package com.zenvirix.carguard.ui.packagebag;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.albetia.hhbaseutils.state.LoadState;
import com.albetia.hhbaseutils.LogUtils;
import com.albetia.hhbaseutils.TipUtils;
import com.albetia.hhbaseutils.ui.BaseDataActivity;
import com.albetia.hhbaseutils.view.HHAtMostListView;
import com.zenvirix.carguard.R;
import com.zenvirix.carguard.adapter3.ReplaceGoodsAdapter;
import com.zenvirix.carguard.api.JsonUtils;
import com.zenvirix.carguard.api.PackageApi;
import com.zenvirix.carguard.model.car.CarInfo;
import com.zenvirix.carguard.goodspackage.PackageGoods;
import com.zenvirix.carguard.utils.AppPrefs;
import com.zenvirix.carguard.utils.MessageUtils;
import com.zenvirix.carguard.utils.NumberUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 描述：选择可替换产品列表页面
 * 
 */
public class PackageReplaceGoodsListActivity extends BaseDataActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private HHAtMostListView goodsListView;
	private TextView notUseView;
	/**
	 * Written by the loading thread and read on the main thread by the adapter and the item
	 * clicks. It stays null until the first load has run.
	 */
	private List<PackageGoods> serverGoods;
	private String goodsClass;
	/**
	 * The caller's list, edited in place and returned whole as the result. It is null when the
	 * "goodsList" extra is absent.
	 */
	private ArrayList<PackageGoods> packageGoods;
	/**
	 * Products returned for a class-1 replacement. They are put at the front of packageGoods.
	 */
	private List<PackageGoods> newGoods;

	@Override
	public boolean initOnCreate() {
		// This extra is required, because switching on a null String throws NullPointerException
		// both here and in initValues.
		goodsClass = getIntent().getStringExtra("goods_class");
		packageGoods = (ArrayList<PackageGoods>) getIntent()
				.getSerializableExtra("goodsList");
		switch (goodsClass) {
		case "1":
			setPageTitle(R.string.package_choose_motor);
			break;
		case "2":
			setPageTitle(R.string.package_choose_motor_filter);
			break;
		case "3":
			setPageTitle(R.string.package_choose_conditioning_filter);
			break;
		case "4":
			setPageTitle(R.string.package_choose_air_filter);
			break;
		default:
			break;
		}
		// Tapping the no-data view sets the state back to LOADING.
		getLoadViewManager().setStateClickListener(LoadState.NODATA, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeLoadState(LoadState.LOADING);
			}
		}, false);
		return false;
	}

	@Override
	public void onPageLoad() {
		loadGoods();
	}

	@Override
	public View initContentView() {
		View view = View.inflate(getPageContext(), R.layout.activity_replace_goods, null);
		goodsListView = getViewByID(view, R.id.lv_replace_goods_list);
		notUseView = getViewByID(view, R.id.tv_replace_goods_not_use);
		return view;
	}

	@Override
	public void initValues() {
		refreshGoodsList();
		switch (goodsClass) {
		case "3":
			notUseView.setVisibility(View.VISIBLE);
			notUseView.setText(R.string.package_not_use_conditioning_filter);
			break;
		case "4":
			notUseView.setVisibility(View.VISIBLE);
			notUseView.setText(R.string.package_not_use_air_filter);
			break;
		default:
			notUseView.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	public void initListeners() {
		goodsListView.setOnItemClickListener(this);
		notUseView.setOnClickListener(this);
	}

	/**
	 * Both extras are read on the main thread before the worker starts. The worker then reads
	 * goodsClass directly.
	 */
	private void loadGoods() {
		final String carModelId = getIntent().getStringExtra("car_model_id");
		final String goodsId = getIntent().getStringExtra("goodsId");
		new Thread(new Runnable() {

			@Override
			public void run() {
				String json = PackageApi.getReplaceGoodsList(carModelId,
						goodsId, goodsClass);
				int code = JsonUtils.parseCode(json);
				// The list is parsed whatever the code is, so serverGoods is set even when the
				// request failed.
				PackageGoods goodsParser = new PackageGoods(json);
				serverGoods = goodsParser.parseGoodsList();
				Message msg = getNewHandlerMessage();
				msg.what = 0;
				msg.arg1 = code;
				sendHandlerMessage(msg);
			}
		}).start();
	}

	/**
	 * An empty or null list hides the list view instead of setting an adapter.
	 */
	private void refreshGoodsList() {
		if (serverGoods != null && serverGoods.size() > 0) {
			goodsListView.setVisibility(View.VISIBLE);
			ReplaceGoodsAdapter adapter = new ReplaceGoodsAdapter(getPageContext(),
					serverGoods, goodsClass);
			goodsListView.setAdapter(adapter);
		} else {
			goodsListView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Class "1" drops every existing class-1 entry, not only the one at "position". It
		// finishes only after replaceGoods gets a code of 100, so on failure the list is already
		// trimmed while the page stays open.
		if ("1".equals(goodsClass)) {
			Iterator<PackageGoods> goods = packageGoods.iterator();
			while (goods.hasNext()) {
				if ("1".equals(goods.next().getGoodsClass())) {
					goods.remove();
				}
			}
			LogUtils.log("pkg_goods","packageGoodsList.size=="+packageGoods.size());
			CarInfo carInfo = AppPrefs.getCarInfo(getPageContext());
			// The engine oil volume from the stored car info is sent with the replacement request.
			String engineOilVolume = carInfo.getEngineOilVolume();
			LogUtils.log("pkg_oil","totalNum=="+carInfo.getEngineOilVolume());
			replaceGoods(position,engineOilVolume);
		} else {
			// Only the index equal to the "position" extra (default 0) matches, so at most one
			// entry is removed.
			for (int i = 0; i < packageGoods.size(); i++) {
				if ((getIntent().getIntExtra("position", 0) == i)) {
					packageGoods.remove(i);
				}
			}
			// An empty count becomes "1" so the chosen product carries a count into the filter in
			// finishWithResult.
			if (TextUtils.isEmpty(serverGoods.get(position).getNum())) {
				serverGoods.get(position).setNum("1");
			}
			// Inserting at the same index puts the replacement where the old entry was. For
			// example, position 2 in [a,b,c,d] gives [a,b,X,d].
			packageGoods
					.add(getIntent().getIntExtra("position", 0), serverGoods.get(position));
			finishWithResult();
		}
	}

	/**
	 * The i-- keeps the index on the element that slid into the removed slot. For example, counts
	 * [0,0,3] remove index 0 twice and leave [3]. Counts that fail to parse count as 0 and are
	 * dropped.
	 */
	private void finishWithResult() {
		for (int i = 0; i < packageGoods.size(); i++) {
			if (NumberUtils.parseIntOrDefault(packageGoods.get(i).getNum(), 0) <= 0) {
				packageGoods.remove(i);
				i--;
			}
		}
		Intent intent = new Intent();
		intent.putExtra("packageGoodsList", packageGoods);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * The products for the chosen brand and relation are added on the worker thread. Success is
	 * sent as what 1, which finishes with the result. Other codes go through the two-argument
	 * sendMessage.
	 */
	private void replaceGoods(final int index,final String engineOilVolume) {
		TipUtils.getInstance().showProgressDialog(getPageContext(), R.string.waiting, false);
		new Thread(new Runnable() {

			@Override
			public void run() {
				String json = PackageApi.getSelectGoodsList(serverGoods.get(index).getBrandId(),
						serverGoods.get(index).getRelation(),
						getIntent().getStringExtra("goodsId"),
						getIntent().getStringExtra("car_model_id"),engineOilVolume);
				int code = JsonUtils.parseCode(json);
				String msg = MessageUtils.getMessage(json);
				if (100 == code) {
					PackageGoods goodsParser = new PackageGoods(json);
					newGoods=goodsParser.parseGoodsList();
					packageGoods
					.addAll(0,newGoods);
					MessageUtils.sendMessage(getHandler(), 1, code, msg);
				} else {
					MessageUtils.sendMessage(getHandler(), code, msg);
				}
			}
		}).start();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_replace_goods_not_use:
			// The "not use" path removes the entry and returns without the count filter that
			// finishWithResult applies.
			for (int i = 0; i < packageGoods.size(); i++) {
				if ((getIntent().getIntExtra("position", 0) == i)) {
					packageGoods.remove(i);
				}
			}
			Intent intent = new Intent();
			intent.putExtra("packageGoodsList", packageGoods);
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
	}

	@Override
	public void processHandlerMsg(Message msg) {
		// This runs for every message, including load results that open no dialog.
		TipUtils.getInstance().dismissProgressDialog();
		switch (msg.what) {
		case 0:
			// arg1 is the response code. 100 means success and -1 means failure. For any other
			// code, classes "3" and "4" get SUCCESS with an empty adapter and class "1" or "2"
			// gets NODATA.
			switch (msg.arg1) {
			case 100:
				changeLoadState(LoadState.SUCCESS);
				break;
			case -1:
				changeLoadState(LoadState.FAILED);
				break;
			default:
				if ("3".equals(goodsClass) || "4".equals(goodsClass)) {
					changeLoadState(LoadState.SUCCESS);
					ReplaceGoodsAdapter adapter = new ReplaceGoodsAdapter(getPageContext(),new ArrayList<PackageGoods>(), goodsClass);
					goodsListView.setAdapter(adapter);
				}else {
					changeLoadState(LoadState.NODATA);
				}
				break;
			}
			break;
		case 1:
			finishWithResult();
			break;
		case 100:
			// -1 shows the network error. Any other code shows the server message carried in
			// msg.obj.
			if (-1 == msg.arg1) {
				TipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
			} else {
				TipUtils.getInstance().showToast(getPageContext(), msg.obj.toString());
			}
			break;
		}
	}
}
