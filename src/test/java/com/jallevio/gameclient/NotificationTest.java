/*
 * Exercises the notification feature end to end: each test fixes the local time of day, sends a
 * notification file through the engine as command 7, marks the app's process as background or
 * foreground, then idles the main looper by whole minutes and reads what NotificationManager
 * holds. Call order matters: localTime must run before timed, because timed reads today's calendar
 * fields in the default zone. The saved default zone is put back and the engine stopped after
 * every test, so a shifted zone never reaches the next one.
 */
package com.jallevio.gameclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.jallevio.host.ShellClientEngine;
import com.jallevio.snake.yyj.GameClientActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * UPDATENOTIFICATIONFILE and NotificationService. The service reads the wall clock, so
 * each test picks the local time of day through the default time zone; the looper's clock drives
 * the service's checks.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
	/**
	 * Used as the modulus in localTime and, halved, as its ±12 hour bound.
	 */
	private static final long DAY_MS = 24 * 3600 * 1000L;

	/**
	 * Read when the test instance is built, before any test shifts the zone, so restore can put it
	 * back.
	 */
	private final TimeZone m_zone = TimeZone.getDefault();
	private final ShellClientEngine engine = new ShellClientEngine();
	private ShadowNotificationManager m_notifications;

	@Before
	public void startApp() throws Exception {
		// The start must finish before the NotificationManager shadow is taken from the same
		// application.
		engine.start(engine.app.getPackageName());
		m_notifications = shadowOf((NotificationManager) engine.app
				.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	@After
	public void restore() {
		TimeZone.setDefault(m_zone);
		engine.stop();
	}

	/** Makes the local time of day hh:mm:30 now. */
	private static void localTime(int hour, int minute) {
		// The zone offset that turns now into hh:mm:30 local time, folded into one day; e.g. at
		// 20:00:00 UTC with target 12:00:30, 43,230,000 - 72,000,000 ms mod 86,400,000 gives
		// 57,630,000.
		long offset = Math.floorMod(((hour * 60 + minute) * 60 + 30) * 1000L
				- System.currentTimeMillis(), DAY_MS);
		// Offsets above half a day are moved down by a day so the raw offset stays within ±12
		// hours and fits the int cast; 57,630,000 becomes -28,770,000, about UTC-8, and 20:00 UTC
		// reads 12:00:30 locally.
		TimeZone.setDefault(new SimpleTimeZone((int) (offset > DAY_MS / 2 ? offset - DAY_MS : offset), "test"));
	}

	/** A timed entry at hh:mm today: month, weekday, week of month, hour, minute. */
	private static String timed(int id, int hour, int minute, boolean repeat) {
		// Uses the default zone, so it sees the day that localTime set up.
		Calendar today = Calendar.getInstance();
		// One-time entries carry the 1-based month (Calendar.MONTH is 0-based) and the week of
		// month; repeating ones put fixed values in those two fields, e.g. a Tuesday in March,
		// week 2, 12:00 gives "03-03-02-12-00".
		String time = String.format("%s-%02d-%s-%02d-%02d",
				repeat ? "95" : String.format("%02d", today.get(Calendar.MONTH) + 1),
				today.get(Calendar.DAY_OF_WEEK),
				repeat ? "93" : String.format("%02d", today.get(Calendar.WEEK_OF_MONTH)), hour, minute);
		// Timed entries are type 1 with a quoted time string; offline entries pass type 2 with a
		// bare number.
		return entry(id, 1, "\"" + time + "\"");
	}

	private static String entry(int id, int type, String time) {
		// Title and text follow the id so assertShown can check which entry produced a
		// notification.
		return "{\"id\":" + id + ",\"title\":\"title" + id + "\",\"context\":\"text" + id
				+ "\",\"iconName\":\"icon\",\"type\":" + type + ",\"time\":" + time + "}";
	}

	private void sendFile(String... entries) throws InterruptedException {
		// The whole file is one JSON object whose "notification" array holds the entries.
		engine.send(7, "{\"notification\":[" + String.join(",", entries) + "]}");
	}

	private void background(boolean background) {
		RunningAppProcessInfo process = new RunningAppProcessInfo();
		process.processName = engine.app.getPackageName();
		// Only importance differs between the two cases, so the same package reads as background
		// or foreground.
		process.importance = background ? RunningAppProcessInfo.IMPORTANCE_BACKGROUND
				: RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		shadowOf((ActivityManager) engine.app.getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(Arrays.asList(process));
	}

	private static void minutesPass(int minutes) {
		// Idling advances the looper's clock and runs every task that falls due within the span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
	}

	private void assertShown(int id) {
		Notification notification = m_notifications.getNotification(id);
		assertEquals("title" + id, notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("text" + id, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The entry's iconName "icon" must resolve to the app's drawable of that name.
		assertEquals(R.drawable.icon, notification.getSmallIcon().getResId());
	}

	@Test
	public void timedAndOfflineNotificationsShowInTheBackgroundAndATapOpensTheGame() throws Exception {
		localTime(12, 0);
		// At 12:00:30 the timed entry for 12:00 is already due; the offline entry waits for
		// background time.
		sendFile(timed(5, 12, 0, false), entry(6, 2, "1"));
		background(true);
		minutesPass(1);
		assertShown(5);
		// One minute into the background the offline entry with time 1 has not shown yet, but it
		// has after the second.
		assertNull(m_notifications.getNotification(6));
		minutesPass(1);
		assertShown(6);

		// Tapping the notification must start the game's main activity.
		m_notifications.getNotification(6).contentIntent.send();
		Intent opened = shadowOf(engine.app).getNextStartedActivity();
		assertEquals(GameClientActivity.class.getName(), opened.getComponent().getClassName());
	}

	@Test
	public void backInTheForegroundOrWithANewFileThePendingOfflineNotificationIsCancelled() throws Exception {
		localTime(12, 0);
		sendFile(entry(6, 2, "2"));
		background(true);
		minutesPass(1);
		// Returning to the foreground before the offline entry is due must cancel it for good.
		background(false);
		minutesPass(5);
		assertEquals(0, m_notifications.size());

		background(true);
		minutesPass(1);
		// A new file sent while an offline entry waits replaces it, so neither shows.
		sendFile(entry(8, 2, "60"));
		minutesPass(5);
		assertEquals("the stopped service shows nothing", 0, m_notifications.size());
	}

	@Test
	public void nothingShowsBefore8AndWhatFellDueWaitsUntil8() throws Exception {
		localTime(3, 0);
		// Before 8 neither the due timed entry nor the offline one may show.
		sendFile(timed(5, 3, 0, false), entry(6, 2, "1"));
		background(true);
		minutesPass(2);
		assertEquals(0, m_notifications.size());
		// Five idle hours moved the clock on, so the zone is reset to 08:00:30 before the next
		// file.
		localTime(8, 0);
		minutesPass(5 * 60);
		assertShown(6);

		localTime(8, 0);
		// A one-time entry for 03:00 today, already past, shows within a minute once it is after
		// 8.
		sendFile(timed(7, 3, 0, false));
		minutesPass(1);
		assertShown(7);
	}

	@Test
	public void aRepeatingEntryIsRescheduledUntilItComesDueButAOneTimeEntryIsNot() throws Exception {
		localTime(12, 0);
		// The one-time entry names a fixed date rather than today, so only the repeating one may
		// show.
		sendFile(timed(5, 12, 0, true), entry(7, 1, "\"01-01-01-12-00\""));
		background(true);
		minutesPass(1);
		assertShown(5);
		assertEquals(1, m_notifications.size());
	}

	@Test
	public void aFileThatIsNotJsonLeavesNothingQueued() throws Exception {
		engine.send(7, "not json");
		background(true);
		minutesPass(60);
		assertEquals(0, m_notifications.size());
		// A bad file must not make the service stop itself.
		assertEquals(false, shadowOf(engine.service.get()).isStoppedBySelf());
	}
}
