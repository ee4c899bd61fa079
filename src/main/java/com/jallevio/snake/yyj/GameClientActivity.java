/*
 * Connects a game client to an SDK. On creation it initializes the SDK and registers listeners for
 * login, account switching and sharing. The client's login, share and flaunt requests are passed
 * on to the SDK, and the SDK's callbacks are turned back into the client's success or failure
 * methods. Logout and the SDK query finish at once without calling the SDK.
 */
package com.jallevio.snake.yyj;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.jallevio.gameclient.GameClient;
import com.jallevio.sdk.SDK;
import com.jallevio.sdk.SDKListener;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class GameClientActivity extends GameClient {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SDK.Instance().init(this);
		SDK.Instance().registerListener(SDK.LOGIN, m_loginListener);
		SDK.Instance().registerListener(SDK.SWITCH_ACCOUNT, m_switchAccountListener);
		SDK.Instance().registerListener(SDK.SHARE, m_shareListener);
	}
	
	@Override
	protected void login(String loginInfo){
		SDK.Instance().login();
	}
	
	@Override
	protected void logout(String logoutInfo){
		onLogoutSuccess();
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void share(String str) {
		// Null or empty input shares nothing. Input that is not a JSON object, or lacks a "text",
		// "imgUrl" or "url" key, throws JSONException, which is logged, and nothing is shared.
		if (null != str && !str.equals("")) {
			JSONTokener jsonParser = new JSONTokener(str);
			try {
				JSONObject params = new JSONObject(jsonParser);
				// The share title is always the app name resource; the other three fields come
				// from the parsed JSON.
				SDK.Instance().Share(getResources().getString(R.string.app_name), params.getString("text"), params.getString("imgUrl"), params.getString("url"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}		
	}

	@Override
	protected void flaunt(String str) {
		SDK.Instance().Share(str);
	}
	
	@Override
	protected void queryWithSDK(){
		onWithSDK();
	}
	
	@Override
	protected void onGetSDKName(String result){
		// The incoming result is ignored and replaced by the SDK's gid and pid joined with an
		// underscore.
		super.onGetSDKName(SDK.Instance().gid() + "_" + SDK.Instance().pid());
	}
	
	private SDKListener m_loginListener = new SDKListener() {

		@Override
		public void onSuccess(Bundle bundle) {
			// Builds the login JSON by string concatenation: userid is the channel and the SDK
			// userid joined by an underscore (channel "a", userid "42" gives "a_42"), and the
			// token is taken from the "signed" entry.
			onLoginSuccess("{\"userid\":\"" + bundle.getString("channel") + "_" + bundle.getString("userid") + "\"," +
							"\"username\":\"" + bundle.getString("username") + "\"," + 
							"\"userhead\":\"" + bundle.getString("head_portrait") + "\"," +
							"\"token\":\"" + bundle.getString("signed") + "\"}");		
		}

		@Override
		public void onFailture(int code, String msg) {
			onLoginFailed(msg);		
		}
	};
	
	private SDKListener m_switchAccountListener = new SDKListener() {

		@Override
		public void onSuccess(Bundle bundle) {
			onSwitchAccountSuccess("");
		}

		@Override
		public void onFailture(int code, String msg) {
			onSwitchAccountFailed(msg);
		}
	};
	
	private SDKListener m_shareListener = new SDKListener() {

		@Override
		public void onSuccess(Bundle bundle) {
			onSwitchAccountSuccess("");
		}

		@Override
		public void onFailture(int code, String msg) {
			onSwitchAccountFailed(msg);
		}
	};
}
