/*
 * Lets the user pick a car in three steps and adds it to their account. onPageLoad fetches the
 * brand lists on a worker thread, and initValues fills the hot-brand grid and the full brand list
 * from them. Picking a brand loads its series into a bottom popup, picking a series loads its
 * model groups into the same popup, and picking a model adds the car. Each worker thread reports
 * through the page handler with what 0 (page load), 1 (popup data), 2 (car added) or 100 (error),
 * and processHandlerMsg reacts on the main thread.
 */
package com.zenvirix.carguard.ui.car;

import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;

import com.albetia.hhbaseutils.TipUtils;
import com.albetia.hhbaseutils.state.LoadState;
import com.albetia.hhbaseutils.ui.BaseDataActivity;
import com.albetia.hhbaseutils.view.HHAtMostGridView;
import com.albetia.hhbaseutils.view.HHAtMostListView;
import com.zenvirix.carguard.R;
import com.zenvirix.carguard.adapter.mycar.CarBrandAdapter;
import com.zenvirix.carguard.adapter.mycar.CarModelAdapter;
import com.zenvirix.carguard.adapter.mycar.HotCarBrandAdapter;
import com.zenvirix.carguard.api.CarApi;
import com.zenvirix.carguard.api.JsonUtils;
import com.zenvirix.carguard.listener.ItemClickListener;
import com.zenvirix.carguard.model.car.CarBrand;
import com.zenvirix.carguard.popup.AddCarFirstPopup;
import com.zenvirix.carguard.utils.AppPrefs;
import com.zenvirix.carguard.utils.MessageUtils;
import com.zenvirix.carguard.utils.position.PositionHolder;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 添加车辆: a brand from the hot grid or the A-Z list, then its series and that series' models in
 * the popup. The added car is announced with the EventBus event Position(1).
 */
