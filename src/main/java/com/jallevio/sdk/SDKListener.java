/*
 * Callbacks reporting success with a Bundle, or failure with a code and message.
 */
package com.jallevio.sdk;

import android.os.Bundle;

public interface SDKListener {
	void onSuccess(Bundle data);
	void onFailture(int code, String msg);
}
