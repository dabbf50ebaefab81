/*
 * Signs a user in either with a phone number plus SMS code or through a QQ or WeChat login via
 * LoginManager. Both paths call the login API on a worker thread, parse a UserHomeInfo into
 * loginResult, save the user and car data to AppPrefs, and post message 0. processHandlerMsg then
 * uploads the push client id and either opens MainActivity as a fresh task or returns RESULT_OK.
 * The "mark" extra and any returned coupon decide which of the two exits is taken. loginType must
 * be set before a third-party login starts.
 */
package com.zenvirix.carguard.ui.user.login;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.albetia.hhbaseutils.TipUtils;
import com.albetia.hhbaseutils.ui.BaseActivity;
import com.zenvirix.carguard.R;
import com.zenvirix.carguard.api.JsonUtils;
import com.zenvirix.carguard.api.LoginApi;
import com.zenvirix.carguard.base.login.LoginManager;
import com.zenvirix.carguard.base.login.callback.LoginCallback;
import com.zenvirix.carguard.base.login.model.LoginModel;
import com.zenvirix.carguard.base.setting.SettingApi;
import com.zenvirix.carguard.model.user.home.UserHomeInfo;
import com.zenvirix.carguard.ui.MainActivity;
import com.zenvirix.carguard.ui.WebViewHelperActivity;
import com.zenvirix.carguard.utils.AppPrefs;
import com.zenvirix.carguard.utils.MessageUtils;
import com.zenvirix.carguard.utils.SmsCodeHelper;

