// Stand-in for Google Play services' ConnectionResult: the stand-in client never fails to
// connect, so this is only here for the callers' failure paths; see README.md.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public final class ConnectionResult {

	private final int errorCode;

	public ConnectionResult(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	/** There is never a resolution: no account or Play services app is involved. */
	public boolean hasResolution() {
		return false;
	}

	/** Nothing to resolve, so nothing is started. */
	public void startResolutionForResult(Activity activity, int requestCode)
			throws IntentSender.SendIntentException {
	}
}
