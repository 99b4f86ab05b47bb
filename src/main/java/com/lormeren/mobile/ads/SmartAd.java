/*
 * Abstract base for a holder of several ad views, one per ad unit. Subclasses build those views in
 * setupAdViews, and setAdUnits swaps the unit list and rebuilds them.
 */
package com.lormeren.mobile.ads;

import android.app.Activity;
import android.os.Handler;

import com.google.ads.Ad;

import java.util.List;

public abstract class SmartAd {
	
	protected Activity activity;
	protected Handler handler;
	protected List<String> adUnits;
	/**
	 * Position in adUnits and in the subclass's views of the ad being loaded or reported.
	 */
	protected int currentAdViewIndex;
	protected SmartAdsListener listener;

	
	public void setListener(SmartAdsListener listener) {
		this.listener = listener;
	}
	
	public void setAdUnits(List<String> adUnits) {
		this.adUnits = adUnits;
		setupAdViews();
	}
	
	public int getCurrentAdViewIndex() {
		return currentAdViewIndex;
	}
	
	protected abstract void setupAdViews();
	
	public abstract void pause();
	
	public abstract void resume();
	
	public abstract void destroy();
	
	public abstract Ad getAdView(int index);
	
	public abstract Ad getCurrentAdView();
	
}
