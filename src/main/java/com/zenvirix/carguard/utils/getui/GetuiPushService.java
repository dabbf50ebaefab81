package com.zenvirix.carguard.utils.getui;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 个推推送服务: the service handed to PushManager.initialize; the push SDK does the work.
 */
public class GetuiPushService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
