package cn.ciaapp.sdk;

/**
 * Stand-in for the CIA verification SDK's listener (see CIAService). Receives each state of a
 * verification: 100 verified, 110 code mode, 111 wrong code, 104 too many wrong codes, 112 code
 * expired or missing, 131 request error.
 */
public interface VerificationListener {
	void onStateChange(int state, String message, String transactionID);
}
