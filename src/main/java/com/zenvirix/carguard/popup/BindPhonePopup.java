/*
 * Full-screen popup for binding a phone number to the logged-in user. The constructor sets up a
 * half-transparent overlay. A tap outside the inner panel or on the close icon dismisses it, while
 * taps on the panel are absorbed. The two buttons do nothing until the caller wires them with
 * bindGetVerifyCodeClick and bindSureClick, passing a Handler and a message code. Each click
 * checks the input on the UI thread and shows a progress dialog. It then runs the network call on
 * a new thread and reports back only through the handler. Nothing in this class hides the progress
 * dialog, so the message handler must deal with it.
 */
package com.zenvirix.carguard.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.albetia.hhbaseutils.TipUtils;
import com.albetia.hhbaseutils.ViewHelper;
import com.zenvirix.carguard.R;
import com.zenvirix.carguard.api.JsonUtils;
import com.zenvirix.carguard.api.LoginApi;
import com.zenvirix.carguard.api.UserApi;
import com.zenvirix.carguard.utils.AppPrefs;
import com.zenvirix.carguard.utils.MessageUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 绑定手机号
 *
 */
public class BindPhonePopup extends PopupWindow {

	private EditText phoneEdit, verifyCodeEdit;
	private TextView getVerifyCodeView, sureView;

	public BindPhonePopup(final Context context) {
		super(context);
		View view = View.inflate(context, R.layout.popup_package_bind_phone,
				null);
		LinearLayout popLayout = ViewHelper.findView(view, R.id.ll_package_bind_phone);
		ImageView closeImageView = ViewHelper.findView(view, R.id.iv_package_bind_phone_close);
		phoneEdit = ViewHelper.findView(view, R.id.et_package_bind_phone_num);
		verifyCodeEdit = ViewHelper.findView(view,
				R.id.et_package_bind_phone_verify_code);
		getVerifyCodeView = ViewHelper.findView(view,
				R.id.tv_package_bind_phone_get_verify_code);
		sureView = ViewHelper.findView(view, R.id.tv_package_bind_phone_sure);

		// 设置PopupWindow的View
		this.setContentView(view);
		// 设置PopupWindow弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置PopupWindow弹出窗体的高
		this.setHeight(LayoutParams.MATCH_PARENT);
		// 设置PopupWindow弹出窗体可聚焦
		this.setFocusable(true);
		// 设置动画

		this.setAnimationStyle(R.style.timepopwindow_anim_style);
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// 设置PopupWindow弹出窗体的背景
		this.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context,
				R.color.half_transparent)));

		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// An empty listener makes the panel consume its own taps, so they never reach the root
		// listener and close the popup.
		popLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		closeImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});

	}

	/**
	 * Replaces any earlier listener on the get-code button. The same what and handler are reused
	 * on every click.
	 */
	public void bindGetVerifyCodeClick(final Context context, final int what,
			final Handler handler) {
		getVerifyCodeView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				requestVerifyCode(context, what, handler);
			}
		});
	}

	public void bindSureClick(final Context context, final int what,
			final Handler handler) {
		sureView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitBindPhone(context, what, handler);
			}
		});
	}

	private void requestVerifyCode(final Context context, final int what,
			final Handler handler) {
		final String phone = phoneEdit.getText().toString().trim();
		// Validation failures show a toast and return before the progress dialog appears, so no
		// message is sent to the handler.
		if (TextUtils.isEmpty(phone)) {
			TipUtils.getInstance().showToast(context, R.string.input_phone);
			return;
		}
		// Only a minimum length is checked: a 10-character entry is rejected and anything of 11 or
		// more characters passes.
		if (phone.length() < 11) {
			TipUtils.getInstance().showToast(context, R.string.input_true_phone);
			return;
		}
		// 请求验证码
		TipUtils.getInstance().showProgressDialog(context, R.string.waiting, false);
		// The request runs off the UI thread, so any view changes must happen in the handler, not
		// here.
		new Thread(new Runnable() {

			@Override
			public void run() {
				String json = LoginApi.getVerifyCode(phone, "2");
				String msg = MessageUtils.getMessage(json);
				int code = JsonUtils.parseCode(json);
				if (100 == code) {
					// 验证码发送成功
					Message message = handler.obtainMessage();
					message.what = what;
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("hint", msg);
					// The map hands the handler the get-code button along with the server hint, so
					// the handler can change that button on the UI thread.
					map.put("getVerifyCodeTextView", getVerifyCodeView);
					message.obj = map;
					handler.sendMessage(message);
				} else {
					// On failure the caller's what is not used. The code and server message are
					// forwarded through MessageUtils instead.
					MessageUtils.sendMessage(handler, code, msg);
				}
			}
		}).start();
	}

	private void submitBindPhone(final Context context, final int what,
			final Handler handler) {
		final String phone = phoneEdit.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			TipUtils.getInstance().showToast(context, R.string.input_phone);
			return;
		}
		if (phone.length() < 11) {
			TipUtils.getInstance().showToast(context, R.string.input_true_phone);
			return;
		}
		// The phone number is checked before the code, so an empty phone number hides a missing
		// code.
		final String verifyCode = verifyCodeEdit.getText().toString().trim();
		if (TextUtils.isEmpty(verifyCode)) {
			TipUtils.getInstance().showToast(context, R.string.package_input_verify_code);
			return;
		}
		// 请求绑定手机号
		final String userId = AppPrefs.getUserId(context);
		TipUtils.getInstance().showProgressDialog(context, R.string.waiting, false);
		new Thread(new Runnable() {

			@Override
			public void run() {
				String json = UserApi.bindTelephone(userId, phone, verifyCode);
				String msg = MessageUtils.getMessage(json);
				int code = JsonUtils.parseCode(json);
				if (100 == code) {
					// 绑定成功
					AppPrefs.putPrefString(context,
                            "loginName", phone);
					Message message = handler.obtainMessage();
					message.what = what;
					// Unlike the verify-code success message, obj here is the plain message
					// string, not a map.
					message.obj = msg;
					handler.sendMessage(message);
				} else {
					MessageUtils.sendMessage(handler, code, msg);
				}
			}
		}).start();
	}

}
