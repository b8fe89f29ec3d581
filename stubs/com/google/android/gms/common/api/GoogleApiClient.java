// Stand-in for Google Play services' GoogleApiClient: connects without any account, reporting
// onConnected on the main thread; the Drive stand-in works under its Context's files directory.
// See README.md.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public final class GoogleApiClient {

	public interface ConnectionCallbacks {

		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {

		void onConnectionFailed(ConnectionResult result);
	}

	public static final class Builder {

		private final Context context;
		private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<>();

		public Builder(Context context) {
			this.context = context.getApplicationContext();
		}

		/** Only Drive.API exists; nothing to record. */
		public Builder addApi(Api api) {
			return this;
		}

		/** No account is asked for, so scopes are not used. */
		public Builder addScope(Scope scope) {
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			connectionCallbacks.add(callbacks);
			return this;
		}

		/** Connecting never fails here, so the listener is never called. */
		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(context, connectionCallbacks);
		}
	}

	private final Context context;
	private final List<ConnectionCallbacks> connectionCallbacks;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable reportConnected = new Runnable() {
		@Override
		public void run() {
			for (ConnectionCallbacks callbacks : connectionCallbacks) {
				callbacks.onConnected(null);
			}
		}
	};

	private GoogleApiClient(Context context, List<ConnectionCallbacks> connectionCallbacks) {
		this.context = context;
		this.connectionCallbacks = new ArrayList<>(connectionCallbacks);
	}

	/** Posts onConnected(null) for every registered ConnectionCallbacks to the main thread. */
	public void connect() {
		handler.post(reportConnected);
	}

	/** Drops any onConnected not yet reported. */
	public void disconnect() {
		handler.removeCallbacks(reportConnected);
	}

	/** The application context given to the Builder; the Drive stand-in keeps its folder there. */
	public Context getContext() {
		return context;
	}
}
