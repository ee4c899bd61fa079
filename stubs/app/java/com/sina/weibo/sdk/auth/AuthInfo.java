package com.sina.weibo.sdk.auth;

import android.content.Context;

/** Stand-in for the Weibo SDK's app identity used to authorise (see sso.SsoHandler). */
public class AuthInfo {
	private final String m_appKey;
	private final String m_redirectUrl;
	private final String m_scope;

	public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
		m_appKey = appKey;
		m_redirectUrl = redirectUrl;
		m_scope = scope;
	}

	public String getAppKey() {
		return m_appKey;
	}

	public String getRedirectUrl() {
		return m_redirectUrl;
	}

	public String getScope() {
		return m_scope;
	}
}
