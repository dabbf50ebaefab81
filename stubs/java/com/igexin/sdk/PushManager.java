// Stand-in for the Getui push SDK's PushManager (not served). After initialize, the registered
// intent service gets this install's client id; deliverTransmitMessage is the one call a run uses to
// deliver a pass-through message to it as a push would. All deliveries arrive on the main thread.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.igexin.sdk.message.GTTransmitMessage;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class PushManager {
	private static final PushManager INSTANCE = new PushManager();
	private Context context;
	private String clientId;
	private Class<? extends GTIntentService> serviceClass;
	private GTIntentService service;
	private int sent;

	public static PushManager getInstance() {
		return INSTANCE;
	}

	public void initialize(Context context, Class<? extends Service> pushServiceClass) {
		this.context = context.getApplicationContext();
		clientId = UUID.nameUUIDFromBytes(this.context.getPackageName().getBytes(StandardCharsets.UTF_8))
				.toString().replace("-", "");
		deliverClientId();
	}

	public void registerPushIntentService(Context context, Class<? extends GTIntentService> serviceClass) {
		this.serviceClass = serviceClass;
		service = null;
		deliverClientId();
	}

	/** Receipt of a delivered message: true when the ids are given and push is initialised. */
	public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
		return this.context != null && !TextUtils.isEmpty(taskId) && !TextUtils.isEmpty(messageId);
	}

	/** Delivers a pass-through message with this payload (UTF-8); false before initialize and register. */
	public boolean deliverTransmitMessage(String payload) {
		if (context == null || serviceClass == null) {
			return false;
		}
		sent++;
		final GTTransmitMessage msg = new GTTransmitMessage("stand-in", "task-" + sent, "msg-" + sent,
				payload.getBytes(StandardCharsets.UTF_8), context.getPackageName(), clientId);
		new Handler(Looper.getMainLooper()).post(() -> service().onReceiveMessageData(service(), msg));
		return true;
	}

	private void deliverClientId() {
		if (context != null && serviceClass != null) {
			new Handler(Looper.getMainLooper()).post(() -> service().onReceiveClientId(service(), clientId));
		}
	}

	private GTIntentService service() {
		if (service == null) {
			try {
				service = serviceClass.getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
			service.attach(context);
		}
		return service;
	}
}
