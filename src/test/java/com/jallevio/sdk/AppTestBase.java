package com.jallevio.sdk;

import android.widget.TextView;

import com.jallevio.host.ShadowGameClient;
import com.jallevio.host.ShellClientEngine;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Runs each test from the start: the account server stand-in, then GameClientActivity. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected ShellClientEngine engine;

	@Before
	public void startApp() throws Exception {
		ShadowGameClient.RESULTS.clear();
		engine = new ShellClientEngine();
		engine.start(engine.app.getPackageName());
	}

	@After
	public void stopServer() {
		engine.stop();
	}

	/** Makes an account on the server, as an earlier registration would have. */
	protected void seedAccount(String name, String password, String mobile) throws Exception {
		serverAnswer(R.string.register_url, "?pid=7&gid=101&account=" + name
				+ "&md5=" + SDKHelp.md5(password) + (mobile == null ? "" : "&mobile=" + mobile));
	}

	/** The account server's answer at that URL resource with that query. */
	protected String serverAnswer(int url, String query) throws Exception {
		InputStream in = new URL(text(url) + query).openStream();
		String answer = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		return answer;
	}

	/** Opens the login screen with LOGIN, fills it in (a null password is left as it is) and clicks. */
	protected SDKActivity loginScreen(String account, String password, int button) throws Exception {
		engine.send(1, "");
		SDKActivity login = screen(SDKActivity.LOGIN);
		type(login, R.id.account, account);
		if (password != null) {
			type(login, R.id.password, password);
		}
		click(login, button);
		return login;
	}

	protected SDKActivity login(String account, String password) throws Exception {
		return loginScreen(account, password, R.id.login);
	}

	protected String lastResult() {
		return results().get(results().size() - 1);
	}

	protected SDKActivity screen(int resource) {
		return engine.screen(resource);
	}

	protected void type(SDKActivity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	protected String textOf(SDKActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	protected void click(SDKActivity screen, int id) throws InterruptedException {
		screen.findViewById(id).performClick();
		engine.settle();
	}

	protected List<String> results() {
		return new ArrayList<String>(ShadowGameClient.RESULTS);
	}

	protected String text(int id) {
		return engine.app.getString(id);
	}
}
