package com.jallevio.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import com.jallevio.sdk.SDKHelp;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the game's account server, which is not part of this project: a small HTTP server
 * on 127.0.0.1 at the port the app's URL strings name, with accounts kept in memory and passwords
 * kept as the md5 the client sends. Every answer is JSON with "result": 0 or more is success, and
 * -1..-12 are the errors below, whose texts are the app's result_error1..12.
 *
 * It also stands in for WeChat's sign-in server (https://api.weixin.qq.com, a sign-in service that
 * is not rebuilt), to which the start routes that host: /sns/oauth2/access_token gives a token and
 * an openid worked out from the app id and the auth code, /sns/userinfo the user of a token it gave.
 */
public class AccountServer {
	static final int NO_ACCOUNT = -1;
	static final int WRONG_PASSWORD = -2;
	static final int NAME_TAKEN = -3;
	static final int MISSING_PARAMETER = -4;
	static final int PHONE_TAKEN = -5;
	static final int PHONE_NOT_BOUND = -6;
	static final int ALREADY_BOUND = -7;
	static final int UNKNOWN_APP = -8;
	static final int BAD_NAME = -9;
	static final int BAD_PASSWORD = -10;
	static final int NO_SUCH_SERVICE = -11;
	static final int SERVER_ERROR = -12;

	private static class Account {
		final String name;
		String md5;
		String phone;

		Account(String name, String md5) {
			this.name = name;
			this.md5 = md5;
		}
	}

	private static class Failure extends Exception {
		private static final long serialVersionUID = 1L;
		final int result;

		Failure(int result) {
			this.result = result;
		}
	}

	private final Map<String, Account> m_accounts = new HashMap<String, Account>();
	private final Map<String, String> m_weChatTokens = new HashMap<String, String>();
	private final SecureRandom m_random = new SecureRandom();
	private final String m_packageName;
	private final String m_ciaId;
	private final String m_ciaKey;
	private final byte[] m_signKey = new byte[32];
	private final HttpServer m_server;

	/** Starts the server at the port of cia_url, for the app of that package. */
	public static AccountServer start(String ciaUrl, String packageName) throws IOException {
		return new AccountServer(new URL(ciaUrl).getPort(), packageName);
	}

	private AccountServer(int port, String packageName) throws IOException {
		m_random.nextBytes(m_signKey);
		m_packageName = packageName;
		m_ciaId = "cia-" + Long.toHexString(m_random.nextLong());
		m_ciaKey = Long.toHexString(m_random.nextLong()) + "/" + Long.toHexString(m_random.nextLong());
		m_server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		m_server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				byte[] body = answer(exchange.getRequestURI().getPath(),
						parseQuery(exchange.getRequestURI().getRawQuery()))
						.getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		m_server.start();
	}

	public void stop() {
		m_server.stop(0);
	}

	private synchronized String answer(String path, Map<String, String> query) {
		try {
			if (path.equals("/login")) {
				return login(query);
			} else if (path.equals("/register")) {
				return register(query);
			} else if (path.equals("/exist")) {
				return exist(query);
			} else if (path.equals("/check_bound")) {
				return checkBound(query);
			} else if (path.equals("/binding_phone")) {
				return bindingPhone(query);
			} else if (path.equals("/check_phone")) {
				return checkPhone(query);
			} else if (path.equals("/change_by_password")) {
				return changeByPassword(query);
			} else if (path.equals("/change_by_phone")) {
				return changeByPhone(query);
			} else if (path.equals("/cia")) {
				return cia(query);
			} else if (path.equals("/sns/oauth2/access_token")) {
				return weChatToken(query);
			} else if (path.equals("/sns/userinfo")) {
				return weChatUser(query);
			}
			throw new Failure(NO_SUCH_SERVICE);
		} catch (Failure f) {
			return "{\"result\":" + f.result + "}";
		} catch (RuntimeException e) {
			e.printStackTrace();
			return "{\"result\":" + SERVER_ERROR + "}";
		}
	}

	private String login(Map<String, String> query) throws Failure {
		String pid = need(query, "pid");
		String gid = need(query, "gid");
		Account account = withPassword(query);
		return signedIn(account, pid, gid);
	}

	private String register(Map<String, String> query) throws Failure {
		String pid = need(query, "pid");
		String gid = need(query, "gid");
		String name = need(query, "account");
		String md5 = md5(query, "md5");
		String mobile = query.get("mobile");
		if (name.length() < 4 || name.length() > 20) {
			throw new Failure(BAD_NAME);
		}
		if (m_accounts.containsKey(name)) {
			throw new Failure(NAME_TAKEN);
		}
		if (mobile != null && byPhone(mobile) != null) {
			throw new Failure(PHONE_TAKEN);
		}
		Account account = new Account(name, md5);
		account.phone = mobile;
		m_accounts.put(name, account);
		return signedIn(account, pid, gid);
	}

	/** 0 when no account has this phone. */
	private String exist(Map<String, String> query) throws Failure {
		if (byPhone(need(query, "account")) != null) {
			throw new Failure(PHONE_TAKEN);
		}
		return "{\"result\":0}";
	}

	/** 0 when the password is right and no phone is bound yet. */
	private String checkBound(Map<String, String> query) throws Failure {
		if (withPassword(query).phone != null) {
			throw new Failure(ALREADY_BOUND);
		}
		return "{\"result\":0}";
	}

