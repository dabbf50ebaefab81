/*
 * Shows the signed-in user's profile and lets them change their avatar, change their nickname,
 * bind a phone number, and bind or unbind QQ and WeChat. On page load a worker thread fills
 * userInfo and posts message 0, and processHandlerMsg turns that into a load state and calls
 * showUserInfo. Each edit starts another screen, the image picker or a LoginManager login, and the
 * result comes back through onActivityResult or LoginCallback. Network work runs on plain threads
 * that post what-codes 1, 4 or 5, or an error code, to the page handler, which updates both
 * userInfo and the views. The click handlers for name, phone, QQ and WeChat read userInfo, which
 * only requestUserInfo assigns.
 */
package com.zenvirix.carguard.ui.user;

import android.Manifest;
import android.content.Intent;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albetia.hhbaseutils.topbar.DefaultTopBar;
import com.albetia.hhbaseutils.state.LoadState;
import com.albetia.hhbaseutils.LogUtils;
import com.albetia.hhbaseutils.ImageCropUtils;
import com.albetia.hhbaseutils.TipUtils;
import com.albetia.hhbaseutils.ui.HHBaseImageActivity;
import com.zenvirix.carguard.R;
import com.zenvirix.carguard.api.JsonUtils;
import com.zenvirix.carguard.api.UserApi;
import com.zenvirix.carguard.base.login.LoginManager;
import com.zenvirix.carguard.base.login.callback.LoginCallback;
import com.zenvirix.carguard.base.login.model.LoginModel;
import com.zenvirix.carguard.base.setting.ui.UserBundPhoneActivity;
import com.zenvirix.carguard.model.user.home.UserProfile;
import com.zenvirix.carguard.utils.AppHelper;
import com.zenvirix.carguard.utils.AppPrefs;
import com.zenvirix.carguard.utils.MessageUtils;
import com.zenvirix.carguard.utils.image.ImageLoader;

import java.util.ArrayList;

/**
 * 个人信息
 */
public class UserInfoActivity extends HHBaseImageActivity implements View.OnClickListener,LoginCallback {
	/**
	 * Parsed on a worker thread by requestUserInfo; later changed by edit results, the avatar
	 * upload and the bind thread, then read on the UI side by showUserInfo and processHandlerMsg.
	 */
	private UserProfile userInfo;
	private LinearLayout headLayout;
	private ImageView headImage;
	private TextView nameText, phoneText,qqText,wxText;
	private ImageView qqHeadImage,wxHeadImage;
	/** 0-qq 1-微信 **/
	private String bindType="0";

	/**
	 * Restyles the shared top bar with a white background, black title and back icon, and a
	 * 1-pixel line in the background colour.
	 */
	@Override
	public boolean initOnCreate() {
		DefaultTopBar titleBar = getTopManager().getTopBar();
		titleBar.setTopBackgroundColor(ContextCompat.getColor(getPageContext(), R.color.white));
		titleBar.getTitleTextView().setTextColor(
				ContextCompat.getColor(getPageContext(), R.color.text_black));
		titleBar.getBackTextView().setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.base_back_black, 0, 0, 0);
		titleBar.setLineHeight(1);
		titleBar.setLineColor(ContextCompat.getColor(getPageContext(), R.color.background));

