package cn.ciaapp.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.Random;
import java.util.UUID;

/**
 * Stand-in for the CIA phone verification SDK, a small working replacement. The real service
 * verifies a phone number by calling it: the number that calls ends with the security code.
 * Here the "call" is made up: its caller number is random and written to the log, and the code is
 * its last four digits. A number that is this device's own line is verified at once, since the
 * call would arrive on this device. Answers are posted to the main looper, like the real SDK's.
 */
public class CIAService {
	private static final String TAG = "CIAService";
	private static final int VERIFIED = 100;
	private static final int CODE_MODE = 110;
	private static final int CODE_WRONG = 111;
	private static final int CODE_TOO_MANY_WRONG = 104;
	private static final int CODE_EXPIRED = 112;
	private static final int REQUEST_ERROR = 131;
	private static final int MAX_WRONG_CODES = 3;
	private static final long CODE_LIFETIME_MS = 5 * 60 * 1000;

	private static Context s_context;
	private static String s_appId;
	private static String s_appKey;
	private static String s_caller;
	private static long s_callTime;
	private static int s_wrongCodes;
	private static String s_transactionID;
	private static final Random s_random = new Random();

	public static void init(Context context, String appId, String appKey) {
		s_context = context.getApplicationContext();
		s_appId = appId;
		s_appKey = appKey;
	}

	public static void startVerification(String phone, VerificationListener listener) {
		if (s_context == null || TextUtils.isEmpty(s_appId) || TextUtils.isEmpty(s_appKey)) {
			answer(listener, REQUEST_ERROR, "CIAService is not initialised");
			return;
		}
		s_transactionID = UUID.randomUUID().toString();
		s_caller = null;
		String ownNumber = null;
		try {
			TelephonyManager telephony = (TelephonyManager) s_context
					.getSystemService(Context.TELEPHONY_SERVICE);
			ownNumber = telephony.getLine1Number();
		} catch (SecurityException e) {
			Log.w(TAG, "this device's number can not be read", e);
		}
		if (!TextUtils.isEmpty(ownNumber) && !TextUtils.isEmpty(phone) && ownNumber.endsWith(phone)) {
			answer(listener, VERIFIED, phone);
			return;
		}
		StringBuilder caller = new StringBuilder("1");
		for (int i = 0; i < 10; ++i) {
			caller.append(s_random.nextInt(10));
		}
		s_caller = caller.toString();
		s_callTime = SystemClock.elapsedRealtime();
		s_wrongCodes = 0;
		Log.i(TAG, "calling " + phone + " from " + s_caller);
		answer(listener, CODE_MODE, phone);
	}

	/** The number that called, without its last four digits, which are the code. */
	public static String getSecurityCode() {
		return s_caller == null ? "" : s_caller.substring(0, s_caller.length() - 4);
	}

	public static void verifySecurityCode(String code, VerificationListener listener) {
		if (s_caller == null || SystemClock.elapsedRealtime() - s_callTime > CODE_LIFETIME_MS) {
			s_caller = null;
			answer(listener, CODE_EXPIRED, "no valid security code");
		} else if (code != null && code.length() == 4 && s_caller.endsWith(code)) {
			s_caller = null;
			answer(listener, VERIFIED, "verified");
		} else if (++s_wrongCodes >= MAX_WRONG_CODES) {
			s_caller = null;
			answer(listener, CODE_TOO_MANY_WRONG, "too many wrong codes");
		} else {
			answer(listener, CODE_WRONG, "wrong code");
		}
	}

	private static void answer(final VerificationListener listener, final int state,
			final String message) {
		final String transactionID = s_transactionID;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onStateChange(state, message, transactionID);
			}
		});
	}
}
