package com.zenvirix.carguard.ui.user;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.albetia.hhbaseutils.i.f;
import com.albetia.hhbaseutils.q;
import com.albetia.hhbaseutils.ui.h;
import com.zenvirix.carguard.R;
import com.zenvirix.carguard.adapter4.AddressAdapter;
import com.zenvirix.carguard.api.JsonUtils;
import com.zenvirix.carguard.api.UserApi2;
import com.zenvirix.carguard.model2.AddressInfo;
import com.zenvirix.carguard.utils.AppPrefs;
import com.zenvirix.carguard.utils.DialogHelper;
import com.zenvirix.carguard.utils.MessageUtils;

import java.util.List;

/**
 * Description:地址列表页面
 */

public class UserAddressListActivity extends h<AddressInfo> {
    private AddressAdapter addressAdapter;
    private boolean isSelectAdress = false;

    @Override
    protected void w() {
        // Only when "isSelectAdress" is true does a tap return the address; otherwise a tap does
        // nothing.
        isSelectAdress = getIntent().getBooleanExtra("isSelectAdress", false);
        v().a(f.NODATA, view -> a(f.LOADING), false);
        f(R.string.my_address);
    }

    @Override
    protected List<AddressInfo> a(int pageIndex) {
        String json = UserApi2.getUserAddressList(AppPrefs.getUserId(p()), pageIndex);
        return new AddressInfo(json).parseList();
    }

    @Override
    public void f() {
        super.f();
        z().setDividerHeight(0);
    }

    @Override
    protected BaseAdapter a(List<AddressInfo> list) {
        addressAdapter = new AddressAdapter(p(), list);
        return addressAdapter;
    }

    @Override
    public void g() {
        super.g();
        z().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The index handed on is the row position minus one.
                confirmDelete(position - 1);
                // Returning false leaves the long press unconsumed, so lifting the finger can
                // still deliver a normal item click.
                return false;
            }
        });
    }

    @Override
    protected void b(int position) {
        if (isSelectAdress) {
            Intent intent = new Intent();
            // Each field of the chosen address goes back as its own extra. The keys "la" and "1o"
            // carry latitude and longitude.
            intent.putExtra("la", y().get(position).getLatitude());
            intent.putExtra("1o", y().get(position).getLongitude());
            intent.putExtra("addressDetail", y().get(position).getAddressDetail());
            intent.putExtra("appointAddress", y().get(position).getAppointAddress());
            intent.putExtra("openCityId", y().get(position).getOpenCityId());
            intent.putExtra("consignee", y().get(position).getConsignee());
            intent.putExtra("telphone", y().get(position).getTelphone());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private void confirmDelete(final int position) {
        DialogHelper.showSingleButtonDialog(p(), getString(R.string.sure_delete), (dialog, view) -> {
            dialog.dismiss();
            // The address id is read from the data list when the delete is confirmed, not when the
            // dialog opens.
            deletaAddress(y().get(position).getId());
        });
    }

    private void deletaAddress(final String addressId) {
        q.a().b(p(), R.string.waiting);
        // Deletion runs off the main thread. Success is sent as what 0, which shows the server
        // message and then calls n_().
        new Thread(() -> {
            String json = UserApi2.deleteUserAddress(addressId);
            int code = JsonUtils.parseCode(json);
            String msg = MessageUtils.parseMessage(json);
            if (100 == code) {
                MessageUtils.handleResult(t(), 0, code, msg);
            } else {
                MessageUtils.handleResult(t(), code, msg);
            }
        }).start();
    }

    @Override
    public void a(Message msg) {
        // super.a(msg) runs first for every message; this switch only acts on what 0 and 100.
        super.a(msg);
        q.a().b();
        switch (msg.what) {
            case 0:
                q.a().a(p(), msg.obj.toString());
                n_();
                break;
            case 100:
                if (-1 == msg.arg1) {
                    q.a().a(p(), R.string.hh_net_error);
                } else {
                    q.a().a(p(), msg.obj.toString());
                }
                break;
        }
    }

    @Override
    protected int x() {
        return 30;
    }

}
