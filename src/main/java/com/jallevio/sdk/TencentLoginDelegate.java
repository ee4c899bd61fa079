/*
 * Logs a user in with QQ or WeChat according to the JSON "Type": "qq" and "weixin" start at once,
 * "show" shows a channel picker with a close button. QQ login runs in two steps: QQCall stores the
 * openid and access token in mTencent, then a UserInfo request builds a Bundle of userid,
 * username, signed, channel and head_portrait for SDK.Instance().onSucceeded under SDK.LOGIN.
 * Failure codes are 1 for a login cancel, 0 for a login error, 3 for a profile cancel and 2 for a
 * profile error or parse failure. The WeChat path only sends the auth request and finishes; this
 * class does not receive the WeChat reply.
 */
package com.jallevio.sdk;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class TencentLoginDelegate extends SDKDelegate {

	Tencent mTencent;
	IWXAPI mIwapi;
	IUiListener QQCall = new IUiListener() {

		@Override
		public void onCancel() {
			
			SDK.Instance().onFailed(SDK.LOGIN, 1, "IUiListener onCancel");
			m_activity.finish();
		}

		@Override
		public void onError(UiError arg0) {
	        SDK.Instance().onFailed(SDK.LOGIN, 0, "IUiListener onError");
	        m_activity.finish();
		}

		@Override
		public void onComplete(Object value) {
			System.out.println("有数据返回..");
			// A null value reports nothing and leaves the activity open.
			if (value != null) {
				try {
					JSONObject jo = (JSONObject) value;
					int ret = jo.getInt("ret");
					System.out.println("ret=" + ret);
					// Token and openid are stored only when ret is 0; the profile request below is
					// issued either way, using whatever token mTencent holds.
					if (ret == 0) {
						Toast.makeText(m_activity, "登录成功", Toast.LENGTH_LONG).show();
						String openID = jo.getString("openid");
						String accessToken = jo.getString("access_token");
						String expires = jo.getString("expires_in");
						mTencent.setOpenId(openID);
						mTencent.setAccessToken(accessToken, expires);
					}
				} catch (Exception e) {
				}
				// 使用登录得到的 token 获取用户信息
				userInfo = new UserInfo(m_activity, mTencent.getQQToken());
				// Reads nickname and the figureurl_qq_1 avatar; a missing key throws into the
				// catch and reports code 2.
				userInfo.getUserInfo(new IUiListener() {

					@Override
					public void onCancel() {
						SDK.Instance().onFailed(SDK.LOGIN, 3, "getUserInfo onCancel");
						m_activity.finish();
					}

					@Override
					public void onComplete(Object response) {
						if (response != null) {
							try {
								JSONObject jo = (JSONObject) response;
								System.out.println("json=" + jo);
								String nickName = jo.getString("nickname");
								String head_portrait = jo.getString("figureurl_qq_1");
								Bundle bundle = new Bundle();
								bundle.putString("userid", mTencent.getOpenId());
								bundle.putString("username", nickName);
								// The access token is passed back as "signed".
								bundle.putString("signed", mTencent.getQQToken().getAccessToken());
								bundle.putString("channel", "qq");
								bundle.putString("head_portrait", head_portrait);
								
								SDK.Instance().onSucceeded(SDK.LOGIN, bundle);

							} catch (Exception e) {
								SDK.Instance().onFailed(SDK.LOGIN, 2, e.toString());
							}
							// The activity closes even when parsing fails, after that failure is
							// reported.
							m_activity.finish();
						}
					}

					@Override
					public void onError(UiError uiError) {
						SDK.Instance().onFailed(SDK.LOGIN, 2, "getUserInfo onError");
						m_activity.finish();
					}
				});
			}
		}

	};
	private UserInfo userInfo;

	/**
	 * Both clients are created before the Type dispatch, because QQLogin and WeixinLogin run from
	 * inside it and use them.
	 */
	public TencentLoginDelegate(SDKActivity activity, String Json) {
    	super(activity);
		mTencent = Tencent.createInstance(activity.getResources().getString(R.string.QQ_APPID), activity.getApplicationContext());
		mIwapi = WXAPIFactory.createWXAPI(activity, activity.getResources().getString(R.string.WEIXIN_APPID), true); 
		mIwapi.registerApp(activity.getResources().getString(R.string.WEIXIN_APPID));
		try {
            JSONObject data = new JSONObject(Json);
            // A missing "Type" key throws JSONException, which is only printed, leaving the
            // activity open with no layout set; an unmatched value also does nothing.
            if(data.getString("Type").equals("qq"))
			{
				QQLogin();
			}
			else if(data.getString("Type").equals("weixin"))
			{
				WeixinLogin();
			}
			else if(data.getString("Type").equals("show"))
			{
				m_activity.setContentView(R.layout.channel_login);
				m_activity.findViewById(R.id.QQLogin).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						QQLogin();
					}
				});
				m_activity.findViewById(R.id.WeixinLogin).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						WeixinLogin();
					}
				});
				m_activity.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						m_activity.finish();
					}
				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	public void QQLogin()
	{
		mTencent.login(m_activity, "all", QQCall);
	}
	public void WeixinLogin()
	{
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        mIwapi.sendReq(req);
        // Finishes right after sending, so nothing is reported through SDK.Instance() from here.
        m_activity.finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Every request code is forwarded to the Tencent SDK with QQCall.
		Tencent.onActivityResultData(requestCode, resultCode, data, QQCall);
	}
}
