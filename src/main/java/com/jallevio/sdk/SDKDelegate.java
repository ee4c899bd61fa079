package com.jallevio.sdk;

import android.content.Intent;
import android.content.res.Configuration;

/**
 * Base of every screen hosted by SDKActivity. SDKActivity forwards its lifecycle callbacks here;
 * the defaults do nothing.
 */
public abstract class SDKDelegate {
	protected SDKActivity m_activity;

	public SDKDelegate(SDKActivity activity) {
		m_activity = activity;
	}

	public void Destroy() {
	}

	public void onConfigurationChanged(Configuration newConfig) {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onNewIntent(Intent intent) {
	}
}
