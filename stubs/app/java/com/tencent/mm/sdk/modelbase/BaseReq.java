package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

/** Stand-in for the WeChat SDK's request base (see com.tencent.mm.sdk.openapi.WXAPIFactory). */
public abstract class BaseReq {
	public String transaction;

	public abstract int getType();

	/** Puts what is asked into the Intent extras sent to WeChat. */
	public void toBundle(Bundle bundle) {
		bundle.putInt(BaseResp.EXTRA_TYPE, getType());
		bundle.putString(BaseResp.EXTRA_TRANSACTION, transaction);
	}
}
