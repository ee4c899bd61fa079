package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the QQ SDK's entry point; QQ itself is an outside app that is not part of this
 * project. Login and share start an Intent for the QQ app, for result, carrying what was asked.
 * QQ's reply comes back to the activity's onActivityResult and is read by onActivityResultData:
 * RESULT_CANCELED is a cancel, an EXTRA_ERROR_CODE extra an error, anything else completes with
 * the JSON in EXTRA_RESPONSE.
 */
public class Tencent {
	public static final String QQ_PACKAGE = "com.tencent.mobileqq";
	public static final String ACTION_LOGIN = "com.tencent.mobileqq.action.LOGIN";
	public static final String ACTION_SHARE = "com.tencent.mobileqq.action.SHARE";
	public static final int REQUEST_LOGIN = 11101;
	public static final int REQUEST_SHARE = 10103;
	public static final String EXTRA_APP_ID = "appid";
	public static final String EXTRA_SCOPE = "scope";
	public static final String EXTRA_RESPONSE = "response";
	public static final String EXTRA_ERROR_CODE = "error_code";
	public static final String EXTRA_ERROR_MESSAGE = "error_message";

	private final QQToken m_token;

	private Tencent(String appId) {
		m_token = new QQToken(appId);
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public void login(Activity activity, String scope, IUiListener listener) {
		Intent intent = new Intent(ACTION_LOGIN).setPackage(QQ_PACKAGE);
		intent.putExtra(EXTRA_APP_ID, m_token.getAppId());
		intent.putExtra(EXTRA_SCOPE, scope);
		activity.startActivityForResult(intent, REQUEST_LOGIN);
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		Intent intent = new Intent(ACTION_SHARE).setPackage(QQ_PACKAGE);
		intent.putExtra(EXTRA_APP_ID, m_token.getAppId());
		intent.putExtras(params);
		activity.startActivityForResult(intent, REQUEST_SHARE);
	}

	/** Reads QQ's reply to login or share; false for a request that was not QQ's. */
	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data,
			IUiListener listener) {
		if (requestCode != REQUEST_LOGIN && requestCode != REQUEST_SHARE) {
			return false;
		}
		if (resultCode == Activity.RESULT_CANCELED) {
			listener.onCancel();
		} else if (data != null && data.hasExtra(EXTRA_ERROR_CODE)) {
			listener.onError(new UiError(data.getIntExtra(EXTRA_ERROR_CODE, -1),
					data.getStringExtra(EXTRA_ERROR_MESSAGE), null));
		} else {
			String response = data == null ? null : data.getStringExtra(EXTRA_RESPONSE);
			try {
				listener.onComplete(new JSONObject(response == null ? "{}" : response));
			} catch (JSONException e) {
				listener.onError(new UiError(-1, "reply is not JSON", response));
			}
		}
		return true;
	}

	public void setOpenId(String openId) {
		m_token.setOpenId(openId);
	}

	public String getOpenId() {
		return m_token.getOpenId();
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		m_token.setAccessToken(accessToken, expiresIn);
	}

	public QQToken getQQToken() {
		return m_token;
	}
}
