package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

/**
 * Stand-in for the WeChat SDK; WeChat itself is an outside app that is not part of this project.
 * sendReq starts an Intent for the WeChat app carrying the request. WeChat replies by starting
 * the app's callback activity with BaseResp's extras (type, errCode, errStr and, for sign-in,
 * SendAuth.EXTRA_CODE); handleIntent turns them into a SendAuth.Resp (type 1) or a
 * SendMessageToWX.Resp (type 2) for the handler.
 */
public class WXAPIFactory {
	public static final String WECHAT_PACKAGE = "com.tencent.mm";
	public static final String ACTION_REQUEST = "com.tencent.mm.action.REQUEST";
	public static final String EXTRA_APP_ID = "wx_appid";

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new WXAPI(context, appId);
	}

	private static class WXAPI implements IWXAPI {
		private final Context m_context;
		private String m_appId;

		WXAPI(Context context, String appId) {
			m_context = context;
			m_appId = appId;
		}

		@Override
		public boolean registerApp(String appId) {
			m_appId = appId;
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			Bundle extras = new Bundle();
			req.toBundle(extras);
			Intent intent = new Intent(ACTION_REQUEST).setPackage(WECHAT_PACKAGE);
			intent.putExtra(EXTRA_APP_ID, m_appId);
			intent.putExtras(extras);
			if (!(m_context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			m_context.startActivity(intent);
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || !intent.hasExtra(BaseResp.EXTRA_TYPE)) {
				return false;
			}
			BaseResp resp;
			int type = intent.getIntExtra(BaseResp.EXTRA_TYPE, 0);
			if (type == SendAuth.TYPE) {
				SendAuth.Resp auth = new SendAuth.Resp();
				auth.code = intent.getStringExtra(SendAuth.EXTRA_CODE);
				resp = auth;
			} else if (type == SendMessageToWX.TYPE) {
				resp = new SendMessageToWX.Resp();
			} else {
				return false;
			}
			resp.errCode = intent.getIntExtra(BaseResp.EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
			resp.errStr = intent.getStringExtra(BaseResp.EXTRA_ERR_STR);
			handler.onResp(resp);
			return true;
		}
	}
}
