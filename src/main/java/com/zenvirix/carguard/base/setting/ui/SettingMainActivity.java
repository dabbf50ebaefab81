/*
 * Settings page offering feedback, cache clearing, about, logout and a do-not-disturb toggle, each
 * handled from one click handler. The toggle's state lives in hintFlag. hintFlag is seeded from
 * the "isHint" intent extra and changes only after the server accepts the change; that request
 * runs on a worker thread, and its result returns through processHandlerMsg. Logout asks for
 * confirmation first and then restarts the app at MainActivity.
 */
package com.zenvirix.carguard.base.setting.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albetia.hhbaseutils.TipUtils;
import com.albetia.hhbaseutils.listener.DialogClickListener;
import com.albetia.hhbaseutils.ui.BaseActivity;
import com.zenvirix.carguard.R;
import com.zenvirix.carguard.api.JsonUtils;
import com.zenvirix.carguard.api.UserApi;
import com.zenvirix.carguard.config.AppPaths;
import com.zenvirix.carguard.listener.DataCallback;
import com.zenvirix.carguard.ui.MainActivity;
import com.zenvirix.carguard.ui.user.login.LoginActivity;
import com.zenvirix.carguard.utils.AppPrefs;
import com.zenvirix.carguard.utils.CacheManager;
import com.zenvirix.carguard.utils.DialogHelper;
import com.zenvirix.carguard.utils.MessageUtils;
import com.zenvirix.carguard.utils.image.CacheCleaner;

