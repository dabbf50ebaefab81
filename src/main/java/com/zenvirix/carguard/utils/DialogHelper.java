/*
 * Builds modal dialogs in the hh_dialog style from inflated layouts, fills their texts, wires the
 * buttons and shows them. Every dialog except the coupon one reuses the same two-button layout and
 * differs only in which views are hidden and which callbacks run. Button handlers call the given
 * DialogClickListener first, passing the dialog and the tapped view, then dismiss. Buttons without
 * a callback just dismiss. Callbacks are not null-checked, so a null one throws when its button is
 * tapped.
 */
package com.zenvirix.carguard.utils;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albetia.hhbaseutils.DensityUtils;
import com.albetia.hhbaseutils.LogUtils;
import com.albetia.hhbaseutils.ViewHelper;
import com.albetia.hhbaseutils.listener.DialogClickListener;
import com.zenvirix.carguard.R;
import com.zenvirix.carguard.model.user.home.CouponInfo;

/**
 * Dialog辅助类
 */

public class DialogHelper {

    /**
     * Shows a coupon with its amount, title and spend condition, plus as many tag chips as fit a
     * 140dp width budget. The receive button runs the callback; the not-receive button only
     * dismisses.
     */
    public static void showCouponDialog(final Context context, CouponInfo result,
                                        final DialogClickListener callback) {
        final Dialog dialog = new Dialog(context, R.style.hh_dialog);
        View inflate = View.inflate(context, R.layout.dialog_main_coupon, null);
        TextView couponValueTv = ViewHelper.findView(inflate, R.id.tv_dialog_main_coupon_money);
        TextView couponLimitTv = ViewHelper.findView(inflate, R.id.tv_dialog_main_coupon_condition);
        TextView couponTitleTv = ViewHelper.findView(inflate, R.id.tv_dialog_main_coupon_title);
        final TextView receiveTV = ViewHelper.findView(inflate, R.id.tv_dialog_main_coupon_receive);
        TextView unReceiveTv = ViewHelper.findView(inflate, R.id.tv_dialog_main_coupon_unreceive);
        LinearLayout markLayout = ViewHelper.findView(inflate, R.id.ll_dialog_main_coupon_mark);
        RelativeLayout couponLayout = ViewHelper.findView(inflate, R.id.rl_dialog_main_coupon_bg);
        dialog.setContentView(inflate);
        couponValueTv.setText(result.getCouponAmount());
        // The condition string resource is a format pattern that is filled with the use-limit fee.
        couponLimitTv.setText(String.format(context.getString(R.string.main_coupon_condition),
                result.getUseLimitFees()));
        couponTitleTv.setText(result.getCouponName());
        // Empty tag text hides the chip row. Otherwise the text is comma-split and the row is
        // rebuilt from scratch.
        if (TextUtils.isEmpty(result.getCouponTag())) {
            markLayout.setVisibility(View.GONE);
        } else {
            markLayout.setVisibility(View.VISIBLE);
            String[] mark = result.getCouponTag().split(",");
            markLayout.removeAllViews();
            int numWidth = 0;
            for (int i = 0; i < mark.length; i++) {
                TextView textView = new TextView(context);
                textView.setTextColor(ContextCompat.getColor(context, R.color.main_base_color));
                textView.setTextSize(10);
                textView.setBackgroundResource(R.drawable.shape_w_main_round_3);
                // This padding and the margin of 5 below are raw pixels, while the width budget is
                // converted from dp.
                textView.setPadding(5, 2, 5, 2);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout
                        .LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                params.leftMargin = 5;
                textView.setLayoutParams(params);
                textView.setSingleLine(true);
                textView.setText(mark[i]);
                // measure(0, 0) passes UNSPECIFIED specs, so getMeasuredWidth gives the chip's
                // natural width. That width joins the running total before the chip is added.
                textView.measure(0, 0);
                numWidth += textView.getMeasuredWidth();
                // The first chip that pushes the total past 140dp is dropped, along with all chips
                // after it. For example, at density 2 the budget is 280px; widths 100, 120 and 90
                // give totals 100, 220 and 310, so only the first two chips are shown. Left
                // margins are not counted.
                if (numWidth > DensityUtils.dip2px(context, 140)) {
                    break;
                }
                markLayout.addView(textView);
                LogUtils.i("devlog_c", "numWidth==" + numWidth);
            }
        }

        // The receive view is passed to the callback so it can tell which control fired.
        // Not-receiving closes without notifying anyone.
        receiveTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onClick(dialog, receiveTV);
                dialog.dismiss();
            }
        });
        unReceiveTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // An empty listener makes the coupon card clickable, so taps on it are consumed by the
        // card instead of passing to its parent.
        couponLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        dialog.show();
    }

    /**
     * type picks the variant. 1 hides the title and labels the right button change. 2 hides the
     * title and labels it sure. 3 also hides the left button and the divider, leaving one button.
     * Any other value keeps the title and the layout's own button text. The content text is set to
     * 16sp only for types 1 to 3.
     */
    public static void showSelectDialog(Context context, int type, String title, String content,
                                        final DialogClickListener rightCallback, final DialogClickListener leftCallback) {
        final Dialog dialog = new Dialog(context, R.style.hh_dialog);
        View inflate = View.inflate(context, R.layout.layout_package_no_same, null);

        final TextView leftTv = ViewHelper.findView(inflate, R.id.tv_dialog_no_same_car_left);
        final TextView rightTv = ViewHelper.findView(inflate, R.id.tv_dialog_no_same_car_right);
        TextView lineTv = ViewHelper.findView(inflate, R.id.tv_dialog_no_same_car_line);
        TextView titleTv = ViewHelper.findView(inflate, R.id.tv_dialog_no_same_car_title);
        TextView contentTv = ViewHelper.findView(inflate, R.id.tv_dialog_no_same_car_content);
        LinearLayout bgLayout = ViewHelper.findView(inflate, R.id.ll_dialog_no_same_car_bg);

        dialog.setContentView(inflate);
        titleTv.setText(title);
        contentTv.setText(content);
        switch (type) {
            case 1:
                titleTv.setVisibility(View.GONE);
                rightTv.setText(R.string.change);
                contentTv.setTextSize(16);
                break;
            case 2:
                titleTv.setVisibility(View.GONE);
                rightTv.setText(R.string.sure);
                contentTv.setTextSize(16);
                break;
            case 3:
                leftTv.setVisibility(View.GONE);
                lineTv.setVisibility(View.GONE);
                rightTv.setText(R.string.sure);
                contentTv.setTextSize(16);
                break;
        }


        // With type 3 the left button is hidden, so leftCallback never runs.
        leftTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                leftCallback.onClick(dialog, leftTv);
                dialog.dismiss();
            }
        });
        rightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback runs before dismiss, so it still sees the dialog showing and can
                // act on it.
                rightCallback.onClick(dialog, rightTv);
                dialog.dismiss();
            }
        });
        // Same empty, click-consuming listener as on the coupon card.
        bgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        dialog.show();
    }

    /**
     * A two-button variant with no title. The right button reads recommend_package and runs the
     * callback; the left button only dismisses.
     */
    public static void showRecommendPackageDialog(Context context, final DialogClickListener callback) {
        final Dialog dialog = new Dialog(context, R.style.hh_dialog);
        View inflate = View.inflate(context, R.layout.layout_package_no_same, null);
        TextView leftTv = ViewHelper.findView(inflate, R.id.tv_dialog_no_same_car_left);
        final TextView rightTv = ViewHelper.findView(inflate, R.id.tv_dialog_no_same_car_right);
        TextView titleTv = ViewHelper.findView(inflate, R.id.tv_dialog_no_same_car_title);
        TextView contentTv = ViewHelper.findView(inflate, R.id.tv_dialog_no_same_car_content);
        LinearLayout bgLayout = ViewHelper.findView(inflate, R.id.ll_dialog_no_same_car_bg);

        dialog.setContentView(inflate);
        contentTv.setTextSize(16);
        titleTv.setVisibility(View.GONE);
        rightTv.setText(R.string.recommend_package);

        leftTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        rightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onClick(dialog, rightTv);
                dialog.dismiss();
            }
        });
        bgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        dialog.show();
    }

    /**
     * 双按钮提示窗口
     */
    public static void showTwoButtonDialog(Context context, String leftStr, String rightStr,
                                           String content, final DialogClickListener leftCallback, final DialogClickListener
                                                   rightCallback) {
        // Both button labels and the content come from the arguments. Each button runs its own
        // callback and then dismisses.
        final Dialog dialog = new Dialog(context, R.style.hh_dialog);
        View inflate = View.inflate(context, R.layout.layout_package_no_same, null);
        final TextView leftTv = ViewHelper.findView(inflate, R.id.tv_dialog_no_same_car_left);
        final TextView rightTv = ViewHelper.findView(inflate, R.id.tv_dialog_no_same_car_right);
        TextView titleTv = ViewHelper.findView(inflate, R.id.tv_dialog_no_same_car_title);
        TextView contentTv = ViewHelper.findView(inflate, R.id.tv_dialog_no_same_car_content);
        LinearLayout bgLayout = ViewHelper.findView(inflate, R.id.ll_dialog_no_same_car_bg);
        dialog.setContentView(inflate);
        leftTv.setText(leftStr);
        rightTv.setText(rightStr);
        contentTv.setText(content);
        contentTv.setTextSize(16);
        titleTv.setVisibility(View.GONE);
        leftTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                leftCallback.onClick(dialog, leftTv);
                dialog.dismiss();
            }
        });
        rightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rightCallback.onClick(dialog, rightTv);
                dialog.dismiss();
            }
        });
        bgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        dialog.show();

    }

    /**
     * type 1 leaves a single right button labelled out_home. type 2 keeps both buttons and labels
     * the right one sure. Both types hide the title and use 16sp content. Any other type keeps the
     * title and the layout's button text.
     */
    public static void showOutHomeDialog(Context context, int type, String title, String content, final DialogClickListener
            callback) {
        final Dialog dialog = new Dialog(context, R.style.hh_dialog);
        View inflate = View.inflate(context, R.layout.layout_package_no_same, null);
        TextView leftTv = ViewHelper.findView(inflate, R.id.tv_dialog_no_same_car_left);
        final TextView rightTv = ViewHelper.findView(inflate, R.id.tv_dialog_no_same_car_right);
        TextView titleTv = ViewHelper.findView(inflate, R.id.tv_dialog_no_same_car_title);
        TextView lineTv = ViewHelper.findView(inflate, R.id.tv_dialog_no_same_car_line);
        TextView contentTv = ViewHelper.findView(inflate, R.id.tv_dialog_no_same_car_content);
        LinearLayout bgLayout = ViewHelper.findView(inflate, R.id.ll_dialog_no_same_car_bg);
        dialog.setContentView(inflate);
        titleTv.setText(title);
        contentTv.setText(content);
        switch (type) {
            case 1:
                titleTv.setVisibility(View.GONE);
                leftTv.setVisibility(View.GONE);
                lineTv.setVisibility(View.GONE);
                rightTv.setText(R.string.out_home);
                contentTv.setTextSize(16);
                break;
            case 2:
                titleTv.setVisibility(View.GONE);
                rightTv.setText(R.string.sure);
                contentTv.setTextSize(16);
                break;
        }
        // Neither back nor an outside tap closes this dialog, so it ends only through one of its
        // buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        leftTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // Only the right button notifies. With type 1 the left button is hidden, so the right
        // button is the only way to close the dialog.
        rightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onClick(dialog, rightTv);
                dialog.dismiss();
            }
        });
        bgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        dialog.show();
    }

    /**
     * Both buttons of the shared layout stay visible. The right one runs the callback and the left
     * one only dismisses. Because the dialog stays cancelable, back or an outside tap can also
     * close it without a callback.
     */
    public static void showSingleButtonDialog(Context context, String content, final DialogClickListener callback) {
        final Dialog dialog = new Dialog(context, R.style.hh_dialog);
        View inflate = View.inflate(context, R.layout.layout_package_no_same, null);
        TextView leftTv = ViewHelper.findView(inflate, R.id.tv_dialog_no_same_car_left);
        final TextView rightTv = ViewHelper.findView(inflate, R.id.tv_dialog_no_same_car_right);
        TextView titleTv = ViewHelper.findView(inflate, R.id.tv_dialog_no_same_car_title);
        TextView contentTv = ViewHelper.findView(inflate, R.id.tv_dialog_no_same_car_content);
        LinearLayout bgLayout = ViewHelper.findView(inflate, R.id.ll_dialog_no_same_car_bg);

        dialog.setContentView(inflate);
        contentTv.setText(content);
        contentTv.setTextSize(16);
        titleTv.setVisibility(View.GONE);

        leftTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        rightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onClick(dialog, rightTv);
                dialog.dismiss();
            }
        });
        bgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        dialog.show();
    }
}
