/*
 * Covers account login and its errors, the saved accounts on the login screen and fast register,
 * each test starting a fresh app through AppTestBase. Results reach the game as strings: "2 " plus
 * the user JSON for a login, "3 " plus a message when login is cancelled. Screens are read from
 * the engine by their SDKActivity type after each click has settled.
 */
package com.jallevio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Account login, saved accounts, fast register, the waiting screen. */
public class LoginTest extends AppTestBase {

	@Test
	public void loginPostsUserAndSignedTokenBehindAWaitingScreen() throws Exception {
		// Seeding puts the account on the server first, so the login request is the only one under
		// test.
		seedAccount("alice", "secret1", null);
		SDKActivity login = login("alice", "secret1");

		assertTrue(lastResult().startsWith("2 "));
		JSONObject user = new JSONObject(lastResult().substring(2));
		assertEquals("acmeplay_alice", user.getString("userid"));
		assertEquals("alice", user.getString("username"));
		assertEquals("", user.getString("userhead"));
		// The token is digits, a dot, then 64 lowercase hex characters.
		assertTrue(user.getString("token").matches("\\d+\\.[0-9a-f]{64}"));
		// A successful login closes the login screen and the waiting screen it opened.
		assertTrue(login.isDestroyed());
		SDKActivity waiting = screen(SDKActivity.WAITING);
		ViewGroup content = waiting.findViewById(android.R.id.content);
		// The waiting screen's content is a layout whose first child is a ProgressBar.
		assertTrue(((ViewGroup) content.getChildAt(0)).getChildAt(0) instanceof ProgressBar);
		assertTrue(waiting.isDestroyed());
	}

	@Test
	public void loginErrorsShowTheirToastsAndLeavingCancels() throws Exception {
		seedAccount("alice", "secret1", null);
		login("alice", "wrong12");
		// A wrong password and an unknown account each map to their own server error toast.
		assertEquals(text(R.string.result_error2), ShadowToast.getTextOfLatestToast());
		login("nobody", "secret1");
		assertEquals(text(R.string.result_error1), ShadowToast.getTextOfLatestToast());
		// Counted here so the local checks below can be shown to open no waiting screen.
		int screens = engine.screens.size();
		SDKActivity login = screen(SDKActivity.LOGIN);
		// Too short an account name is refused on the screen before any request is made.
		type(login, R.id.account, "abc");
		click(login, R.id.login);
		assertEquals(text(R.string.login_account_error), ShadowToast.getTextOfLatestToast());
		type(login, R.id.account, "alice");
		// A five-character password is refused the same way.
		type(login, R.id.password, "12345");
		click(login, R.id.login);
		assertEquals(text(R.string.login_passwd_error), ShadowToast.getTextOfLatestToast());
		assertEquals("no request, so no waiting screen", screens, engine.screens.size());
		assertTrue(results().isEmpty());

		// Leaving the login screen reports "3 " with the cancel text to the game.
		login.finish();
		engine.settle();
		assertEquals("3 " + text(R.string.result_cancel), lastResult());
	}

	@Test
	public void savedAccountsFillInPickAndDelete() throws Exception {
		seedAccount("alice", "secret1", null);
		seedAccount("bobby", "secret2", null);
		login("alice", "secret1");
		login("bobby", "secret2");

		// Reopening the login screen fills in the last account that logged in, with its password.
		engine.send(1, "");
		SDKActivity login = screen(SDKActivity.LOGIN);
		assertEquals("bobby", textOf(login, R.id.account));
		assertEquals("secret2", textOf(login, R.id.password));

		click(login, R.id.dropdown);
		PopupWindow popup = shadowOf(engine.app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView list = (ListView) popup.getContentView();
		assertEquals(2, list.getAdapter().getCount());
		// The row's first child picks that account, closes the popup and fills both fields.
		rowOf(list, "alice").getChildAt(0).performClick();
		assertFalse(popup.isShowing());
		assertEquals("alice", textOf(login, R.id.account));
		assertEquals("secret1", textOf(login, R.id.password));

		// The row's second child deletes the account, but only after the confirm dialog's positive
		// button.
		rowOf(list, "bobby").getChildAt(1).performClick();
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(text(R.string.deleteuser_title), shadowOf(confirm).getTitle().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		engine.settle();
		assertEquals(1, list.getAdapter().getCount());
		// The deletion must also reach the saved accounts file under the app's files directory.
		String saved = new String(Files.readAllBytes(new File(engine.app.getFilesDir(),
				"userinfo/9esdk.save").toPath()), StandardCharsets.UTF_8);
		assertTrue(saved.contains("alice"));
		assertFalse(saved.contains("bobby"));
	}

	/** The popup row of that account: its account button, then its delete button. */
	private ViewGroup rowOf(ListView list, String account) {
		// Rows are built afresh from the adapter with no recycled view, then matched on their
		// first child's text.
		for (int i = 0; i < list.getAdapter().getCount(); ++i) {
			ViewGroup row = (ViewGroup) list.getAdapter().getView(i, null, list);
			if (((TextView) row.getChildAt(0)).getText().toString().equals(account)) {
				return row;
			}
		}
		throw new AssertionError("no row for " + account);
	}

	@Test
	public void fastRegisterLogsInWithARandomAccount() throws Exception {
		engine.send(1, "");
		click(screen(SDKActivity.LOGIN), R.id.enter_register);
		SDKActivity register = screen(SDKActivity.REGISTER);
		String account = textOf(register, R.id.account);
		// The register screen proposes a random account: a lowercase letter and seven lowercase
		// letters or digits.
		assertTrue(account.matches("[a-z][a-z0-9]{7}"));
		type(register, R.id.password, "secret1");
		click(register, R.id.register);

		JSONObject user = new JSONObject(lastResult().substring(2));
		assertTrue(lastResult().startsWith("2 "));
		assertEquals("acmeplay_" + account, user.getString("userid"));
		// Registering must post exactly one login result, with no earlier one.
		assertEquals(1, results().size());
	}
}
