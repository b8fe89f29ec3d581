// Stand-in for Google Mobile Ads' AdRequest: there is no ad network, so a request carries
// nothing. See README.md.
package com.google.android.gms.ads;

public final class AdRequest {

	public static final String DEVICE_ID_EMULATOR = "emulator";

	public static final class Builder {

		/** No ad is ever served, so test devices change nothing. */
		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}

	private AdRequest() {
	}
}
