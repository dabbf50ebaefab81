/*
 * Edits one text value of the user. The value starts from the "content" extra, and the page title
 * comes from the "title" extra. Confirming sends the trimmed text to UserApi.editUserInfo with
 * type "1" on a worker thread. On success it returns the trimmed text as "content" with RESULT_OK
 * and closes. On failure it shows a toast and stays open.
 */
package com.zenvirix.carguard.ui.user;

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

/**
 * Description:编辑个人昵称
 */

public class UserEditInfoActivity extends BaseActivity implements View.OnClickListener {
	private EditText contentEdit;
	private TextView sureView, backView;

	@Override
	public View initContentView() {
		View view = View.inflate(getPageContext(), R.layout.activity_userinfo_edit, null);
		contentEdit = getViewByID(view, R.id.edit_user_info);
		sureView = getViewByID(view, R.id.tv_userinfo_sure);
		return view;
	}

	@Override
	public void initValues() {
		setPageTitle(getIntent().getStringExtra("title"));
		// The back text view of the top bar is stored here, and this page sets no listener on it.
		backView = getTopManager().getTopBar().getBackTextView();
		showContent();
	}

	private void showContent() {
		String content = getIntent().getStringExtra("content");
		contentEdit.setText(content);
		// The cursor goes at the length of the trimmed text. For "Tom  " the trimmed length is 3,
		// so the cursor sits after "Tom", before the trailing spaces.
		contentEdit.setSelection(contentEdit.getText().toString().trim()
				.length());
	}

	@Override
	public void initListeners() {
		sureView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_userinfo_sure:// 确定
			submitContent();
			break;

		default:
			break;
		}
	}

	private void submitContent() {
		// Blank or whitespace-only input shows a prompt and sends no request.
		if (TextUtils.isEmpty(contentEdit.getText().toString().trim())) {
			TipUtils.getInstance().showToast(getPageContext(), R.string.input_name);
		} else {
			TipUtils.getInstance().showProgressDialog(getPageContext(), R.string.waiting);
			new Thread(new Runnable() {

				@Override
				public void run() {
					// The text is read from the edit box again on the worker thread, trimmed. The
					// value sent is whatever the box holds at that moment.
					String json = UserApi.editUserInfo(
							AppPrefs.getUserId(getPageContext()), "1", contentEdit
									.getText().toString().trim());
					int code = JsonUtils.parseCode(json);
					if (code == 100) {
						MessageUtils.sendMessage(getHandler(), 0, code,
								MessageUtils.getMessage(json));
					} else {
						// Failures reach case 100 of the handler. There arg1 -1 shows a network
						// error and any other code shows msg.obj.
						MessageUtils.sendMessage(getHandler(), code,
								MessageUtils.getMessage(json));
					}
				}
			}).start();
		}
	}

	@Override
	public void processHandlerMsg(Message msg) {
		// The progress dialog is dismissed before any result is shown.
		TipUtils.getInstance().dismissProgressDialog();
		switch (msg.what) {
		case 0:
			TipUtils.getInstance().showToast(getPageContext(), msg.obj.toString());
			Intent intent = new Intent();
			// The returned value is read from the box again here, trimmed, rather than taken from
			// the request.
			intent.putExtra("content", contentEdit.getText().toString().trim());
			setResult(RESULT_OK, intent);
			finish();
			break;
		case 100:
			if (msg.arg1 == -1) {
				TipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
			} else {
				TipUtils.getInstance().showToast(getPageContext(), msg.obj.toString());
			}
			break;
		}
	}
}
