/*
 * Receives Getui push events. The client id is stored locally and, for a logged-in user, sent to
 * the server on a background thread. Each pass-through payload is parsed into a PushMessage and
 * shown as a system notification; buildIntent picks the tap target from the message type, and the
 * ringer mode then decides whether sound and vibration stay. Messages of type "-1" also open the
 * dialog screen at once, besides the notification.
 */
package com.zenvirix.carguard.utils.getui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.albetia.hhbaseutils.LogUtils;
import com.zenvirix.carguard.R;
import com.zenvirix.carguard.base.setting.SettingApi;
import com.zenvirix.carguard.ui.DiaLogActivity;
import com.zenvirix.carguard.ui.WebViewHelperActivity;
import com.zenvirix.carguard.ui.order.OrderListActivity;
import com.zenvirix.carguard.utils.AppPrefs;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

/**
 * Describe:个推 IntentService
 */

public class GetuiIntentService extends GTIntentService {

	private static final String TAG = GetuiIntentService.class.getSimpleName();
	/**
	 * Holds the most recently parsed message; each new payload replaces it.
	 */
	private PushMessage pushMessage;

	@Override
	public void onReceiveServicePid(Context context, int pid) {
		LogUtils.log(TAG, "onReceiveServicePid==");
	}

	@Override
	public void onReceiveClientId(Context context, String clientid) {
		LogUtils.log(TAG, "onReceiveClientId==" + clientid);
		// The id is stored whether or not a user is logged in; only the server update is limited
		// to logged-in users.
		AppPrefs.putPrefString(context, "clientid", clientid);
		if(AppPrefs.isLoggedIn(context)) {
			saveClientId(AppPrefs.getUserId(context), clientid);
		}
	}

	@Override
	public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
		LogUtils.log(TAG, "onReceiveMessageData==");
		String taskid = msg.getTaskId();
		String messageid = msg.getMessageId();
		byte[] payload = msg.getPayload();
		// The delivery receipt is sent before the payload is checked, so it goes out even for an
		// empty message; its boolean result is only logged.
		boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
		Log.i(TAG, "第三方回执接口调用==" + (result ? "成功" : "失败"));
		if (payload != null) {
			// The bytes are decoded with the platform default charset.
			String data = new String(payload);
			LogUtils.log(TAG, "data==" + data);
			try {
				pushMessage = new PushMessage();
				pushMessage.parse(data);
				showNotification(context, pushMessage);
				if ("-1".equals(pushMessage.getType())){
					Intent intent = new Intent(context, DiaLogActivity.class);
					intent.putExtra("model", pushMessage);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a
					// service rather than from an activity.
					startActivity(intent);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onReceiveOnlineState(Context context, boolean online) {
	}

	@Override
	public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
	}

	private void showNotification(Context context, PushMessage msg) {
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// With request code 0 and FLAG_UPDATE_CURRENT, each new message refreshes the extras of
		// one shared pending intent.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, buildIntent(context, msg), PendingIntent.FLAG_UPDATE_CURRENT);
		Notification.Builder builder = new Notification.Builder(context).setAutoCancel(true).setContentTitle(msg.getTitle())
				.setContentText(msg.getContent()).setContentIntent(pendingIntent).setTicker(getString(R.string.hint_new_msg))
				.setSmallIcon(R.mipmap.logo)
				.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.logo)).setWhen(System.currentTimeMillis());
		// From API 26 a notification needs a channel. Creating an existing channel again leaves it
		// as it is, so the channel is created on every message.
		if (Build.VERSION.SDK_INT >= 26) {
			String channelId = "com.zenvirix.carguard";
			String channelName = getString(R.string.hint_notice);
			NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
			if (nm != null) {
				nm.createNotificationChannel(channel);
			}
			builder.setChannelId(channelId);
		}
		Notification notification = builder.getNotification();
		notification = adjustNotification(context, notification, msg);
		// The fixed id 1 means each new push replaces the previous notification instead of
		// stacking.
		nm.notify(1, notification);
	}

	/**
	 * Types "5" and "6" both open the order list. "0" and any unknown type open the web view with
	 * the message URL and title, and an empty or null type yields null.
	 */
	private Intent buildIntent(Context context, PushMessage msg) {
		Intent intent = null;
		String type = msg.getType();
		if (!TextUtils.isEmpty(type)) {
			switch (type) {
				case "-1"://弹窗消息
					intent = new Intent(context, DiaLogActivity.class);
					intent.putExtra("model", msg);
					break;
				case "0":
					intent = new Intent(context, WebViewHelperActivity.class);
					intent.putExtra("url", msg.getInfoUrl());
					intent.putExtra("title", msg.getTitle());
					break;
				case "5":
					intent = new Intent(context, OrderListActivity.class);
					break;
				case "6":
					intent = new Intent(context, OrderListActivity.class);
					break;
				default:
					intent = new Intent(context, WebViewHelperActivity.class);
					intent.putExtra("url", msg.getInfoUrl());
					intent.putExtra("title", msg.getTitle());
					break;
			}
		}
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		return intent;
	}

	/**
	 * Silent mode strips sound and vibration. Vibrate mode adds default vibration and drops sound.
	 * Normal mode leaves the notification as built.
	 */
	private Notification adjustNotification(Context context, Notification notification, PushMessage msg) {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		switch (audioManager.getRingerMode()) {
			case AudioManager.RINGER_MODE_SILENT: //静音
				notification.sound = null;
				notification.vibrate = null;
				break;
			case AudioManager.RINGER_MODE_VIBRATE: // 震动
				notification.defaults |= Notification.DEFAULT_VIBRATE;
				notification.sound = null;
				break;
			case AudioManager.RINGER_MODE_NORMAL: // 有声
			default:
				break;
		}
		return notification;
	}

	private void saveClientId(final String userId, final String clientId) {
		if (TextUtils.isEmpty(clientId))
			return;
		// updateDeviceState runs on a new thread so the callback returns at once; its result is
		// not checked.
		new Thread(new Runnable() {
			@Override
			public void run() {
				SettingApi.updateDeviceState(userId, clientId);
			}
		}).start();
	}

}
