/*
 * Security-code screen for password changes: it sets m_succeededSigned to "true", opens the
 * set-password screen with m_szAccount on success, and finishes on failure.
 */
package com.jallevio.sdk;

public class ChangePasswordSecurity extends SecurityCodeActivity {

    public ChangePasswordSecurity(SDKActivity context, String phoneno) {
        super(context, phoneno);
        m_succeededSigned = "true";
    }

    protected void OnSuccess() {
        SDKActivity.startActivity(m_activity,
                                  SDKActivity.SET_PASSWORD,
                                  m_szAccount);
        m_activity.finish();
    }
    protected void OnFail() {
        m_activity.finish();
    }
}
