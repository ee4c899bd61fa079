package com.sina.weibo.sdk.api.share;

/** Stand-in for the Weibo SDK's handler of Weibo's replies (see WeiboShareSDK). */
public interface IWeiboHandler {
	interface Response {
		void onResponse(BaseResponse response);
	}
}
