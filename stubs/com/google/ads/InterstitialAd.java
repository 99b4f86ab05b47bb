// Stand-in for the AdMob SDK's InterstitialAd. show() opens a loaded ad's screen, which the SDK
// tells its listener through onPresentScreen once the screen is up; without a loaded ad it does
// nothing. Closing the screen is the user's act: the SDK then calls onDismissScreen.
package com.google.ads;

import android.app.Activity;

public class InterstitialAd implements Ad {

	private final AdLoader loader;

	public InterstitialAd(Activity activity, String adUnitId) {
		loader = new AdLoader(this, adUnitId);
	}

	public void setAdListener(AdListener listener) {
		loader.listener = listener;
	}

	public void loadAd(AdRequest request) {
		loader.load();
	}

	public void show() {
		if (!loader.loaded) {
			return;
		}
		loader.loaded = false;
		loader.handler.post(new Runnable() {
			@Override
			public void run() {
				if (loader.listener != null) {
					loader.listener.onPresentScreen(InterstitialAd.this);
				}
			}
		});
	}

}