	private String bindingPhone(Map<String, String> query) throws Failure {
		Account account = named(need(query, "account"));
		String phone = need(query, "phone");
		if (account.phone != null) {
			throw new Failure(ALREADY_BOUND);
		}
		if (byPhone(phone) != null) {
			throw new Failure(PHONE_TAKEN);
		}
		account.phone = phone;
		return "{\"result\":0}";
	}

	/** The account of a name or of a bound phone, with its phone ("" when none is bound). */
	private String checkPhone(Map<String, String> query) throws Failure {
		String key = need(query, "account");
		Account account = m_accounts.get(key);
		if (account == null) {
			account = byPhone(key);
		}
		if (account == null) {
			throw new Failure(NO_ACCOUNT);
		}
		return "{\"result\":0,\"user\":\"" + encode(account.name) + "\",\"phone\":\""
				+ encode(account.phone == null ? "" : account.phone) + "\"}";
	}

	private String changeByPassword(Map<String, String> query) throws Failure {
		Account account = withPassword(query);
		account.md5 = md5(query, "newmd5");
		return "{\"result\":0}";
	}

	private String changeByPhone(Map<String, String> query) throws Failure {
		Account account = byPhone(need(query, "phone"));
		String md5 = md5(query, "newmd5");
		if (account == null) {
			throw new Failure(PHONE_NOT_BOUND);
		}
		account.md5 = md5;
		return "{\"result\":0}";
	}

	private String cia(Map<String, String> query) throws Failure {
		if (!need(query, "packagename").equals(m_packageName)) {
			throw new Failure(UNKNOWN_APP);
		}
		return "{\"result\":0,\"ciaid\":\"" + encode(m_ciaId) + "\",\"ciakey\":\""
				+ encode(m_ciaKey) + "\"}";
	}

	/** The openid is "o" and the md5 of the app id and the code; the token is new each time. */
	private String weChatToken(Map<String, String> query) throws Failure {
		// Only appid and code are read, so the same pair gives the same openid on every call;
		// WeChat's endpoint also requires secret and grant_type, accepts each code only once and
		// returns refresh_token and scope.
		String openid = "o" + SDKHelp.md5(need(query, "appid") + ":" + need(query, "code"));
		String token = Long.toHexString(m_random.nextLong()) + Long.toHexString(m_random.nextLong());
		// Tokens stay in this map for the life of the server, so they never lapse here, while
		// WeChat's access tokens expire after the 7200 seconds that expires_in names.
		m_weChatTokens.put(token, openid);
		return "{\"access_token\":\"" + token + "\",\"expires_in\":7200,\"openid\":\"" + openid + "\"}";
	}

	private String weChatUser(Map<String, String> query) throws Failure {
		String openid = need(query, "openid");
		if (!openid.equals(m_weChatTokens.get(need(query, "access_token")))) {
			// A token or openid that does not match gives {"result":-1} here, whereas WeChat
			// reports errors in errcode and errmsg fields.
			throw new Failure(NO_ACCOUNT);
		}
		// Only openid, nickname and headimgurl are sent; WeChat's userinfo also carries sex,
		// province, city, country, privilege and unionid.
		return "{\"openid\":\"" + openid + "\",\"nickname\":\"WeChat" + openid.substring(1, 7)
				+ "\",\"headimgurl\":\"wx-avatar:" + openid + "\"}";
	}

	private String signedIn(Account account, String pid, String gid) {
		return "{\"result\":0,\"username\":\"" + encode(account.name) + "\",\"signed\":\""
				+ sign(pid + ":" + gid + ":" + account.name) + "\"}";
	}

	private Account withPassword(Map<String, String> query) throws Failure {
		Account account = named(need(query, "account"));
		if (!account.md5.equals(need(query, "md5"))) {
			throw new Failure(WRONG_PASSWORD);
		}
		return account;
	}

	private Account named(String name) throws Failure {
		Account account = m_accounts.get(name);
		if (account == null) {
			throw new Failure(NO_ACCOUNT);
		}
		return account;
	}

	private Account byPhone(String phone) {
		for (Account account : m_accounts.values()) {
			if (phone.equals(account.phone)) {
				return account;
			}
		}
		return null;
	}

	private static String need(Map<String, String> query, String name) throws Failure {
		String value = query.get(name);
		if (value == null || value.length() == 0) {
			throw new Failure(MISSING_PARAMETER);
		}
		return value;
	}

	private static String md5(Map<String, String> query, String name) throws Failure {
		String value = need(query, name);
		if (!value.matches("[0-9a-f]{32}")) {
			throw new Failure(BAD_PASSWORD);
		}
		return value;
	}

	/** The token: the time it was made and an HMAC of the sign-in with this server's key. */
	private String sign(String signIn) {
		String time = String.valueOf(System.currentTimeMillis());
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(m_signKey, "HmacSHA256"));
			byte[] digest = mac.doFinal((signIn + ":" + time).getBytes(StandardCharsets.UTF_8));
			StringBuilder token = new StringBuilder(time).append('.');
			for (byte b : digest) {
				token.append(String.format("%02x", b & 0xFF));
			}
			return token.toString();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Map<String, String> parseQuery(String rawQuery) {
		Map<String, String> query = new HashMap<String, String>();
		if (rawQuery == null) {
			return query;
		}
		for (String pair : rawQuery.split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0) {
				query.put(decode(pair.substring(0, equals)), decode(pair.substring(equals + 1)));
			}
		}
		return query;
	}

	private static String encode(String text) {
		return URLEncoder.encode(text, StandardCharsets.UTF_8);
	}

	private static String decode(String text) {
		return URLDecoder.decode(text, StandardCharsets.UTF_8);
	}
}
