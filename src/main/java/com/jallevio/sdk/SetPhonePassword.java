/*
 * Reuses the PhonePassword screen to change the password of a phone account. onClick checks the
 * account and password lengths, then sends both as query parameters to change_by_phone_url and
 * opens a waiting indicator. onResult closes the indicator and either shows the error or shows
 * success and finishes the screen.
 */
package com.jallevio.sdk;

import android.view.View;
import android.widget.Button;
import android.widget.Toast;

public class SetPhonePassword extends PhonePassword {
	public SetPhonePassword(SDKActivity activity, String szAccount) {
		super(activity, szAccount);
		// Changing the password is no login, so leaving this screen reports no login cancel.
		m_succeededSigned = "true";
		Button set = (Button) activity.findViewById(R.id.register);
		if (set != null)
		{
			String text = activity.getResources().getString(R.string.confirm_modification);
			set.setText(text);
		}
	}
	@Override
	public void onClick(View v) 
	{
		String username = GetAccount(true);
		// Both checks run before any request, so invalid input only shows a toast, e.g. a
		// 3-character account is refused.
		if (username == null || username.length() < 4 || username.length() > 20)
		{
			SDKHelp.ShowToast(m_activity, R.string.register_account_error, Toast.LENGTH_LONG);
			return;
		}

		String password = GetPasswd(true);
		if (password == null || password.length() < 6)
		{
			SDKHelp.ShowToast(m_activity, R.string.register_passwd_error, Toast.LENGTH_LONG);
			return;
		}

		String url = m_activity.getResources().getString(R.string.change_by_phone_url);
		url += "?phone=" + SDKHelp.encode(username);
		url += "&newmd5=" + SDKHelp.encode(password);
		// The request runs on its own thread, so this call returns at once and the indicator
		// opened below is closed again in onResult.
		SDKHelp.RequestURL(0, url, m_handler);
		if (m_watingID == 0)
		{
    		m_watingID = WaitingDelegate.WaitingNetResult(m_activity);
		}
	}
	@Override
	protected void onResult(int type, String szResult)
	{
		if (m_watingID != 0)
		{
			WaitingDelegate.CancelNetResult(m_watingID);
			m_watingID = 0;
		}
		int ErrorStringID = UserDelegate.GetErrorStringID(szResult);
		// A value above 65536 is shown as a string resource id and the screen stays open; any
		// other value is treated as success.
		if (ErrorStringID > 65536)
		{
			SDKHelp.ShowToast(m_activity, ErrorStringID, Toast.LENGTH_LONG);
			return;
		}
		SDKHelp.ShowToast(m_activity, R.string.password_finish, Toast.LENGTH_LONG);
		m_activity.finish();
	}
}
