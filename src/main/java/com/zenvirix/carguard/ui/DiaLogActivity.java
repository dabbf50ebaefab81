/*
 * Shows a push message as a modal page that the user can only leave through its confirm button.
 * initContentView binds the three text views, initValues fills them from the serialized message,
 * and the confirm click clears the login and hands over to the login page.
 */
package com.zenvirix.carguard.ui;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.albetia.hhbaseutils.ui.BaseActivity;
import com.zenvirix.carguard.R;
import com.zenvirix.carguard.ui.user.login.LoginActivity;
import com.zenvirix.carguard.utils.AppPrefs;
import com.zenvirix.carguard.utils.getui.PushMessage;

/**
 * 弹窗消息: shows the PushMessage in the "model" extra (type -1: the login is no longer valid).
 * Confirming logs the user out and opens the login page with mark 1, which leads back home.
 */
public class DiaLogActivity extends BaseActivity {
	private TextView titleText, contentText, sureText;

	@Override
	public View initContentView() {
		View view = View.inflate(getPageContext(), R.layout.activity_dia_log, null);
		titleText = getViewByID(view, R.id.tv_dialog_title);
		contentText = getViewByID(view, R.id.tv_dialog_content);
		sureText = getViewByID(view, R.id.tv_dialog_sure);
		return view;
	}

	@Override
	public void initValues() {
		// Removes the base page's top bar, so only the dialog layout is visible.
		getBaseTopLayout().removeAllViews();
		// The "model" extra must be present, because the next lines read its fields straight away.
		PushMessage message = (PushMessage) getIntent().getSerializableExtra("model");
		// An empty or null title falls back to a fixed hint, and an empty or null content falls
		// back to the logged-in-elsewhere text.
		titleText.setText(TextUtils.isEmpty(message.getTitle()) ? getString(R.string.hint) : message.getTitle());
		contentText.setText(TextUtils.isEmpty(message.getContent()) ? getString(R.string.login_elsewhere_hint) : message.getContent());
	}

	@Override
	public void initListeners() {
		sureText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppPrefs.logout(getPageContext(), null, null);
				Intent intent = new Intent(getPageContext(), LoginActivity.class);
				intent.putExtra("mark", 1);
				startActivity(intent);
				// Closing the dialog after starting the login page keeps it from staying behind
				// that page.
				finish();
			}
		});
	}

	/**
	 * Left empty, so the back key does nothing and the confirm button is the only way out.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	public void processHandlerMsg(Message msg) {
	}
}
