package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

/**
 * Stand-in for the Weibo SDK's single sign-on; Weibo itself is an outside app that is not part of
 * this project. authorizeClientSso starts an Intent for the Weibo app, for result REQUEST_SSO;
 * authorizeCallBack reads Weibo's reply: RESULT_OK completes with the reply's extras,
 * RESULT_CANCELED cancels.
 */
public class SsoHandler {
	public static final String ACTION_SSO = "com.sina.weibo.action.SSO";
	public static final int REQUEST_SSO = 5741;

	private final Activity m_activity;
	private final AuthInfo m_authInfo;
	private WeiboAuthListener m_listener;

	public SsoHandler(Activity activity, AuthInfo authInfo) {
		m_activity = activity;
		m_authInfo = authInfo;
	}

	public void authorizeClientSso(WeiboAuthListener listener) {
		m_listener = listener;
		Intent intent = new Intent(ACTION_SSO).setPackage("com.sina.weibo");
		intent.putExtra("appKey", m_authInfo.getAppKey());
		intent.putExtra("redirectUri", m_authInfo.getRedirectUrl());
		intent.putExtra("scope", m_authInfo.getScope());
		m_activity.startActivityForResult(intent, REQUEST_SSO);
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_SSO || m_listener == null) {
			return;
		}
		if (resultCode == Activity.RESULT_OK) {
			Bundle values = data == null ? null : data.getExtras();
			m_listener.onComplete(values == null ? new Bundle() : values);
		} else if (resultCode == Activity.RESULT_CANCELED) {
			m_listener.onCancel();
		}
	}
}
