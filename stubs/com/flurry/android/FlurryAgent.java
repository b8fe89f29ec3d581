// Stand-in for Flurry analytics' FlurryAgent: sends nothing; each event is written to the
// Android log instead. See README.md.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {

	private static final String TAG = "FlurryAgent";

	private FlurryAgent() {
	}

	/** The stand-in has no log of its own to switch; events are always logged. */
	public static void setLogEnabled(boolean enabled) {
	}

	/** No session or API key is needed to log locally. */
	public static void init(Context context, String apiKey) {
	}

	public static void logEvent(String eventName) {
		Log.i(TAG, eventName);
	}

	public static void logEvent(String eventName, Map<String, String> parameters) {
		Log.i(TAG, eventName + " " + parameters);
	}
}
