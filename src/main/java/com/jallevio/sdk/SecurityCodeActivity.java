/*
 * Shows the verification code screen, with tip text built around CIAService.getSecurityCode(), and
 * checks the typed code through CIAService.verifySecurityCode when the button is pressed. The
 * callback closes the waiting indicator, then either moves on to another SDKActivity screen for
 * the same account and finishes this one, or only shows a toast. m_succeededSigned records that
 * the screen was left through OnSuccess or OnFail, so Destroy reports a cancelled login to SDK
 * only when the user left some other way.
 */
package com.jallevio.sdk;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.ciaapp.sdk.CIAService;
import cn.ciaapp.sdk.VerificationListener;

public class SecurityCodeActivity extends SDKDelegate implements View.OnClickListener
{
	private EditText m_code_edit;
	public String m_succeededSigned;
	public String m_szAccount;
	/**
	 * Nonzero while a waiting indicator is open and zero when none is, which keeps repeated taps
	 * from opening a second one.
	 */
	private int m_watingID;

	public SecurityCodeActivity(SDKActivity activity, String szPhone)
	{
		super(activity);
		m_szAccount = szPhone;
        //界面初始化
        activity.setContentView(R.layout.verification_code_view);
        activity.findViewById(R.id.verification_check).setOnClickListener(this);
        m_code_edit = (EditText)activity.findViewById(R.id.verification_edit);
        TextView tvCodeTips = (TextView) activity.findViewById(R.id.verification_code_tips);
        
        String text = activity.getResources().getString(R.string.verification_code_tips1);
        text += CIAService.getSecurityCode();
        text += activity.getResources().getString(R.string.verification_code_tips2);
        tvCodeTips.setText(text);
	}
	@Override
	public void onClick(View v)
	{
        if (m_watingID == 0)
        {
    		m_watingID = WaitingDelegate.WaitingNetResult(m_activity);
        }
        String code = m_code_edit.getText().toString();
        CIAService.verifySecurityCode(code, new VerificationListener() {
			@Override
			public void onStateChange(int state, String data, String extra) {
				// Closed before the state is examined, so the indicator goes away for every state,
				// including ignored ones.
				if (m_watingID != 0)
				{
					WaitingDelegate.CancelNetResult(m_watingID);
					m_watingID = 0;
				}
				switch(state)
				{
				case 100: //正常返回
					showToast("验证成功");
					OnSuccess();
					break;
				case 104: //次数限制
					showToast("验证码输入错误超过3次，请重新验证");
					OnFail();
					break;
				case 112: //验证码过期
					showToast("验证码失效，请重新验证");
					OnFail();
					break;
				// Unlike 104 and 112, this state keeps the screen open so the user can type the
				// code again; unlisted states change nothing.
				case 111: //验证码错误
					showToast("验证码错误");
					break;
				default:
					break;
				}
			}
		});
	}
	protected void OnSuccess()
	{
		SDKActivity.startActivity(m_activity, SDKActivity.PHONE_PW, m_szAccount);
		m_succeededSigned = "true";
		m_activity.finish();
	}
	protected void OnFail()
	{
		SDKActivity.startActivity(m_activity, SDKActivity.REGISTER, m_szAccount);
		// Set here too, so leaving for the REGISTER screen is not reported as a cancelled login in
		// Destroy.
		m_succeededSigned = "true";
		m_activity.finish();
	}
	private void showToast(String info) {
		SDKHelp.ShowToast(m_activity, info, Toast.LENGTH_LONG);
	}
	@Override 
	public void Destroy()
	{
		// Null only when neither OnSuccess nor OnFail ran.
		if (m_succeededSigned == null)
		{
			String szError = m_activity.getResources().getString(R.string.result_cancel);
			SDK.Instance().onFailed(SDK.LOGIN, -1, szError);
		}
		super.Destroy();
	}
}
