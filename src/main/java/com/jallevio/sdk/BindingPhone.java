/*
 * Binds a phone number to an account in four steps: a local format check, an existence check
 * against exist_url, verification through CIAService, and the binding request to
 * binding_phone_url. Both server replies go through one main-looper Handler into onResult, which
 * tells them apart by msg.what (CHECK_EXIST or BINDING_PHONE). m_watingID holds the id of the
 * single waiting indicator; 0 means none, and it is cancelled before results are handled. If
 * verification switches to code mode, control passes to the BINDING_SECURITY screen with the
 * account and phone.
 */
package com.jallevio.sdk;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.ciaapp.sdk.CIAService;
import cn.ciaapp.sdk.VerificationListener;

//绑定手机号界面
public class BindingPhone extends SDKDelegate implements View.OnClickListener {
	/**
	 * Passed as the request type to RequestURL and returned in msg.what, so onResult knows which
	 * reply it got.
	 */
	static final int CHECK_EXIST = 3;
	static final int BINDING_PHONE = 5;
	private String m_szAccount;
	private int m_watingID;
	private EditText m_etPhone;
	private Handler m_handler;
	public BindingPhone(SDKActivity context, String account){
		super(context);
		m_szAccount = account;
		m_activity.setContentView(R.layout.binding_phone);
		EditText et_account = (EditText)m_activity.findViewById(R.id.account);
		if (et_account != null)
			et_account.setText(m_szAccount);
		Button bind = (Button)m_activity.findViewById(R.id.begin_binding);
		if (bind!= null)
			bind.setOnClickListener(this);
		Button back = (Button)m_activity.findViewById(R.id.back);
		if (back!= null)
			back.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					m_activity.finish();
				}});
		m_etPhone = (EditText)m_activity.findViewById(R.id.phone);
		// Bound to the main looper so onResult and its UI updates run on the UI thread.
		m_handler = new Handler(m_activity.getMainLooper()){
	   		public void handleMessage(Message msg){
	   			super.handleMessage(msg);
	   			onResult(msg.what, (String)msg.obj);
	   		}
	   	};	
	}

	@Override
	public void onClick(View v) {
		if (m_etPhone != null){
			// The field is locked while a check is in flight, and unlocked again on an invalid
			// number, on an error reply to CHECK_EXIST, or on any verification state change.
			m_etPhone.setEnabled(false);
			String strPhone = m_etPhone.getText().toString();
			if (!SDKHelp.isMobileNO(strPhone)){
				m_etPhone.setEnabled(true);
				SDKHelp.ShowToast(m_activity, R.string.phone_err, Toast.LENGTH_LONG);
				return ;
			}
			
			String url = m_activity.getResources().getString(R.string.exist_url);
			url = url + "?account="+strPhone;
			SDKHelp.RequestURL(CHECK_EXIST, url, m_handler);
			// Only one waiting indicator is opened; a repeat click while one is showing reuses it.
			if (m_watingID == 0)
				m_watingID = WaitingDelegate.WaitingNetResult(m_activity);
		}		
	}
	
	private void onResult(int type, String result){
    	if (m_watingID != 0){
    		WaitingDelegate.CancelNetResult(m_watingID);
    		m_watingID = 0;
    	}
    	// String ids above 65536 are treated as a server error and shown as a toast; any other
    	// value counts as success for the request type.
    	int error = UserDelegate.GetErrorStringID(result);
    	if (error > 65536){
    		if (type == CHECK_EXIST){
    			m_etPhone.setEnabled(true);
    		}
    		
    		SDKHelp.ShowToast(m_activity, error, Toast.LENGTH_LONG);
    	}
    	else{
    		switch(type){
    		case CHECK_EXIST:{
    			String strPhone = m_etPhone.getText().toString();
				if (m_watingID == 0)
					m_watingID = WaitingDelegate.WaitingNetResult(m_activity);
				
				// The field is still locked here, so the number verified is the one the server
				// just checked.
				CIAService.startVerification(strPhone, new VerificationListener() {
					@Override
					public void onStateChange(int status, String msg,
							String transId) {
						// 状态121时保持等待界面
						if (m_watingID != 0 && 121 != status){
				    		WaitingDelegate.CancelNetResult(m_watingID);
				    		m_watingID = 0;
				    	}
						m_etPhone.setEnabled(true);
						switch (status){
						// Status 100 sends the binding request with both account and phone, and
						// its reply comes back to onResult as BINDING_PHONE.
						case 100:{
					    	String strPhone = m_etPhone.getText().toString();
					    	SDKHelp.ShowToast(m_activity, "验证通过", Toast.LENGTH_LONG);
					    	
					    	String url = m_activity.getResources().getString(R.string.binding_phone_url);
							url = url+"?account="+m_szAccount;
							url = url+"&phone="+strPhone;
							SDKHelp.RequestURL(BINDING_PHONE, url, m_handler);
							if (m_watingID == 0)
								m_watingID = WaitingDelegate.WaitingNetResult(m_activity);
							break ;
					    }
						case 101:
							SDKHelp.ShowToast(m_activity, "验证失败:"+ msg,Toast.LENGTH_LONG);
							break ;
						// Code mode passes "account;phone" to the BINDING_SECURITY screen, which
						// splits it on ';', and then closes this one.
						case 110:{
							SDKHelp.ShowToast(m_activity, "验证码模式",Toast.LENGTH_LONG);
							String context = m_szAccount+";"+m_etPhone.getText().toString();
							SDKActivity.startActivity(m_activity, SDKActivity.BINDING_SECURITY, context);
							m_activity.finish();
							break ;
						}
						case 121:
							SDKHelp.ShowToast(m_activity, msg,Toast.LENGTH_LONG);
							break ;
						case 131:
							SDKHelp.ShowToast(m_activity, "请求异常："+ msg,Toast.LENGTH_LONG);
							break ;
						}
						
					}
				});
				break;
			}
			case BINDING_PHONE:
				// Only a successful binding closes the screen; an error leaves the user on it
				// after the toast.
				SDKHelp.ShowToast(m_activity, R.string.binding_finish, Toast.LENGTH_LONG);
				m_activity.finish();
				break ;
    		}
    	}
	}

}
