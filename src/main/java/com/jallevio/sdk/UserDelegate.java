/*
 * Drives the SDK's login and register screens: it wires the buttons, validates the account and
 * password fields, sends requests through SDKHelp.RequestURL, and handles each reply on the main
 * thread in onResult. Saved accounts live in a JSON object, m_accountInfos, backed by a file in
 * app storage. Each entry maps an account to an "index:password" string, and the highest index
 * marks the account saved most recently. That object feeds both the prefilled login fields and the
 * dropdown list. Finishing a flow reports to SDK.Instance().onSucceeded. Handing off to another
 * SDK screen sets m_succeededSigned, so Destroy does not report a cancellation.
 */
package com.jallevio.sdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import cn.ciaapp.sdk.CIAService;
import cn.ciaapp.sdk.VerificationListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDelegate extends SDKDelegate {

	/**
	 * Request type codes. Each one goes to RequestURL, comes back as the message's what value, and
	 * picks the branch in onResult.
	 */
	static final int USER_OPERATION = 0;
	/**
	 * For this type, error replies are not toasted. A successful reply fills the account and
	 * password fields instead of completing the login.
	 */
	static final int AUTO_REGISTER = 1;
	static final int CHECK_PHONE = 2;
	static final int CHECK_EXIST = 3;
	static final int CHECK_BOUND = 4;
	/**
	 * Tracks whether m_popList is showing, so the dropdown button can toggle it.
	 */
	private boolean isShow = false;

	/**
	 * Setting m_succeededSigned before finishing stops Destroy from reporting this hand-off to the
	 * login screen as a cancellation.
	 */
	private OnClickListener m_onReturn = new OnClickListener() {
		@Override
		public void onClick(View v) {
			m_succeededSigned = "true";
			SDKActivity.startActivity(m_activity, SDKActivity.LOGIN, "");
			m_activity.finish();
		}
	};

	/**
	 * Switches the register layout between the phone page and the fast (account/password) page.
	 * The constructor calls it directly; after that, the radio group calls it.
	 */
	private OnCheckedChangeListener m_onChangePage = new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (checkedId == m_phone_register.getId()) {
				m_phone_register. // 设置选中颜色
						setTextColor(m_activity.getResources()
								.getColor(R.color.white));
				m_fast_register. // 设置未选中颜色
						setTextColor(m_activity.getResources()
								.getColor(R.color.gray));
				// A ViewStub inflates its layout the first time it is made visible. The
				// findViewById calls below must therefore run after these visibility changes, or
				// they return null.
				m_fast_view.setVisibility(View.GONE); // 设置某个元素不显示
				m_phone_view.setVisibility(View.VISIBLE); // 设置某个元素可见
				// Lookups run once per page; the null check keeps listeners from being attached
				// twice when the user switches pages repeatedly.
				if (m_phone_check == null) {
					m_phone_edit = (EditText) m_activity
							.findViewById(R.id.phone_edit);
					m_phone_check = (Button) m_activity
							.findViewById(R.id.phone_check);
					if (m_phone_check != null) {
						m_phone_check.setOnClickListener(m_onPhoneCheck);
					}
				}
				// Only an 11-character number passed into the constructor is copied into the phone
				// field.
				if (m_nPhoneNo != null && m_nPhoneNo.length() == 11) {
					m_phone_edit.setText(m_nPhoneNo);
				}
			} else {
				m_phone_register. // 设置未选中颜色
						setTextColor(m_activity.getResources()
								.getColor(R.color.gray));
				m_fast_register. // 设置选中颜色
						setTextColor(m_activity.getResources()
								.getColor(R.color.white));
				m_fast_view.setVisibility(View.VISIBLE); // 设置某个元素可见
				m_phone_view.setVisibility(View.GONE); // 设置某个元素不显示
				if (m_register == null) {
					// Replaces the m_account and m_password references from the constructor with
					// the fields inflated by the fast-view stub.
					m_account = (TextView) m_activity
							.findViewById(R.id.account);
					m_password = (TextView) m_activity
							.findViewById(R.id.password);
					m_register = (Button) m_activity
							.findViewById(R.id.register);
					if (m_register != null) {
						m_register.setOnClickListener(m_onRegister);
					}
				}
				if (m_return == null) {
					m_return = (Button) m_activity.findViewById(R.id.back);
					if (m_return != null) {
						m_return.setOnClickListener(m_onReturn);
					}
				}
				// GetAccount returns null for an empty field or a length outside 4..20. In that
				// case a random 8-character name is suggested, so an account the user already
				// typed is kept.
				String strAccount = GetAccount(true);
				if (strAccount == null) {
					String account = GetRandAccount();
					m_account.setText(account);
				}
			}
		}
	};

	private OnClickListener m_onEnterRegister = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Marks the hand-off to the register screen so Destroy does not report a cancellation.
			m_succeededSigned = "true";
			SDKActivity.startActivity(m_activity, SDKActivity.REGISTER, "");
			m_activity.finish();
		}
	};

	private OnClickListener m_onLogin = new OnClickListener() {
		@Override
		public void onClick(View v) {
			String account = GetAccount(true);
			// GetAccount already returns null outside 4..20 characters, so in practice this check
			// reduces to the null test; the same holds for the password check below.
			if (account == null || account.length() < 4 || account.length() > 20) {
				SDKHelp.ShowToast(m_activity, R.string.login_account_error, Toast.LENGTH_LONG);
				return;
			}

			String password = GetPasswd(true);
			if (password == null || password.length() < 6) {
				SDKHelp.ShowToast(m_activity, R.string.login_passwd_error, Toast.LENGTH_LONG);
				return;
			}

			String url = m_activity.getResources().getString(R.string.login_url);

			// The query carries the encoded account and the MD5 of the password, never the plain
			// text. The reply reaches onResult as USER_OPERATION.
			url += "?pid=" + SDK.Instance().pid();
			url += "&gid=" + SDK.Instance().gid();
			url += "&account=" + account;
			url += "&md5=" + password;

			SDKHelp.RequestURL(UserDelegate.USER_OPERATION, url, m_handler);
			// m_watingID is 0 when no waiting indicator is open; the check keeps a second click
			// from opening another one.
			if (m_watingID == 0) {
				m_watingID = WaitingDelegate.WaitingNetResult(m_activity);
			}
		}
	};

	/**
	 * Same validation and query format as login, only the URL resource differs. A successful reply
	 * also lands in the USER_OPERATION branch and completes the sign-in.
	 */
	OnClickListener m_onRegister = new OnClickListener() {
		@Override
		public void onClick(View v) {
			String account = GetAccount(true);
			if (account == null || account.length() < 4 || account.length() > 20) {
				SDKHelp.ShowToast(m_activity, R.string.register_account_error, Toast.LENGTH_LONG);
				return;
			}
			String password = GetPasswd(true);
			if (password == null || password.length() < 6) {
				SDKHelp.ShowToast(m_activity, R.string.register_passwd_error, Toast.LENGTH_LONG);
				return;
			}

			String url = m_activity.getResources().getString(R.string.register_url);

			url += "?pid=" + SDK.Instance().pid();
			url += "&gid=" + SDK.Instance().gid();
			url += "&account=" + account;
			url += "&md5=" + password;

			SDKHelp.RequestURL(UserDelegate.USER_OPERATION, url, m_handler);
			if (m_watingID == 0) {
				m_watingID = WaitingDelegate.WaitingNetResult(m_activity);
			}
		}
	};

	OnClickListener m_onPhoneCheck = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (m_phone_edit != null) {
				// The phone field stays disabled while the request runs. It is enabled again here
				// for an invalid number, by onResult on an error reply, or after the verification
				// callback.
				m_phone_edit.setEnabled(false);
				String strPhone = m_phone_edit.getText().toString();
				if (SDKHelp.isMobileNO(strPhone) == false) {
					m_phone_edit.setEnabled(true);
					SDKHelp.ShowToast(m_activity, R.string.phone_err,
							Toast.LENGTH_LONG);
				} else {
					String url = m_activity.getResources().getString(
							R.string.exist_url);
					url += "?account=" + strPhone;
					SDKHelp.RequestURL(UserDelegate.CHECK_EXIST, url, m_handler);
					if (m_watingID == 0) {
						m_watingID = WaitingDelegate
								.WaitingNetResult(m_activity);
					}
				}
			}
		}
	};
	/**
	 * Completes a login. It is invoked directly from onResult with a null dialog, and it relies on
	 * m_succeededSigned having been set first.
	 */
	DialogInterface.OnClickListener m_onSucceeded = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Passing false yields the raw account and plain password, which is what gets saved
			// locally and handed to the caller.
			String username = GetAccount(false);
			String passwd = GetPasswd(false);
			Bundle bundle = new Bundle();
			// 用户编号
			bundle.putString("userid", username);
			// 用户昵称
			bundle.putString("username", username);
			// 用户签名
			bundle.putString("signed", m_succeededSigned);
			// 渠道标识
			bundle.putString("channel", "acmeplay");
			// 用户头像
			bundle.putString("head_portrait", "");
			// The account is saved before finish, so its new highest index makes it the prefilled
			// account next time.
			SaveAccountInfo(username, passwd);
			SDKHelp.ShowToast(m_activity, R.string.result_succeed,
					Toast.LENGTH_LONG);
			m_activity.finish();
			SDK.Instance().onSucceeded(SDK.LOGIN, bundle);
		}
	};
	/**
	 * Null means no outcome yet. Destroy reports a cancellation only while it is still null.
	 */
	private String m_succeededSigned = null;

	/**
	 * The constructor picks the register or login layout, looks up every view the layout may
	 * contain (any can be null), attaches listeners, loads saved accounts, and creates the result
	 * handler.
	 */
	public UserDelegate(SDKActivity activity, boolean bRegister,
			String phoneno) {
		super(activity);
		m_activity
				.setContentView(bRegister ? R.layout.register_view
						: R.layout.login_view);
		m_login = (Button) m_activity.findViewById(R.id.login);
		m_enterregister = (Button) m_activity.findViewById(R.id.enter_register);
		m_fast_view = (ViewStub) m_activity.findViewById(R.id.fast_view);
		m_phone_view = (ViewStub) m_activity.findViewById(R.id.phone_view);
		m_register_group = (RadioGroup) m_activity.findViewById(R.id.register_group);
		m_phone_register = (RadioButton) m_activity.findViewById(R.id.phone_register);
		m_fast_register = (RadioButton) m_activity.findViewById(R.id.fast_register);
		m_dropdown = (ImageButton) m_activity.findViewById(R.id.dropdown);
		m_account = (TextView) m_activity.findViewById(R.id.account);
		m_password = (TextView) m_activity.findViewById(R.id.password);
		m_binding = (TextView) m_activity.findViewById(R.id.binding_phone);
		TextView tvChangePassword = (TextView) m_activity
				.findViewById(R.id.find_password);
		if (bRegister) {
			boolean bFast = true;
			// An 11-character phoneno opens the phone page prefilled; any other value opens the
			// fast page. phoneno must be non-null here.
			if (phoneno.length() == 11) {
				bFast = false;
				m_nPhoneNo = phoneno;
				// Called directly because the radio group listener is attached only further down.
				// For the same reason, the setChecked calls that follow do not fire it a second
				// time.
				m_onChangePage.onCheckedChanged(null,
						m_phone_register.getId());
			} else {
				m_onChangePage.onCheckedChanged(null,
						m_fast_register.getId());
			}
			m_phone_register.setChecked(!bFast);
			m_fast_register.setChecked(bFast);
		}
		if (m_login != null) {
			m_login.setOnClickListener(m_onLogin);
		}
		if (m_enterregister != null) {
			m_enterregister.setOnClickListener(m_onEnterRegister);
		}
		if (m_register_group != null) {
			m_register_group.setOnCheckedChangeListener(m_onChangePage);
		}
		if (m_binding != null) {
			m_binding.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String account = GetAccount(true);
					if (account == null || account.length() < 4
							|| account.length() > 20) {
						SDKHelp.ShowToast(m_activity, R.string.login_account_error,
								Toast.LENGTH_LONG);
						return;
					}

					String password = GetPasswd(true);
					if (password == null || password.length() < 6) {
						SDKHelp.ShowToast(m_activity, R.string.login_passwd_error,
								Toast.LENGTH_LONG);
						return;
					}
					String url = m_activity.getResources().getString(
							R.string.check_bound_url);
					url += "?account=" + account;
					url += "&md5=" + password;
					SDKHelp.RequestURL(UserDelegate.CHECK_BOUND, url,
							m_handler);
					if (m_watingID == 0) {
						m_watingID = WaitingDelegate
								.WaitingNetResult(m_activity);
					}
				}
			});
		}
		if (tvChangePassword != null) {
			tvChangePassword.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String account = GetAccount(true);
					if (account == null || account.length() < 4
							|| account.length() > 20) {
						SDKHelp.ShowToast(m_activity, R.string.login_account_error,
								Toast.LENGTH_LONG);
						return;
					}
					String url = m_activity.getResources().getString(
							R.string.check_phone_url);
					url += "?account=" + account;
					SDKHelp.RequestURL(UserDelegate.CHECK_PHONE, url,
							m_handler);
					if (m_watingID == 0) {
						m_watingID = WaitingDelegate
								.WaitingNetResult(m_activity);
					}
				}
			});
		}

		// Loaded here because the prefill below, the dropdown adapter and SaveAccountInfo all read
		// this object.
		m_accountInfos = LoadAccountInfo();

		// Bound to the main looper, so onResult and every view update it makes run on the UI
		// thread. Its what value is the request type, and obj is the raw reply text.
		m_handler = new Handler(m_activity.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				onResult(msg.what, (String) msg.obj);
			}
		};
		if (m_login != null) {
			// 设置登陆界面列表的第一个为上次成功登陆的帐号
			if (m_accountInfos.keys() != null
					&& m_accountInfos.keys().hasNext()) {
				try {
					String account = null;
					// Starting at -1 means that even entries with no "index:" prefix (index 0) can
					// be picked. For example, {"a1":"1:x","b2":"3:y"} prefills "b2" with password
					// "y".
					int maxIndex = -1;
					Iterator<String> it = m_accountInfos.keys();
					while (it.hasNext()) {
						String key = it.next();
						String value = m_accountInfos.getString(key);
						int curIndex = getAccountIndex(value);
						if (curIndex > maxIndex) {
							maxIndex = curIndex;
							account = key;
						}
					}
					m_account.setText(account);
					m_password.setText(getAccountPass(m_accountInfos.getString(account)));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			setUpIbtnListeners();
		}
	}

	@Override
	public void Destroy() {
		// Only a screen with a login or register button, closed without success or a hand-off,
		// reports a failure with code -1.
		if (m_succeededSigned == null
				&& (m_login != null || m_register != null)) {
			String error = m_activity.getResources().getString(
					R.string.result_cancel);
			SDK.Instance().onFailed(SDK.LOGIN, -1, error);
		}
		super.Destroy();
	}

	/**
	 * Parses the index prefix: "3:secret" gives 3, and a value with no colon gives 0.
	 */
	private int getAccountIndex(String value) {
		int pos = value.indexOf(':');
		return (pos >= 0) ? Integer.valueOf(value.substring(0, pos)) : 0;
	}

	/**
	 * Returns the text after the first colon: "3:secret" gives "secret", and a value with no colon
	 * is returned whole.
	 */
	private String getAccountPass(String value) {
		int pos = value.indexOf(':');
		return (pos >= 0) ? value.substring(pos + 1) : value;
	}

	/**
	 * Maps a list position to a key by walking the keys iterator pos steps, so row order follows
	 * the JSONObject's key order. A position past the end gives "".
	 */
	private String getKey(int pos) {
		Iterator<String> it = m_accountInfos.keys();
		while (it.hasNext() && pos >= 0) {
			String key = it.next();
			if (pos == 0) {
				return key;
			}
			pos--;
		}
		return "";
	}

	/**
	 * Any read or parse failure leaves accounts null, so callers get an empty object, never null.
	 */
	private JSONObject LoadAccountInfo() {
		// 打开本地目录
		File userInfoDir = new File(m_activity.getFilesDir(), "userinfo");
		if (!userInfoDir.exists()) {
			userInfoDir.mkdir();
		}
		File saveFile = new File(userInfoDir, "9esdk.save");
		JSONObject accounts = null;
		if (saveFile.exists()) {
			try {
				FileInputStream inStream = new FileInputStream(saveFile);
				byte buffer[] = new byte[inStream.available()];
				inStream.read(buffer);
				accounts = new JSONObject(new String(buffer, "UTF-8"));
				inStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (accounts == null) {
			accounts = new JSONObject();
		}
		return accounts;
	}

	/**
	 * Removes the account, then, when passwd is non-null, re-adds it with an index one above the
	 * current maximum and rewrites the whole file. A null passwd just deletes the entry.
	 */
	private void SaveAccountInfo(String account, String passwd) {
		try {
			m_accountInfos.remove(account);
			if (passwd != null) {
				// Starting at 0 gives the first saved account index 1.
				int maxIndex = 0;
				Iterator<String> it = m_accountInfos.keys();
				while (it.hasNext()) {
					String key = it.next();
					String value = m_accountInfos.getString(key);
					int curIndex = getAccountIndex(value);
					if (curIndex > maxIndex) {
						maxIndex = curIndex;
					}
				}
				// With saved indices 1 and 3, the account is stored as "4:" followed by the
				// password as entered.
				String s = String.valueOf(maxIndex + 1) + ":" + passwd;
				m_accountInfos.put(account, s);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// 打开本地目录
		File userInfoDir = new File(m_activity.getFilesDir(), "userinfo");
		if (!userInfoDir.exists()) {
			userInfoDir.mkdir();
		}
		File saveFile = new File(userInfoDir, "9esdk.save");
		try {
			// The file is overwritten with the full JSON text, so the file always mirrors
			// m_accountInfos after this call.
			FileOutputStream outStream = new FileOutputStream(saveFile);
			outStream.write(m_accountInfos.toString().getBytes("UTF-8"));
			outStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when the field's length is outside 4..20; otherwise it returns the text, passed
	 * through SDKHelp.encode when encode is true.
	 */
	private String GetAccount(boolean encode) {
		String account = m_account.getText().toString();
		if (account != null && account.length() >= 4 && account.length() <= 20) {
			if (encode) {
				account = SDKHelp.encode(account);
			}
		} else {
			account = null;
		}
		return account;
	}

	/**
	 * Returns null for fewer than 6 characters; otherwise it returns the text, or its MD5 when md5
	 * is true.
	 */
	private String GetPasswd(boolean md5) {
		String password = m_password.getText().toString();
		if (password != null && password.length() >= 6) {
			if (md5) {
				password = SDKHelp.md5(password);
			}
		} else {
			password = null;
		}
		return password;
	}

	private String GetRandAccount() {
		String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
		// RandInt(36 - 10) picks only from the first 26 characters, so the name always starts with
		// a letter. The loop then adds 7 characters from all 36, giving 8 in total, inside the
		// 4..20 range GetAccount accepts.
		String account = String.valueOf(chars.charAt(RandInt(chars.length() - 10)));
		for (int i = 1; i < 8; ++i) {
			account += chars.charAt(RandInt(chars.length()));
		}
		return account;
	}

	private int RandInt(int max) {
		Random random = new Random();
		return random.nextInt(max);
	}

	/**
	 * Maps a reply to either a string resource ID or the reply's own non-negative "result" value.
	 * An empty or unparseable reply maps to http_error.
	 */
	public static int GetErrorStringID(String result) {
		if (result == null || result.length() == 0) {
			return R.string.http_error;
		}

		int error;
		try {
			JSONObject o = new JSONObject(result);
			error = o.getInt("result");
		} catch (JSONException e) {
			e.printStackTrace();
			return R.string.http_error;
		}

		switch (error) {
		case -12:
			error = R.string.result_error12;
			break;
		case -11:
			error = R.string.result_error11;
			break;
		case -10:
			error = R.string.result_error10;
			break;
		case -9:
			error = R.string.result_error9;
			break;
		case -8:
			error = R.string.result_error8;
			break;
		case -7:
			error = R.string.result_error7;
			break;
		case -6:
			error = R.string.result_error6;
			break;
		case -5:
			error = R.string.result_error5;
			break;
		case -4:
			error = R.string.result_error4;
			break;
		case -3:
			error = R.string.result_error3;
			break;
		case -2:
			error = R.string.result_error2;
			break;
		case -1:
			error = R.string.result_error1;
			break;
		// Negative codes without their own message map to result_error_unknow. Zero and positive
		// results are returned unchanged, which lets onResult tell them apart from resource IDs.
		default:
			if (error < 0) {
				error = R.string.result_error_unknow;
			}
			break;
		}

		return error;
	}

	/**
	 * Closes any waiting indicator, classifies the reply, then handles success by request type.
	 */
	private void onResult(int type, String result) {
		if (m_watingID != 0) {
			WaitingDelegate.CancelNetResult(m_watingID);
			m_watingID = 0;
		}
		int error = GetErrorStringID(result);
		// Android resource IDs are far above 0x10000, so a value this large means GetErrorStringID
		// found an error, while a small result code falls through as success.
		if (error > 0x10000) {
			if (type != UserDelegate.AUTO_REGISTER) {
				SDKHelp.ShowToast(m_activity, error, Toast.LENGTH_LONG);
			}
			if (type == UserDelegate.CHECK_EXIST) {
				m_phone_edit.setEnabled(true);
			}
		} else {
			switch (type) {
			// Both types read "username" (decoded) and "signed" from the reply.
			case USER_OPERATION:
			case AUTO_REGISTER:
				String username = null;
				String signed = null;
				try {
					JSONObject o = new JSONObject(result);
					username = SDKHelp.decode(o.getString("username"));
					signed = o.getString("signed");
				} catch (JSONException e) {
					SDKHelp.ShowToast(m_activity, R.string.result_error_unknow,
							Toast.LENGTH_LONG);
					break;
				}
				m_account.setText(username);
				// On this path, the signed value fills the password field instead of finishing the
				// login.
				if (type == UserDelegate.AUTO_REGISTER) {
					m_password.setText(signed);
				} else {
					m_succeededSigned = signed;
					m_onSucceeded.onClick(null, 0);
				}
				break;
			// The phone check reply carries 0 in "result" to continue to verification. The waiting
			// indicator reopens for the verification call.
			case CHECK_EXIST:
				try {
					JSONObject o = new JSONObject(result);
					int exist = o.getInt("result");
					if (exist == 0) {
						final String strPhone = m_phone_edit.getText()
								.toString();
						if (m_watingID == 0) {
							m_watingID = WaitingDelegate
									.WaitingNetResult(m_activity);
						}
						// The listener's callback closes the indicator, except for code 121, then
						// acts on the code. Codes 100 and 110 open the PHONE_PW and SECURITY
						// screens with the number and set m_succeededSigned so Destroy stays
						// quiet.
						CIAService.startVerification(strPhone,
								new VerificationListener() {
									@Override
									public void onStateChange(int code,
											String message, String transactionID) {
										// 121 keeps the waiting dialog and the input disabled
										if (m_watingID != 0
												&& 121 != code) {
											WaitingDelegate
													.CancelNetResult(m_watingID);
											m_watingID = 0;
										}
										switch (code) {
										case 100:
											SDKHelp.ShowToast(m_activity, "验证通过",
													Toast.LENGTH_LONG);
											SDKActivity
													.startActivity(
															m_activity,
															SDKActivity.PHONE_PW,
															m_phone_edit
																	.getText()
																	.toString());
											m_succeededSigned = "true";
											m_activity.finish();
											break;
										case 101:
											SDKHelp.ShowToast(m_activity, "验证失败:"
													+ message, Toast.LENGTH_LONG);
											break;
										case 110:
											SDKHelp.ShowToast(m_activity,
													"验证码模式", Toast.LENGTH_LONG);
											SDKActivity
													.startActivity(
															m_activity,
															SDKActivity.SECURITY,
															m_phone_edit
																	.getText()
																	.toString());
											m_succeededSigned = "true";
											m_activity.finish();
											break;
										case 131:
											SDKHelp.ShowToast(m_activity,
													"请求异常：" + message,
													Toast.LENGTH_LONG);
											break;
										case 121:
											SDKHelp.ShowToast(m_activity,
													message, Toast.LENGTH_LONG);
											return;
										default:
											break;
										}
										// Every code except 121, which returns above, ends here
										// with the phone field enabled again.
										m_phone_edit.setEnabled(true);
									}
								});
					}
				} catch (JSONException e) {
					SDKHelp.ShowToast(m_activity, R.string.result_error_unknow,
							Toast.LENGTH_LONG);
				}
				break;
			case CHECK_PHONE:
				// On a parse failure the break skips opening the screen, so CHANGE_PASSWORD only
				// ever gets a complete "user;phone" string.
				StringBuffer sb = new StringBuffer();// 拼成“user;phone”的格式作为传入参数
				try {
					JSONObject o = new JSONObject(result);
					String user = SDKHelp.decode(o.getString("user"));
					String phone = SDKHelp.decode(o.getString("phone"));
					sb.append(user).append(";").append(phone);
				} catch (JSONException e) {
					SDKHelp.ShowToast(m_activity, R.string.result_error_unknow,
							Toast.LENGTH_LONG);
					break;
				}
				SDKActivity.startActivity(m_activity, SDKActivity.CHANGE_PASSWORD,
						sb.toString());
				break;
			case CHECK_BOUND:
				SDKActivity.startActivity(m_activity, SDKActivity.BINDING,
						GetAccount(false));
				m_succeededSigned = "true";
				break;
			}
		}
	}

	private Button m_login;
	private Button m_enterregister;
	private ViewStub m_fast_view;
	private ViewStub m_phone_view;
	private RadioGroup m_register_group;
	private RadioButton m_phone_register;
	private RadioButton m_fast_register;
	private ImageButton m_dropdown;
	private TextView m_account;
	private TextView m_password;
	private TextView m_binding;
	private Button m_return;
	private Button m_register;
	private EditText m_phone_edit;
	private String m_nPhoneNo;
	private Button m_phone_check;
	/**
	 * Shared by the prefill, the dropdown adapter and SaveAccountInfo. Changes to it show in the
	 * list only after notifyDataSetChanged.
	 */
	JSONObject m_accountInfos;

	private Handler m_handler;
	private PopupAdapter m_adapter;
	private ListView m_listView;
	private PopupWindow m_popList;
	/**
	 * Holds the ID returned by WaitingDelegate.WaitingNetResult, and 0 while none is open;
	 * onResult and the verification callback reset it.
	 */
	private int m_watingID;

	/**
	 * Called only when the login layout is shown. The first click builds the popup list sized to
	 * the account field and shows it; later clicks toggle it using isShow.
	 */
	public void setUpIbtnListeners() {
		m_dropdown.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (m_popList == null) {
					if (m_adapter == null) {
						m_adapter = new PopupAdapter(m_activity);
						m_listView = new ListView(m_activity);
						m_popList = new PopupWindow(m_listView,
								m_account.getWidth(),
								ViewGroup.LayoutParams.WRAP_CONTENT);
						m_listView.setAdapter(m_adapter);
						m_popList.showAsDropDown(m_account);
						isShow = true;
					}
				} else {
					if (isShow) {
						m_popList.dismiss();
						isShow = false;
					} else {
						m_popList.showAsDropDown(m_account);
						isShow = true;
					}
				}
			}
		});
	}

	/**
	 * One row per saved account. getView resolves each row's account through getKey, and getItem
	 * is not used to look up accounts.
	 */
	class PopupAdapter extends BaseAdapter {

		private LayoutInflater layoutInflater;
		private Context context;

		public PopupAdapter() {

		}

		public PopupAdapter(Context context) {
			this.context = context;
		}

		public int getCount() {
			// The count follows m_accountInfos directly, so a removal needs only
			// notifyDataSetChanged for the list to shrink.
			return m_accountInfos.length();
		}

		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Cached in the row's tag so a recycled row skips the findViewById calls.
		 */
		class Holder {
			Button tv;
			ImageButton ibtn;

			void setId(int position) {
				tv.setId(position);
				ibtn.setId(position);
			}
		}

		public View getView(final int position, View view, ViewGroup arg2) {
			final String name = getKey(position);
			Holder holder = null;
			// A null view means a new row must be inflated; otherwise the holder stored in its tag
			// is reused.
			if (view == null) {
				layoutInflater = LayoutInflater.from(context);
				view = layoutInflater.inflate(R.layout.popup, null);
				holder = new Holder();
				holder.tv = (Button) view.findViewById(R.id.tv_account);
				holder.ibtn = (ImageButton) view.findViewById(R.id.ibtn_delete);
				view.setTag(holder);
			} else {
				holder = (Holder) view.getTag();
			}

			if (holder != null) {
				view.setId(position);
				holder.setId(position);
				holder.tv.setText(name);
				// Listeners are re-attached on every bind because a recycled row may now stand for
				// a different account.
				holder.tv.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						try {
							m_popList.dismiss();
							isShow = false;
							m_account.setText(name);
							// Fills both fields from the stored "index:password" value; the popup
							// is dismissed first and isShow cleared so the next dropdown click
							// shows it again.
							m_password.setText(getAccountPass(m_accountInfos.getString(name)));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				holder.ibtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Before deleting, the confirmation dialog shows the account name and its
						// stored password.
						try {
							String msg = m_activity.getResources().getString(
									R.string.deleteuser_msg);
							msg += "\n  "
									+ m_activity.getResources().getString(
											R.string.account) + name;
							msg += "\n  "
									+ m_activity.getResources().getString(
											R.string.password)
									+ getAccountPass(m_accountInfos.getString(name));
							AlertDialog.Builder messageBox = new AlertDialog.Builder(
									m_activity);
							messageBox.setTitle(m_activity.getResources()
									.getString(R.string.deleteuser_title));
							messageBox.setNegativeButton(m_activity
									.getResources().getString(
											R.string.deleteuser_cancel), null);
							messageBox.setPositiveButton(m_activity
									.getResources().getString(
											R.string.deleteuser_ok),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Deletes the entry and rewrites the file; the list
											// then refreshes from the updated count.
											SaveAccountInfo(name, null);
											m_accountInfos.remove(name);
											m_adapter
													.notifyDataSetChanged();
										}
									});
							messageBox.setMessage(msg);
							messageBox.show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
			return view;
		}
	}
}
