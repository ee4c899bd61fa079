package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/** Stand-in for the WeChat SDK's sign-in request and reply (type 1). */
public final class SendAuth {
	public static final int TYPE = 1;
	public static final String EXTRA_SCOPE = "wx_scope";
	public static final String EXTRA_STATE = "wx_state";
	public static final String EXTRA_CODE = "wx_code";

	private SendAuth() {
	}

	public static class Req extends BaseReq {
		public String scope;
		public String state;

		@Override
		public int getType() {
			return TYPE;
		}

		@Override
		public void toBundle(Bundle bundle) {
			super.toBundle(bundle);
			bundle.putString(EXTRA_SCOPE, scope);
			bundle.putString(EXTRA_STATE, state);
		}
	}

	/**
	 * Carries only code; WeChat's SendAuth.Resp also has state, url, lang and country.
	 */
	public static class Resp extends BaseResp {
		public String code;

		@Override
		public int getType() {
			return TYPE;
		}
	}
}
