/*
 * Covers phone register, binding a phone to an account and changing a password, each confirmed
 * through CIA. CIA writes the calling number to the log under the tag CIAService, and securityCode
 * takes the expected code from it, so a code can only be read after the request that triggered the
 * call. Each flow moves through typed screens (REGISTER, SECURITY, PHONE_PW, BINDING,
 * CHANGE_PASSWORD and their code screens), found with screen() once a click has settled.
 */
package com.jallevio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Phone register, phone binding and password change through CIA. */
public class PhoneTest extends AppTestBase {
	/**
	 * Eleven digits, the length the tips check slices from the logged caller.
	 */
	private static final String PHONE = "13812345678";

	/** The code: the last four digits of the number that "called", which CIA logs. */
	private String securityCode() {
		// The latest log entry is used, so each call sees the code of the most recent
		// verification.
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("CIAService");
		String msg = logs.get(logs.size() - 1).msg;
		return msg.substring(msg.length() - 4);
	}

	private SDKActivity phoneTab(String phone) throws Exception {
		// Opens login, goes to register, switches to the phone tab and submits the number.
		engine.send(1, "");
		click(screen(SDKActivity.LOGIN), R.id.enter_register);
		SDKActivity register = screen(SDKActivity.REGISTER);
		click(register, R.id.phone_register);
		type(register, R.id.phone_edit, phone);
		click(register, R.id.phone_check);
		return register;
	}

	private void enterCode(int resource, String code) throws Exception {
		SDKActivity codeScreen = screen(resource);
		type(codeScreen, R.id.verification_edit, code);
		click(codeScreen, R.id.verification_check);
	}

	@Test
	public void phoneRegisterThroughTheCodeScreenLogsInAsThePhone() throws Exception {
		phoneTab(PHONE);
		SDKActivity code = screen(SDKActivity.SECURITY);
		// The toast shows the code path was taken rather than the device-number shortcut.
		assertEquals("验证码模式", ShadowToast.getTextOfLatestToast());
		String tips = textOf(code, R.id.verification_code_tips);
		String caller = ShadowLog.getLogsForTag("CIAService").get(0).msg;
		// The tips hold the caller's number without its last four digits; for a caller ending
		// "12345678901" that is "1234567", while "8901" is the code.
		assertTrue(tips.contains(caller.substring(caller.length() - 11, caller.length() - 4)));
		enterCode(SDKActivity.SECURITY, securityCode());

		SDKActivity password = screen(SDKActivity.PHONE_PW);
		// After the code, the password screen is prefilled with the phone as account.
		assertEquals(PHONE, textOf(password, R.id.account));
		type(password, R.id.password, "secret1");
		click(password, R.id.register);
		JSONObject user = new JSONObject(lastResult().substring(2));
		assertTrue(lastResult().startsWith("2 "));
		assertEquals("acmeplay_" + PHONE, user.getString("userid"));
		assertEquals(PHONE, user.getString("username"));
		// The server must now know the phone as an account.
		assertTrue(serverAnswer(R.string.check_phone_url, "?account=" + PHONE).contains(PHONE));
	}

