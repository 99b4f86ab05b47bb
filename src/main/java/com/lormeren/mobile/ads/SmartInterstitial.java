package com.lormeren.mobile.ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdRequest.ErrorCode;
import com.google.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Same exhibition scheduling as SmartFullscreenAd, but each ad unit is an SDK InterstitialAd that
 * displays itself, and a handler exists only in TIME_INTERVAL mode.
 */
public class SmartInterstitial extends SmartAd implements Runnable, AdListener {
	
	// logging
	private static final String TAG = SmartInterstitial.class.getName();
	
	// defaults
	// 3 minutes
	private static final long DEFAULT_EXHIBITION_INTERVAL_MS = 180000;
	private static final long DEFAULT_EXHIBITION_EVENT_COUNT = 10;
			
	// list of ad views
	private List<InterstitialAd> adViews;
	
	private long exhibitionIntervalInMs;
	private long currentEventCount;
	private long exhibitionEventCount;
	private long lastScheduleTime;
	private long remainingTime;
	private boolean adAvailable;
	private boolean paused;
	private boolean initialized;
	private boolean loading;
	
	// exhibition strategy
	public static enum ExhibitionType { TIME_INTERVAL, EVENT_COUNT }
	private ExhibitionType exhibitionType;
	
	/**
	 * Creates a smart interstitial ad.
	 * 
	 * @param activity
	 * @param adUnits
	 * @param exhibitionType
	 */
	public SmartInterstitial(
			Activity activity, 
			List<String> adUnits, 
			ExhibitionType exhibitionType) {
		this.activity = activity;
		this.adUnits = adUnits;
		this.exhibitionType = exhibitionType;
		// defaults
		this.currentEventCount = 0;
		this.adAvailable = false;
		this.exhibitionIntervalInMs = DEFAULT_EXHIBITION_INTERVAL_MS;
		this.exhibitionEventCount = DEFAULT_EXHIBITION_EVENT_COUNT;
		this.initialized = false;
		this.loading = false;
	}
	
	/**
	 * Inits the ad view. Must be called after creating an instance of this class.
	 */
	public void init() {
		if (!this.initialized) {
			this.initialized = true;
			// get preferences manager
			SharedPreferences settings = this.activity.getSharedPreferences(
					"SmartAdsPreferences", Context.MODE_PRIVATE); 					

			// retrieve saved event count
			this.currentEventCount
				= settings.getLong("smartBannerCurrentEventCount", 0);						
		
			// setup initial ad
			this.setupAdViews();
			this.loadAd();
			
			// only if exhibition type is based on time elapsed
			if (ExhibitionType.TIME_INTERVAL.equals(this.exhibitionType)) {						
				// retrieve saved time remaining
				this.remainingTime 
					= settings.getLong("smartBannerRemainingTime", 0);						
				// set remaining time
				if (this.remainingTime <= 0) {
					// An unset or overdue saved time restarts a full interval.
					this.remainingTime = this.exhibitionIntervalInMs;
				}
				
				// Created only in TIME_INTERVAL mode. pause(), resume(), destroy() and the no-fill
				// path check for null, and run() is only ever posted through this handler.
				this.handler = new Handler();
				this.handler.postDelayed(this, this.remainingTime);
				// Backdated so that pause() measures a restored countdown correctly.
				this.lastScheduleTime = new Date().getTime() - (this.exhibitionIntervalInMs - this.remainingTime);
			}
		}
	}
	
	public void setExhibitionInterval(long exhibitionInterval) {
		this.exhibitionIntervalInMs = exhibitionInterval;
	}
	
	/**
	 * The default is 10 events.
	 */
	public void setExhibitionEventCount(long exhibitionEventCount) {
		this.exhibitionEventCount = exhibitionEventCount;
	}
	
	@Override
	public Ad getAdView(int index) {
		return this.adViews.get(index);
	}

	@Override
	public Ad getCurrentAdView() {
		return this.adViews.get(this.currentAdViewIndex);
	}

	/**
	 * Records a game event that might trigger an ad exhibition. If an ad is available
	 * for exhibition and the requested event count has been reached, the ad will be
	 * shown. Ad availability is controlled asynchronously by the ad's callbacks to 
	 * our listener object.
	 */
	public void registerEventAndTryToShow(){
		this.currentEventCount++;
		GLog.d(TAG, "registerEventAndTryToShow - events: " + this.currentEventCount);
		// only continue if it's time to show an ad. it needs to be both available and
		// the event count reached.
		if (this.currentEventCount >= this.exhibitionEventCount && this.adAvailable) {
			this.currentEventCount = 0;						
			this.showAd();																				
		}
		// The count is reached but no ad is loaded: ask again, since in EVENT_COUNT mode nothing
		// else retries a failed load. loadAd() ignores this while a request is pending.
		else if (this.currentEventCount >= this.exhibitionEventCount) {
			this.loadAd();
		}
	}
	
