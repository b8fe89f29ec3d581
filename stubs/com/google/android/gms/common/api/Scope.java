// Stand-in for Google Play services' Scope: accepted by GoogleApiClient.Builder.addScope; the
// stand-in asks for no account, so scopes grant nothing. See README.md.
package com.google.android.gms.common.api;

public final class Scope {

	private final String scopeUri;

	public Scope(String scopeUri) {
		this.scopeUri = scopeUri;
	}
}