	@Test
	public void thisDevicesOwnNumberSkipsTheCodeScreen() throws Exception {
		// With the permission granted and the SIM reporting +86 and the same number, the number
		// counts as verified on the device.
		shadowOf(engine.app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) engine.app.getSystemService(Context.TELEPHONY_SERVICE))
				.setLine1Number("+86" + PHONE);
		phoneTab(PHONE);
		assertEquals("验证通过", ShadowToast.getTextOfLatestToast());
		assertEquals(PHONE, textOf(screen(SDKActivity.PHONE_PW), R.id.account));
		// No screen of type SECURITY may have been opened at any point.
		assertFalse(engine.screens.stream().anyMatch(
				s -> s.get().getIntent().getIntExtra(SDKActivity.TYPE, -1) == SDKActivity.SECURITY));
	}

	@Test
	public void aTakenNumberShowsTheServersError() throws Exception {
		// The phone is already bound to another account, so the server refuses it.
		seedAccount("frank", "secret1", PHONE);
		SDKActivity register = phoneTab(PHONE);
		assertEquals(text(R.string.result_error5), ShadowToast.getTextOfLatestToast());
		// After a server refusal the phone field stays editable for another try.
		assertTrue(register.findViewById(R.id.phone_edit).isEnabled());
		type(register, R.id.phone_edit, "12345");
		click(register, R.id.phone_check);
		// A five-digit number is refused locally.
		assertEquals(text(R.string.phone_err), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wrongCodesAndTheThirdEndsTheCodeScreen() throws Exception {
		phoneTab(PHONE);
		SDKActivity code = screen(SDKActivity.SECURITY);
		// Any code that differs from the real one works, so 0000 is swapped for 1111 when they
		// collide.
		String wrong = securityCode().equals("0000") ? "1111" : "0000";
		enterCode(SDKActivity.SECURITY, wrong);
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		// One wrong code only shows a toast; the code screen stays open.
		assertFalse(code.isFinishing());
		enterCode(SDKActivity.SECURITY, wrong);
		enterCode(SDKActivity.SECURITY, wrong);
		assertEquals("验证码输入错误超过3次，请重新验证", ShadowToast.getTextOfLatestToast());
		// The third wrong code closes the code screen and returns to register with the number
		// kept.
		assertTrue(code.isDestroyed());
		SDKActivity register = screen(SDKActivity.REGISTER);
		assertEquals(PHONE, textOf(register, R.id.phone_edit));
	}

	@Test
	public void bindPhoneFromTheLoginScreen() throws Exception {
		seedAccount("carol", "secret1", null);
		// Binding starts from the login screen with the account filled in, not with a login.
		SDKActivity login = loginScreen("carol", "secret1", R.id.binding_phone);

		SDKActivity binding = screen(SDKActivity.BINDING);
		assertEquals("carol", textOf(binding, R.id.account));
		type(binding, R.id.phone, PHONE);
		click(binding, R.id.begin_binding);
		enterCode(SDKActivity.BINDING_SECURITY, securityCode());
		assertEquals(text(R.string.binding_finish), ShadowToast.getTextOfLatestToast());
		// A matching code finishes binding and closes the binding code screen.
		assertTrue(screen(SDKActivity.BINDING_SECURITY).isDestroyed());
		JSONObject bound = new JSONObject(serverAnswer(R.string.check_phone_url, "?account=carol"));
		assertEquals(PHONE, bound.getString("phone"));

		// Binding again once a phone is bound fails with the server's error.
		click(login, R.id.binding_phone);
		assertEquals(text(R.string.result_error7), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void findPasswordByTheBoundPhone() throws Exception {
		seedAccount("dave", "secret1", PHONE);
		// No password is typed: the change path needs only the account.
		SDKActivity login = loginScreen("dave", null, R.id.find_password);

		SDKActivity change = screen(SDKActivity.CHANGE_PASSWORD);
		// The bound phone is masked to its first three and last three digits with five stars
		// between.
		assertTrue(textOf(change, R.id.tv_tips)
				.endsWith("138*****678"));
		type(change, R.id.et_phone, "13900000000");
		click(change, R.id.btn_check);
		assertEquals(text(R.string.phone_err), ShadowToast.getTextOfLatestToast());
		// A number other than the bound one is refused and the field stays editable.
		assertTrue(change.findViewById(R.id.et_phone).isEnabled());
		type(change, R.id.et_phone, PHONE);
		click(change, R.id.btn_check);
		enterCode(SDKActivity.CHANGE_SECURITY, securityCode());

		SDKActivity set = screen(SDKActivity.SET_PASSWORD);
		// On this path the register button reads as a confirm button.
		assertEquals(text(R.string.confirm_modification),
				textOf(set, R.id.register));
		type(set, R.id.password, "newsecret");
		click(set, R.id.register);
		assertEquals(text(R.string.password_finish), ShadowToast.getTextOfLatestToast());
		// Changing the password must not post a cancelled login to the game.
		assertTrue("no login was cancelled", results().isEmpty());
		login.finish();
		// The new password must log in after the change.
		login("dave", "newsecret");
		assertTrue(lastResult().startsWith("2 {\"userid\":\"acmeplay_dave\""));
	}

	@Test
	public void changeByOldPassword() throws Exception {
		seedAccount("erin", "secret1", null);
		SDKActivity login = loginScreen("erin", null, R.id.find_password);

		SDKActivity change = screen(SDKActivity.CHANGE_PASSWORD);
		assertEquals("erin", textOf(change, R.id.account));
		click(change, R.id.rdo_phone);
		// With no phone bound, the phone tab shows only its tips text.
		assertEquals("no phone is bound", text(R.string.change_by_phone_tips), textOf(change, R.id.tv_tips));
		click(change, R.id.rdo_password);
		type(change, R.id.password, "secret1");
		type(change, R.id.newpassword, "newsecret");
		// The repeat differs in one letter's case, so the comparison is case-sensitive.
		type(change, R.id.newpassword2, "newsecreT");
		click(change, R.id.change);
		assertEquals(text(R.string.pw_diff), ShadowToast.getTextOfLatestToast());
		type(change, R.id.newpassword2, "newsecret");
		click(change, R.id.change);
		assertEquals(text(R.string.password_finish), ShadowToast.getTextOfLatestToast());
		// A successful change closes the change screen.
		assertTrue(change.isDestroyed());

		login.finish();
		login("erin", "secret1");
		// The old password is refused afterwards.
		assertEquals(text(R.string.result_error2), ShadowToast.getTextOfLatestToast());
		login("erin", "newsecret");
		assertTrue(lastResult().startsWith("2 {\"userid\":\"acmeplay_erin\""));
	}
}
