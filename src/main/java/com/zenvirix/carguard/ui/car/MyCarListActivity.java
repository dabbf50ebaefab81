/*
 * Lists the signed-in user's cars page by page and lets the user delete a car, set the default car
 * or open its maintenance records. Each page is fetched on a worker thread through
 * CarApi.getCarList, and the response code is kept in resultCode. Delete and set-default each run
 * on a new thread and post a Message to the handler. processHandlerMsg then applies the result on
 * the UI thread and closes the progress dialog. A message with what 1000 uses the last fetch's
 * resultCode to save or clear the stored current car.
 */
package com.zenvirix.carguard.ui.car;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.albetia.hhbaseutils.DensityUtils;
import com.albetia.hhbaseutils.TipUtils;
import com.albetia.hhbaseutils.ui.BaseListDataActivity;
import com.albetia.hhbaseutils.view.swipe.SwipeRefreshListView;
import com.zenvirix.carguard.R;
import com.zenvirix.carguard.adapter.mycar.MyCarAdapter;
import com.zenvirix.carguard.api.CarApi;
import com.zenvirix.carguard.api.JsonUtils;
import com.zenvirix.carguard.listener.ItemClickListener;
import com.zenvirix.carguard.model.car.CarInfo;
import com.zenvirix.carguard.utils.AppPrefs;
import com.zenvirix.carguard.utils.DialogHelper;
import com.zenvirix.carguard.utils.MessageUtils;
import com.zenvirix.carguard.utils.position.PositionHolder.Position;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的车辆
 * Shows the user's cars. A swipe reveals Delete, a row button sets the default car or opens
 * maintenance records, and the title's Add text opens AddCarFirstActivity.
 */
public class MyCarListActivity extends BaseListDataActivity<CarInfo> implements ItemClickListener{
    private MyCarAdapter carAdapter;
    /**
     * Written by getListDataInThread on the loading thread and read later in processHandlerMsg
     * case 1000, so it always reflects the most recently fetched page.
     */
    private int resultCode;

    @Override
    protected int getPageSize() {
        return 30;
    }

    /**
     * Left empty because row actions arrive through onItemClick2 from the adapter's buttons
     * instead of whole-row clicks.
     */
    @Override
    protected void onListItemClick(int position) {

    }

