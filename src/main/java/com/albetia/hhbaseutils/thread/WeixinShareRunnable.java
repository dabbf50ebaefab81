/*
 * Builds a WeChat web-page message from a ShareModel on whatever thread runs it, then posts
 * exactly one empty message to the handler with the outcome of handing the request to the API. The
 * thumbnail comes from the model's bitmap, or else from decoding its image path; with neither, the
 * message goes out without a thumbnail.
 */
package com.albetia.hhbaseutils.thread;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;

import com.albetia.hhbaseutils.model.ShareModel;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

/**
 * Sends a web-page share to WeChat (session or timeline). Tells the handler what 2000 when the
 * request went out and what 2001 when it could not be sent; the share's result comes later from
 * WeChat itself.
 */
public class WeixinShareRunnable implements Runnable {
	/**
	 * Thumbnail edge in pixels: the image is scaled to a 120 x 120 square, so a 640 x 480 picture
	 * is squeezed rather than cropped.
	 */
	private static final int THUMB_SIZE = 120;
	private final ShareModel model;
	private final boolean timeline;
	private final IWXAPI api;
	private final Handler handler;

	public WeixinShareRunnable(ShareModel model, boolean timeline, IWXAPI api, Handler handler) {
		this.model = model;
		this.timeline = timeline;
		this.api = api;
		this.handler = handler;
	}

	@Override
	public void run() {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = model.getLinkUrl();
		WXMediaMessage message = new WXMediaMessage(webpage);
		message.title = model.getTitle();
		message.description = model.getDescription();
		Bitmap bitmap = model.getBitmap();
		// The decode runs only when no bitmap is set, for example after the model was serialised
		// and its transient bitmap came back null.
		if (bitmap == null && !TextUtils.isEmpty(model.getImagePath())) {
			bitmap = BitmapFactory.decodeFile(model.getImagePath());
		}
		if (bitmap != null) {
			message.setThumbImage(Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true));
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The timestamp suffix gives each request a different transaction tag.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = message;
		req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		// sendReq only reports whether the request was handed to WeChat, so 2000 means it went
		// out, not that the share succeeded.
		handler.sendEmptyMessage(api.sendReq(req) ? 2000 : 2001);
	}
}
