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
import com.zenvirix.carguard.adapter4.CollectAdapter;
import com.zenvirix.carguard.api.JsonUtils;
import com.zenvirix.carguard.api.UserApi2;
import com.zenvirix.carguard.model2.CollectItem;
import com.zenvirix.carguard.ui.packagebag.PackageInfoActivity;
import com.zenvirix.carguard.utils.AppPrefs;
import com.zenvirix.carguard.utils.DialogHelper;
import com.zenvirix.carguard.utils.MessageUtils;

import java.util.List;

/**
 * 描述：收藏列表
 */
public class UserCollectListActivity extends h<CollectItem> {
    @Override
    protected void w() {
        f(R.string.my_college);
        v().a(f.NODATA, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                a(f.LOADING);
            }
        }, false);

    }

    @Override
    protected List<CollectItem> a(int pageIndex) {
        String json = UserApi2.getPackageCollectList(AppPrefs.getUserId(p()), pageIndex);
        CollectItem item = new CollectItem(json);
        return item.parseList();
    }

    @Override
    protected BaseAdapter a(List<CollectItem> list) {
        return new CollectAdapter(p(), list);
    }

    @Override
    public void g() {
        super.g();
        z().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The index handed on is the row position minus one.
                confirmDelete(position - 1);
                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });
    }

    @Override
    public void f() {
        super.f();
        z().setDividerHeight(0);
    }

    private void confirmDelete(final int position) {
        DialogHelper.showSingleButtonDialog(p(), getString(R.string.sure_delete), (dialog, view) -> {
            dialog.dismiss();
            deleteCollect(position);
        });
    }

    private void deleteCollect(final int position) {
        q.a().b(p(), R.string.waiting);
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The package id is looked up on the worker thread, using the index fixed at the
                // long press.
                String json = UserApi2.deletePackageCollect(AppPrefs.getUserId(p()), y().get(position).getPackageId());
                int code = JsonUtils.parseCode(json);
                String msg = MessageUtils.parseMessage(json);
                if (100 == code) {
                    MessageUtils.handleResult(t(), 0, code, msg);
                } else {
                    MessageUtils.handleResult(t(), code, msg);
                }
            }
        }).start();
    }

    @Override
    protected void b(int position) {
        // The detail page opens with request code 10, which onActivityResult checks.
        Intent intent = new Intent(p(), PackageInfoActivity.class);
        intent.putExtra("packageId", y().get(position).getPackageId());
        intent.putExtra("mark", "1");
        startActivityForResult(intent, 10);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is the value of Activity.RESULT_OK. Only a RESULT_OK from request 10 calls i().
        if (-1 == resultCode) {
            if (requestCode == 10) {
                i();
            }
        }
    }

    @Override
    public void a(Message msg) {
        super.a(msg);
        q.a().b();
        switch (msg.what) {
            case 0:
                // After a successful delete, the server message is shown and n_() is called.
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
