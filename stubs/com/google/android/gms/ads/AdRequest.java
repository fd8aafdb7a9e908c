// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): AdRequest.
package com.google.android.gms.ads;

/**
 * A request for one ad, built with {@link Builder}. The stand-in's requests carry no targeting.
 */
public final class AdRequest {

	AdRequest() {
	}

	/** Builds an AdRequest. */
	public static final class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
