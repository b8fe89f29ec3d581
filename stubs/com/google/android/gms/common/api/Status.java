// Stand-in for Google Play services' Status: whether a call succeeded. See README.md.
package com.google.android.gms.common.api;

public final class Status {

	private final boolean success;

	public Status(boolean success) {
		this.success = success;
	}

	public boolean isSuccess() {
		return success;
	}
}
