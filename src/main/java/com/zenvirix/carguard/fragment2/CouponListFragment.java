/*
 * Shows one paged list of a user's coupons on top of BaseListFragment, filtered by the "state" and
 * "user_id" fragment arguments. The base list calls requestData for each page and createAdapter to
 * bind the rows. Plain row taps do nothing. This fragment, as an ItemClickListener, is handed to
 * the adapter, and onItemClick2 reacts to taps on a row's state label or share icon. Sharing
 * starts a background server update and opens the share screen at once, without waiting for that
 * update.
 */
package com.zenvirix.carguard.fragment2;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.albetia.hhbaseutils.TipUtils;
import com.albetia.hhbaseutils.fragment.BaseListFragment;
import com.albetia.hhbaseutils.state.LoadState;
import com.albetia.hhbaseutils.model.ShareModel;
import com.zenvirix.carguard.R;
import com.zenvirix.carguard.adapter2.CouponListAdapter;
import com.zenvirix.carguard.api.JsonUtils;
import com.zenvirix.carguard.api.OrderApi;
import com.zenvirix.carguard.base.BaseShareActivity;
import com.zenvirix.carguard.listener.ItemClickListener;
import com.zenvirix.carguard.coupon.CouponInfo;
import com.zenvirix.carguard.ui.MainActivity;
import com.zenvirix.carguard.ui.packagebag.PackageListActivity;
import com.zenvirix.carguard.utils.AppPrefs;

import java.util.ArrayList;
import java.util.List;

public class CouponListFragment extends BaseListFragment<CouponInfo> implements AdapterView.OnItemLongClickListener, ItemClickListener {
    private String state;
    private List<CouponInfo> coupons = new ArrayList<>();
    private CouponListAdapter adapter;

    @Override
    protected int getPageSize() {
        // Each page request asks for 30 rows.
        return 30;
    }

    @Override
    protected void initPage() {
        // Removes every view from the inherited top layout, so this list has no header of its own.
        getBaseTopLayout().removeAllViews();
        getLoadViewManager().setStateClickListener(LoadState.NODATA, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                changeLoadState(LoadState.LOADING);
            }
        }, false);
    }

    @Override
    protected List<CouponInfo> requestData(int page) {
        // Read again from the arguments on every page request, so it matches the state the adapter
        // was built with.
        state = getArguments().getString("state");
        String json = OrderApi.getUserCouponList(getArguments().getString("user_id"), state, page);
        // Code 101 gives an empty list, code 100 a freshly parsed list. Any other code returns null.
        if (101 != JsonUtils.parseCode(json)) {
            // Both 100 and 101 fall through to the parse below. Any other code hands null to the
            // base list.
            if (100 != JsonUtils.parseCode(json)) {
                return null;
            }
        }
        // coupons holds only the page fetched most recently, not the accumulated list.
        // onItemClick2 reads the base list's data through getPageDataList.
        coupons = new CouponInfo(json).parseShareCoupons();
        return coupons;
    }

    @Override
    protected BaseAdapter createAdapter(List<CouponInfo> list) {
        adapter = new CouponListAdapter(getPageContext(), list, getArguments().getString("state"), this, true);
        return adapter;
    }

    @Override
    public void initListeners() {
        super.initListeners();
        getPageListView().setOnItemLongClickListener(this);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        // Returning true consumes every long press, so a long press never also counts as a normal
        // item click.
        return true;
    }

    @Override
    protected void onItemClick(int position) {

    }

    @Override
    public void onItemClick2(int position, View view) {
        if (view.getId() == R.id.tv_coupon_state) {
            TextView text = (TextView) view;
            // The tap acts only when the label text equals the ucl_use_no string; other state
            // texts ignore it. When car info is saved the user goes to the package list, otherwise
            // to the main screen.
            if (getResources().getString(R.string.ucl_use_no).equals(text.getText())) {
                if (AppPrefs.getCarInfo(getPageContext()) != null) {
                    startActivity(new Intent(getPageContext(), PackageListActivity.class));
                } else {
                    startActivity(new Intent(getPageContext(), MainActivity.class));
                }
            }
        } else if (view.getId() == R.id.img_coupon_share) {
            // The server update is not awaited, so the share screen opens whether or not it
            // succeeds. Title, content and URL all come from the row at the same position.
            shareCoupon(getPageDataList().get(position).getCouponId());

            ShareModel shareInfo = new ShareModel();
            shareInfo.setTitle(getPageDataList().get(position).getShareTitle());
            shareInfo.setDescription(getPageDataList().get(position).getShareContent());
            shareInfo.setLinkUrl(getPageDataList().get(position).getShareUrl());
            Intent intent = new Intent(getPageContext(), BaseShareActivity.class);
            intent.putExtra("model", shareInfo);
            startActivity(intent);
        }
    }

    // share coupon
    private void shareCoupon(final String couponId) {
        // The result of editUserCoupon is discarded, and getPageContext is called from this
        // background thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                OrderApi.editUserCoupon(AppPrefs.getUserId(getPageContext()), couponId);
            }
        }).start();
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Every message dismisses the progress dialog first. Only what 100 shows a toast: arg1 of
        // -1 gives the network-error text, and any other arg1 shows msg.obj as the message String.
        TipUtils.getInstance().dismissProgressDialog();
        if (msg.what == 100) {
            if (msg.arg1 != -1) {
                TipUtils.getInstance().showToast(getPageContext(), (String) msg.obj);
            } else {
                TipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
            }
        }
    }
}
