/*
 * Shows the about page with the installed version and four actions: rating the app in a store,
 * checking for a newer version, opening a help page and sharing. Share info is fetched on a
 * background thread when the page loads, and again on a share tap if none is held yet; the version
 * check also runs on a worker thread. Both workers report only through handler messages, which
 * processHandlerMsg turns into a share sheet, an update dialog or a toast. The workers write the
 * autoCheck flag and the shareInfo and versionInfo fields, and the handler and click code read
 * them later.
 */
package com.zenvirix.carguard.base.setting.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.albetia.hhbaseutils.AppInfoUtils;
import com.albetia.hhbaseutils.TipUtils;
import com.albetia.hhbaseutils.state.LoadState;
import com.albetia.hhbaseutils.ui.ShareActivity;
import com.zenvirix.carguard.R;
import com.zenvirix.carguard.api.ApiClient;
import com.zenvirix.carguard.api.JsonUtils;
import com.zenvirix.carguard.base.setting.SettingApi;
import com.zenvirix.carguard.base.setting.share.ShareInfo;
import com.zenvirix.carguard.ui.WebViewHelperActivity;
import com.zenvirix.carguard.utils.MessageUtils;
import com.zenvirix.carguard.utils.ShareUtils;
import com.zenvirix.carguard.utils.update.DeviceHelper;
import com.zenvirix.carguard.utils.update.VersionInfo;
import com.zenvirix.update.UpdateDownloader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>关于我们页面</p>
 */
