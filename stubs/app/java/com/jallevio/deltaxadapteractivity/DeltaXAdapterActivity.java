package com.jallevio.deltaxadapteractivity;

import android.app.Activity;

/**
 * Stand-in for the game engine's adapter activity, which hosts the native engine named by the
 * constructor. The engine itself is not part of this project: here the activity only keeps that
 * name, and the engine's side of GameClient is played by the Robolectric shadow in stubs/host.
 */
public class DeltaXAdapterActivity extends Activity {
	protected final String m_engineName;

	public DeltaXAdapterActivity(String engineName) {
		m_engineName = engineName;
	}
}
