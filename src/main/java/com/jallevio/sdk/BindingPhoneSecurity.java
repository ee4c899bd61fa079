/*
 * Verification-code step of phone binding, built from a context string of the form
 * "account;phone". The account goes to the SecurityCodeActivity base and the phone is kept here.
 * When the base reports success, OnSuccess sends the binding request and shows a waiting
 * indicator, and onResult cancels it, toasts an error or completion and closes the activity either
 * way.
 */
package com.jallevio.sdk;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

//手机号验证码
public class BindingPhoneSecurity extends SecurityCodeActivity {
	private String m_szPhone;
	private int m_watingID;
	
	// phoneno 格式为 "账号;手机号"
	public BindingPhoneSecurity(SDKActivity context, String phoneno){
		// The string must contain text after ';', or split()[1] throws; for example "acc;" splits
		// into only one element, because trailing empty strings are dropped.
		super(context, phoneno.split(";")[0]);
		m_szPhone = phoneno.split(";")[1];
		m_succeededSigned = "true";
	}

	@Override
	protected void OnSuccess() {
		String url = m_activity.getResources().getString(R.string.binding_phone_url);
		url = url+"?account="+m_szAccount;
		url = url+"&phone="+m_szPhone;
		SDKHelp.RequestURL(0, url, new Handler(m_activity.getMainLooper()) {
	   		public void handleMessage(Message msg){
	   			super.handleMessage(msg);
	   			onResult(msg.what, (String)msg.obj);
	   		}
	   	});	
		
		if (m_watingID == 0)
			m_watingID = WaitingDelegate.WaitingNetResult(m_activity);
	}
	private void onResult(int type, String result){
    	if (m_watingID != 0){
    		WaitingDelegate.CancelNetResult(m_watingID);
    		m_watingID = 0;
    	}
    	int error = UserDelegate.GetErrorStringID(result);
    	// Unlike BindingPhone, an error also finishes the activity, so this step is never retried
    	// here.
    	if (error > 65536){
    		SDKHelp.ShowToast(m_activity, error, Toast.LENGTH_LONG);
    		m_activity.finish();
    	}
    	else{
    		SDKHelp.ShowToast(m_activity, R.string.binding_finish, Toast.LENGTH_LONG);
			m_activity.finish();
    	}
	}

	@Override
	protected void OnFail() {
		m_activity.finish();
	}

}