public class AboutUsActivity extends ShareActivity
		implements View.OnClickListener {

	/**
	 * 去评分
	 */
	private TextView scoreView;
	/**
	 * 版本号
	 */
	private TextView versionNumView;
	/**
	 * 检测版本更新
	 */
	private TextView versionUpdateView;
	/**
	 * 帮助中心
	 */
	private TextView helpView;
	/**
	 * 分享关于我们
	 */
	private TextView shareView;
	/**
	 * 分享信息实体
	 */
	private ShareInfo shareInfo;

	/**
	 * Starts true so the fetch started by onPageLoad posts nothing; only shareAbout sets it false.
	 */
	private boolean autoCheck = true;

	/**
	 * Set by checkVersionUpdate on a code-100 reply and read by the handler and by both update
	 * dialogs when the update dialog is built.
	 */
	private VersionInfo versionInfo;

	@Override
	public boolean initOnCreate() {
		setPageTitle(R.string.about_we);
		return false;
	}

	@Override
	public void onPageLoad() {
		changeLoadState(LoadState.SUCCESS);
		// Marks the page loaded at once, because the share info arriving in the background is not
		// needed to show anything.
		fetchAboutInfo();
	}

	@Override
	public View initContentView() {
		View view = View.inflate(getPageContext(), R.layout.setting_activity_about_we, null);
		scoreView = getViewByID(view, R.id.tv_about_score);
		versionNumView = getViewByID(view, R.id.tv_version_num);
		versionUpdateView = getViewByID(view, R.id.tv_about_version_update);
		helpView = getViewByID(view, R.id.tv_about_help);
		shareView = getViewByID(view, R.id.tv_about_share);
		return view;
	}

	@Override
	public void initValues() {
		// Shows the version name; the update check compares the numeric version code instead.
		versionNumView.setText(DeviceHelper.getInstance().getVersionName(getPageContext()));
	}

	@Override
	public void initListeners() {
		versionUpdateView.setOnClickListener(this);
		helpView.setOnClickListener(this);
		shareView.setOnClickListener(this);
		scoreView.setOnClickListener(this);
	}

	private void fetchAboutInfo() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Runs off the UI thread. The reply is stored in shareInfo whatever its code, so
				// once any fetch has finished, shareAbout shares straight from it without fetching
				// again.
				String result = SettingApi.getShareUrl();
				shareInfo = new ShareInfo(result).parse();
				// Only a fetch asked for by a tap reports; the first one to report turns this back.
				if (!autoCheck) {
					autoCheck = true;
					// Code 100 posts what 0, which the handler turns into the share sheet; any
					// other code goes through the two-argument sendMessage with the server's
					// message text.
					if (100 == shareInfo.getCode()) {
						MessageUtils.sendMessage(getHandler(),
								0, shareInfo.getCode(), "");
					} else {
						MessageUtils.sendMessage(getHandler(), shareInfo.getCode(),
								MessageUtils.getMessage(result));
					}
				}
			}
		}).start();
	}

	@Override
	protected void onImagesPicked(ArrayList<String> arrayList) {

	}

	@Override
	protected void dismissLoading(int requestType, int showType) {
		// Closes the progress dialog shown by checkVersionUpdate, whatever the request or show
		// type.
		TipUtils.getInstance().dismissProgressDialog();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_about_score:
				try {
					// The market: scheme opens whichever store app handles it; with none installed
					// startActivity throws, and the catch shows the no_app_store toast instead.
					Uri uri = Uri.parse("market://details?id=" + getPackageName());
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				} catch (Exception e) {
					TipUtils.getInstance().showToast(getPageContext(), R.string.no_app_store);
					e.printStackTrace();
				}
				break;
			case R.id.tv_about_version_update:
				checkVersionUpdate();
				break;
			case R.id.tv_about_help:
				Intent intent = new Intent(getPageContext(), WebViewHelperActivity.class);
				intent.putExtra("title", getString(R.string.about_we));
				// The help page is chosen by helper_id, here "5", and titled with the about-us
				// string.
				intent.putExtra("helper_id", "5");
				startActivity(intent);
				break;
			case R.id.tv_about_share:
				shareAbout();
				break;
		}
	}

	/**
	 * 检查最新版本更新
	 */
	private void checkVersionUpdate() {
		// The waiting dialog stays up until processHandlerMsg dismisses it for whichever message
		// the worker posts.
		TipUtils.getInstance().showProgressDialog(getPageContext(), R.string.waiting);
		new Thread(new Runnable() {

			@Override
			public void run() {
				String json = requestLatestVersion();
				int code = JsonUtils.parseCode(json);
				String msg = MessageUtils.getMessage(json);
				if (100 == code) {
					versionInfo = VersionInfo.parse(json);
					if (!TextUtils.isEmpty(versionInfo.getVersionNumber())) {
						int currentCode = AppInfoUtils.getVersionCode(getPageContext(), null);
						// The server's versionNumber is compared as an integer with the installed
						// version code. For example, with installed code 12, a server value of
						// "13" posts what 2 and opens an update dialog, while "12" or "11" counts
						// as up to date.
						int newCode = Integer.valueOf(versionInfo.getVersionNumber());
						com.albetia.hhbaseutils.LogUtils.log("", "newCode==" + newCode);
						if (newCode > currentCode) {
							MessageUtils.sendMessage(getHandler(), 2, 0, "");
						} else {
							// Being up to date and an empty versionNumber both send code 1000,
							// which the handler's arg1 check maps to the version_null toast.
							MessageUtils.sendMessage(getHandler(), 1000, msg);
						}
					} else {
						MessageUtils.sendMessage(getHandler(), 1000, msg);
					}
				} else {
					// A non-100 reply skips VersionInfo parsing and passes the code with the
					// server message.
					MessageUtils.sendMessage(getHandler(), code, msg);
				}
			}
		}).start();
	}

	private String requestLatestVersion() {
		Map<String, String> params = new HashMap<>();
		// This is a blocking request; it is called only from checkVersionUpdate's worker thread.
		params.put("category", "1");
		return ApiClient.request("app.system/checksoftversion", params);
	}

	/**
	 * 分享关于我们
	 */
	private void shareAbout() {
		// With info already held, the share sheet opens at once, built from its title, content and
		// URL with the share_logo bitmap as the image.
		if (null != shareInfo) {
			Bitmap bmpLogo = BitmapFactory.decodeResource(getResources(), R.mipmap.share_logo);
			startShare(ShareUtils.buildShareParams(getPageContext(), shareInfo.getShareTitle(),
					shareInfo.getShareContent(), shareInfo.getShareUrl(), "", bmpLogo));
		} else {
			// Fetched on the user's tap, the info is shared once it arrives.
			autoCheck = false;
			fetchAboutInfo();
		}
	}

	/**
	 * 普通升级
	 */

	public void showUpdateDialog(com.vector.update_app.e updateInfo) {
		// Chosen by the handler only when mustUpdate is "0". It differs from
		// showConstraintUpdateDialog by its extra false and empty-string settings and by an error
		// callback that only prints the exception.
		new com.vector.update_app.f.a_2()
				.a(this)
				.b(false)
				.c("")
				.a(new com.vector.update_app.b.a_2() {
					@Override
					public void a(Exception e) {
						e.printStackTrace();
					}
				})
				.a(true)
				.o()
				.a(new UpdateDownloader())
				.l().a("", new com.vector.update_app.g(), updateInfo);
	}

	/**
	 * 约束升级
	 */
	public void showConstraintUpdateDialog(com.vector.update_app.e updateInfo) {
		com.albetia.hhbaseutils.LogUtils.log("", "constraintUpdate==");
		// Chosen for any mustUpdate other than "0". It reads versionInfo's itunes URL, so
		// versionInfo must already be set by a successful check.
		new com.vector.update_app.f.a_2().a(this)
				.o()
				.c(versionInfo.getItunesUrl())
				.a(new UpdateDownloader())
				.a(true)
				.l()
				.a("", new com.vector.update_app.g(), updateInfo);
	}

	@Override
	public void processHandlerMsg(Message msg) {
		super.processHandlerMsg(msg);
		// Every message closes the progress dialog first, so the version check's waiting dialog
		// goes away whatever the result.
		TipUtils.getInstance().dismissProgressDialog();
		switch (msg.what) {
			case 0:
				// Reached only after a tap-driven fetch got code 100, so shareInfo is set here.
				Bitmap bmpLogo = BitmapFactory.decodeResource(getResources(), R.mipmap.share_logo);
				startShare(ShareUtils.buildShareParams(getPageContext(), shareInfo.getShareTitle(),
						shareInfo.getShareContent(), shareInfo.getShareUrl(), "", bmpLogo));
				break;
			case 2: {
				//版本更新操作
				com.vector.update_app.e updateInfo = new com.vector.update_app.e();
				updateInfo.d(versionInfo.getItunesUrl());
				// The mustUpdate flag is passed as true only for "1". Below, every value except
				// "0", including null, picks the constrained dialog.
				updateInfo.b("1".equals(versionInfo.getMustUpdate()));
				updateInfo.e(false);
				updateInfo.b("Yes");
				updateInfo.c(versionInfo.getVersionName());
				updateInfo.e(versionInfo.getUpdateContent());
				//显示弹窗
				if ("0".equals(versionInfo.getMustUpdate())) {
					showUpdateDialog(updateInfo);
				} else {
					showConstraintUpdateDialog(updateInfo);
				}
				break;
			}
			// 下面显示消息提示框
			case 100: {
				// Failures arrive here: -1 shows the network-error toast, 1000 shows version_null,
				// and any other code shows the message object's text.
				if (-1 == msg.arg1) {
					TipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
				} else if (1000 == msg.arg1) {
					TipUtils.getInstance().showToast(getPageContext(), R.string.version_null);
				} else {
					TipUtils.getInstance().showToast(getPageContext(), msg.obj.toString());
				}
			}
			break;
		}
	}
}
