/* Stand-in for the Sina Weibo SDK: an OAuth2 access token and when it expires. */
package com.weibo.sdk.android;

public class Oauth2AccessToken {

	private final String token;
	private final long expiresTime;

	public Oauth2AccessToken(String token, String expiresIn) {
		this.token = token;
		expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
	}

	public String getToken() {
		return token;
	}

	public boolean isSessionValid() {
		return token != null && System.currentTimeMillis() < expiresTime;
	}
}
