/*
 * Wraps one WeChat OpenSDK API object that the constructor creates and registers for appId. Both
 * share methods build a WXMediaMessage and pass it to send, which wraps it in a request aimed at a
 * chat session. The constructor is the only place api is set, so every method relies on it having
 * run.
 */
package com.go.SLGSanGuo;

import android.app.Activity;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Shares to a WeChat chat through the WeChat OpenSDK, as the app registered under appId.
 */
public class WXShareHelper {
	private IWXAPI api;

	public WXShareHelper(String appId, Activity activity) {
		api = WXAPIFactory.createWXAPI(activity, appId, false);
		api.registerApp(appId);
	}

	public boolean IsWXInstalled() {
		return api.isWXAppInstalled();
	}

	public void ShareTextToWX(String text) {
		WXMediaMessage msg = new WXMediaMessage(new WXTextObject(text));
		msg.description = text;
		send(msg);
	}

	public void ShareWebpageToWX(String url, String title, String text) {
		WXMediaMessage msg = new WXMediaMessage(new WXWebpageObject(url));
		msg.title = title;
		msg.description = text;
		send(msg);
	}

	private void send(WXMediaMessage msg) {
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds serves as the transaction tag, so two sends within the
		// same millisecond carry the same tag.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}
}
