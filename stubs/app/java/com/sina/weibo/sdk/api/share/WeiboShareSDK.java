package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the Weibo share SDK; Weibo itself is an outside app that is not part of this
 * project. sendRequest starts an Intent for the Weibo app carrying the message. Weibo replies by
 * starting the sharing activity again (ACTION_RESPONSE) with EXTRA_ERR_CODE and EXTRA_ERR_MSG,
 * which arrive in onNewIntent; handleWeiboResponse reads them into a BaseResponse.
 */
public class WeiboShareSDK {
	public static final String WEIBO_PACKAGE = "com.sina.weibo";
	public static final String ACTION_SHARE = "com.sina.weibo.action.SHARE";
	public static final String ACTION_RESPONSE = "com.sina.weibo.action.RESPONSE";
	public static final String EXTRA_APP_KEY = "wb_appkey";
	public static final String EXTRA_TRANSACTION = "wb_transaction";
	public static final String EXTRA_ERR_CODE = "wb_errCode";
	public static final String EXTRA_ERR_MSG = "wb_errMsg";

	private WeiboShareSDK() {
	}

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new WeiboShareAPI(appKey);
	}

	private static class WeiboShareAPI implements IWeiboShareAPI {
		private final String m_appKey;

		WeiboShareAPI(String appKey) {
			m_appKey = appKey;
		}

		@Override
		public boolean registerApp() {
			return true;
		}

		@Override
		public boolean sendRequest(Activity activity, BaseRequest request) {
			Intent intent = new Intent(ACTION_SHARE).setPackage(WEIBO_PACKAGE);
			intent.putExtra(EXTRA_APP_KEY, m_appKey);
			intent.putExtra(EXTRA_TRANSACTION, request.transaction);
			if (request instanceof SendMultiMessageToWeiboRequest) {
				Bundle message = new Bundle();
				((SendMultiMessageToWeiboRequest) request).multiMessage.mediaObject.toBundle(message);
				intent.putExtras(message);
			}
			activity.startActivity(intent);
			return true;
		}

		@Override
		public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
			if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
				return false;
			}
			BaseResponse response = new BaseResponse();
			response.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
			response.errMsg = intent.getStringExtra(EXTRA_ERR_MSG);
			handler.onResponse(response);
			return true;
		}
	}
}
