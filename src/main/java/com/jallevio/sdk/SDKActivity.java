/*
 * Hosts every SDK screen in one activity: onCreate reads the int extra under "resource",
 * defaulting to LOGIN when it is absent, and builds the matching delegate, handing most of them
 * the string extra under "context". Later lifecycle calls, namely configuration change, activity
 * result, new intent and destroy, are forwarded to that delegate, which owns all screen state.
 * Callers launch it through startActivity, which packs both extras.
 */
package com.jallevio.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public class SDKActivity extends Activity {

	static final int REGISTER = 1;
	static final int LOGIN = 0;
	static final int WAITING = 2;
	/**
	 * Screen codes here are separate from SDK's listener types; SHARE is 11 here but 3 in SDK.
	 */
	static final int SHARE = 11;
	static final int SECURITY = 4;

	static final int PHONE_PW =5;
	static final int BINDING = 6;
	static final int BINDING_SECURITY =7;
	static final int CHANGE_PASSWORD =8;

	static final int CHANGE_SECURITY = 9;
	static final int SET_PASSWORD = 10;

	static final int TENCENTLOGIN=12 ;

	static final String TYPE = "resource";

	static final String CONTEXT = "context";

	private SDKDelegate m_delegate;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		switch (this.getIntent().getIntExtra(TYPE, LOGIN)) {
			case REGISTER:
				// REGISTER and LOGIN both use UserDelegate; the boolean selects register mode, and
				// only REGISTER forwards the caller's context.
				m_delegate = new UserDelegate(this, true, getIntent()
						.getStringExtra(CONTEXT));
				break;
			case LOGIN:
				m_delegate = new UserDelegate(this, false, "");
				break;
			case WAITING:
				m_delegate = new WaitingDelegate(this);
				break;
			case SHARE:
				m_delegate = new ShareDelegate(this, getIntent().getStringExtra(CONTEXT));
				break;
			case SECURITY:
				m_delegate = new SecurityCodeActivity(this, getIntent().getStringExtra(CONTEXT));
				break;
			case PHONE_PW:
				m_delegate = new PhonePassword(this, getIntent().getStringExtra(CONTEXT));
				break;
			case BINDING:
				m_delegate = new BindingPhone(this, getIntent().getStringExtra(CONTEXT));
				break;
			case BINDING_SECURITY:
				m_delegate = new BindingPhoneSecurity(this, getIntent().getStringExtra(CONTEXT));
				break;
			case CHANGE_PASSWORD:
				m_delegate = new ChangePassword(this, getIntent().getStringExtra(CONTEXT));
				break;
			case CHANGE_SECURITY:
				m_delegate = new ChangePasswordSecurity(this, getIntent().getStringExtra(CONTEXT));
				break;
			case SET_PASSWORD:
				m_delegate = new SetPhonePassword(this, getIntent().getStringExtra(CONTEXT));
				break;
			case TENCENTLOGIN:
				m_delegate = new TencentLoginDelegate(this, getIntent().getStringExtra(CONTEXT));
				break;
		}

	}

	@Override
	protected void onDestroy() {
		// Delegate cleanup runs before the framework's own teardown.
		m_delegate.Destroy();
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		m_delegate.onConfigurationChanged(newConfig);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		m_delegate.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		m_delegate.onNewIntent(intent);
	}

	public SDKDelegate getDelegate() {
		return m_delegate;
	}

	public static void startActivity(Activity parent, int intentType,
			String userContext) {
		// Each call builds a fresh intent; userContext travels as a plain string, such as the JSON
		// built by SDK.login and SDK.Share.
		Intent intent = new Intent(parent, SDKActivity.class);
		intent.putExtra(TYPE, intentType);
		intent.putExtra(CONTEXT, userContext);
		parent.startActivity(intent);
	}

}
