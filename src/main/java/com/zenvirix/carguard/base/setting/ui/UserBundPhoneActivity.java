/*
 * Binds a new phone number for the current user. One button asks SmsCodeHelper to send a
 * verification code to the typed number; the other validates the inputs and submits number and
 * code from a worker thread. The result returns through processHandlerMsg, which on success saves
 * the number as the stored login name and returns it to the caller with RESULT_OK.
 */
package com.zenvirix.carguard.base.setting.ui;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.albetia.hhbaseutils.TipUtils;
import com.albetia.hhbaseutils.ui.BaseActivity;
import com.zenvirix.carguard.R;
import com.zenvirix.carguard.api.JsonUtils;
import com.zenvirix.carguard.api.UserApi;
import com.zenvirix.carguard.utils.AppPrefs;
import com.zenvirix.carguard.utils.MessageUtils;
import com.zenvirix.carguard.utils.SendCodeTimer;
import com.zenvirix.carguard.utils.SmsCodeHelper;

/**<p>更换手机号码</p>*/
public class UserBundPhoneActivity extends BaseActivity
		implements View.OnClickListener {

	private EditText phoneEdit, codeEdit;
	private TextView getCodeView, submitView;

	@Override
	public View initContentView() {
		View view = View.inflate(getPageContext(), R.layout.activity_edit_bund_phone, null);
		phoneEdit = getViewByID(view, R.id.et_edit_bund_phone_phone);
		codeEdit = getViewByID(view, R.id.et_edit_bund_phone_code);
		getCodeView = getViewByID(view, R.id.tv_edit_bund_phone_get_code);
		submitView = getViewByID(view, R.id.tv_edit_bund_phone_submit);
		return view;
	}

	@Override
	public void initValues() {
		setPageTitle(R.string.bind_phone);
	}

	@Override
	public void initListeners() {
		getCodeView.setOnClickListener(this);
		submitView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_edit_bund_phone_get_code:
				// The phone text is passed untrimmed here, while submitBind trims it.
				SmsCodeHelper.sendVerifyCodeWithView(getPageContext(), phoneEdit.getText().toString(), "2", getCodeView);
				break;
			case R.id.tv_edit_bund_phone_submit:
				submitBind();
				break;
		}
	}

	private void submitBind() {
		final String phone = phoneEdit.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			TipUtils.getInstance().showToast(getPageContext(), getString(R.string.input_phone));
			return;
		}
		// Only a minimum length is checked: a 10-character entry is rejected, while 11 or more
		// characters go to the server.
		if (phone.length() < 11) {
			TipUtils.getInstance().showToast(getPageContext(), getString(R.string.input_true_phone));
			return;
		}
		if (TextUtils.isEmpty(codeEdit.getText().toString().trim())) {
			TipUtils.getInstance().showToast(getPageContext(), getString(R.string.input_code));
			return;
		}
		TipUtils.getInstance().showProgressDialog(getPageContext(), getString(R.string.hh_loading));
		// The user id is read on the UI thread before the worker starts; the code field is read
		// again inside the worker.
		final String userId = AppPrefs.getUserId(getPageContext());
		new Thread() {
			@Override
			public void run() {
				String json = UserApi.bindTelephone(userId, phone, codeEdit.getText().toString().trim());
				int code = JsonUtils.parseCode(json);
				String msg = MessageUtils.getMessage(json);
				// Success posts what 1; failures go through the two-argument sendMessage and are
				// shown by the case-100 branch.
				if (code == 100) {
					MessageUtils.sendMessage(getHandler(), 1, code, msg);
				} else {
					MessageUtils.sendMessage(getHandler(), code, msg);
				}
			}
		}.start();
	}

	@Override
	public void processHandlerMsg(Message msg) {
		TipUtils.getInstance().dismissProgressDialog();
		switch (msg.what) {
			case 1:
				TipUtils.getInstance().showToast(getPageContext(), (String) msg.obj);
				// The new number replaces the stored "loginName" and is returned under the "phone"
				// extra; both are read from the field again rather than taken from the submitted
				// value.
				AppPrefs.putPrefString(getPageContext(), "loginName", phoneEdit.getText().toString().trim());
				Intent intent = new Intent();
				intent.putExtra("phone", phoneEdit.getText().toString().trim());
				setResult(RESULT_OK, intent);
				finish();
				break;
			case 0:
				TipUtils.getInstance().showToast(getPageContext(), (String) msg.obj);
				getCodeView.setEnabled(true);
				SendCodeTimer.getInstance().startCountDown(getCodeView, 120, getPageContext());
				break;
			case 100:
				// -1 shows the network-error string; other codes show the server message.
				if (-1 != msg.arg1) {
					TipUtils.getInstance().showToast(getPageContext(), (String) msg.obj);
				} else {
					TipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
				}
				break;
		}
	}
}