public class AddCarFirstActivity extends BaseDataActivity implements ItemClickListener,
		CarModelAdapter.OnModelClickListener {
	private HHAtMostGridView hotGridView;
	private HHAtMostListView brandListView;
	/**
	 * Parsed first-level answer, set only when the response code is 100; initValues and both brand
	 * click paths read its two lists.
	 */
	private CarBrand brands;
	/**
	 * Series of the chosen brand as groups, replaced on each brand pick; it stays null when the
	 * answer does not parse.
	 */
	private List<CarBrand> seriesList;
	/**
	 * The models of the chosen series grouped by its third layer (year and engine); null while
	 * the popup shows the series.
	 */
	private List<CarBrand> modelGroups;
	/**
	 * The brand last picked; its logo is shown in the popup for both the series step and the model
	 * step.
	 */
	private CarBrand brand;
	/**
	 * Kept so that the series step and the model step fill the same popup while it is showing.
	 */
	private AddCarFirstPopup popup;

	@Override
	public boolean initOnCreate() {
		setPageTitle(R.string.add_car);
		return false;
	}

	@Override
	public void onPageLoad() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The request blocks, so it runs off the main thread; the code goes out as arg1
				// with what 0 whether or not it is 100.
				String json = CarApi.getCarBrandFirstList();
				int code = JsonUtils.parseCode(json);
				if (100 == code) {
					brands = new CarBrand(json);
					brands.parseBrandLists();
				}
				MessageUtils.sendMessage(getHandler(), 0, code, "");
			}
		}).start();
	}

	@Override
	public View initContentView() {
		View view = View.inflate(getPageContext(), R.layout.activity_add_car_first, null);
		hotGridView = getViewByID(view, R.id.gv_add_car_first_hot);
		brandListView = getViewByID(view, R.id.lv_add_car_first);
		return view;
	}

	@Override
	public void initValues() {
		hotGridView.setAdapter(new HotCarBrandAdapter(getPageContext(), brands.getBrandList()));
		CarBrandAdapter adapter = new CarBrandAdapter(getPageContext(), brands.getCarBrandList());
		adapter.setListener(this);
		brandListView.setAdapter(adapter);
	}

	@Override
	public void initListeners() {
		hotGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Hot grid positions index the hot list from getBrandList, not the A-Z list.
				loadSeries(brands.getBrandList().get(position));
			}
		});
	}

	@Override
	public void onItemClick2(int position, View view) {
		// Called by CarBrandAdapter for a row of the A-Z list, so position indexes
		// getCarBrandList.
		loadSeries(brands.getCarBrandList().get(position));
	}

	/**
	 * A series row loads its models; a model row adds that model as the user's car.
	 */
	@Override
	public void onModelClick(int brandPosition, int modelPosition, View view) {
		// modelGroups doubles as the step flag. While it is null the popup lists series, so
		// brandPosition picks a group in seriesList and modelPosition a series inside it;
		// otherwise both indexes point into modelGroups.
		if (modelGroups == null) {
			loadModels(seriesList.get(brandPosition).getBrandList().get(modelPosition));
		} else {
			addCar(modelGroups.get(brandPosition).getBrandList().get(modelPosition).getBrandId());
		}
	}

	private void loadSeries(final CarBrand carBrand) {
		brand = carBrand;
		// Clearing modelGroups before the request puts the popup back on the series step, so the
		// next row click loads models instead of adding a car.
		modelGroups = null;
		TipUtils.getInstance().showProgressDialog(getPageContext(), R.string.waiting, false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String json = CarApi.getCarBrandSecondList(carBrand.getBrandId());
				// seriesList is written on the worker thread and read in processHandlerMsg after
				// the message arrives; a null parse goes to the error path.
				seriesList = new CarBrand(json).parseBrandGroups();
				if (seriesList != null) {
					MessageUtils.sendMessage(getHandler(), 1, 100, carBrand.getBrandName());
				} else {
					MessageUtils.sendMessage(getHandler(), JsonUtils.parseCode(json), MessageUtils.getMessage(json));
				}
			}
		}).start();
	}

	private void loadModels(final CarBrand series) {
		TipUtils.getInstance().showProgressDialog(getPageContext(), R.string.waiting, false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// First fetches the groups of the series, then one model list per group, appending
				// each list to its group's children.
				String json = CarApi.getCarThirdSecondList("3", series.getBrandId());
				List<CarBrand> groups = new CarBrand(json).parseBrands();
				// The loop stops as soon as any group's models fail to parse, because groups
				// becomes null; json then still holds that failing answer, which the error message
				// is read from.
				for (int i = 0; groups != null && i < groups.size(); i++) {
					json = CarApi.getCarModelList(groups.get(i).getBrandId());
					List<CarBrand> models = new CarBrand(json).parseModels();
					if (models == null) {
						groups = null;
					} else {
						groups.get(i).getBrandList().addAll(models);
					}
				}
				if (groups != null) {
					// Set only when every group got its models, which switches onModelClick to the
					// add step.
					modelGroups = groups;
					MessageUtils.sendMessage(getHandler(), 1, 100, series.getBrandName());
				} else {
					MessageUtils.sendMessage(getHandler(), JsonUtils.parseCode(json), MessageUtils.getMessage(json));
				}
			}
		}).start();
	}

	private void addCar(final String carModelId) {
		TipUtils.getInstance().showProgressDialog(getPageContext(), R.string.waiting, false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Adds the model for the logged-in user; on code 100 the server's msg is sent with
				// what 2 and becomes the success toast.
				String json = CarApi.addCar(carModelId, AppPrefs.getUserId(getPageContext()), "0");
				int code = JsonUtils.parseCode(json);
				if (100 == code) {
					MessageUtils.sendMessage(getHandler(), 2, code, MessageUtils.getMessage(json));
				} else {
					MessageUtils.sendMessage(getHandler(), code, MessageUtils.getMessage(json));
				}
			}
		}).start();
	}

	@Override
	public void processHandlerMsg(Message msg) {
		// Every reply, success or failure, ends the progress dialog that the request opened.
		TipUtils.getInstance().dismissProgressDialog();
		switch (msg.what) {
			case 0:
				// Page-load code: 100 is success, -1 a failed request, and any other code is shown
				// as no data.
				if (100 == msg.arg1) {
					changeLoadState(LoadState.SUCCESS);
				} else if (-1 == msg.arg1) {
					changeLoadState(LoadState.FAILED);
				} else {
					changeLoadState(LoadState.NODATA);
				}
				break;
			case 1:
				// A new popup is made only when none is showing; otherwise the open one is
				// refilled in place, which is how the series step turns into the model step.
				if (popup == null || !popup.isShowing()) {
					popup = new AddCarFirstPopup(this);
					popup.showAtLocation(getBaseParentLayout(), Gravity.BOTTOM, 0, 0);
				}
				// msg.obj carries the name of the brand or series just loaded.
				popup.bindData(modelGroups == null ? seriesList : modelGroups, brand.getBrandLogo(), (String) msg.obj);
				break;
			case 2:
				// A model row can only be clicked inside the popup, so the popup exists when this
				// message arrives.
				popup.dismiss();
				TipUtils.getInstance().showToast(getPageContext(), (String) msg.obj);
				// EventBus subscribers learn through Position(1) that a car was added, before the
				// page closes.
				EventBus.getDefault().post(new PositionHolder.Position(1));
				finish();
				break;
			case 100:
				// -1 stands for a network failure and gets the generic network error text; other
				// codes show the server's msg.
				if (-1 == msg.arg1) {
					TipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
				} else {
					TipUtils.getInstance().showToast(getPageContext(), (String) msg.obj);
				}
				break;
		}
	}
}