    @Override
    protected void initOtherViews() {
        setPageTitle(R.string.my_car);
        // 无数据时候显示，点击页面重新加载
        getLoadViewManager().setStateClickListener(com.albetia.hhbaseutils.state.LoadState.NODATA, new View.OnClickListener() {
            public void onClick(View v) {
                changeLoadState(com.albetia.hhbaseutils.state.LoadState.LOADING);
            }
        }, false);
        // The top bar's spare "more" text view becomes the Add button in the main color.
        TextView addTextView = getTopManager().getTopBar().getMoreTextView();
        addTextView.setText(R.string.add);
        addTextView.setTextColor(ContextCompat.getColor(getPageContext(), R.color.main_base_color));
        addTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getPageContext(), AddCarFirstActivity.class);
                startActivity(intent);
            }
        });
        // Unregistered in onDestroy. While registered, a Position event with value 1 triggers onRefresh().
        EventBus.getDefault().register(this);
    }

    @Override
    protected List<CarInfo> getListDataInThread(int page) {

        // Runs off the UI thread, as the name indicates. The same json is parsed twice: once for
        // the car list and once for the response code.
        String json = CarApi.getCarList(AppPrefs.getUserId(getPageContext()), page);
        CarInfo carInfo = new CarInfo(json);
        resultCode = JsonUtils.parseCode(json);
        return carInfo.parseCarList();
    }

    @Override
    protected BaseAdapter instanceAdapter(List<CarInfo> list) {
        // The adapter is kept so a delete can call notifyDataSetChanged. Registering this activity
        // as its listener routes the row buttons to onItemClick2.
        carAdapter = new MyCarAdapter(getPageContext(), list);
        carAdapter.setListener(this);
        return carAdapter;
    }

    @Override
    public void initValues() {
        super.initValues();
        // Each row gets exactly one swipe item, a red 70dp Delete, so the menu click handler below
        // can ignore the index argument.
        getPageListView().setMenuCreator(new com.albetia.hhbaseutils.view.swipe.SwipeMenuCreator() {
            @Override
            public boolean create(com.albetia.hhbaseutils.view.swipe.SwipeMenu menu, int viewType) {
                com.albetia.hhbaseutils.view.swipe.SwipeMenuItem deleteItem = new com.albetia.hhbaseutils.view.swipe.SwipeMenuItem(getPageContext());
                deleteItem.setBackground(R.color.red);
                deleteItem.setWidth(DensityUtils.dip2px(getPageContext(), 70.0F));
                deleteItem.setTitle(R.string.delete);
                deleteItem.setTitleSize(16);
                deleteItem.setTitleColor(ContextCompat.getColor(getPageContext(), R.color.white));
                menu.addMenuItem(deleteItem);
                return true;
            }
        });
    }

    @Override
    public void initListeners() {
        super.initListeners();
        getPageListView().setOnMenuItemClickListener(new SwipeRefreshListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, com.albetia.hhbaseutils.view.swipe.SwipeMenu menu, int index) {
                // The car is deleted only after the user confirms in the dialog. Position is final
                // so the dialog callback can pass it to deleteCar.
                DialogHelper.showSingleButtonDialog(getPageContext(), getString(R.string.sure_del), new com.albetia.hhbaseutils.listener.DialogClickListener() {
                    @Override
                    public void onClick(Dialog dialog, View view) {
                        dialog.dismiss();
                        //移除
                        deleteCar(position);
                    }
                });
                return true;
            }
        });
    }

    private void deleteCar(final int position) {
        // The car id is read on the UI thread before the thread starts, so the request uses the
        // row that was swiped even if the list changes meanwhile.
        final String carId = getPageDataList().get(position).getCarId();
        // This dialog is closed at the top of processHandlerMsg, which runs for every message the
        // worker sends, success or not.
        TipUtils.getInstance().showProgressDialog(getPageContext(), R.string.waiting, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = CarApi.deleteCar(carId);
                int code = JsonUtils.parseCode(result);
                String msg = MessageUtils.getMessage(result);
                // On 100 the row goes back in arg2 under what 1 so the handler removes that row.
                // Other codes go through MessageUtils.sendMessage.
                if (code == 100) {
                    //删除成功
                    Message message = getHandler().obtainMessage();
                    message.what = 1;
                    message.obj = msg;
                    message.arg2 = position;
                    sendHandlerMessage(message);
                } else {
                    MessageUtils.sendMessage(getHandler(), code, msg);
                }
            }
        }).start();
    }

    @Override
    public void onItemClick2(int position, View view) {
        switch (view.getId()) {
            case R.id.tv_item_car_list_set_default:
                // An isDefault of "1" marks the current default. Tapping set-default on it only
                // shows a toast and sends no request.
                if ("1".equals(getPageDataList().get(position).getIsDefault())) {
                    TipUtils.getInstance().showToast(getPageContext(), R.string.is_set_default);
                } else {
                    setDefaultCar(position);
                }
                break;
            case R.id.tv_item_car_list_time:
                Intent intent = new Intent(getPageContext(), CarMaintenanceRecordListActivity.class);
                // The maintenance list receives the car under the extra key "car_id".
                intent.putExtra("car_id", getPageDataList().get(position).getCarId());
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters only when registered, so destroying the page after registration has already
        // been removed is harmless.
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * MAIN thread mode makes onRefresh run on the UI thread even when the event is posted from a
     * worker thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnAddCarInfoMainThreadEvent(Position position) {
        if (position.getValue() == 1) {
            onRefresh();
        }
    }

    //设置为默认车辆
    private void setDefaultCar(final int position) {
        final String carId = getPageDataList().get(position).getCarId();
        final String userId = AppPrefs.getUserId(getPageContext());
        TipUtils.getInstance().showProgressDialog(getPageContext(), R.string.waiting, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String json = CarApi.setDefaultCar(userId, carId);
                String msg = MessageUtils.getMessage(json);
                int code = JsonUtils.parseCode(json);
                if (100 == code) {
                    //成功
                    Message message = getNewHandlerMessage();
                    message.what = 0;
                    // Set-default carries the row in arg1, while delete uses arg2.
                    // processHandlerMsg reads each from its own field.
                    message.arg1 = position;
                    message.obj = msg;
                    sendHandlerMessage(message);
                } else {
                    MessageUtils.sendMessage(getHandler(), code, msg);
                }
            }
        }).start();
    }

    @Override
    public void processHandlerMsg(Message msg) {
        // The dialog is closed before anything else, so it never stays open whichever branch
        // handles the message.
        TipUtils.getInstance().dismissProgressDialog();
        super.processHandlerMsg(msg);
        switch (msg.what) {
            case 0:
                //设置默认车辆
                TipUtils.getInstance().showToast(getPageContext(), (String) msg.obj);
                // This saves the row object from before the refresh, the one the user tapped.
                // setResult then tells the calling screen that the default changed.
                AppPrefs.saveCarInfo(getPageContext(), getPageDataList().get(msg.arg1));
                onRefresh();
                setResult(Activity.RESULT_OK);
                break;
            case 1:
                //删除车辆
                TipUtils.getInstance().showToast(getPageContext(), (String) msg.obj);
                // List.remove(int) drops the row by index at once. onRefresh then reloads the list
                // from the server, so local and server state match again.
                getPageDataList().remove(msg.arg2);
                carAdapter.notifyDataSetChanged();
                onRefresh();
                break;
            case 100:
                //网络异常
                if (msg.arg1 != -1) {
                    TipUtils.getInstance().showToast(getPageContext(), (String) msg.obj);
                } else {
                    TipUtils.getInstance().showToast(getPageContext(), R.string.net_error);
                }
                break;
            case 1000:
                //当前车辆信息
                if (100 == resultCode && getPageDataList() != null && getPageDataList().size() > 0) {
                    int count = getPageDataList().size();
                    for (int i = 0; i < count; i++) {
                        if ("1".equals(getPageDataList().get(i).getIsDefault())) {
                            AppPrefs.saveCarInfo(getPageContext(), getPageDataList().get(i));
                        }
                    }
                } else if (101 == resultCode) {
                    AppPrefs.clearCarInfo(getPageContext());
                }
                break;
            default:
                break;
        }
    }
}
