/*
 * Lists the packages the user has collected, 30 per page, through the base list activity. Tapping
 * a row opens the package detail for a result, and a RESULT_OK from it refreshes the list. A long
 * press asks for confirmation and then removes the collection on a worker thread using the user id
 * and package id. After that it shows the server message and reloads. Errors appear as toasts from
 * the handler.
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
import com.zenvirix.carguard.adapter4.CollectAdapter;
import com.zenvirix.carguard.api.JsonUtils;
import com.zenvirix.carguard.api.UserApi;
import com.zenvirix.carguard.model2.CollectItem;
import com.zenvirix.carguard.ui.packagebag.PackageInfoActivity;
import com.zenvirix.carguard.utils.AppPrefs;
import com.zenvirix.carguard.utils.DialogHelper;
import com.zenvirix.carguard.utils.MessageUtils;

import java.util.List;

/**
 * 描述：收藏列表
 */
public class UserCollectListActivity extends BaseListDataActivity<CollectItem> {
    @Override
    protected void initOtherViews() {
        setPageTitle(R.string.my_college);
        // Tapping the no-data view sets the state back to LOADING.
        getLoadViewManager().setStateClickListener(LoadState.NODATA, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                changeLoadState(LoadState.LOADING);
            }
        }, false);

    }

    @Override
    protected List<CollectItem> getListDataInThread(int pageIndex) {
        // Called by the base class with the page index. The user id comes from stored preferences.
        String json = UserApi.getPackageCollectList(AppPrefs.getUserId(getPageContext()), pageIndex);
        CollectItem item = new CollectItem(json);
        return item.parseList();
    }

    @Override
    protected BaseAdapter instanceAdapter(List<CollectItem> list) {
        return new CollectAdapter(getPageContext(), list);
    }

    @Override
    public void initListeners() {
        super.initListeners();
        getPageListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The list-view position is shifted down by one to index getPageDataList().
                // Returning true consumes the long press, so no normal tap follows.
                confirmDelete(position - 1);
                return true;
            }
        });
    }

    @Override
    public void initValues() {
        super.initValues();
        getPageListView().setDividerHeight(0);
    }

    private void confirmDelete(final int position) {
        DialogHelper.showSingleButtonDialog(getPageContext(), getString(R.string.sure_delete), (dialog, view) -> {
            dialog.dismiss();
            // Only the index is passed on. The package id is read from the list later, on the
            // worker thread.
            deleteCollect(position);
        });
    }

    private void deleteCollect(final int position) {
        TipUtils.getInstance().showProgressDialog(getPageContext(), R.string.waiting);
        new Thread(new Runnable() {

            @Override
            public void run() {
                // getPageDataList() is read here on the worker thread at the index chosen earlier.
                // The list must still hold that row when this runs.
                String json = UserApi.deletePackageCollect(AppPrefs.getUserId(getPageContext()), getPageDataList().get(position).getPackageId());
                int code = JsonUtils.parseCode(json);
                String msg = MessageUtils.getMessage(json);
                if (100 == code) {
                    MessageUtils.sendMessage(getHandler(), 0, code, msg);
                } else {
                    // Failures reach case 100 of the handler. There arg1 -1 shows a network error
                    // and any other code shows msg.obj.
                    MessageUtils.sendMessage(getHandler(), code, msg);
                }
            }
        }).start();
    }

    @Override
    protected void onListItemClick(int position) {
        Intent intent = new Intent(getPageContext(), PackageInfoActivity.class);
        intent.putExtra("packageId", getPageDataList().get(position).getPackageId());
        // The comment list sends the same "mark" value "1" when opening this page.
        intent.putExtra("mark", "1");
        // Request code 10 is the one onActivityResult checks before refreshing.
        startActivityForResult(intent, 10);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from request 10 refreshes the list.
        if (RESULT_OK == resultCode) {
            if (requestCode == 10) {
                onRefresh();
            }
        }
    }

    @Override
    public void processHandlerMsg(Message msg) {
        // The base handler runs first for every message. The dialog is then dismissed even for
        // messages this switch ignores.
        super.processHandlerMsg(msg);
        TipUtils.getInstance().dismissProgressDialog();
        switch (msg.what) {
            case 0:
                // After a successful delete, the server message is shown and the list reloads.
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
        return 30;
    }

}
