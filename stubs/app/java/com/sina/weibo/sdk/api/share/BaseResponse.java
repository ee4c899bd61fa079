package com.sina.weibo.sdk.api.share;

/** Stand-in for the Weibo SDK's reply: errCode 0 done, 1 cancelled, 2 failed (see WeiboShareSDK). */
public class BaseResponse {
	public int errCode;
	public String errMsg;
}
