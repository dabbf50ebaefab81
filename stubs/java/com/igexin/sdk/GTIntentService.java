// Stand-in for the Getui push SDK's GTIntentService (not served): the app's receiver of push events.
// The PushManager stand-in makes one instance on the application context and calls it on the main
// thread.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public abstract class GTIntentService extends Service {

	public abstract void onReceiveServicePid(Context context, int pid);

	public abstract void onReceiveClientId(Context context, String clientid);

	public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

	public abstract void onReceiveOnlineState(Context context, boolean online);

	public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	void attach(Context context) {
		attachBaseContext(context);
	}
}