	/**
	 * Does nothing, and schedules no retry, when no ad is loaded.
	 */
	public void show() {
		GLog.d(TAG, "interstitial - show");
		if (this.adAvailable) {
			this.showAd();
		}
	}
	
	/**
	 * Shows the unit that last reported onReceiveAd.
	 */
	private void showAd() {
		this.adViews.get(this.currentAdViewIndex).show();
		// reset the "ad available" flag right after showing the ad,
		// it is set back to "true" after we receive another ad.
		this.adAvailable = false;
	}

	/**
	 * On a rebuild, listeners are detached so old ads cannot call back into this object, and the
	 * first new unit is asked for an ad.
	 */
	@Override
	protected void setupAdViews() {						
		boolean rebuild = this.adViews != null;
		if (rebuild) {
			for (int i=0; i<this.adViews.size(); ++i) {
				this.adViews.get(i).setAdListener(null);
			}
		}
		this.adViews = new ArrayList<InterstitialAd>();
		for (int i=0; i<this.adUnits.size(); ++i) {
			InterstitialAd adView = new InterstitialAd(
					this.activity, 
					this.adUnits.get(i));
			adView.setAdListener(this);
			this.adViews.add(adView);
		}
		// start with the first ad view
		this.currentAdViewIndex = 0;
		if (rebuild) {
			this.loading = false;
			this.adAvailable = false;
			this.loadAd();
		}
	}
	
	private void loadAd() {
		if (this.loading) {
			return;
		}
		this.loading = true;
		GLog.d(TAG, "load ad, current ad view: " + this.currentAdViewIndex + ", admob id: " + this.adUnits.get(this.currentAdViewIndex));
		InterstitialAd adView = this.adViews.get(this.currentAdViewIndex);
		AdRequest request = new AdRequest().addTestDevice(AdRequest.TEST_EMULATOR);
		adView.loadAd(request);
	}

	@Override
	public void pause() {
		// already paused?
		if (this.paused) {
			return;
		}
		this.paused = true;
		GLog.d(TAG, "pause interstitial ***");
		// In EVENT_COUNT mode there is no handler, so only the event count is written.
		if (this.handler != null) {
			this.handler.removeCallbacks(this);
			// With an interval of 180000 ms, a pause 30000 ms after lastScheduleTime leaves
			// 150000.
			this.remainingTime = this.exhibitionIntervalInMs - (new Date().getTime() - this.lastScheduleTime);
			// save remaining time and save current event count
			SharedPreferences settings = this.activity.getSharedPreferences(
					"SmartAdsPreferences", Context.MODE_PRIVATE); 
			SharedPreferences.Editor editor = settings.edit();
			// These smartBanner keys share the SmartAdsPreferences file with the fullscreen ad but
			// use different names, so the two sets of counters do not overwrite each other.
			editor.putLong("smartBannerRemainingTime", this.remainingTime);
			editor.putLong("smartBannerCurrentEventCount", this.currentEventCount);
			editor.commit();
			GLog.d(TAG, "time remaining: " + this.remainingTime);
		} else {
			this.activity.getSharedPreferences("SmartAdsPreferences", Context.MODE_PRIVATE).edit()
					.putLong("smartBannerCurrentEventCount", this.currentEventCount).commit();
		}
	}

	@Override
	public void resume() {
		GLog.d(TAG, "resume");
		if (!this.paused) {
			return;
		}
		this.paused = false;
		if (this.handler != null) {
			if (this.remainingTime <= 0) {
				this.remainingTime = this.exhibitionIntervalInMs;
			}
			this.handler.postDelayed(this, this.remainingTime);
			// Backdated so that pause() measures against the full interval, as in init().
			this.lastScheduleTime = new Date().getTime() - (this.exhibitionIntervalInMs - this.remainingTime);
		}
	}

	@Override
	public void destroy() {
		GLog.d(TAG, "destroy");
		// we dont want the timer to attempt to run the code after the app was destroyed
		if (this.handler != null) {
			this.handler.removeCallbacks(this);
		}
		if (this.adViews != null) {
			for (int i=0; i<this.adViews.size(); ++i) {
				this.adViews.get(i).setAdListener(null);
			}
		}
	}

