// Stand-in for the Unity engine's UnityPlayer, which Unity supplies to the plug-in at run time
// (the jar leaves this class out).
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {

	/** The activity Unity runs in; the plug-in finds it by reflection. */
	public static Activity currentActivity;

	/** Each message Unity received, as {object, method, message}, for a test to read. */
	public static final List<String[]> MESSAGES = new ArrayList<String[]>();

	/**
	 * Only prints and records the message, whereas Unity delivers it to the named game object.
	 */
	public static void UnitySendMessage(String gameObject, String method, String message) {
		System.out.println("Unity received " + gameObject + "." + method + ": " + message);
		MESSAGES.add(new String[] { gameObject, method, message });
	}
}
