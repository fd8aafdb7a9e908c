// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): AdSize.
package com.google.android.gms.ads;

/**
 * Size of a banner in density-independent pixels.
 */
public final class AdSize {
	/** The standard 320x50 banner. */
	public static final AdSize BANNER = new AdSize(320, 50);

	final int widthDp;
	final int heightDp;

	/**
	 * This constructor is package-private here; the SDK's AdSize has a public constructor and also
	 * offers getWidth and getHeight.
	 */
	AdSize(int widthDp, int heightDp) {
		this.widthDp = widthDp;
		this.heightDp = heightDp;
	}
}
