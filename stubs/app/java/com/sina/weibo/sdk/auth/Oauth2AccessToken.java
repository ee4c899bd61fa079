package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * Stand-in for the Weibo SDK's access token, read from Weibo's authorisation reply (access_token,
 * expires_in in seconds). It is valid while it holds a token not yet expired.
 */
public class Oauth2AccessToken {
	private String m_token;
	private long m_expiresAt;

	public static Oauth2AccessToken parseAccessToken(Bundle values) {
		Oauth2AccessToken token = new Oauth2AccessToken();
		if (values != null) {
			token.m_token = values.getString("access_token");
			String expiresIn = values.getString("expires_in");
			try {
				token.m_expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
			} catch (NumberFormatException e) {
				token.m_expiresAt = 0;
			}
		}
		return token;
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(m_token) && System.currentTimeMillis() < m_expiresAt;
	}
}
