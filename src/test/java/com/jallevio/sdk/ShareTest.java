/*
 * Covers the share picker (command 10 for a page, 11 for an image) and QQ and WeChat login on the
 * TENCENTLOGIN screen. Each channel hands off through an intent the engine records in
 * engine.outside; replies come back as activity results, as a new intent to the screen for Weibo's
 * share, or through ActivityCallback for WeChat. Results reach the game as "0 " for a share that
 * worked and "1 " plus a message when it did not, "2 " plus the user JSON for a login and "3 "
 * plus a message when it failed.
 */
package com.jallevio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;

import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The share picker and QQ / WeChat login. */
public class ShareTest extends AppTestBase {
	/**
	 * A file URI of the app icon, so the image the share loads comes from a local file.
	 */
	private static final String IMG = new File("src/main/res/drawable/icon.png").toURI().toString();
	/**
	 * The share parameter needs text, imgUrl and url; a missing imgUrl sends nothing.
	 */
	private static final String PAGE = "{\"text\":\"t\",\"imgUrl\":\"" + IMG + "\",\"url\":\"http://game.example/p\"}";

	/** Opens the share picker with SHARE and picks a channel. */
	private SDKActivity share(int channel) throws Exception {
		engine.send(10, PAGE);
		SDKActivity share = screen(SDKActivity.SHARE);
		click(share, channel);
		return share;
	}

	private Intent lastOutside() {
		// The latest intent the app sent to another app.
		return engine.outside.get(engine.outside.size() - 1);
	}

	private void reply(SDKActivity screen, int resultCode, Intent data) throws Exception {
		// The reply is matched to the latest outside intent, so it must come before the next
		// handoff.
		shadowOf(screen).receiveResult(lastOutside(), resultCode, data);
		engine.settle();
	}

	/** WeChat's reply, which starts the app's callback activity. */
	private void weChatReplies(int type, int errCode, String errStr) throws Exception {
		// Builds the reply as extras of type, error code and error text.
		weChatReplies(new Intent().putExtra(BaseResp.EXTRA_TYPE, type)
				.putExtra(BaseResp.EXTRA_ERR_CODE, errCode).putExtra(BaseResp.EXTRA_ERR_STR, errStr));
	}

	private void weChatReplies(Intent reply) throws Exception {
		// Launching ActivityCallback with the reply is how it reaches the app.
		Robolectric.buildActivity(ActivityCallback.class, reply).setup();
		engine.settle();
	}

	@Test
	public void qqAndQzoneShareThePageAndReportQQsReply() throws Exception {
		SDKActivity share = share(R.id.qq);
		Intent toQQ = lastOutside();
		// The share goes to QQ's package with the app name as title and the page's text, URL and
		// image.
		assertEquals(Tencent.QQ_PACKAGE, toQQ.getPackage());
		assertEquals(text(R.string.app_name), toQQ.getStringExtra("title"));
		assertEquals("t", toQQ.getStringExtra("summary"));
		assertEquals("http://game.example/p", toQQ.getStringExtra("targetUrl"));
		assertEquals(IMG, toQQ.getStringExtra("imageUrl"));
		assertEquals(Tencent.REQUEST_SHARE, shadowOf(share).getNextStartedActivityForResult().requestCode);
		// QQ reporting ret 0 posts "0 " and closes the picker.
		reply(share, Activity.RESULT_OK, new Intent().putExtra(Tencent.EXTRA_RESPONSE, "{\"ret\":0}"));
		assertEquals(Arrays.asList("0 "), results());
		assertTrue(share.isDestroyed());

		share = share(R.id.qzone);
		// Qzone is the same QQ share with cflag set to 1.
		assertEquals(1, lastOutside().getIntExtra("cflag", 0));
		reply(share, Activity.RESULT_CANCELED, null);
		// A cancel and an error code each give "1 " with their own QQ message.
		reply(share(R.id.qq), Activity.RESULT_OK, new Intent().putExtra(Tencent.EXTRA_ERROR_CODE, -6));
		assertEquals(Arrays.asList("0 ", "1 QQ share Cancel", "1 QQ share Error"), results());
	}

