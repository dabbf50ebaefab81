/*
 * Payment page for an order passed in the "bundle" extra (money, order_sn and pay_mark). WeChat
 * and Alipay are two check boxes that behave as one choice, with Alipay preselected. Confirming
 * checks that the chosen app is installed, shows a progress dialog and submits the order to the
 * cashier API on a background thread. On success, message 1 passes the parameters to the base
 * class's payWithAlipay or payWithWx. Results come back through the pay receiver registered in
 * initValues and unregistered in onDestroy; the base class then calls onPaySuccess or
 * onPayStateSuccess, and both finish the page.
 */
package com.zenvirix.carguard.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.albetia.hhbaseutils.TipUtils;
import com.albetia.hhbaseutils.state.LoadState;
import com.zenvirix.carguard.R;
import com.zenvirix.carguard.api.AppApi;
import com.zenvirix.carguard.api.JsonUtils;
import com.zenvirix.carguard.api.UserApi;
import com.zenvirix.carguard.base.PayBaseActivity;
import com.zenvirix.carguard.base.pay.model.PayOrder;
import com.zenvirix.carguard.ui.order.OrderDetailActivity;
import com.zenvirix.carguard.utils.AppHelper;
import com.zenvirix.carguard.utils.AppPrefs;
import com.zenvirix.carguard.utils.MessageUtils;

/**
 * 支付
 */
public class PayActivity extends PayBaseActivity implements View.OnClickListener {
    private TextView amountText;
    private CheckBox wechatCheck, alipayCheck;
    private TextView sureButton;
    /**
     * Parsed on the submit thread and read on the handler for WeChat, instead of travelling in the
     * message bundle.
     */
    private PayOrder wxPayParams;
    /**
     * First set to the server's Alipay order string; onPaySuccess then replaces it with the
     * payment result before syncing.
     */
    private String alipayInfo;

    @Override
    public boolean initOnCreate() {
        setPageTitle(R.string.pay);
        changeLoadState(LoadState.SUCCESS);
        return true;
    }

    @Override
    public View initContentView() {
        View view = View.inflate(getPageContext(), R.layout.activity_pay, null);
        amountText = getViewByID(view, R.id.tv_pay_pay_amount);
        wechatCheck = getViewByID(view, R.id.cb_pay_type_wechat);
        alipayCheck = getViewByID(view, R.id.cb_pay_type_alipay);
        sureButton = getViewByID(view, R.id.tv_pay_sure);
        return view;
    }

    @Override
    public void initValues() {
        // The "bundle" extra and its "money" value are required here.
        Bundle orderInfo = getIntent().getBundleExtra("bundle");
        String totalAmount = String.format(getString(R.string.sc_format_price), orderInfo.getString("money"));
        amountText.setText(totalAmount);
        registerPayReceiver();
        alipayCheck.setChecked(true);
    }

    @Override
    public void initListeners() {
        wechatCheck.setOnClickListener(this);
        alipayCheck.setOnClickListener(this);
        sureButton.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterPayReceiver();
    }

    @Override
    protected void onPaySuccess(String payResult) {
        // Stores the result, sends it to the server on a separate thread, and closes the page.
        alipayInfo = payResult;
        startAlipayPay();
        finishPayPage();
    }

