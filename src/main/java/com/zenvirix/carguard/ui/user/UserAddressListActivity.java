/*
 * Lists the user's saved addresses page by page through the base list activity, with the page size
 * set to 30. A long press asks for confirmation, deletes that address on a worker thread, and then
 * reloads the list. A normal tap does something only in selection mode. There it returns the
 * address fields as extras with RESULT_OK and closes the page.
 */
package com.zenvirix.carguard.ui.user;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.albetia.hhbaseutils.state.LoadState;
import com.albetia.hhbaseutils.TipUtils;
import com.albetia.hhbaseutils.ui.BaseListDataActivity;
import com.zenvirix.carguard.R;
import com.zenvirix.carguard.adapter4.AddressAdapter;
import com.zenvirix.carguard.api.JsonUtils;
import com.zenvirix.carguard.api.UserApi;
import com.zenvirix.carguard.model2.AddressInfo;
import com.zenvirix.carguard.utils.AppPrefs;
import com.zenvirix.carguard.utils.DialogHelper;
import com.zenvirix.carguard.utils.MessageUtils;

import java.util.List;

/**
 * Description:地址列表页面
 */

public class UserAddressListActivity extends BaseListDataActivity<AddressInfo> {
    private AddressAdapter addressAdapter;
    /**
     * False unless the caller passes the flag, so taps do nothing in the plain list.
     */
    private boolean isSelectAddress = false;

    @Override
    protected void initOtherViews() {
        // The extra key is spelled exactly "isSelectAdress", and callers must use that same key.
        isSelectAddress = getIntent().getBooleanExtra("isSelectAdress", false);
        // Tapping the no-data view sets the state back to LOADING.
        getLoadViewManager().setStateClickListener(LoadState.NODATA, view -> changeLoadState(LoadState.LOADING), false);
        setPageTitle(R.string.my_address);
    }

    @Override
    protected List<AddressInfo> getListDataInThread(int pageIndex) {
        // The base class passes the page index. The user id comes from stored preferences.
        String json = UserApi.getUserAddressList(AppPrefs.getUserId(getPageContext()), pageIndex);
        return new AddressInfo(json).parseList();
    }

    @Override
    public void initValues() {
        super.initValues();
        // A divider height of 0 removes the list's own row dividers.
        getPageListView().setDividerHeight(0);
    }

    @Override
    protected BaseAdapter instanceAdapter(List<AddressInfo> list) {
        addressAdapter = new AddressAdapter(getPageContext(), list);
        return addressAdapter;
    }

    @Override
    public void initListeners() {
        super.initListeners();
        getPageListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The list-view position is shifted down by one before it indexes
                // getPageDataList(), while onListItemClick receives its position from the base
                // class.
                confirmDelete(position - 1);
                // Returning true consumes the long press, so lifting the finger delivers no
                // normal item click (which would pick the address in selection mode).
                return true;
            }
        });
    }

    @Override
    protected void onListItemClick(int position) {
        if (isSelectAddress) {
            Intent intent = new Intent();
            // Each field of the chosen address goes back as its own extra. The keys "la" and "lo"
            // carry latitude and longitude.
            intent.putExtra("la", getPageDataList().get(position).getLatitude());
            intent.putExtra("lo", getPageDataList().get(position).getLongitude());
            intent.putExtra("addressDetail", getPageDataList().get(position).getAddressDetail());
            intent.putExtra("appointAddress", getPageDataList().get(position).getAppointAddress());
            intent.putExtra("openCityId", getPageDataList().get(position).getOpenCityId());
            intent.putExtra("consignee", getPageDataList().get(position).getConsignee());
            intent.putExtra("telphone", getPageDataList().get(position).getTelphone());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private void confirmDelete(final int position) {
        // The address id is looked up only when the dialog button is tapped. The dialog is
        // dismissed before the delete starts.
        DialogHelper.showSingleButtonDialog(getPageContext(), getString(R.string.sure_delete), (dialog, view) -> {
            dialog.dismiss();
            deleteAddress(getPageDataList().get(position).getId());
        });
    }

    private void deleteAddress(final String addressId) {
        TipUtils.getInstance().showProgressDialog(getPageContext(), R.string.waiting);
        // Deletion runs off the main thread. Success is sent as what 0, which shows the server
        // message and then reloads the list.
        new Thread(() -> {
            // The delete request sends only the address id, not the user id.
            String json = UserApi.deleteUserAddress(addressId);
            int code = JsonUtils.parseCode(json);
            String msg = MessageUtils.getMessage(json);
            if (100 == code) {
                MessageUtils.sendMessage(getHandler(), 0, code, msg);
            } else {
                // Failures are shown by case 100 of the handler, where arg1 -1 means a network
                // error and otherwise msg.obj holds the server text.
                MessageUtils.sendMessage(getHandler(), code, msg);
            }
        }).start();
    }

    @Override
    public void processHandlerMsg(Message msg) {
        // super.processHandlerMsg(msg) runs first for every message; this switch only acts on what 0 and 100.
        super.processHandlerMsg(msg);
        // This runs for every message, including the base class's list-loading messages.
        TipUtils.getInstance().dismissProgressDialog();
        switch (msg.what) {
            case 0:
                TipUtils.getInstance().showToast(getPageContext(), msg.obj.toString());
                onPageLoad();
                break;
            case 100:
                if (-1 == msg.arg1) {
                    TipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
                } else {
                    TipUtils.getInstance().showToast(getPageContext(), msg.obj.toString());
                }
                break;
        }
    }

    @Override
    protected int getPageSize() {
        // The page size handed to the base list class for each request.
        return 30;
    }

}