	@Test
	public void weChatSendsThePageAndItsReplyComesThroughActivityCallback() throws Exception {
		SDKActivity share = share(R.id.wechat);
		Intent toWeChat = lastOutside();
		assertEquals("com.tencent.mm", toWeChat.getPackage());
		// WeChat receives a web page share of type 2 to scene 0 with a thumbnail built from the
		// downloaded image.
		assertEquals(2, toWeChat.getIntExtra(BaseResp.EXTRA_TYPE, 0));
		assertEquals(0, toWeChat.getIntExtra("wx_scene", -1));
		assertEquals("http://game.example/p", toWeChat.getStringExtra("wx_webpage_url"));
		assertEquals("t", toWeChat.getStringExtra("wx_description"));
		assertNotNull("thumbnail from the downloaded image", toWeChat.getByteArrayExtra("wx_thumb"));
		// The picker closes as soon as WeChat is sent to, without waiting for its reply.
		assertTrue(share.isDestroyed());

		weChatReplies(2, BaseResp.ErrCode.ERR_OK, null);
		weChatReplies(2, -2, "cancelled");
		// The error text WeChat sends is passed on as the failure message.
		assertEquals(Arrays.asList("0 ", "1 cancelled"), results());
	}

	@Test
	public void flauntSharesTheImageToMomentsAndTheWholeImageToWeibo() throws Exception {
		engine.send(11, IMG);
		click(screen(SDKActivity.SHARE), R.id.wechatmoments);
		// Moments is WeChat scene 1 and carries the image itself.
		assertEquals(1, lastOutside().getIntExtra("wx_scene", -1));
		assertNotNull(lastOutside().getByteArrayExtra("wx_image"));

		engine.send(11, IMG);
		SDKActivity share = screen(SDKActivity.SHARE);
		click(share, R.id.sinaweibo);
		// Weibo first needs a token from its authorisation reply before it sends anything.
		reply(share, Activity.RESULT_OK, new Intent().putExtra("access_token", "wb-token")
				.putExtra("expires_in", "3600"));
		byte[] image = lastOutside().getByteArrayExtra("wb_image");
		// Weibo gets the whole image, not a thumbnail, so the decoded width is the icon's own.
		assertEquals("the icon is 48 wide", 48, BitmapFactory.decodeByteArray(image, 0, image.length).getWidth());
	}

	/** Weibo authorises with that token (none for null), then its share reply comes back. */
	private SDKActivity weiboShare(String token, int errCode) throws Exception {
		SDKActivity share = share(R.id.sinaweibo);
		// The screen's controller is kept because Weibo's share reply arrives as a new intent, not
		// a result.
		ActivityController<SDKActivity> controller = engine.screens.get(engine.screens.size() - 1);
		assertEquals(SsoHandler.REQUEST_SSO, shadowOf(share).getNextStartedActivityForResult().requestCode);
		reply(share, Activity.RESULT_OK, new Intent().putExtra("access_token", token)
				.putExtra("expires_in", "3600"));
		// Without a token nothing is shared, so no share reply is delivered.
		if (token != null) {
			controller.newIntent(new Intent(WeiboShareSDK.ACTION_RESPONSE)
					.putExtra(WeiboShareSDK.EXTRA_ERR_CODE, errCode)
					.putExtra(WeiboShareSDK.EXTRA_ERR_MSG, "weibo " + errCode));
			engine.settle();
		}
		return share;
	}

	@Test
	public void weiboAuthorisesSharesAndReportsItsReply() throws Exception {
		SDKActivity share = weiboShare("wb-token", 0);
		Intent toWeibo = engine.outside.get(engine.outside.size() - 1);
		assertEquals(WeiboShareSDK.ACTION_SHARE, toWeibo.getAction());
		assertEquals("http://game.example/p", toWeibo.getStringExtra("wb_action_url"));
		assertEquals(text(R.string.app_name), toWeibo.getStringExtra("wb_title"));
		assertTrue(share.isDestroyed());
		weiboShare("wb-token", 2);
		weiboShare(null, 0);
		reply(share(R.id.sinaweibo), Activity.RESULT_CANCELED, null);
		// An error code passes Weibo's message on; both a missing token and a refused
		// authorisation report cancel.
		assertEquals(Arrays.asList("0 ", "1 weibo 2", "1 WeiboAuthorize onCancel",
				"1 WeiboAuthorize onCancel"), results());
	}

