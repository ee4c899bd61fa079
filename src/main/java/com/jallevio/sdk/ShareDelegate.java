/*
 * Shows a share panel and sends one piece of content, parsed from a JSON string, to QQ, Qzone,
 * WeChat chat, WeChat Moments or Weibo, depending on which button is tapped. The constructor
 * parses the content, creates the three platform clients and wires the buttons. The WeChat and
 * Weibo paths first load the image through SDKHelp.ImageURL, which replies to a main-looper
 * Handler; the handlers treat a nonzero what as carrying a Bitmap in obj. Weibo needs SSO
 * authorization before sharing: that result comes back through onActivityResult and the share
 * reply through onNewIntent. QQ and Weibo-authorization outcomes go to SDK.Instance() under
 * SDK.SHARE, and the activity then finishes.
 */
package com.jallevio.sdk;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareDelegate extends SDKDelegate{

    
    static final int TYPE_IMAGE = 1;
    static final int TYPE_PAGE = 2;
    /**
     * Set from the JSON "Type": TYPE_IMAGE for "Image", TYPE_PAGE for "Page"; any other value
     * leaves 0, so the WeChat and Weibo methods send nothing and QQ receives only the optional
     * cflag.
     */
    private int mCurType = 0;
    /**
     * Thumbnails are scaled to exactly 150x150, so a 300x200 image is stretched into a square
     * rather than cropped.
     */
    private static final int THUMB_SIZE = 150;
    /**
     * Serves both the direct shareToQQ call and results forwarded from onActivityResult; cancel
     * and error both report code 1, and completion reports an empty Bundle.
     */
    private IUiListener QQCall = new IUiListener() {

        public void onCancel() {
        	onFailed(1, "QQ share Cancel");
        }

        public void onComplete(Object response) {
        	onSucceeded(new Bundle());
        }

        public void onError(UiError e) {
        	onFailed(1, "QQ share Error");
        }
    };
    
    private Tencent mTencent;
    private IWXAPI mWeixinApi;
    private IWeiboShareAPI mWeiboApi;
    
    /**
     * The five button listeners are wired in the constructor; the QQ pair and the WeChat pair each
     * share one method and differ only in the boolean target flag, while the Weibo button starts
     * with authorization instead of sending.
     */
    View.OnClickListener QQListener = new View.OnClickListener() {
        public void onClick(View v) {
            ShareToQQ(false);
        }
    };
    
    View.OnClickListener QzoneListener = new View.OnClickListener() {
        public void onClick(View v) {
            ShareToQQ(true);
        }
    };
    
    View.OnClickListener WechatListener = new View.OnClickListener() {
        public void onClick(View v) {
            ShareToWeixin(false);
        }
    };
    
    View.OnClickListener WechatmomentsListener = new View.OnClickListener() {
        public void onClick(View v) {
            ShareToWeixin(true);
        }
    };
    
    View.OnClickListener SinaweiboListener = new View.OnClickListener() {
        public void onClick(View v) {
            WeiboAuthorize();
        }
    };
    
    private AuthInfo mAuthInfo;
    private SsoHandler mSsoHandler;
    /**
     * Filled from the JSON; for an image share only mImgUrl is set and the other three stay null.
     */
    private String mTitle;
    private String mDesc;
    private String mImgUrl;
    private String mPageUrl;
    
    
    public ShareDelegate(SDKActivity activity, String Json) {
    	super(activity);
    	
    	// The layout has to be set before the findViewById calls at the end of the constructor,
    	// which look up the five button ids in it.
    	m_activity.setContentView(R.layout.share_view);
    	
    	JSONObject jData;
        try {
            // getString throws JSONException for a missing key, so a page share lacking any of
            // Title, Desc, ImgUrl or PageUrl ends in the catch below with the fields read so far
            // kept.
            jData = new JSONObject(Json);
            if (jData.getString("Type").equals("Image"))
            {

                mCurType = TYPE_IMAGE;
                mImgUrl = jData.getString("ImgUrl");
            }
            else if (jData.getString("Type").equals("Page"))
            {
                mCurType = TYPE_PAGE;
                mTitle = jData.getString("Title");
                mDesc = jData.getString("Desc");
                mImgUrl = jData.getString("ImgUrl");
                mPageUrl = jData.getString("PageUrl");
            }
        } catch (JSONException e) {
        	Log.d("ShareModel", "分享内容解析失败");
        	// finish() does not leave the constructor; the client setup and button wiring below
        	// still run.
        	m_activity.finish();
        }
    	
        
        // App ids come from string resources; WeChat is registered with the same id it was created
        // with.
        mTencent = Tencent.createInstance(activity.getResources().getString(R.string.QQ_APPID), activity.getApplicationContext());
        
        mWeixinApi = WXAPIFactory.createWXAPI(activity, activity.getResources().getString(R.string.WEIXIN_APPID), true);
        mWeixinApi.registerApp(activity.getResources().getString(R.string.WEIXIN_APPID));
        
        mWeiboApi = WeiboShareSDK.createWeiboAPI(activity, activity.getResources().getString(R.string.WEIBO_APPID));
        mWeiboApi.registerApp();
        
        
        // Comma-joined permission scope handed to AuthInfo for the Weibo SSO request.
        String SCOPE = 
                "email,"
                + "direct_messages_read,"
                + "direct_messages_write,"
                + "friendships_groups_read,"
                + "friendships_groups_write,"
                + "statuses_to_me_read,"
                + "follow_app_official_microblog,"
                + "invitation_write";
        mAuthInfo = new AuthInfo(activity,activity.getResources().getString(R.string.WEIBO_APPID), "http://www.sina.com", SCOPE);
        // Bound to the activity so the SSO result can be fed back through authorizeCallBack in
        // onActivityResult.
        mSsoHandler = new SsoHandler(activity, mAuthInfo);
       

        
    	
    	m_activity.findViewById(R.id.qq).setOnClickListener(QQListener);
    	m_activity.findViewById(R.id.qzone).setOnClickListener(QzoneListener);
    	m_activity.findViewById(R.id.wechat).setOnClickListener(WechatListener);
    	m_activity.findViewById(R.id.wechatmoments).setOnClickListener(WechatmomentsListener);
    	m_activity.findViewById(R.id.sinaweibo).setOnClickListener(SinaweiboListener);
    	
    }
    @Override
	public void Destroy() {
    	super.Destroy();
        
    }
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Only this request code is handed to the Tencent SDK with QQCall; every result, including
        // this one, is also passed to the SSO handler below.
        if (requestCode == 10103) {
                Tencent.onActivityResultData(requestCode, resultCode, data, QQCall);
        }
        // SSO 授权回调
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
	@Override
	public void onNewIntent(Intent intent) {
        try {
            // The activity finishes only after the response is handed over; if handling throws,
            // the trace is printed and the activity stays open.
            mWeiboApi.handleWeiboResponse(intent, new ActivityCallback());
            m_activity.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Each reported outcome also closes the share screen, so a later tap cannot report twice.
     */
    private void onFailed(int errCode, final String errMsg) {
        SDK.Instance().onFailed(SDK.SHARE, errCode, errMsg);
        m_activity.finish();
    }
    
    private void onSucceeded(Bundle bundle) {
    	SDK.Instance().onSucceeded(SDK.SHARE, bundle);
        m_activity.finish();
    }

    
    /**
     * Qzone is chosen only by adding cflag 1; both content types use req_type 1. An image share
     * uses a single space as title and summary and the image URL as the target.
     */
    private void ShareToQQ(boolean IsQzone){
        Bundle params = new Bundle();
        if(IsQzone){
        	params.putInt("cflag", 1);
        }
        if(mCurType == TYPE_IMAGE){//图片分享
            params.putInt("req_type", 1);
            params.putString("title", " ");
            params.putString("summary", " ");
            params.putString("targetUrl", mImgUrl);
            params.putString("imageUrl", mImgUrl);

        }else if(mCurType == TYPE_PAGE){//网页分享
            params.putInt("req_type", 1);
            params.putString("title", mTitle);
            params.putString("summary", mDesc);
            params.putString("targetUrl", mPageUrl);
            params.putString("imageUrl", mImgUrl);            
        }
        // The result reaches QQCall either here or through onActivityResult.
        mTencent.shareToQQ(m_activity, params, QQCall);
    }
    
    /**
     * An image share sends only when the image arrived (what nonzero) and otherwise does nothing;
     * a page share is sent either way, with a thumbnail only when the image arrived. Each path
     * finishes the activity right after sendReq and reports nothing through SDK.Instance().
     */
    private void ShareToWeixin(boolean IsMoments){
        if(mCurType == TYPE_IMAGE){
            Handler imgHandler = new Handler(m_activity.getMainLooper())
            {
                @Override
                public void handleMessage(Message msg) {  
                    super.handleMessage(msg);
                    if(msg.what != 0)
                    {
                        Bitmap bmp = (Bitmap) msg.obj;
                        WXImageObject imgObj = new WXImageObject(bmp);
                        WXMediaMessage message = new WXMediaMessage();
                        message.mediaObject = imgObj;

                        // Thumbnail for the chat preview; the full-size bmp goes into the message
                        // unchanged.
                        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
                        // Passing true recycles thumbBmp once its JPEG bytes are taken, so it must
                        // not be used after this line.
                        message.thumbData = bmpToByteArray(thumbBmp, true);  // 设置缩略图

                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        // Yields "img" followed by the current millis, e.g. "img12345" at 12345
                        // ms.
                        req.transaction = buildTransaction("img");
                        req.message = message;
                        req.scene = IsMoments ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
                        mWeixinApi.sendReq(req);
                        m_activity.finish();
                    }
                }
                
            };
            
            // The request is made after the handler exists, since the reply is posted to it.
            SDKHelp.ImageURL(mImgUrl, 
                    imgHandler
                    ); 
        }
        else if(mCurType == TYPE_PAGE){
            Handler urlHandler = new Handler(m_activity.getMainLooper())
            {
                @Override
                public void handleMessage(Message msg) {  
                    super.handleMessage(msg);

                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = mPageUrl;
                    WXMediaMessage MediaMsg = new WXMediaMessage(webpage);
                    MediaMsg.title = mTitle;
                    MediaMsg.description = mDesc;

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    
                    if(msg.what != 0)
                    {
                        Bitmap bmp = (Bitmap) msg.obj;
                        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
                        MediaMsg.setThumbImage(thumbBmp);
                    }
                    req.message = MediaMsg;
                    // Plain millis string; the image path builds its transaction with a prefix
                    // instead.
                    req.transaction = String.valueOf(System.currentTimeMillis());
                    req.scene = IsMoments ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
                    mWeixinApi.sendReq(req);
                    m_activity.finish();
                }
            };
           
            SDKHelp.ImageURL(mImgUrl, 
                    urlHandler
                    );   
        }
    }
    
    /**
     * A parsed token that is valid goes on to ShareToWeibo; an invalid token, a cancel or a Weibo
     * exception each report code 1 and finish. The token is only checked, not kept.
     */
    private void WeiboAuthorize(){
        mSsoHandler.authorizeClientSso(new WeiboAuthListener() {
            @Override
            public void onComplete(Bundle values) {
                Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
                if (accessToken.isSessionValid()) {
                	ShareToWeibo();
                }else{
                	Log.d("ShareModel", "微博授权失败");
                	onFailed(1, "WeiboAuthorize onCancel");
                }
                
            }

            @Override
            public void onCancel() {
            	onFailed(1, "WeiboAuthorize onCancel");
            }

            @Override
            public void onWeiboException(WeiboException e) {
            	onFailed(1, "WeiboAuthorize onWeiboException");
            }
        });
    }
    

    
    private void ShareToWeibo(){
        // Registers again before sending, as the constructor already did once.
        mWeiboApi.registerApp();
        if(mCurType == TYPE_IMAGE){
            Handler imgHandler = new Handler(m_activity.getMainLooper())
            {
                @Override
                public void handleMessage(Message msg) {  
                    super.handleMessage(msg);
                    // An image share with no image loaded sends nothing and leaves the activity
                    // open.
                    if(msg.what != 0)
                    {
                        Bitmap bmp = (Bitmap) msg.obj;

                        ImageObject imageObject = new ImageObject();
                        imageObject.setImageObject(bmp);
                        
                        WeiboMultiMessage WeiboMsg = new WeiboMultiMessage();
                        WeiboMsg.mediaObject = imageObject;
                        
                        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
                        request.transaction = String.valueOf(System.currentTimeMillis());
                        request.multiMessage = WeiboMsg;
                        // On false only a toast is shown and the activity stays open; on success
                        // the reply comes back as a new intent, which onNewIntent handles and then
                        // finishes.
                        if(!mWeiboApi.sendRequest(m_activity, request)){ 
                            Toast.makeText(m_activity, "调用微博失败", Toast.LENGTH_LONG).show();
                        }
                    }
                }
                
            };
            
            SDKHelp.ImageURL(mImgUrl, 
                    imgHandler
                    );
            
        }else if(mCurType == TYPE_PAGE){
            Handler urlHandler = new Handler(m_activity.getMainLooper())
            {
                @Override
                public void handleMessage(Message msg) {  
                    super.handleMessage(msg);

            
                    // Title and default text come from the JSON; mDesc is used both as defaultText
                    // and as description.
                    WebpageObject webpageObject = new WebpageObject();
                    webpageObject.title = mTitle;
                    webpageObject.defaultText = mDesc;
                    if(msg.what != 0)
                    {
                        Bitmap bmp = (Bitmap) msg.obj;

                        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
                        webpageObject.setThumbImage(thumbBmp);
                    }
                    
                    webpageObject.actionUrl = mPageUrl;
                    webpageObject.description = mDesc;
                    // A fresh GUID per share identifies this webpage object.
                    webpageObject.identify = Utility.generateGUID();
                    
                    WeiboMultiMessage WeiboMsg = new WeiboMultiMessage();
                    WeiboMsg.mediaObject = webpageObject;
                    
                    SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
                    request.transaction = String.valueOf(System.currentTimeMillis());
                    request.multiMessage = WeiboMsg;
                    if(!mWeiboApi.sendRequest(m_activity, request)){
                        Toast.makeText(m_activity, "调用微博分享失败", Toast.LENGTH_LONG).show();
                    }
                }
            };
            SDKHelp.ImageURL(mImgUrl, 
                    urlHandler
                    );
        }
    }
    
    /**
     * Compresses to JPEG at quality 100 into memory. Recycling happens after compress has written
     * the bytes, so the result is unaffected; recycling before compress would leave nothing to
     * encode.
     */
    private byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        
        byte[] result = output.toByteArray();
        try {
            // Closing a ByteArrayOutputStream has no effect on the bytes already copied out.
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return result;
    }

    /**
     * A null type gives only the current millis; otherwise the type is prefixed, e.g. "img" and
     * 12345 give "img12345".
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
