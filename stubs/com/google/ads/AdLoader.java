// Stand-in for the AdMob ad service, which is not rebuilt here. A request is answered on the main
// looper, later than the loadAd call that sent it, as the real service answers: with an ad, or with
// NO_FILL for a unit id that the system property admob.noFillUnits lists (ids separated by commas).
package com.google.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;

class AdLoader implements Runnable {

	final Handler handler = new Handler(Looper.getMainLooper());
	private final Ad ad;
	private final String adUnitId;
	AdListener listener;
	boolean loaded;

	AdLoader(Ad ad, String adUnitId) {
		this.ad = ad;
		this.adUnitId = adUnitId;
	}

	/** Sends a request; an answer still pending for this ad is replaced. */
	void load() {
		handler.removeCallbacks(this);
		handler.post(this);
	}

	/** Drops an answer still pending. */
	void cancel() {
		handler.removeCallbacks(this);
	}

	@Override
	public void run() {
		boolean noFill = Arrays.asList(System.getProperty("admob.noFillUnits", "").split(",")).contains(adUnitId);
		loaded = !noFill;
		if (listener == null) {
			return;
		}
		if (noFill) {
			listener.onFailedToReceiveAd(ad, AdRequest.ErrorCode.NO_FILL);
		} else {
			listener.onReceiveAd(ad);
		}
	}

}
