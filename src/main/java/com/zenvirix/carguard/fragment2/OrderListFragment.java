/*
 * Lists a user's orders page by page for the "user_id" and "mark" arguments, and routes each row's
 * action buttons by their label text to the pay, refund, confirm, delete, buy-again, appointment,
 * after-sale or comment screens. Delete and finish ask for confirmation in a dialog, after which
 * requestOrderAction sends the state change on a worker thread and reports back through handler
 * messages. Those messages reload the list and, after a finish, offer a comment prompt. Screens
 * opened with request codes 0, 4 and 5 reload the list on RESULT_OK, and code 7 reloads it and
 * shows a completion dialog.
 */
package com.zenvirix.carguard.fragment2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.albetia.hhbaseutils.DateUtils;
import com.albetia.hhbaseutils.LogUtils;
import com.albetia.hhbaseutils.TipUtils;
import com.albetia.hhbaseutils.state.LoadState;
import com.albetia.hhbaseutils.fragment.BaseListFragment;
import com.albetia.hhbaseutils.listener.DialogClickListener;
import com.zenvirix.carguard.R;
import com.zenvirix.carguard.adapter2.OrderListAdapter;
import com.zenvirix.carguard.api.JsonUtils;
import com.zenvirix.carguard.api.OrderApi;
import com.zenvirix.carguard.listener.ItemClickListener;
import com.zenvirix.carguard.coupon.OrderItem;
import com.zenvirix.carguard.ui.MainActivity;
import com.zenvirix.carguard.ui.PayActivity;
import com.zenvirix.carguard.ui.order.OrderDetailActivity;
import com.zenvirix.carguard.ui.order.UserAfterSaleActivity;
import com.zenvirix.carguard.ui.order.UserApplyRefundActivity;
import com.zenvirix.carguard.ui.order.UserCommentActivity;
import com.zenvirix.carguard.ui.order.UserSetTimeActivity;
import com.zenvirix.carguard.ui.packagebag.PackageInfoActivity;
import com.zenvirix.carguard.utils.AppPrefs;
import com.zenvirix.carguard.utils.DialogHelper;
import com.zenvirix.carguard.utils.MessageUtils;
import com.zenvirix.carguard.utils.NumberUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 订单列表
 *
 */
public class OrderListFragment extends BaseListFragment<OrderItem> implements ItemClickListener {

    /**
     * Built by createAdapter, with the extra argument 1 only when mark is "2"; this fragment is
     * passed as its item click listener.
     */
    private OrderListAdapter orderAdapter;
    /**
     * 数据
     */
    private List<OrderItem> orders;

