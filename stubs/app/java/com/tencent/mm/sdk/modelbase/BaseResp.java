package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK's reply base (see com.tencent.mm.sdk.openapi.WXAPIFactory). The
 * EXTRA_ names are the Intent extras that carry requests to WeChat and its replies back.
 */
public abstract class BaseResp {
	public static final String EXTRA_TYPE = "wx_type";
	public static final String EXTRA_TRANSACTION = "wx_transaction";
	public static final String EXTRA_ERR_CODE = "wx_errCode";
	public static final String EXTRA_ERR_STR = "wx_errStr";

	public interface ErrCode {
		int ERR_OK = 0;
	}

	public int errCode;
	public String errStr;

	public abstract int getType();
}