/**
 * 登陆
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener,LoginCallback {

	private TextView closeText, getCodeText,agreeText, sureText,qqText,wxText;
	private EditText phoneEdit, codeEdit;
	private CheckBox agreeCheck;
	/**
	 * Written on the worker thread before message 0 is posted; processHandlerMsg reads its coupon.
	 */
	private UserHomeInfo loginResult;
	/**
	 * "1" for QQ, "2" for WeChat. It is sent to thirdPartyLogin and also picks which LoginModel
	 * field serves as the open id.
	 */
	private String loginType="1";
	/**
	 * Taken from the "mark" extra, default 0. A value of 1 makes every successful login open
	 * MainActivity.
	 */
	private int entryMark=0;
	@Override
	public View initContentView() {
		View view = View.inflate(getPageContext(), R.layout.activity_login, null);
		closeText = getViewByID(view, R.id.tv_login_close);
		phoneEdit = getViewByID(view, R.id.et_login_name);
		codeEdit = getViewByID(view, R.id.et_login_code);
		getCodeText = getViewByID(view, R.id.tv_login_get_code);
		agreeCheck = getViewByID(view, R.id.cb_login_check);
		agreeText = getViewByID(view, R.id.tv_login_agress);
		sureText = getViewByID(view, R.id.tv_login_sure);
		qqText=getViewByID(view, R.id.tv_login_qq);
		wxText=getViewByID(view, R.id.tv_login_wx);
		return view;
	}

	@Override
	public void initValues() {
		entryMark=getIntent().getIntExtra("mark", 0);
		// Clears the base top layout, so this page shows no shared title bar.
		getBaseTopLayout().removeAllViews();
	}

	@Override
	public void initListeners() {
		closeText.setOnClickListener(this);
		getCodeText.setOnClickListener(this);
		agreeText.setOnClickListener(this);
		sureText.setOnClickListener(this);
		qqText.setOnClickListener(this);
		wxText.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_login_agress:
			Intent intent = new Intent(getPageContext(), WebViewHelperActivity.class);
			intent.putExtra("title", getString(R.string.user_agress_title));
			intent.putExtra("helper_id", "4");
			startActivity(intent);
			break;
		case R.id.tv_login_close:
			finish();
			break;
		// Sends an SMS code to the trimmed phone text with type "1"; no format check is done here.
		case R.id.tv_login_get_code:
			// 获取验证码
			SmsCodeHelper.sendVerifyCodeWithView(getPageContext(), phoneEdit.getText()
					.toString().trim(), "1", getCodeText);
			break;
		case R.id.tv_login_qq:
			//qq登录
			loginType="1";
			LoginManager.getInstance().login(LoginActivity.this, LoginManager.LoginType.QQ, LoginActivity.this);
			break;
		case R.id.tv_login_sure:
			submitLogin();
			break;
		case R.id.tv_login_wx:
			//微信登录
			loginType="2";
			LoginManager.getInstance().login(LoginActivity.this, LoginManager.LoginType.WX_CHAT, LoginActivity.this);
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is forwarded so that a QQ or WeChat login started from onClick can
		// complete.
		LoginManager.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 方法描述：提交登录
	 */
	private void submitLogin() {
		final String phone = phoneEdit.getText().toString().trim();
		// Checks run in order and stop at the first failure: phone present, at least 11
		// characters, code present, agreement ticked. For example, "1380013" has 7 characters and
		// is rejected, while any 11 or more pass.
		if (TextUtils.isEmpty(phone)) {
			TipUtils.getInstance().showToast(getPageContext(), R.string.input_phone);
			return;
		}
		if (phone.length() < 11) {
			TipUtils.getInstance().showToast(getPageContext(), R.string.input_true_phone);
			return;
		}
		final String verifyCode = codeEdit.getText().toString().trim();
		if (TextUtils.isEmpty(verifyCode)) {
			TipUtils.getInstance().showToast(getPageContext(), R.string.input_code);
			return;
		}
		if (!agreeCheck.isChecked()) {
			TipUtils.getInstance().showToast(
					getPageContext(),
					getString(R.string.agree_hint)
							+ getString(R.string.user_agress_title));
			return;
		}
		TipUtils.getInstance().showProgressDialog(getPageContext(), R.string.waiting,false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = LoginApi.login(phone, verifyCode, "");
				int code = JsonUtils.parseCode(result);
				String msg = MessageUtils.getMessage(result);
				// The profile is saved before posting, so AppPrefs.getUserId in the handler
				// returns the new user.
				if(100==code){
					loginResult=new UserHomeInfo(result).parse();
					AppPrefs.saveUserProfile(getPageContext(), loginResult.getUserModel());
					AppPrefs.saveCarInfo(getPageContext(), loginResult.getCarModel());
					MessageUtils.sendMessage(getHandler(), 0, code, msg);
				}else{
					MessageUtils.sendMessage(getHandler(), code, msg);
				}
			}
		}).start();
	}

	@Override
	public void processHandlerMsg(Message msg) {
		TipUtils.getInstance().dismissProgressDialog();
		switch (msg.what) {
		case 0:
			TipUtils.getInstance().showToast(getPageContext(), msg.obj.toString());
			// Sends the stored "clientid" for the logged-in user; uploadClientId does nothing when
			// it is empty.
			uploadClientId(AppPrefs.getUserId(getPageContext()), AppPrefs.getPrefString(getPageContext(), "clientid"));
			if (1==entryMark) {
				Intent intent = new Intent(getPageContext(), MainActivity.class);
				intent.putExtra("coupon", loginResult.getCouponModel());
				// CLEAR_TASK with NEW_TASK makes MainActivity the root of a new task and removes
				// this page and the ones before it.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}else {
				// Without entryMark 1, MainActivity opens only when a coupon with a non-empty id
				// came back; otherwise the caller gets RESULT_OK.
				if (loginResult.getCouponModel()!=null&&!TextUtils.isEmpty(loginResult.getCouponModel().getCouponId())) {
					Intent intent = new Intent(getPageContext(), MainActivity.class);
					intent.putExtra("coupon", loginResult.getCouponModel());
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}else {
					setResult(RESULT_OK);
					finish();
				}
			}
			break;
		case 100:
			if (-1 == msg.arg1) {
				TipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
			} else {
				TipUtils.getInstance().showToast(getPageContext(), msg.obj.toString());
			}
			break;
		default:
			break;
		}
	}
	
	private void loginWithThirdParty(final LoginModel model){
		// QQ logins use getOpenId as the id; WeChat logins use getExtra.
		final String openId="1".equals(loginType)?model.getOpenId():model.getExtra();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = LoginApi.thirdPartyLogin(loginType, "",
						model.getAvatar(), model.getNickName(),openId);
				int code = JsonUtils.parseCode(result);
				String msg = MessageUtils.getMessage(result);
				if (100 == code) {
					loginResult = new UserHomeInfo(result).parse();
					AppPrefs.saveUserProfile(getPageContext(), loginResult.getUserModel());
					AppPrefs.saveCarInfo(getPageContext(), loginResult.getCarModel());
					MessageUtils.sendMessage(getHandler(),0, code, msg);
				}else{
					MessageUtils.sendMessage(getHandler(), code, msg);
				}
			}
		}).start();
	}

	@Override
	public void onLoginSuccess(LoginModel model) {
		TipUtils.getInstance().dismissProgressDialog();
		// Forwards the platform result to the server login; loginType was already set in onClick.
		loginWithThirdParty(model);
	}

	@Override
	public void onLoginFailed(String failedMsg) {
		TipUtils.getInstance().dismissProgressDialog();
		TipUtils.getInstance().showToast(getPageContext(), failedMsg);
	}

	@Override
	public void onLoginCancel() {
		TipUtils.getInstance().dismissProgressDialog();
		TipUtils.getInstance().showToast(getPageContext(), R.string.cancel);
	}
	
	/**
	 * Static, fire-and-forget upload of the device id; the response is ignored.
	 */
	public static void uploadClientId(final String userId,final String clientId) {
		if (TextUtils.isEmpty(clientId)) {
			return;
		}
		new Thread(new Runnable(){
			public void run() {
				SettingApi.updateDeviceState(userId, clientId);
			}
		}).start();
	}
}
