package com.buongiorno.wrapper;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the plug-in's activities from the activity that Unity runs in.
 */
public class StartActivity {

	/**
	 * Plain start with no request code, so no result comes back to activity.
	 */
	public static void startActivity(Activity activity, Intent intent) {
		activity.startActivity(intent);
	}
}
