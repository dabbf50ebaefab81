/*
 * Prepares process-wide services: multidex in attachBaseContext, then in onCreate a crash handler,
 * title bar and web view settings for the base UI library, the map SDK, and the push client with
 * its intent service. The application keeps itself in a static field, so getAppContext can supply
 * a context to code that has none.
 */
package com.zenvirix.carguard.base;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.v4.content.ContextCompat;

import com.baidu.mapapi.SDKInitializer;
import com.albetia.hhbaseutils.config.UiConfig;
import com.albetia.hhbaseutils.ui.BaseApplication;
import com.zenvirix.carguard.R;
import com.zenvirix.carguard.utils.CrashHandler;
import com.zenvirix.carguard.utils.getui.GetuiIntentService;
import com.zenvirix.carguard.utils.getui.GetuiPushService;
import com.igexin.sdk.PushManager;

/**
 * 全局配置
 */
public class AlbetiaApplication extends BaseApplication {
	private final static String TAG = "AlbetiaApplication";
	/**
	 * Assigned only at the end of onCreate, so getAppContext throws a NullPointerException if it
	 * is called before that point.
	 */
	private static AlbetiaApplication instance;
	@Override
	protected void attachBaseContext(Context base) {
		// MultiDex.install runs here, before onCreate, so classes in secondary dex files can load
		// when onCreate needs them.
		super.attachBaseContext(base);
		//分包
        MultiDex.install(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		CrashHandler.getInstance().init(getApplicationContext());
		// Set in onCreate so the values are in place before any activity of this process starts.
		UiConfig.Settings.titleTextSize = 18;
		UiConfig.Settings.titleTextColor = ContextCompat.getColor(
				getApplicationContext(), R.color.text_black);
		UiConfig.Settings.backIconRes = R.drawable.base_back_black;
		UiConfig.Settings.webViewBackgroundColor=ContextCompat.getColor(getApplicationContext()
        		,R.color.background);
		UiConfig.Settings.videoPlayType = 1;

		//地图服务初始化
		SDKInitializer.initialize(this);
		
		//初始化个推
		PushManager.getInstance().initialize(getApplicationContext(), GetuiPushService.class);
		  // 注册个推的intentService
	    PushManager.getInstance().registerPushIntentService(
	    		getApplicationContext(),GetuiIntentService.class);

	    instance=this;
	}

	@Override
	protected int getTitleBarColor() {
		return ContextCompat.getColor(
				getApplicationContext(), R.color.white);		// 标题栏的背景颜色
	}

	public static Context getAppContext(){
		return instance.getApplicationContext();
	}

}