	@Override
	public void run() {
		GLog.d(TAG, "run loop...");							
		// we already have a valid ad to show		
		if (this.adAvailable) {						
			// let the showAd method show the last loaded ad
			this.showAd();								
			// reset the event count; the ad view index is reset once the ad is dismissed
			this.currentEventCount = 0;
			// The next countdown starts from this exhibition rather than from dismissal.
			this.handler.removeCallbacks(this);
			// schedule the next exhibition
			this.handler.postDelayed(this, this.exhibitionIntervalInMs);
			this.lastScheduleTime = new Date().getTime();
		}
		// but no ad is available yet
		// run loop until we have something to show
		else {
			GLog.d(TAG, "Ad not available yet...");										
			// try again in the next cycles
			this.loadAd();				
			// Retries every 250 ms until onReceiveAd sets adAvailable; loadAd() ignores calls
			// while a request is pending.
			this.handler.removeCallbacks(this);
			// wait for onReceiveAd
			this.handler.postDelayed(this, 250);				
		}
	}

	@Override
	public void onReceiveAd(Ad ad) {
		this.loading = false;
		
		// find which ad view delivered the ad
		this.currentAdViewIndex = this.adViews.indexOf(ad);
		GLog.d(TAG, "onReceiveAd - current ad index: " + this.currentAdViewIndex + ", event count: " + this.currentEventCount + ", admob id: " + this.adUnits.get(this.currentAdViewIndex));
		this.adAvailable = true;							
		if (this.listener != null) {
			this.listener.onReceiveAd(this, this.currentAdViewIndex);
		}
	}

	@Override
	public void onFailedToReceiveAd(Ad receivedAd, ErrorCode reason) {
		this.loading = false;
		GLog.d(TAG, "onFailedToReceiveAd: " + reason + ", current ad view: " + this.currentAdViewIndex + ", admob id: " + this.adUnits.get(this.currentAdViewIndex));
		// try showing the other one only in case of no fill
		if (ErrorCode.NO_FILL.equals(reason)) {
			if (this.listener != null) {
				this.listener.onNoFill(this, this.currentAdViewIndex);
			}
			// With two units, a no-fill on unit 0 loads unit 1. A no-fill on unit 1 resets to 0
			// and waits a full exhibitionIntervalInMs, not the 3000 ms the fullscreen ad uses.
			if (this.currentAdViewIndex + 1 < this.adViews.size()) {
				this.currentAdViewIndex++;
				this.loading = true;
				this.adViews.get(this.currentAdViewIndex).loadAd(new AdRequest());
			} 
			// cycle again
			else {
				this.currentAdViewIndex = 0;
				if (this.handler != null) {
					this.handler.removeCallbacks(this);
					this.handler.postDelayed(this, this.exhibitionIntervalInMs);
				}
			}
		} else {
			// The listener receives the index of the failing unit before the reset to 0.
			if (this.listener != null) {
				this.listener.onFailedToReceiveAd(this, reason, this.currentAdViewIndex);
			}
			this.currentAdViewIndex = 0;
		}							
	}

	@Override
	public void onDismissScreen(Ad ad) {
		GLog.d(TAG, "onDismissScreen, current ad view: " + this.currentAdViewIndex + ", admob id: " + this.adUnits.get(this.currentAdViewIndex));
		// Restarts the countdown paused by onPresentScreen(), then preloads the next ad.
		this.resume();
		if (this.listener != null) {
			this.listener.onDismissScreen(this, this.currentAdViewIndex);
		}
		// the preload starts with the first ad view
		this.currentAdViewIndex = 0;
		this.loadAd();
	}

	@Override
	public void onLeaveApplication(Ad ad) {
		GLog.d(TAG, "onLeaveApplication, current ad view: " + this.currentAdViewIndex + ", admob id: " + this.adUnits.get(this.currentAdViewIndex));
		if (this.listener != null) {
			this.listener.onLeaveApplication(this, this.currentAdViewIndex);
		}
	}

	@Override
	public void onPresentScreen(Ad ad) {
		GLog.d(TAG, "onPresentScreen, current ad view: " + this.currentAdViewIndex + ", admob id: " + this.adUnits.get(this.currentAdViewIndex));
		// Stops the countdown and saves the counters while the interstitial covers the app.
		this.pause();
		if (this.listener != null) {
			this.listener.onPresentScreen(this, this.currentAdViewIndex);
		}
	}
	
}
