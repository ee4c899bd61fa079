package com.tencent.connect.auth;

/** Stand-in for the QQ SDK's token (see com.tencent.tauth.Tencent): app id, open id, access token. */
public class QQToken {
	private final String m_appId;
	private String m_openId;
	private String m_accessToken;
	private long m_expiresAt;

	public QQToken(String appId) {
		m_appId = appId;
	}

	public String getAppId() {
		return m_appId;
	}

	public String getOpenId() {
		return m_openId;
	}

	public void setOpenId(String openId) {
		m_openId = openId;
	}

	public String getAccessToken() {
		return m_accessToken;
	}

	/** expiresIn is in seconds from now, as QQ sends it. */
	public void setAccessToken(String accessToken, String expiresIn) {
		m_accessToken = accessToken;
		m_expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
	}

	public boolean isSessionValid() {
		return m_accessToken != null && m_accessToken.length() > 0
				&& System.currentTimeMillis() < m_expiresAt;
	}
}
