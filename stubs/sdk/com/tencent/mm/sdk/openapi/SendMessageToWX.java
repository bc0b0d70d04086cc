/* Stand-in for the WeChat open SDK: the request that sends a message to a chat (scene 0) or to the moments (scene 1). */
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

	public static class Req {
		public String transaction;
		public WXMediaMessage message;
		public int scene;
	}
}
