package com.jallevio.host;

import com.jallevio.gameclient.GameClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Stand-in for the game engine's native side of GameClient: a Robolectric shadow (named in
 * robolectric.properties) whose postResult prints "postResult <id> <text>" and keeps each result
 * as "<id> <text>" in RESULTS, in the order they came.
 */
@Implements(GameClient.class)
public class ShadowGameClient extends ShadowActivity {
	public static final List<String> RESULTS = Collections.synchronizedList(new ArrayList<String>());

	@Implementation
	protected void postResult(int resultID, char[] objString) {
		// The text ends at its terminating '\0'.
		int length = 0;
		while (length < objString.length && objString[length] != '\0') {
			++length;
		}
		String result = resultID + " " + new String(objString, 0, length);
		RESULTS.add(result);
		System.out.println("postResult " + result);
	}
}
