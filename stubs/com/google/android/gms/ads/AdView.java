// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): AdView, the banner view.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * A banner view. It measures to its AdSize, and once loadAd has loaded an ad (on the main
 * looper) it fills itself with a plain grey placeholder. An ad that loads while the view is
 * paused appears on resume; a destroyed view shows nothing more.
 */
public class AdView extends View {
	private static final int PLACEHOLDER_COLOR = Color.rgb(0xC0, 0xC0, 0xC0);

	private final Handler handler = new Handler(Looper.getMainLooper());
	private String adUnitId;
	private AdSize adSize = AdSize.BANNER;
	private boolean loaded;
	private boolean paused;
	private boolean destroyed;

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
		requestLayout();
	}

	public void loadAd(AdRequest request) {
		// The load always succeeds on the next main-looper turn and no AdListener can be set,
		// unlike the SDK, which fetches an ad over the network and can fail.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (destroyed) {
					return;
				}
				loaded = true;
				if (!paused) {
					showLoadedAd();
				}
			}
		});
	}

	private void showLoadedAd() {
		setBackgroundColor(PLACEHOLDER_COLOR);
		setContentDescription("banner ad " + adUnitId);
	}

	public void pause() {
		paused = true;
	}

	public void resume() {
		paused = false;
		if (loaded && !destroyed) {
			showLoadedAd();
		}
	}

	public void destroy() {
		destroyed = true;
		loaded = false;
		setBackground(null);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize(Math.round(adSize.widthDp * density), widthMeasureSpec),
				resolveSize(Math.round(adSize.heightDp * density), heightMeasureSpec));
	}
}
