package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the QQ SDK's user info request (see com.tencent.tauth.Tencent); QQ's servers are
 * not part of this project. A token that holds a live access token gets ret 0 with a nickname and
 * an avatar address made from its open id; any other gets a non-zero ret and a msg, as a server
 * answers a bad token. The answer is posted to the main looper, as a network answer would be.
 */
public class UserInfo {
	private final QQToken m_token;

	public UserInfo(Context context, QQToken token) {
		m_token = token;
	}

	public void getUserInfo(final IUiListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject info = new JSONObject();
					if (m_token.isSessionValid()) {
						info.put("ret", 0);
						info.put("nickname", "QQ" + m_token.getOpenId());
						info.put("figureurl_qq_1", "qq-avatar:" + m_token.getOpenId());
					} else {
						info.put("ret", -1);
						info.put("msg", "no valid access token");
					}
					listener.onComplete(info);
				} catch (JSONException e) {
					listener.onError(new UiError(-1, e.toString(), null));
				}
			}
		});
	}
}
