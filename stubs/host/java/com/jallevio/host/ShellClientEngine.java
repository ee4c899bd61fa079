package com.jallevio.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.jallevio.gameclient.NotificationService;
import com.jallevio.sdk.SDKActivity;
import com.jallevio.sdk.SDKHelp;
import com.jallevio.snake.yyj.GameClientActivity;
import com.jallevio.snake.yyj.R;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: plays the game engine and Android around the app. It starts the account server
 * stand-in, launches GameClientActivity under Robolectric, then sends each command of -Dcommands
 * ("<code>[ <param>]", ";" between) through sendCommand and runs the main looper until the answers
 * are in. The engine shadow prints each postResult; this prints each toast, each screen the app
 * opens and each service it starts. As Android would, it launches the app's own screens and
 * services, and destroys a screen that finishes. Intents for other apps are kept in OUTSIDE. As the
 * device's network would reach WeChat's sign-in server, https requests for its host reach the
 * account server stand-in, which also stands in for it.
 *
 *   mvn -q test -Dtest=ShellClientEngine -Dcommands='9;4;3 gold-1;2;5 x;77'
 */
@RunWith(RobolectricTestRunner.class)
public class ShellClientEngine {
	private static final long QUIET_MS = 100;
	private static final long LIMIT_MS = 10000;
	private static final String WECHAT_HOST = "api.weixin.qq.com";

	public final Application app = RuntimeEnvironment.getApplication();
	public final List<ActivityController<SDKActivity>> screens = new ArrayList<ActivityController<SDKActivity>>();
	public final List<Intent> outside = new ArrayList<Intent>();
	public AccountServer server;
	public GameClientActivity game;
	public ServiceController<NotificationService> service;
	private int m_toastCount;

	@Test
	public void run() throws Exception {
		start(app.getPackageName());
		try {
			for (String command : System.getProperty("commands", "").split(";")) {
				command = command.trim();
				if (command.length() > 0) {
					int space = command.indexOf(' ');
					send(Integer.parseInt(space < 0 ? command : command.substring(0, space)),
							space < 0 ? "" : command.substring(space + 1));
				}
			}
		} finally {
			stop();
		}
	}

	/**
	 * Starts the account server for the app of that package (none for null), then the app.
	 */
	public void start(String serverPackage) throws IOException, InterruptedException {
		routeWeChat(new URL(app.getString(R.string.cia_url)).getPort());
		if (serverPackage != null) {
			server = AccountServer.start(app.getString(R.string.cia_url), serverPackage);
		}
		game = Robolectric.buildActivity(GameClientActivity.class).setup().get();
		System.out.println("started GameClientActivity");
		settle();
	}

	/**
	 * Sends https requests for WECHAT_HOST to 127.0.0.1 at that port, the same path and query;
	 * other https hosts go where they went before. URL takes one factory per JVM, and every
	 * Robolectric sandbox loads this class, so the first sets it.
	 */
	private static void routeWeChat(final int port) throws IOException {
		final URL https = new URL("https://localhost/");
		try {
			URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
				@Override
				public URLStreamHandler createURLStreamHandler(String protocol) {
					return !protocol.equals("https") ? null : new URLStreamHandler() {
						@Override
						protected URLConnection openConnection(URL url) throws IOException {
							return url.getHost().equals(WECHAT_HOST)
									? new URL("http", "127.0.0.1", port, url.getFile()).openConnection()
									: new URL(https, url.toExternalForm()).openConnection();
						}
					};
				}
			});
		} catch (Error alreadySet) {
			// an earlier sandbox set it
		}
	}

	public void stop() {
		if (server != null) {
			server.stop();
		}
	}

	public void send(int code, String param) throws InterruptedException {
		System.out.println("sendCommand " + code + " " + param);
		game.sendCommand(code, param);
		settle();
	}

	/** The last screen opened with that resource. */
	public SDKActivity screen(int resource) {
		for (int i = screens.size() - 1; i >= 0; --i) {
			SDKActivity activity = screens.get(i).get();
			if (activity.getIntent().getIntExtra("resource", 0) == resource) {
				return activity;
			}
		}
		throw new AssertionError("no screen with resource " + resource);
	}

	/**
	 * Runs the main looper until it has had nothing to do, and no request of SDKHelp has run, for
	 * QUIET_MS.
	 */
	public void settle() throws InterruptedException {
		long quietSince = System.currentTimeMillis();
		long end = quietSince + LIMIT_MS;
		while (System.currentTimeMillis() < end
				&& System.currentTimeMillis() - quietSince < QUIET_MS) {
			boolean busy = openStarted() | requestRunning()
					| !shadowOf(Looper.getMainLooper()).isIdle();
			shadowOf(Looper.getMainLooper()).idle();
			busy |= openStarted() | destroyFinished();
			if (ShadowToast.shownToastCount() > m_toastCount) {
				m_toastCount = ShadowToast.shownToastCount();
				busy = true;
				System.out.println("toast " + ShadowToast.getTextOfLatestToast());
			}
			if (busy) {
				quietSince = System.currentTimeMillis();
			}
			Thread.sleep(5);
		}
	}

	private boolean openStarted() {
		boolean opened = false;
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
			opened = true;
			if (intent.getComponent() != null
					&& intent.getComponent().getClassName().equals(SDKActivity.class.getName())) {
				System.out.println("screen SDKActivity resource=" + intent.getIntExtra("resource", 0)
						+ " context=" + intent.getStringExtra("context"));
				screens.add(Robolectric.buildActivity(SDKActivity.class, intent).setup());
			} else {
				System.out.println("screen " + intent);
				outside.add(intent);
			}
		}
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			opened = true;
			System.out.println("service " + intent.getComponent().getClassName());
			// updateNotificationFile stops the service before it starts it again.
			if (service != null) {
				service.destroy();
			}
			service = Robolectric.buildService(NotificationService.class, intent).create()
					.startCommand(0, 1);
		}
		return opened;
	}

	private boolean destroyFinished() {
		boolean destroyed = false;
		for (ActivityController<SDKActivity> screen : screens) {
			if (screen.get().isFinishing() && !screen.get().isDestroyed()) {
				screen.pause().stop().destroy();
				destroyed = true;
			}
		}
		return destroyed;
	}

	private static boolean requestRunning() {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				if (frame.getClassName().startsWith(SDKHelp.class.getName())) {
					return true;
				}
			}
		}
		return false;
	}
}