	@Test
	public void aShareParamThatIsNotJsonOrLacksAKeySendsNothing() throws Exception {
		engine.send(10, "not json");
		engine.send(10, "{\"text\":\"t\",\"url\":\"http://game.example/p\"}");
		// A bad parameter opens no picker and posts no result.
		assertTrue(engine.screens.isEmpty());
		assertTrue(results().isEmpty());
	}

	private SDKActivity channelLogin(String type) throws Exception {
		// Starts the login screen from the game with a JSON naming the channel.
		SDKActivity.startActivity(engine.game, SDKActivity.TENCENTLOGIN, "{\"Type\":\"" + type + "\"}");
		engine.settle();
		return screen(SDKActivity.TENCENTLOGIN);
	}

	@Test
	public void qqLoginPostsTheQQUser() throws Exception {
		SDKActivity login = channelLogin("qq");
		assertEquals(Tencent.REQUEST_LOGIN, shadowOf(login).getNextStartedActivityForResult().requestCode);
		reply(login, Activity.RESULT_OK, new Intent().putExtra(Tencent.EXTRA_RESPONSE,
				"{\"ret\":0,\"openid\":\"OPEN1\",\"access_token\":\"qq-token\",\"expires_in\":\"7776000\"}"));
		// The QQ user's id, name and avatar are built from the openid, and QQ's token is passed
		// on.
		assertEquals(Arrays.asList("2 {\"userid\":\"qq_OPEN1\",\"username\":\"QQOPEN1\","
				+ "\"userhead\":\"qq-avatar:OPEN1\",\"token\":\"qq-token\"}"), results());
		assertTrue(login.isDestroyed());

		reply(channelLogin("qq"), Activity.RESULT_CANCELED, null);
		reply(channelLogin("qq"), Activity.RESULT_OK, new Intent().putExtra(Tencent.EXTRA_RESPONSE, "{\"ret\":-1}"));
		assertEquals("3 IUiListener onCancel", results().get(1));
		// Both failures are posted with "3 " and the reason's text.
		assertEquals("without a token there is no user info", "3 org.json.JSONException: No value for nickname",
				results().get(2));
	}

	@Test
	public void showOffersQQWeChatAndClose() throws Exception {
		SDKActivity login = channelLogin("show");
		click(login, R.id.QQLogin);
		// The show page offers QQ and WeChat buttons; each sends its login intent and closing it
		// posts nothing.
		assertEquals(Tencent.ACTION_LOGIN, lastOutside().getAction());
		click(login, R.id.WeixinLogin);
		assertEquals(SendAuth.TYPE, lastOutside().getIntExtra(BaseResp.EXTRA_TYPE, 0));
		assertTrue(login.isDestroyed());

		login = channelLogin("show");
		click(login, R.id.close);
		assertTrue(login.isDestroyed());
		assertTrue(results().isEmpty());
	}

	@Test
	public void weChatLoginPostsTheUserOfItsCodeAndARefusalFails() throws Exception {
		SDKActivity login = channelLogin("weixin");
		assertEquals("snsapi_userinfo", lastOutside().getStringExtra(SendAuth.EXTRA_SCOPE));
		// The screen closes once WeChat is asked for an auth code.
		assertTrue(login.isDestroyed());
		weChatReplies(SendAuth.TYPE, -4, "denied");
		assertEquals(Arrays.asList("3 denied"), results());

		channelLogin("weixin");
		weChatReplies(new Intent().putExtra(BaseResp.EXTRA_TYPE, SendAuth.TYPE)
				.putExtra(BaseResp.EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK).putExtra(SendAuth.EXTRA_CODE, "c0de"));
		// The openid is "o" plus the md5 of the WeChat app id, a colon and the code; the username
		// takes its first six hex characters.
		String openid = "o" + SDKHelp.md5(text(R.string.WEIXIN_APPID) + ":c0de");
		assertEquals("2 {\"userid\":\"weixin_" + openid + "\",\"username\":\"WeChat" + openid.substring(1, 7)
				+ "\",\"userhead\":\"wx-avatar:" + openid + "\",\"token\":\"\"}", results().get(1));
	}
}