		setPageTitle(R.string.my_info);
		return false;
	}

	/**
	 * Only starts the fetch; the views are filled once handler message 0 arrives.
	 */
	@Override
	public void onPageLoad() {
		requestUserInfo();
	}

	@Override
	public View initContentView() {
		// The views cached here are the ones initListeners wires up and showUserInfo fills.
		View view = View.inflate(getPageContext(), R.layout.activity_user_info, null);
		headLayout = getViewByID(view, R.id.llayout_user_info_head);
		headImage = getViewByID(view, R.id.img_user_info_head);
		nameText = getViewByID(view, R.id.tv_user_info_name);
		phoneText = getViewByID(view, R.id.tv_user_info_phone);
		qqText=getViewByID(view, R.id.tv_user_info_qq);
		wxText=getViewByID(view, R.id.tv_user_info_wx);
		qqHeadImage=getViewByID(view, R.id.img_user_info_qq_head);
		wxHeadImage=getViewByID(view, R.id.img_user_info_wx_head);
		return view;
	}

	@Override
	public void initListeners() {
		headLayout.setOnClickListener(this);
		nameText.setOnClickListener(this);
		phoneText.setOnClickListener(this);
		qqText.setOnClickListener(this);
		wxText.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llayout_user_info_head:
			// When requestPermissionsIfNeeded returns true, the click stops here and the picker
			// does not open.
			if (requestPermissionsIfNeeded(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.CAMERA }, getResources().getString(
					R.string.please_open_read_external_storage))) {
				return;
			}
			// Only one image is asked for, and onImagesPicked crops only the first entry.
			pickImages(1);
			break;
		case R.id.tv_user_info_name:
			// 编辑名称
			Intent editNameIntent = new Intent(getPageContext(),UserEditInfoActivity.class);
			// Request code 2 matches onActivityResult, which reads the edited name back from the
			// "content" extra.
			editNameIntent.putExtra("content", userInfo.getNickName());
			editNameIntent.putExtra("title", getString(R.string.edit_name));
			startActivityForResult(editNameIntent, 2);
			break;
		case R.id.tv_user_info_phone:
			//绑定手机号
			if (TextUtils.isEmpty(userInfo.getLoginName())) {
				Intent editPhoneIntent = new  Intent(getPageContext(),UserBundPhoneActivity.class);
				startActivityForResult(editPhoneIntent, 3);
			}
			break;
		case R.id.tv_user_info_qq:
			//绑定qq
			bindType="0";
			// A login starts only when the flag is "0"; tapping an account that is already bound
			// does nothing here.
			if ("0".equals(userInfo.getIsBindQq())) {
				LoginManager.getInstance().login(UserInfoActivity.this, LoginManager.LoginType.QQ, UserInfoActivity.this);
			}
			break;
		case R.id.tv_user_info_wx:
			//绑定微信
			bindType="1";
			if ("0".equals(userInfo.getIsBindWx())) {
				LoginManager.getInstance().login(UserInfoActivity.this, LoginManager.LoginType.WX_CHAT, UserInfoActivity.this);
			}
			break;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to LoginManager first, whatever its code, so a QQ or WeChat login
		// started from onClick receives its result.
		LoginManager.getInstance().onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1002:
				// Uploads the file at imagePath, which onImagesPicked chose before cropping.
				uploadHeadImage();
				break;
			case 2:
				userInfo.setNickName(data.getStringExtra("content"));
				nameText.setText(userInfo.getNickName());
				break;
			case 3:
				userInfo.setLoginName(data.getStringExtra("phone"));
				phoneText.setText(userInfo.getLoginName());
				break;
			
			}
		}
	}
	
	/**
	 * Sends the bind request for the current bindType. On code 100, an empty openId is reported as
	 * an unbind (what 4). Otherwise it is a bind (what 5), and the third-party nickname and avatar
	 * are first copied into userInfo so that handler case 5 can display them.
	 */
	private void bindThirdInfo(final String openId,final String nickName,final String headImg){
			new Thread(new Runnable() {
				@Override
				public void run() {
					String result = UserApi.bindThirdInfo(bindType, AppPrefs.getUserId(getPageContext()), openId, nickName, headImg);
					int code = JsonUtils.parseCode(result);
					String msg = MessageUtils.getMessage(result);
					if (100 == code) {
						Message msgResult = new Message();
						if (TextUtils.isEmpty(openId)) {
							msgResult.what=4;
						}else{
							msgResult.what=5;
							// These fields are set on the worker thread before the message is
							// posted, so the handler already sees the new values.
							if (bindType.equals("0")) {
								userInfo.setQqNickName(nickName);
								userInfo.setQqHeadImg(headImg);
							}else{
								userInfo.setWxNickName(nickName);
								userInfo.setWxHeadImg(headImg);
							}
						}
						msgResult.obj = msg;
						sendHandlerMessage(msgResult);
					}else{
						// Failure codes go to MessageUtils, which reports them to the same
						// handler.
						MessageUtils.sendMessage(getHandler(),code,msg);
					}
				}
			}).start();
	}

	/**
	 * Target file for the cropped avatar; written in onImagesPicked and read later by
	 * uploadHeadImage.
	 */
	private String imagePath;
	/**
	 * 方法描述：上传头像
	 */
	private void uploadHeadImage() {
		// processHandlerMsg dismisses this dialog on whatever message arrives next.
		TipUtils.getInstance().showProgressDialog(getPageContext(), R.string.waiting);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = UserApi.editUserInfo(
						AppPrefs.getUserId(getPageContext()), "0",imagePath);
				int code = JsonUtils.parseCode(result);
				String msg = MessageUtils.getMessage(result);
				if (100 == code) {
					// The new avatar URL is read from result.edit_value in the response; handler
					// case 1 reloads headImage from it.
					userInfo.setHeadImg(JsonUtils.getNestedString(result, "result", "edit_value"));
					LogUtils.log("", "model=="+userInfo.getHeadImg());
					MessageUtils.sendMessage(getHandler(),1,code,msg);
				}else{
					MessageUtils.sendMessage(getHandler(),code,msg);
				}
			}
		}).start();
	}
	
	/**
	 * 方法描述：展示数据
	 */
	private void showUserInfo(){
		// A binding flag of "0" means unbound: the third-party avatar is hidden and no_bind is
		// shown. Any other value shows the bound nickname and avatar.
		ImageLoader.getInstance().loadCircleImage(getPageContext(), R.drawable.default_head_circle, userInfo.getHeadImg(), headImage);
		nameText.setText(userInfo.getNickName());
		// An empty login name shows the unbind text instead of a number.
		if (TextUtils.isEmpty(userInfo.getLoginName())) {
			phoneText.setText(R.string.unbind);
		}else {
			phoneText.setText(userInfo.getLoginName());
		}
		if ("0".equals(userInfo.getIsBindQq())) {
			qqText.setText(R.string.no_bind);
			qqHeadImage.setVisibility(View.GONE);
		}else{
			qqText.setText(userInfo.getQqNickName());
			ImageLoader.getInstance().loadCircleImage(getPageContext(), R.drawable.default_head_circle,userInfo.getQqHeadImg(), qqHeadImage);
			qqHeadImage.setVisibility(View.VISIBLE);
		}
		if ("0".equals(userInfo.getIsBindWx())) {
			wxText.setText(R.string.no_bind);
			wxHeadImage.setVisibility(View.GONE);
		}else{
			wxHeadImage.setVisibility(View.VISIBLE);
			wxText.setText(userInfo.getWxNickName());
			ImageLoader.getInstance().loadCircleImage(getPageContext(), R.drawable.default_head_circle,userInfo.getWxHeadImg(), wxHeadImage);
		}
	}
	
	/**
	 * 方法描述：获取用户信息
	 */
	private void requestUserInfo(){
		new Thread(){
			@Override
			public void run() {
				super.run();
				// The profile is parsed whatever the code. The code itself travels to the handler,
				// which maps -1 to FAILED, 100 to SUCCESS with showUserInfo, and anything else to
				// NODATA.
				String result = UserApi.getUserInfo(AppPrefs.getUserId(getPageContext()));
				int code = JsonUtils.parseCode(result);
				userInfo = new UserProfile(result).parse();
				MessageUtils.sendMessage(getHandler(), 0,code, "");
			}
		}.start();
	}
	
	@Override
	protected void onImagesPicked(ArrayList<String> selectedImages) {
		// Each pick gets a new photo path. The crop writes into it, and the crop result reaches
		// onActivityResult.
		imagePath = AppHelper.createPhotoFilePath();
		ImageCropUtils.cropImage(UserInfoActivity.this, selectedImages.get(0),
				imagePath, 1, 1, 300);
	}

	@Override
	public void processHandlerMsg(Message msg) {
		// Dismissed for every message, including the load result, when no dialog was shown.
		TipUtils.getInstance().dismissProgressDialog();
		switch (msg.what) {
		case 0:
			switch (msg.arg1) {
			case -1:
				changeLoadState(LoadState.FAILED);
				break;
			case 100:
				changeLoadState(LoadState.SUCCESS);
				showUserInfo();
				break;
			default:
				changeLoadState(LoadState.NODATA);
				break;
			}
			break;
		case 1:
			ImageLoader.getInstance().loadCircleImage(getPageContext(), R.drawable.default_head_circle, userInfo.getHeadImg(), headImage);
			TipUtils.getInstance().showToast(getPageContext(), msg.obj.toString());
			break;
		// Unbind success: reverts the stored flag to "0" and shows no_bind for the platform named
		// by bindType.
		case 4://解绑成功
			TipUtils.getInstance().showToast(getPageContext(), msg.obj.toString());
			if ("0".equals(bindType)) {
				userInfo.setIsBindQq("0");
				qqText.setText(R.string.no_bind);
			}else{
				userInfo.setIsBindWx("0");
				wxText.setText(R.string.no_bind);
			}
			break;
		// Bind success: marks the platform as bound and shows the nickname and avatar that
		// bindThirdInfo stored.
		case 5://绑定成功
			TipUtils.getInstance().showToast(getPageContext(), msg.obj.toString());
			if ("0".equals(bindType)) {
				userInfo.setIsBindQq("1");
				qqText.setText(userInfo.getQqNickName());
				qqHeadImage.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().loadCircleImage(getPageContext(), R.drawable.default_head_circle,userInfo.getQqHeadImg(), qqHeadImage);
			}else{
				userInfo.setIsBindWx("1");
				wxText.setText(userInfo.getWxNickName());
				wxHeadImage.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().loadCircleImage(getPageContext(), R.drawable.default_head_circle,userInfo.getWxHeadImg(), wxHeadImage);
			}
			break;
		case 100:
			// arg1 of -1 shows the generic network-error text; otherwise the server message in obj
			// is shown.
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

	@Override
	public void onLoginSuccess(LoginModel model) {
		TipUtils.getInstance().dismissProgressDialog();
		// Binds to the platform chosen by bindType in onClick, passing the open id, nickname and
		// avatar from the login.
		bindThirdInfo(model.getOpenId(), model.getNickName(), model.getAvatar());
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

	@Override
	public void initValues() {
	}
}
