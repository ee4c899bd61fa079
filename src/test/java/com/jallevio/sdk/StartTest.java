/*
 * Checks what the engine's start does with the server's answer, read through CIA's verification
 * state and the toasts, and that the engine answers plain commands without opening any screen. CIA
 * is reset before every test, so a state seen after a start comes from that start alone.
 */
package com.jallevio.sdk;

import static org.junit.Assert.assertEquals;

import cn.ciaapp.sdk.CIAService;
import cn.ciaapp.sdk.VerificationListener;

import com.jallevio.host.ShadowGameClient;
import com.jallevio.host.ShellClientEngine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The start, and the engine's plain commands. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private final ShellClientEngine engine = new ShellClientEngine();
	private final List<Integer> states = new ArrayList<Integer>();

	@Before
	public void forgetCIA() {
		ShadowGameClient.RESULTS.clear();
		// Empty credentials make CIA answer 131, the baseline the failing starts must keep.
		CIAService.init(engine.app, null, null);
	}

	@After
	public void stopServer() {
		engine.stop();
	}

	/** The state CIA answers a verification with: 131 while it has no credentials. */
	private int verificationState() throws InterruptedException {
		// Every state the listener hears is kept, and the last one is returned.
		CIAService.startVerification("13812345678", new VerificationListener() {
			@Override
			public void onStateChange(int state, String message, String transactionID) {
				states.add(state);
			}
		});
		// Settling lets CIA's answer reach the listener before the list is read.
		engine.settle();
		return states.get(states.size() - 1);
	}

	@Test
	public void startInitialisesCIAFromTheServer() throws Exception {
		engine.start(engine.app.getPackageName());
		assertEquals(0, ShadowToast.shownToastCount());
		// A start the server accepts gives CIA credentials, so the state differs from 131.
		assertEquals(110, verificationState());
	}

	@Test
	public void aServerThatIsDownShowsTheHttpError() throws Exception {
		// A null package means no server answers, which shows the HTTP error toast.
		engine.start(null);
		assertEquals(engine.app.getString(R.string.http_error), ShadowToast.getTextOfLatestToast());
		assertEquals(131, verificationState());
	}

	@Test
	public void anUnknownPackageShowsTheServersError() throws Exception {
		// An unknown package gets the server's own error, and CIA gets no credentials.
		engine.start("com.example.other");
		assertEquals(engine.app.getString(R.string.result_error8), ShadowToast.getTextOfLatestToast());
		assertEquals(131, verificationState());
	}

	@Test
	public void plainCommandsAreAnsweredThroughTheEngine() throws Exception {
		engine.start(engine.app.getPackageName());
		engine.send(9, "");
		engine.send(4, "");
		engine.send(3, "gold-1");
		engine.send(2, "");
		engine.send(5, "role");
		engine.send(8, "role");
		engine.send(6, "");
		// Eight commands, including the unknown 77, give only these four results, in this order.
		engine.send(77, "x");
		assertEquals(Arrays.asList("9 101_7", "6 ", "4 gold-1", "8 "), ShadowGameClient.RESULTS);
		// None of them may open a screen or send an intent to another app.
		assertEquals(0, engine.screens.size() + engine.outside.size());
	}
}
