// Stand-in for Google Play services' Api: a token handed to GoogleApiClient.Builder.addApi;
// the only one is Drive.API. See README.md.
package com.google.android.gms.common.api;

public final class Api {
}
