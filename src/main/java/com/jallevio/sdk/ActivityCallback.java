/*
 * Receives the results that the WeChat and Weibo SDKs deliver back to the app, and forwards them
 * to the SDK singleton as SHARE or LOGIN success or failure. onCreate and onNewIntent hand the
 * incoming intent to the WX API, which calls back onReq or onResp on this activity. Weibo share
 * results arrive through onResponse instead. For a login, the returned code is exchanged for a
 * token and then for user info through two chained SDKHelp.RequestURL calls, whose handlers report
 * the final result after the activity has already finished.
 */
package com.jallevio.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityCallback extends Activity implements IWeiboHandler.Response, IWXAPIEventHandler {
    private IWXAPI mApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // mApi must be set here before onNewIntent runs, because that method uses it without a
        // null check.
        mApi = WXAPIFactory.createWXAPI(this, this.getResources().getString(R.string.WEIXIN_APPID), true);

        // handleIntent parses the launching intent and dispatches it to onReq or onResp on this
        // object.
        mApi.handleIntent(getIntent(), this);
    }

     //微信请求回调（本Activity继承了IWXAPIEventHandler实现了onReq）
    @Override
    public void onReq(BaseReq baseReq) {
    }

    //微信响应回调（本Activity继承了IWXAPIEventHandler实现了onResp）
    @Override
    public void onResp(final BaseResp baseResp) {

        // Type 2 is handled as a share result and type 1 as a login; any other type reports
        // nothing and only reaches finish().
        if (baseResp.getType() == 2)
        {//分享
            if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                SDK.Instance().onSucceeded(SDK.SHARE, new Bundle());
            } else {
                SDK.Instance().onFailed(SDK.SHARE, baseResp.errCode, baseResp.errStr);
            }
        }
        else if (baseResp.getType() == 1)
        {//登陆
            // The cast relies on every type 1 response being a SendAuth.Resp.
            SendAuth.Resp sendAuthResp = (SendAuth.Resp) baseResp;
            // A failed login is reported before any network request is made, and return skips the
            // finish() at the end so it runs only once.
            if (sendAuthResp.errCode != BaseResp.ErrCode.ERR_OK)
            {
                SDK.Instance().onFailed(SDK.LOGIN, sendAuthResp.errCode, sendAuthResp.errStr);
                finish();
                return;
            }
            String code=sendAuthResp.code;
            // The token request is built from the returned code plus the app id and secret string
            // resources.
            String szUrl = "https://api.weixin.qq.com/sns/oauth2/access_token?appid="
            		+this.getResources().getString(R.string.WEIXIN_APPID)
            		+"&secret="+this.getResources().getString(R.string.WEIXIN_AppSecret)
            		+"&code="+code+"&grant_type=authorization_code";
           // The first reply must be JSON with access_token and openid, both trimmed, so the
           // user-info request starts only after the token exchange parses.
           SDKHelp.RequestURL(SDK.LOGIN, szUrl, new Handler() {
	            public void handleMessage(Message msg) {
	            	super.handleMessage(msg);
                    try {
                    	JSONObject object = new JSONObject((String) msg.obj);
                    	String szInfoUrl ="https://api.weixin.qq.com/sns/userinfo?access_token="
                    			+ object.getString("access_token").trim()
                    			+ "&openid=" + object.getString("openid").trim();
                        SDKHelp.RequestURL(SDK.LOGIN, szInfoUrl, new Handler() {
	       	            public void handleMessage(Message msg) {
	       	            	try {
	       	            		// The user-info JSON must hold nickname, openid and headimgurl; a
	       	            		// missing key throws JSONException and is reported as a LOGIN
	       	            		// failure with code -1.
	       	            		JSONObject userInfo = new JSONObject((String) msg.obj);
    	                        String nickname = userInfo.getString("nickname");
    	                        String openid = userInfo.getString("openid");// 获取用户id。
    	                        String headimgurl = userInfo.getString("headimgurl");
    	                        Bundle bundle = new Bundle();
    	                        bundle.putString("userid", openid);
    	                        bundle.putString("username", nickname);
    	                        // For this login path signed is always empty and channel is fixed
    	                        // to weixin.
    	                        bundle.putString("signed", "");
    	                        bundle.putString("channel", "weixin");
    	                        bundle.putString("head_portrait", headimgurl);
    	                        SDK.Instance().onSucceeded(SDK.LOGIN, bundle);
	  						} catch (JSONException e) {
	  							e.printStackTrace();
	  							 SDK.Instance().onFailed(SDK.LOGIN, -1, e.toString());
	  						}


	       	            }
                        });
                    }
		            catch (JSONException e) {
		            	e.printStackTrace();
		            	SDK.Instance().onFailed(SDK.LOGIN, -1, e.toString());
		            }


	            }
	            });
        }//登陆
        // Reached for share, login success and unknown types; the activity closes at once while
        // the token requests continue and report through the handlers above.
        finish();
    }

    @Override
    public void onResponse(BaseResponse baseResp) {
        // Code 0 reports success, codes 1 and 2 report failure with the SDK's message, and any
        // other value reports nothing.
        switch (baseResp.errCode) {
            case 0:
                SDK.Instance().onSucceeded(SDK.SHARE, new Bundle());
                break;
            case 1:
                SDK.Instance().onFailed(SDK.SHARE, baseResp.errCode, baseResp.errMsg);
                break;
            case 2:
                SDK.Instance().onFailed(SDK.SHARE, baseResp.errCode, baseResp.errMsg);
                break;
        }

    }

    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);

        // setIntent keeps getIntent in step with the newest intent before it is dispatched again
        // to the WX API.
        setIntent(intent);
        mApi.handleIntent(intent, this);
    }

}