    @Override
    protected void onPayStateSuccess(String actionStr) {
        finishPayPage();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cb_pay_type_wechat:
                // A tap always leaves the tapped box checked and clears the other, so exactly one
                // method stays selected.
                wechatCheck.setChecked(true);
                alipayCheck.setChecked(false);
                break;
            case R.id.cb_pay_type_alipay:
                alipayCheck.setChecked(true);
                wechatCheck.setChecked(false);
                break;
            case R.id.tv_pay_sure:
                if (!wechatCheck.isChecked() && !alipayCheck.isChecked()) {
                    TipUtils.getInstance().showToast(getPageContext(), R.string.please_choose_recharge_type);
                    return;
                }
                if (wechatCheck.isChecked()) {
                    if (AppHelper.isWeixinInstalled(getPageContext())) {
                        // The mark is "3" for WeChat or "2" for Alipay, with an empty password.
                        submitPayOrder("3", "");
                    } else {
                        TipUtils.getInstance().showToast(getPageContext(), R.string.please_install_first_wx);
                    }
                } else {
                    if (AppHelper.isAlipayInstalled(getPageContext())) {
                        submitPayOrder("2", "");
                    } else {
                        TipUtils.getInstance().showToast(getPageContext(), R.string.please_install_first_ali);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 提交支付订单
     *
     * @param mark     支付方式 2:支付宝支付 3:微信支付
     */
    private void submitPayOrder(final String mark, final String password) {
        Bundle orderInfo = getIntent().getBundleExtra("bundle");
        final String orderSn = orderInfo.getString("order_sn");
        // pay_mark defaults to 1 when the bundle lacks it.
        final int payMark = orderInfo.getInt("pay_mark", 1);
        // The dialog cannot be cancelled; processHandlerMsg dismisses it for any message.
        TipUtils.getInstance().showProgressDialog(getPageContext(), R.string.dealing, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String json = AppApi.payCashier(orderSn, payMark + "", mark, password);
                int code = JsonUtils.parseCode(json);
                String msg = JsonUtils.getOptString(json, "msg");
                if (code == 100) {
                    Bundle bundle = new Bundle();
                    bundle.putString("hint", msg);
                    bundle.putString("pay_type", mark);
                    // The Alipay order string travels in the bundle; for WeChat the parsed
                    // parameters go into wxPayParams.
                    if ("2".equals(mark)) {
                        alipayInfo = JsonUtils.getNestedString(json, "result", "alipay_result");
                        bundle.putString("alipyInfo", alipayInfo);
                    } else if ("3".equals(mark)) {
                        wxPayParams = new PayOrder(json);
                        wxPayParams = wxPayParams.parseParams();
                    }

                    Message payMsg = getNewHandlerMessage();
                    payMsg.what = 1;
                    payMsg.obj = bundle;
                    sendHandlerMessage(payMsg);
                } else {
                    // Failures pass the code and the server message to the handler through
                    // MessageUtils.
                    MessageUtils.sendMessage(getHandler(), code, msg);
                }
            }
        }).start();
    }

    private void startAlipayPay() {
        // Nothing is synced when there is no payment result.
        if (TextUtils.isEmpty(alipayInfo)) {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                super.run();
                UserApi.syncPayResult(alipayInfo, AppPrefs.getUserId(getBaseContext()));
            }
        }.start();
    }

    @Override
    public void processHandlerMsg(Message msg) {
        TipUtils.getInstance().dismissProgressDialog();
        // The base class handles the message first, then this class's own cases run.
        super.processHandlerMsg(msg);
        switch (msg.what) {
            case 1:
                Bundle bundle = (Bundle) msg.obj;
                String whichPay = bundle.getString("pay_type");
                if ("2".equals(whichPay)) {
                    String aliInfo = bundle.getString("alipyInfo");
                    payWithAlipay(aliInfo);
                } else if ("3".equals(whichPay)) {
                    payWithWx(wxPayParams);
                } else {
                    TipUtils.getInstance().showToast(getPageContext(), bundle.getString("hint"));
                    finishPayPage();
                }
                break;
            case 100:
                // An arg1 of -1 adds a network-error toast before the message text.
                if (msg.arg1 == -1) {
                    TipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
                }
                TipUtils.getInstance().showToast(getPageContext(), (String) msg.obj);
                break;
        }
    }

    /**
     * With an "orderId" extra, also opens that order's detail. Returns RESULT_OK to the
     * caller.
     */
    private void finishPayPage() {
        // With an "orderId" extra, the order detail opens under the given id.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("orderId"))) {
            Intent intent = new Intent(getPageContext(), OrderDetailActivity.class);
            intent.putExtra("order_id", getIntent().getStringExtra("orderId"));
            startActivity(intent);
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    public void onPageLoad() {}
}
