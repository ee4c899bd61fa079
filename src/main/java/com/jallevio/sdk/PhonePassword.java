/*
 * Registers an account named by the phone number shown in the account field, sending the MD5 of
 * the typed password with it. m_handler passes the reply to onResult and then finishes the
 * activity whatever the outcome. When the returned username matches the field, the account is
 * saved to a JSON file under the app's files directory and login success is reported through
 * SDK.Instance(). Destroy reports a cancel failure while m_succeededSigned is still null.
 */
package com.jallevio.sdk;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class PhonePassword extends SDKDelegate implements View.OnClickListener {
	static int PHONE_REGISTER = 2;

	/**
	 * Maps each saved account name to "index:password"; it is loaded in the constructor and
	 * SaveAccountInfo writes the whole object back.
	 */
	JSONObject m_accountInfos;

	private TextView m_account;
	private TextView m_password;

	public String m_succeededSigned;
	private String m_nPhoneNo;
	public Handler m_handler;
	public int m_watingID;

	/**
	 * Reads the fields again without encoding or hashing. The activity is finished before the SDK
	 * success callback runs.
	 */
	DialogInterface.OnClickListener m_onSucceeded = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			String username = GetAccount(false);
			String passwd = GetPasswd(false);
	        Bundle bundle = new Bundle();
	        bundle.putString("userid", username);
	        bundle.putString("username", username);
	        bundle.putString("signed", m_succeededSigned);
	        bundle.putString("channel", "acmeplay");
	        bundle.putString("head_portrait", "");
			SaveAccountInfo(username, passwd);
			SDKHelp.ShowToast(m_activity, R.string.result_succeed, Toast.LENGTH_LONG);
			m_activity.finish();
			SDK.Instance().onSucceeded(SDK.LOGIN, bundle);
		}
	};

	public PhonePassword(SDKActivity context, String phoneno)
	{
		super(context);
		m_nPhoneNo = phoneno;
		
		m_activity.setContentView(R.layout.phone_password_view);    

		m_handler = new Handler(m_activity.getMainLooper())
		{
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				PhonePassword.this.onResult(msg.what, (String) msg.obj);
				m_activity.finish();
			}
		};

		m_account = (TextView) m_activity.findViewById(R.id.account);
		m_password = (TextView) m_activity.findViewById(R.id.password);

		m_accountInfos = LoadAccountInfo();
		if(m_account != null){
			m_account.setText(m_nPhoneNo);
		}
		
		Button register = (Button) m_activity.findViewById(R.id.register);
		if (register != null)
		{
			register.setOnClickListener(this);
		}
	}

	@Override
	public void Destroy() {
		// m_succeededSigned is set only in onResult just before success is reported, so a non-null
		// value suppresses the cancel report.
		if (null == m_succeededSigned) {
			String error = m_activity.getResources().getString(R.string.result_cancel);
			SDK.Instance().onFailed(SDK.LOGIN, -1, error);
		}
		super.Destroy();
	}

	public void onClick(View view)
	{
		String account  = GetAccount(true);
		if (null == account || account.length() < 4 || account.length() > 20) {
			SDKHelp.ShowToast(m_activity, R.string.register_account_error, Toast.LENGTH_LONG);
			return;
		}
		String password = GetPasswd(true);
		if (null == password || password.length() < 6) {
			SDKHelp.ShowToast(m_activity, R.string.register_passwd_error, Toast.LENGTH_LONG);
			return;
		}
		String regurl = m_activity.getResources().getString(R.string.register_url);
		regurl += ("?pid=" + SDK.Instance().pid());
		regurl += ("&gid=" + SDK.Instance().gid());
		regurl += ("&account=" + account);
		regurl += ("&md5=" + password);
		// The mobile parameter reuses the encoded account, because the account field holds the
		// phone number passed in.
		regurl += ("&mobile=" + account);
		SDKHelp.RequestURL(PHONE_REGISTER, regurl, m_handler);
		if (0 == m_watingID) {
			m_watingID = WaitingDelegate.WaitingNetResult(m_activity);
		}
	}

	public String GetAccount(boolean encode) {
		String account = m_account.getText().toString();
		if (account == null ||
			account.length() < 4 ||
			account.length() > 20) {
			return null;
		}
		if (encode) {
			account = SDKHelp.encode(account);
		}
		return account;
	}

	public String GetPasswd(boolean md5) {
		String password = m_password.getText().toString();
		if (password == null ||
			password.length() < 6) {
			return null;
		}
		if (md5) {
			password = SDKHelp.md5(password);
		}
		return password;
	}

	/**
	 * An error id above 65536 is only toasted. A reply lacking "username" or "signed" shows the
	 * unknown-result toast. Login completes only when the decoded username matches the field text,
	 * ignoring case.
	 */
	protected void onResult(int type, final String result) {
		if (0 != m_watingID) {
			WaitingDelegate.CancelNetResult(m_watingID);
			m_watingID = 0;
		}
		int error = UserDelegate.GetErrorStringID(result);
		if (error > 65536)
		{
			SDKHelp.ShowToast(m_activity, error, Toast.LENGTH_LONG);
			return;
		}
		String username;
		String signed;
		try {
			JSONObject oResult      = new JSONObject(result);
			username = SDKHelp.decode(oResult.getString("username"));
			signed   = oResult.getString("signed");
		} catch (JSONException e) {
			SDKHelp.ShowToast(m_activity, R.string.result_error_unknow, Toast.LENGTH_LONG);
			return;
		}
		CharSequence olduser = m_account.getText();
		if (username.equalsIgnoreCase(olduser.toString())) {
			m_succeededSigned = signed;
			m_onSucceeded.onClick(null, 0);
		}
	}

	/**
	 * Gives the account an index one past the highest index among the other entries. For example,
	 * with "1:a" and "3:b" saved, the new value is "4:" plus the password. The old entry is
	 * removed first, so its own index is not counted, and a null passwd only removes it. The file
	 * is rewritten even after a JSONException.
	 */
	private void SaveAccountInfo(String account, String passwd)
	{
		try {
			m_accountInfos.remove(account);
			if (null != passwd) {
				int maxIndex = 0;
				for (Iterator<String> it = m_accountInfos.keys(); it.hasNext();) {
					String key = it.next();
					String value = m_accountInfos.getString(key);
					int curIndex = getAccountIndex(value);
					if (curIndex > maxIndex) {
						maxIndex = curIndex;
					}
				}
				String s = (maxIndex + 1) + ":" + passwd;
				m_accountInfos.put(account, s);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		File userInfoDir = new File(m_activity.getFilesDir(), "userinfo");
		if (!userInfoDir.exists()) {
			userInfoDir.mkdir();
		}
		File saveFile = new File(userInfoDir, "9esdk.save");
		try {
			FileOutputStream outStream = new FileOutputStream(saveFile);
			outStream.write(m_accountInfos.toString().getBytes("UTF-8"));
			outStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the integer before the first colon, or 0 when there is no colon: "4:abc" gives 4.
	 */
	private int getAccountIndex(String value)
	{
		int pos = value.indexOf(':');
		return pos >= 0 ? Integer.valueOf(value.substring(0, pos)) : 0;
	}

	/**
	 * Returns an empty object when the file is missing or any read or parse step throws, so
	 * m_accountInfos is never null.
	 */
	private JSONObject LoadAccountInfo() {
		File userInfoDir = new File(m_activity.getFilesDir(), "userinfo");
		if (!userInfoDir.exists()) {
			userInfoDir.mkdir();
		}
		File saveFile = new File(userInfoDir, "9esdk.save");
		JSONObject accounts = null;
		if (saveFile.exists()) {
			try {
				InputStream inStream = new FileInputStream(saveFile);
				byte[] buffer = new byte[inStream.available()];
				inStream.read(buffer);
				accounts = new JSONObject(new String(buffer, "UTF-8"));
				inStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		if (null == accounts) {
			accounts = new JSONObject();
		}
		return accounts;
	}
}
