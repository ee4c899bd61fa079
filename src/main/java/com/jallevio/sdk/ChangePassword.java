/*
 * Lets a user change the account password either by typing the old password or, when a phone
 * number is bound, by verifying that number. The constructor splits its argument into an account
 * or a phone number and inflates the matching page through m_onChangePage. It also creates
 * m_handler, which routes each network reply to onResult, keyed by CHANGE_BY_PASSWORD or
 * SECURITY_CODE. A successful phone check leads to StartVerification, whose callback opens the
 * set-password screen or the security-code screen. m_watingID is shared by every request; a
 * waiting indicator is opened only when none is tracked, and each reply cancels it.
 */
package com.jallevio.sdk;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.ciaapp.sdk.CIAService;
import cn.ciaapp.sdk.VerificationListener;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePassword extends SDKDelegate {
    private RadioGroup m_rdogPage;
    private RadioButton m_rdoPassword;
    private RadioButton m_rdoPhone;
    private ViewStub m_vsPassword;
    private ViewStub m_vsPhone;
    private EditText m_etAccount;
    private EditText m_etPassword;
    private EditText m_etNewPassword;
    private EditText m_etNewPassword2;
    private EditText m_etPhone;
    private Button m_btnChange;
    private Button m_btnCheck;
    private TextView m_tvTips;
    private Handler m_handler;
    /**
     * Id returned by WaitingDelegate.WaitingNetResult, or 0 when no waiting indicator is tracked;
     * it is reset to 0 after each cancel.
     */
    private int m_watingID;
    static final int CHANGE_BY_PASSWORD = 0;
    static final int SECURITY_CODE = 1;
    /**
     * Exactly one of m_szAccount and m_szPhone is filled from the constructor argument; the other
     * stays empty.
     */
    private String m_szAccount = "";
    private String m_szPhone = "";
    /**
     * Shows one page and hides the other. The inner views are looked up only after the stub is
     * made visible, because a ViewStub inflates its layout on that call and its children cannot be
     * found before. Once the page's button is found, later switches skip the lookup.
     */
    private RadioGroup.OnCheckedChangeListener m_onChangePage = new RadioGroup.OnCheckedChangeListener() {
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (checkedId == m_rdoPhone.getId()) {
                m_vsPassword.setVisibility(View.GONE);
                m_vsPhone.setVisibility(View.VISIBLE);
                if (m_btnCheck == null) {
                    m_etPhone = (EditText)m_activity.findViewById(R.id.et_phone);
                    m_btnCheck = (Button)m_activity.findViewById(R.id.btn_check);
                    m_tvTips = (TextView)m_activity.findViewById(R.id.tv_tips);
                }
                if (m_btnCheck != null) {
                    m_btnCheck.setOnClickListener(m_onPhoneCheck);
                }
                if (m_tvTips != null) {
                    String tips = m_activity.getResources().getString(R.string.change_by_phone_tips);
                    // StringBuilder.replace clamps the end to the length, so "13812345678" becomes
                    // "138*****678" and "12345" becomes "123*****"; numbers shorter than three
                    // characters are shown unmasked.
                    StringBuilder mark = new StringBuilder(m_szPhone);
                    if (mark.length() >= 3) {
                        mark = mark.replace(3, 8, "*****");
                    }
                    tips += mark.toString();
                    m_tvTips.setText(tips);
                }
            } else {
                m_vsPassword.setVisibility(View.VISIBLE);
                m_vsPhone.setVisibility(View.GONE);
                if (m_btnChange == null) {
                    m_etAccount = (EditText) m_activity.findViewById(R.id.account);
                    m_etPassword = (EditText) m_activity.findViewById(R.id.password);
                    m_etNewPassword = (EditText) m_activity.findViewById(R.id.newpassword);
                    m_etNewPassword2 = (EditText) m_activity.findViewById(R.id.newpassword2);
                    m_btnChange = (Button)m_activity.findViewById(R.id.change);
                    if (m_etAccount != null) {
                        m_etAccount.setText(m_szAccount);
                    }
                    if (m_btnChange != null) {
                        m_btnChange.setOnClickListener(m_onChange);
                    }
                }
            }
        }
    };
    /**
     * Checks the rules in order and shows the toast of the first one that fails; the request is
     * sent only when all pass. Values arrive already encoded and MD5-hashed, so the equality
     * checks compare hashes, and a field outside its length limits arrives as null.
     */
    View.OnClickListener m_onChange = new View.OnClickListener() {
        public void onClick(View view) {
            String account  = GetAccount(true);
            String oldPW    = GetPasswd(true, m_etPassword);
            String newPW    = GetPasswd(true, m_etNewPassword);
            String newPW2   = GetPasswd(true, m_etNewPassword2);
            if (null == account || account.length() < 4 || account.length() > 20) {
                SDKHelp.ShowToast(m_activity, R.string.register_account_error, Toast.LENGTH_LONG);
            } else if (null == newPW || newPW.length() < 6 || null == oldPW || oldPW.length() < 6) {
                SDKHelp.ShowToast(m_activity, R.string.register_passwd_error, Toast.LENGTH_LONG);
            } else if (!newPW.equals(newPW2)) {
                SDKHelp.ShowToast(m_activity, R.string.pw_diff, Toast.LENGTH_LONG);
            } else if (newPW.equals(oldPW)) {
                SDKHelp.ShowToast(m_activity, "新密码不能与旧密码相同", Toast.LENGTH_LONG);
            } else {
                // The reply comes back on m_handler tagged CHANGE_BY_PASSWORD.
                String url = m_activity.getResources().getString(R.string.change_by_password_url);
                url += ("?account=" + account);
                url += ("&md5=" + oldPW);
                url += ("&newmd5=" + newPW);
                SDKHelp.RequestURL(CHANGE_BY_PASSWORD, url, m_handler);
                // Repeated taps before the reply do not stack indicators.
                if (0 == m_watingID) {
                    m_watingID = WaitingDelegate.WaitingNetResult(m_activity);
                }
            }
        }
    };
    /**
     * The typed number must be well formed and equal to m_szPhone before the server is asked about
     * it. The field stays disabled while the check runs and is re-enabled on a local failure here,
     * on an error reply in onResult, or at the end of the verification callback.
     */
    View.OnClickListener m_onPhoneCheck = new View.OnClickListener() {
        public void onClick(View view) {
            if (m_etPhone != null) {
                m_etPhone.setEnabled(false);
                String strPhone = m_etPhone.getText().toString();
                if (!SDKHelp.isMobileNO(strPhone)) {
                    m_etPhone.setEnabled(true);
                    SDKHelp.ShowToast(m_activity, R.string.phone_err, Toast.LENGTH_LONG);
                } else if (!strPhone.equals(m_szPhone)) {
                    m_etPhone.setEnabled(true);
                    SDKHelp.ShowToast(m_activity, R.string.phone_err, Toast.LENGTH_LONG);
                } else {
                    String regurl = m_activity.getResources()
                                              .getString(R.string.check_phone_url);
                    regurl += ("?account=" + strPhone);
                    // The account parameter is the phone number itself.
                    SDKHelp.RequestURL(SECURITY_CODE, regurl, m_handler);
                    if (0 == m_watingID) {
                        m_watingID = WaitingDelegate.WaitingNetResult(m_activity);
                    }
                }
            }
        }
    };

    /**
     * For example, "user1;13812345678" sets m_szPhone and opens the phone page, while "user1" sets
     * only m_szAccount and opens the password page. setContentView must run before any
     * findViewById.
     */
    public ChangePassword(SDKActivity context, String phoneno) {
        super(context);
        // split drops trailing empty strings, so "user1;" yields one part and is treated as an
        // account.
        String[] arr = phoneno.split(";");
        if (arr.length > 1) {
            m_szPhone = arr[1];
        } else {
            m_szAccount = arr[0];
        }

        m_activity.setContentView(R.layout.change_password_view);

        m_rdogPage = (RadioGroup)m_activity.findViewById(R.id.rdog_page);
        m_rdoPassword = (RadioButton)m_activity.findViewById(R.id.rdo_password);
        m_rdoPhone = (RadioButton)m_activity.findViewById(R.id.rdo_phone);
        m_vsPassword = (ViewStub)m_activity.findViewById(R.id.vs_password);
        m_vsPhone = (ViewStub)m_activity.findViewById(R.id.vs_phone);
        // The listener is attached only after these setChecked calls, so they do not trigger it.
        // The first page is therefore inflated by calling the listener directly; it ignores its
        // group argument, so passing null works.
        boolean bPhone = m_szPhone.length() != 0;
        m_rdoPhone.setChecked(bPhone);
        m_rdoPassword.setChecked(!bPhone);
        if (bPhone) {
            m_onChangePage.onCheckedChanged(null, m_rdoPhone.getId());
        } else {
            m_onChangePage.onCheckedChanged(null, m_rdoPassword.getId());
        }
        if (m_rdogPage != null) {
            m_rdogPage.setOnCheckedChangeListener(m_onChangePage);
        }

        // Built on the main looper so that onResult, which touches views, runs on the UI thread.
        m_handler = new Handler(m_activity.getMainLooper())
        {
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                ChangePassword.this.onResult(msg.what, (String) msg.obj);
            }
        };
        TextView tvBack = (TextView)m_activity.findViewById(R.id.back);
        if (tvBack != null) {
            tvBack.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    m_activity.finish();
                }
            });
        }
    }

    /**
     * First cancels the waiting indicator. A result that UserDelegate.GetErrorStringID maps to a
     * value above 65536 is shown as a toast and ends handling. Otherwise a password change reports
     * success and closes the screen, while a phone check goes on to verification only when the
     * reply's "result" is 0.
     */
    private void onResult(int type, final String result) {
        if (0 != m_watingID) {
            WaitingDelegate.CancelNetResult(m_watingID);
            m_watingID = 0;
        }
        int error = UserDelegate.GetErrorStringID(result);
        if (error > 65536)
        {
            SDKHelp.ShowToast(m_activity, error, Toast.LENGTH_LONG);
            // Only the phone path disables an input, so only that path re-enables one.
            if (type == SECURITY_CODE) {
                m_etPhone.setEnabled(true);
            }
            return;
        }
        switch (type) {
            case CHANGE_BY_PASSWORD:
                SDKHelp.ShowToast(m_activity, R.string.password_finish, Toast.LENGTH_LONG);
                m_activity.finish();
                break;
            case SECURITY_CODE: {
                try {
                    JSONObject oResult = new JSONObject(result);
                    int exist = oResult.getInt("result");
                    if (exist == 0) {
                        String strPhone = m_etPhone.getText().toString();
                        // The indicator closed at the top is reopened for verification; the
                        // StartVerification listener closes it again.
                        if (0 == m_watingID) {
                            m_watingID = WaitingDelegate.WaitingNetResult(m_activity);
                        }
                        StartVerification(strPhone);
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON, or that lacks an integer "result", lands here.
                    SDKHelp.ShowToast(m_activity, R.string.result_error_unknow, Toast.LENGTH_LONG);
                }
                break;
            }
        }
    }

    /**
     * The listener reads m_etPhone and m_watingID, so verification assumes the phone page has been
     * inflated.
     */
    private void StartVerification(final String szPhone) {
        CIAService.startVerification(szPhone,
                                     new VerificationListener() {
            @Override
            public void onStateChange(int state, String msg, String transId) {
                // State 121 keeps the indicator open and, by returning early below, also keeps the
                // phone field disabled. Every other state closes the indicator.
                if (0 != m_watingID && 121 != state) {
                    WaitingDelegate.CancelNetResult(m_watingID);
                    m_watingID = 0;
                }
                switch (state) {
                case 100: {
                    SDKHelp.ShowToast(m_activity, "验证通过", Toast.LENGTH_LONG);
                    SDKActivity.startActivity(m_activity,
                                              SDKActivity.SET_PASSWORD,
                                              m_etPhone.getText().toString());
                    m_activity.finish();
                    break;
                }
                case 101: { //验证失败
                    SDKHelp.ShowToast(m_activity, "验证失败:" + msg, Toast.LENGTH_LONG);
                    break;
                }
                case 110: { //验证码模式
                    SDKHelp.ShowToast(m_activity, "验证码模式", Toast.LENGTH_LONG);
                    SDKActivity.startActivity(m_activity,
                                              SDKActivity.CHANGE_SECURITY,
                                              m_etPhone.getText().toString());
                    m_activity.finish();
                    break;
                }
                case 121: {
                    SDKHelp.ShowToast(m_activity, msg, Toast.LENGTH_LONG);
                    return;
                }
                case 131: { //异常
                    SDKHelp.ShowToast(m_activity, "请求异常：" + msg, Toast.LENGTH_LONG);
                    break;
                }
                }

                // Reached by every state except 121, unlisted states included, so the user can
                // retry.
                m_etPhone.setEnabled(true);
            }
        });
    }

    /**
     * Returns null unless the typed text is 4 to 20 characters long. The bounds are checked before
     * encoding.
     */
    private String GetAccount(boolean encode) {
        String account = m_etAccount.getText().toString();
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

    /**
     * Returns null for fewer than six characters; otherwise it returns the SDKHelp.md5 of the text
     * when md5 is true.
     */
    private String GetPasswd(boolean md5, EditText etPassword) {
        String password = etPassword.getText().toString();
        if (password == null ||
            password.length() < 6) {
            return null;
        }
        if (md5) {
            password = SDKHelp.md5(password);
        }
        return password;
    }
}
