/*
 * A single SDK instance, created on the first Instance() call, holds the host activity, the pid
 * and gid resource strings, the current user name and one SDKListener per result type. init must
 * run first: login and both Share methods start SDKActivity from the stored activity, and init
 * fetches CIA credentials over HTTP, then initialises CIAService when the reply arrives. Screens
 * report back through onSucceeded and onFailed, which update the current user for LOGIN and then
 * call any listener registered for that type.
 */
package com.jallevio.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.ciaapp.sdk.CIAService;

import org.json.JSONException;
import org.json.JSONObject;

public class SDK {
	private static SDK s_instance = null;
	public static int LOGIN = 0;
	public static int SWITCH_ACCOUNT = 1;
	public static int SHARE = 3;
	public static int TYPE_COUNT = 4;
	/**
	 * Indexed by the type constants above; a slot with no registered listener stays null, and
	 * results for it are dropped.
	 */
	private SDKListener m_listeners[] = new SDKListener[TYPE_COUNT];
	private String m_gid;
	private String m_pid;
	private Activity m_mainActivity;
	private String m_curUser;
	/**
	 * Request tag for the CIA credential lookup; it is not one of the listener slots.
	 */
	static int GET_CIA = 4;
	private SDK() {
	}

	public static SDK Instance() {
		if (s_instance == null)
			s_instance = new SDK();
		return s_instance;
	}

	public void onFailed(int type, int code, String msgError) {
		if (type == LOGIN)
			m_curUser = null;
		SDKListener listerner = m_listeners[type];
		if (listerner != null)
			listerner.onFailture(code, msgError);
		}

	/**
	 * For LOGIN the bundle must be non-null, and its "username" entry becomes the current user.
	 */
	public void onSucceeded(int type, Bundle bundle) {
		if (type == LOGIN)
			m_curUser = bundle.getString("username");
		SDKListener listerner = m_listeners[type];
		if (listerner != null)
			listerner.onSuccess(bundle);
	}

	public String pid() {
		return m_pid;
	}

	public String gid() {
		return m_gid;
	}

	public void init(Activity mainActivity) {
		m_mainActivity = mainActivity;
		m_pid = m_mainActivity.getResources().getString(R.string.pid);
		m_gid = m_mainActivity.getResources().getString(R.string.gid);
		String packageName = m_mainActivity.getPackageName();
		String url = m_mainActivity.getResources().getString(
				R.string.cia_url);
		// For package com.example.game the request is cia_url followed by
		// ?packagename=com.example.game.
		url += "?packagename=" + packageName;
		// The handler is bound to the main looper, so onResult, its toasts and CIAService.init run
		// on the UI thread.
		SDKHelp.RequestURL(GET_CIA, url, new Handler(m_mainActivity
				.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				onResult(msg.what, (String) msg.obj);
			}
		});

	}

	private void onResult(int type, String szParams) {
		// values above 0x10000 are string resource ids of an error message
		int error = UserDelegate.GetErrorStringID(szParams);
		if (error > 0x10000)
			SDKHelp.ShowToast(m_mainActivity, error,Toast.LENGTH_LONG);
		else {
			JSONObject oResult;
			String szCiaid;
			String szCiakey;
			try {
				oResult = new JSONObject(szParams);
				// Both fields pass through SDKHelp.decode before use; a missing field throws
				// JSONException, and then CIAService is not initialised.
				szCiaid = SDKHelp.decode(oResult.getString("ciaid"));
				szCiakey = SDKHelp.decode(oResult.getString("ciakey"));
			} catch (JSONException e) {
				SDKHelp.ShowToast(m_mainActivity, R.string.result_error_unknow,Toast.LENGTH_LONG);
				return;
			}
			CIAService.init(m_mainActivity, szCiaid, szCiakey);
		}
	}

	public void registerListener(int type, SDKListener listerner) {
		// Types at or above TYPE_COUNT are ignored; registering again for a type replaces the
		// earlier listener.
		if (type < TYPE_COUNT)
			m_listeners[type] = listerner;
	}

	public void login()
	{
		// The Login_Type resource picks the flow. "jallevio" opens the account login screen; "qq",
		// "weixin" and "show" open TENCENTLOGIN with that type; any other value starts nothing.
		String LoginType=m_mainActivity.getResources().getString(R.string.Login_Type);
		if(LoginType.equals("jallevio"))
		{
			SDKActivity.startActivity(m_mainActivity,SDKActivity.LOGIN, "");
		}
		else if(LoginType.equals("qq"))
		{
			SDKActivity.startActivity(m_mainActivity,SDKActivity.TENCENTLOGIN, "{\"Type\":\"qq\"}");
		}
		else if(LoginType.equals("weixin"))
		{
			SDKActivity.startActivity(m_mainActivity,SDKActivity.TENCENTLOGIN, "{\"Type\":\"weixin\"}");
		}
		else if(LoginType.equals("show"))
		{
			SDKActivity.startActivity(m_mainActivity,SDKActivity.TENCENTLOGIN, "{\"Type\":\"show\"}");
		}
	}

	public void Share(String ImgUrl)
	{
		// JSONObject.quote turns each argument into an escaped JSON string literal, so quotes
		// inside titles or URLs keep the context parseable.
		SDKActivity.startActivity(m_mainActivity, SDKActivity.SHARE, "{\"Type\":\"Image\", \"ImgUrl\":"+JSONObject.quote(ImgUrl)+"}");
	}

	public void Share(String Tit,String Text,String ImgUrl,String PageUrl)
	{
		SDKActivity.startActivity(m_mainActivity, SDKActivity.SHARE, "{\"Type\":\"Page\", \"Title\":"+JSONObject.quote(Tit)+", \"Desc\":"+JSONObject.quote(Text)+", \"ImgUrl\":"+JSONObject.quote(ImgUrl)+", \"PageUrl\":"+JSONObject.quote(PageUrl)+"}");
	}
}