/**<p>个人中心--系统设置/p>*/
public class SettingMainActivity extends BaseActivity
		implements View.OnClickListener {

	/**支付密码*/
	private TextView payPwdView;
	/**登录密码*/
	private TextView pwdView;
	/**意见反馈*/
	private TextView feedbackView;
	/**清除缓存*/
	private TextView clearCacheView;
	/**关于我们*/
	private TextView aboutView;
	/**退出登录*/
	private TextView logoutView;
	/**清楚缓存*/
	private LinearLayout clearCacheLayout;
	/**免打扰*/
	private TextView noHintView;
	/**免打扰标识*/
	private String hintFlag;

	@Override
	public View initContentView() {
		View view = View.inflate(getPageContext(), R.layout.setting_activity_main, null);
		payPwdView = getViewByID(view, R.id.tv_setting_pay_pwd);
		pwdView = getViewByID(view, R.id.tv_setting_pwd);
		feedbackView = getViewByID(view, R.id.tv_feedback);
		clearCacheLayout = getViewByID(view, R.id.ll_user_setting_clear);
		aboutView = getViewByID(view, R.id.tv_setting_about_we);
		logoutView = getViewByID(view, R.id.tv_login_off);
		clearCacheView = getViewByID(view, R.id.tv_setting_clear);
		noHintView = getViewByID(view,R.id.tv_user_setting_no_hint);
		return view;
	}

	@Override
	public void initValues() {
		setPageTitle(R.string.setting);

		// Shows the size of the cache under AppPaths.rootPath in clearCacheView; clearing later
		// passes the same view to CacheManager.
		CacheManager.getInstance().loadCacheSize(AppPaths.rootPath,clearCacheView,getPageContext());
		// 如果未登录不显示登出
		if (!AppPrefs.isLoggedIn(getPageContext())) {
			logoutView.setVisibility(View.GONE);
		}
		
		// "1" means do-not-disturb is on; any other value, including a missing extra, is shown as
		// off.
		hintFlag=getIntent().getStringExtra("isHint");
		
		if ("1".equals(hintFlag)) {
			noHintView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cb_open, 0);
		} else {
			noHintView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cb_close, 0);
		}
	}

	@Override
	public void initListeners() {
		// 点击支付密码
		payPwdView.setOnClickListener(this);
		// 点击登录密码
		pwdView.setOnClickListener(this);
		// 点击意见反馈
		feedbackView.setOnClickListener(this);
		clearCacheLayout.setOnClickListener(this);
		aboutView.setOnClickListener(this);
		logoutView.setOnClickListener(this);
		//点击免打扰
		noHintView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_feedback:
				// 点击意见反馈
				Intent intent = new Intent(getPageContext(), FeedbackActivity.class);
				startActivity(intent);
				break;
			case R.id.tv_login_off:
				showLogoutDialog();
				break;
			case R.id.ll_user_setting_clear:
				//清楚缓存
				CacheManager.getInstance().clearCache(AppPaths.rootPath,clearCacheView,getPageContext(),true);
				CacheCleaner.getInstance().clear(getPageContext());
				break;
			case R.id.tv_setting_about_we:
				startActivity(new Intent(getPageContext(), AboutUsActivity.class));
				break;
			case R.id.tv_user_setting_no_hint:
				// Guests are sent to login instead; logged-in users request the opposite of the
				// current flag, so "1" sends "0" and anything else sends "1".
				if (AppPrefs.isLoggedIn(getPageContext())) {
					if ("1".equals(hintFlag)) {
						updateNoHint("0");
					} else {
						updateNoHint("1");
					}
				}else{
					startActivity(new Intent(getPageContext(), LoginActivity.class));
				}
				break;
		}
	}

	private void updateNoHint(final String value) {
		// The dialog stays up until processHandlerMsg handles the worker's message.
		TipUtils.getInstance().showProgressDialog(getPageContext(), R.string.waiting, false);
		new Thread(){

			@Override
			public void run() {
				super.run();
				String json= UserApi.setUserDevicePush(AppPrefs.getUserId(getPageContext()),value);
				int code = JsonUtils.parseCode(json);
				String msg = MessageUtils.getMessage(json);
				// Code 100 posts what 0 so the handler flips the toggle; any other code goes
				// through the two-argument sendMessage, and the toggle keeps its state.
				if (100 == code) {
					MessageUtils.sendMessage(getHandler(), 0, code, msg);
				} else {
					MessageUtils.sendMessage(getHandler(), code, msg);
				}
			}
		}.start();
	}

	private void showLogoutDialog(){
		// The second listener is empty, so choosing it changes nothing.
		DialogHelper.showSelectDialog(getPageContext(), 2, getString(R.string.hint), getString(R.string.quit_login_out), new DialogClickListener() {
			@Override
			public void onClick(Dialog dialog, View view) {
				// On confirm, logout runs with a callback that starts MainActivity. NEW_TASK
				// together with CLEAR_TASK drops every activity of the old task, so back cannot
				// return to this page.
				AppPrefs.logout(getPageContext(), new DataCallback() {
					@Override
					public void onResult(Object data) {
						Intent goMainPage = new Intent(getPageContext(),MainActivity.class);
						goMainPage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(goMainPage);
					}
				},new Handler());
				// The settings page finishes right away, without waiting for the logout callback.
				finish();
			}
		},new DialogClickListener() {
			@Override
			public void onClick(Dialog dialog, View view) {
			}
		});
	}

	@Override
	public void processHandlerMsg(Message msg) {
		TipUtils.getInstance().dismissProgressDialog();
		switch (msg.what) {
			case 0:
				// On success the server message is shown, then the icon and hintFlag switch
				// together; for example, "1" becomes "0" with the cb_close icon.
				TipUtils.getInstance().showToast(getPageContext(),(String) msg.obj);
				if ("1".equals(hintFlag)) {
					noHintView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cb_close, 0);
					hintFlag = "0";
				} else {
					noHintView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cb_open, 0);
					hintFlag = "1";
				}
				break;
			case 100:
				// -1 gets the fixed net_error text; any other failure code shows the server
				// message from obj.
				if(-1 != msg.arg1) {
					TipUtils.getInstance().showToast(getPageContext(),(String) msg.obj);
				} else {
					TipUtils.getInstance().showToast(getPageContext(), R.string.net_error);
				}
				break;
		}
	}
}
