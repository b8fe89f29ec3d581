// Stand-in for Google Play services' PendingResult: the stand-in does its work when the call is
// made; the result is handed to the callback on the main thread, as the real API does. See
// README.md.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public final class PendingResult<R extends Result> {

	private final R result;

	public PendingResult(R result) {
		this.result = result;
	}

	/** Posts callback.onResult to the main thread; may be called from any thread. */
	public void setResultCallback(final ResultCallback<? super R> callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onResult(result);
			}
		});
	}
}
