/* Stand-in for the WeChat open SDK: hands out the WeChat handle; each message sent to WeChat is kept in WXAPIFactory.reqs. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {

	public static List<SendMessageToWX.Req> reqs = new ArrayList<SendMessageToWX.Req>();

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				return reqs.add(req);
			}
		};
	}
}