    @Override
    protected void initPage() {
        getBaseTopLayout().removeAllViews();
        // Tapping the no-data view switches the page back to LOADING.
        getLoadViewManager().
                setStateClickListener(LoadState.NODATA,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                changeLoadState(LoadState.LOADING);

                            }
                        }, false);
    }

    @Override
    public void initValues() {
        super.initValues();
    }

    /**
     * Called with each page number the base list asks for; the raw JSON is wrapped in an OrderItem
     * and parsed into that page's rows, which are also kept in orders.
     */
    @Override
    protected List<OrderItem> requestData(int page) {
        // 请求订单列表
        String json = OrderApi.getUserOrderList(
                getArguments().getString("user_id"),
                getArguments().getString("mark"),
                page);
        OrderItem orderItem = new OrderItem(json);
        orders = orderItem.parseOrders();
        return orders;
    }

    @Override
    protected void onItemClick(int position) {
        // Request code 4: onActivityResult reloads the list when the detail screen returns
        // RESULT_OK.
        Intent intent = new Intent(getPageContext(), OrderDetailActivity.class);
        intent.putExtra("order_id", getPageDataList().get(position).getOrderId());
        startActivityForResult(intent, 4);

    }

    @Override
    public void onItemClick2(int position, View view) {
        // Buttons 1 and 2 share one branch and are told apart by their trimmed label, so an action
        // runs only if the text equals the localized string exactly; a label that matches none of
        // them does nothing.
        switch (view.getId()) {
            case R.id.tv_order_list_btn_1:
            case R.id.tv_order_list_btn_2:
                TextView textView = (TextView) view;
                String content = textView.getText().toString().trim();
                if (content.equals(getString(R.string.delete))) {
                    // Delete confirms first and then sends state "1".
                    confirmAction(getPageDataList().get(position).getOrderId(), getString(R.string.sure_delete), "1");
                } else if (content.equals(getString(R.string.go_pay))) {
                    // An unparseable pay amount counts as 0. For example, "12.50" opens
                    // PayActivity with request code 5, while "0" or "abc" opens
                    // OrderDetailActivity without a result code.
                    double payAmount = NumberUtils.parseDoubleOrDefault(getPageDataList().get(position).getPayAmount(), 0);
                    if (payAmount > 0) {
                        Intent intent = new Intent(getPageContext(), PayActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("money", getPageDataList().get(position).getPayAmount());
                        bundle.putString("order_sn", getPageDataList().get(position).getOrderNo());
                        bundle.putInt("pay_mark", 1);
                        intent.putExtra("bundle", bundle);
                        intent.putExtra("orderId", getPageDataList().get(position).getOrderId());
                        startActivityForResult(intent, 5);
                    } else {
                        Intent intent = new Intent(getPageContext(), OrderDetailActivity.class);
                        intent.putExtra("order_id", getPageDataList().get(position).getOrderId());
                        startActivity(intent);
                    }

                } else if (content.equals(getString(R.string.request_refund))) {
                    // No refund is offered when the refund amount is zero, negative or not a
                    // number.
                    if (NumberUtils.parseDoubleOrDefault(getPageDataList().get(position).getRefundAmount(), 0) <= 0) {
                        TipUtils.getInstance().showToast(getPageContext(), R.string.no_back_money);
                        return;
                    }
                    // Orders in state "3" first show a warning dialog, and only its second button
                    // opens the refund screen; other states open the refund screen at once. Both
                    // paths use request code 0.
                    if ("3".equals(getPageDataList().get(position).getOrderState())) {
                        DialogHelper.showTwoButtonDialog(
                                getPageContext(),
                                getString(R.string.cancel),
                                getString(R.string.going_to_back_money),
                                getString(R.string.will_loss_go_door_money),
                                new DialogClickListener() {
                                    @Override
                                    public void onClick(Dialog dialog, View v) {
                                        dialog.dismiss();
                                    }
                                },
                                new DialogClickListener() {
                                    @Override
                                    public void onClick(Dialog dialog, View v) {
                                        dialog.dismiss();
                                        Intent intent = new Intent(getPageContext(),
                                                UserApplyRefundActivity.class);
                                        intent.putExtra("order_id", getPageDataList().get(position).getOrderId());
                                        intent.putExtra("refundMoney", getPageDataList().get(position).getRefundAmount());
                                        startActivityForResult(intent, 0);
                                    }
                                });

                    } else {
                        Intent intent = new Intent(getPageContext(),
                                UserApplyRefundActivity.class);
                        intent.putExtra("order_id", getPageDataList().get(position).getOrderId());
                        intent.putExtra("refundMoney", getPageDataList().get(position).getRefundAmount());
                        startActivityForResult(intent, 0);
                    }

                } else if (content.equals(getString(R.string.sure_finish))) {
                    // Finish sends state "2", which on success leads to message 6 and the comment
                    // prompt.
                    confirmAction(getPageDataList().get(position).getOrderId(), getString(R.string.sure_finish_hint), "2");
                } else if (content.equals(getString(R.string.buy_again))) {

                    // Only an account flag of exactly "0" blocks buying again; any other value,
                    // including null, lets it through.
                    if ("0".equals(AppPrefs.getIsUse(getPageContext()))) {
                        TipUtils.getInstance().showToast(getPageContext(), R.string.account_disable);
                        return;
                    }
                    Intent intent = new Intent(getPageContext(), PackageInfoActivity.class);
                    intent.putExtra("orderId", getPageDataList().get(position).getOrderId());
                    intent.putExtra("packageId", getPageDataList().get(position).getPackageId());
                    intent.putExtra("mark", "2");
                    startActivity(intent);
                } else if (content.equals(getString(R.string.appointment_time))) {
                    Intent intent = new Intent(getPageContext(), UserSetTimeActivity.class);
                    intent.putExtra("order_id", getPageDataList().get(position).getOrderId());
                    startActivityForResult(intent, 0);
                } else if (content.equals(getString(R.string.apply_for_after_sale))) {
                    // After-sale is allowed up to 7 calendar days after the appointment date. With
                    // an appointment on the 1st, a request on the 8th gives 7 and passes, while
                    // the 9th gives 8 and is refused.
                    Date oldTime = DateUtils.parseDate(getPageDataList().get(position).getAppointmentTime(), "yyyy-MM-dd");
                    Date newTime = new Date();
                    if (daysBetween(oldTime, newTime) > 7) {
                        TipUtils.getInstance().showToast(getPageContext(), R.string.cannot_after);
                        return;
                    }
                    Intent intent = new Intent(getPageContext(), UserAfterSaleActivity.class);
                    intent.putExtra("order_id", getPageDataList().get(position).getOrderId());
                    startActivityForResult(intent, 0);
                }
                break;

            case R.id.tv_order_list_btn_3:
                // Same 7-day after-sale check as the label-driven branch, applied to the dedicated
                // third button.
                Date oldTime = DateUtils.parseDate(getPageDataList().get(position).getAppointmentTime(), "yyyy-MM-dd");
                Date newTime = new Date();
                if (daysBetween(oldTime, newTime) > 7) {
                    TipUtils.getInstance().showToast(getPageContext(), R.string.cannot_after);
                    return;
                }
                Intent intent = new Intent(getPageContext(), UserAfterSaleActivity.class);
                intent.putExtra("order_id", getPageDataList().get(position).getOrderId());
                startActivityForResult(intent, 0);

                break;
            case R.id.tv_order_list_btn_4:
                //评价
                Intent intent2 = new Intent(getPageContext(), UserCommentActivity.class);
                intent2.putExtra("order_id", getPageDataList().get(position).getOrderId());
                // Request code 7 makes onActivityResult reload the list and show the
                // comment-completion dialog.
                startActivityForResult(intent2, 7);
                break;
        }
    }

    /**
     * Counts whole calendar days from oldTime to newTime by moving both to local midnight,
     * subtracting, and dividing by 86,400,000 ms per day. Two times on the same day give 0, and an
     * oldTime later than newTime gives a negative count, which always passes the 7-day check.
     */
    private int daysBetween(Date oldTime, Date newTime) {

        Calendar oldDay = Calendar.getInstance();
        oldDay.setTime(oldTime);
        oldDay.set(Calendar.HOUR_OF_DAY, 0);
        oldDay.set(Calendar.MINUTE, 0);
        oldDay.set(Calendar.SECOND, 0);
        oldDay.set(Calendar.MILLISECOND, 0);
        Calendar newDay = Calendar.getInstance();
        newDay.setTime(newTime);
        newDay.set(Calendar.HOUR_OF_DAY, 0);
        newDay.set(Calendar.MINUTE, 0);
        newDay.set(Calendar.SECOND, 0);
        newDay.set(Calendar.MILLISECOND, 0);

        return (int) ((newDay.getTime().getTime() - oldDay.getTime().getTime()) / 86400000L);
    }

    /**
     * Shows a waiting dialog and sends the state change on a worker thread. The result goes back
     * through the handler as what 6 when a finish ("2") succeeds, what 3 for any other success,
     * and otherwise as the failure code and message in the shorter sendMessage form.
     */
    private void requestOrderAction(final String orderId, final String state) {
        TipUtils.getInstance().showProgressDialog(getPageContext(), R.string.waiting);
        new Thread() {
            public void run() {
                String json = OrderApi.updateOrderState(
                        orderId,
                        getArguments().getString("user_id"),
                        state);
                int code = JsonUtils.parseCode(json);
                String msg = MessageUtils.getMessage(json);
                if (100 == code) {

                    if (state.equals("2")) {
                        // The order id travels as an int in arg1 so the comment prompt can rebuild
                        // it; an id that is not a number becomes 0.
                        MessageUtils.sendMessage(getHandler(), 6, NumberUtils.parseIntOrDefault(orderId, 0), msg);
                    } else {
                        MessageUtils.sendMessage(getHandler(), 3, code, msg);
                    }

                } else {
                    MessageUtils.sendMessage(getHandler(), code, msg);
                }
            }
        }.start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK refreshes the list; screens closed any other way leave it unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Code 0 comes from the refund, appointment and after-sale screens, and code 4
                // from the order detail screen.
                case 0:
                case 4://刷新
                    changeLoadState(LoadState.LOADING);
                    break;
                case 5:
                    // 支付返回
                    changeLoadState(LoadState.LOADING);
                    break;
                case 7://评价刷新
                    // The list reloads first; the completion dialog that follows has a first
                    // button that opens MainActivity.
                    onPageLoad();
                    showCommentSuccessDialog();
                    break;
            }

        }
    }

    private void showCommentSuccessDialog() {
        String message = getString(R.string.comment_completion);
        // Style 3 and an empty title are passed unchanged, and the second button's listener is
        // empty.
        DialogHelper.showSelectDialog(getPageContext(), 3, "", message, new DialogClickListener() {
            @Override
            public void onClick(Dialog dialog, View v) {
                dialog.dismiss();
                Intent intent = new Intent(getPageContext(), MainActivity.class);
                startActivity(intent);
            }
        }, new DialogClickListener() {
            @Override
            public void onClick(Dialog dialog, View v) {

            }
        });
    }

    private void confirmAction(final String orderId, String message, final String state) {
        // The order request starts before this dialog is dismissed; the progress dialog that the
        // request opens is closed in handleMessage.
        DialogHelper.showSingleButtonDialog(getPageContext(), message, new DialogClickListener() {
            @Override
            public void onClick(Dialog dialog, View v) {
                requestOrderAction(orderId, state);
                dialog.dismiss();
            }
        });

    }


    /**
     * Shown after a successful finish; the second button opens the comment screen for the same
     * order with request code 7, so onActivityResult then reloads the list.
     */
    private void showCommentPrompt(final String orderId) {
        DialogHelper.showTwoButtonDialog(getPageContext(),
                getString(R.string.back_to_home),
                getString(R.string.go_comment),
                getString(R.string.successful_completion),
                new DialogClickListener() {
                    @Override
                    public void onClick(Dialog dialog, View v) {
                        dialog.dismiss();
                        Intent intent = new Intent(getPageContext(), MainActivity.class);
                        startActivity(intent);

                    }
                },
                new DialogClickListener() {

                    @Override
                    public void onClick(Dialog dialog, View v) {
                        dialog.dismiss();
                        //评价
                        Intent intent = new Intent(getPageContext(), UserCommentActivity.class);
                        intent.putExtra("order_id", orderId);
                        startActivityForResult(intent, 7);
                    }
                });
    }

    @Override
    protected BaseAdapter createAdapter(List<OrderItem> list) {
        // A mark of "2" selects the adapter constructor that takes the extra value 1.
        if ("2".equals(getArguments().getString("mark"))) {
            orderAdapter = new OrderListAdapter(getPageContext(), list, this, 1);
        } else {
            orderAdapter = new OrderListAdapter(getPageContext(), list, this);
        }

        return orderAdapter;
    }

    @Override
    protected void trackPage() {
        LogUtils.log("", "");
    }

    @Override
    public void handleMessage(Message msg) {
        // The base class sees every message first, and the progress dialog is dismissed for each
        // message, including ones not handled below.
        super.handleMessage(msg);
        TipUtils.getInstance().dismissProgressDialog();
        switch (msg.what) {
            // A finish succeeded: show the server message, reload, then offer the comment prompt
            // with the order id rebuilt from arg1 as a string.
            case 6:
                TipUtils.getInstance().showToast(getPageContext(), msg.obj.toString());
                onPageLoad();
                showCommentPrompt("" + msg.arg1);
                break;
            // Any other successful state change shows the server message and reloads the list.
            case 3:
                TipUtils.getInstance().showToast(getPageContext(), msg.obj.toString());
                onPageLoad();
                break;
            // For what 100, an arg1 of -1 shows the generic network-error text; any other arg1
            // shows the message held in obj.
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
