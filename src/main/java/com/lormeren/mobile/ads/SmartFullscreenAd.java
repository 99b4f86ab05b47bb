package com.lormeren.mobile.ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.support.v7.appcompat.R;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdRequest.ErrorCode;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Shows an AdMob medium-rectangle banner centered on a black full-screen overlay inside the
 * activity's own view tree. Ad units are tried in list order on no-fill. Exhibition is triggered
 * either by a countdown timer or by a count of registered events, and the counters survive
 * restarts through SharedPreferences.
 */
public class SmartFullscreenAd extends SmartAd implements Runnable, AdListener {

	// logging
	private static final String TAG = SmartFullscreenAd.class.getName();

	// defaults
	// 3 minutes
	private static final long DEFAULT_EXHIBITION_INTERVAL_MS = 180000;
	/**
	 * With this default the event threshold is never reached, so event-triggered display stays off
	 * until setExhibitionEventCount() lowers it.
	 */
	private static final long DEFAULT_EXHIBITION_EVENT_COUNT = Long.MAX_VALUE;

	// properties
	private long exhibitionIntervalInMs;
	private long exhibitionEventCount;

	// list of ad views
	private List<AdView> adViews;
	private List<FrameLayout> adContainers;

	// view params
	private LayoutParams adViewLayoutParams;

	// exhibition strategy
	public static enum ExhibitionType { TIME_INTERVAL, EVENT_COUNT }
	private ExhibitionType exhibitionType;

	// counts events
	private long currentEventCount;

	// timers
	private long lastScheduleTime;
	/**
	 * Milliseconds until the next timed exhibition. Zero or negative means unset and is replaced
	 * by the full interval.
	 */
	private long remainingTime;

	// is ad available
	private boolean adAvailable;

	// app paused
	private boolean paused;

	// is the overlay being presented
	private boolean beingPresented;

	private boolean initialized;
	/**
	 * Allows one request at a time through loadAd() and is cleared by either receive callback. The
	 * no-fill fallback requests go straight to the AdView and set it too.
	 */
	private boolean loading;

	// run() is waiting for an ad to show
	private boolean waitingToShow;

	// fullscreen presentation
	private RelativeLayout layout;

	// close button
	private ImageButton closeButton;

	/**
	 * Creates a smart fullscreen ad. In the "empty" state there's nothing on the 
	 * screen. When .show() is invoked the fullscreen ad is displayed once an ad
	 * is ready for exhibition.
	 * 
	 * @param activity
	 * @param adUnits
	 * @param exhibitionType
	 */
	public SmartFullscreenAd(
			Activity activity, 
			List<String> adUnits, 
			ExhibitionType exhibitionType) {
		// set activity
		this.activity = activity;

		// admob unit ids
		this.adUnits = adUnits;

		// set exhibition type
		this.exhibitionType = exhibitionType;

		// defaults
		this.currentEventCount = 0;
		this.adAvailable = false;
		this.exhibitionIntervalInMs = DEFAULT_EXHIBITION_INTERVAL_MS;
		this.exhibitionEventCount = DEFAULT_EXHIBITION_EVENT_COUNT;
		this.initialized = false;
		this.loading = false;
		this.beingPresented = false;

		// layout configuration
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT); 
		this.layout = new RelativeLayout(activity.getBaseContext());
		this.layout.setLayoutParams(layoutParams);
		this.layout.setBackgroundColor(Color.BLACK);
		// A click listener makes the overlay clickable, so touches on the black background are
		// consumed instead of reaching the game views beneath.
		this.layout.setOnClickListener(new OnClickListener() {						
			@Override
			public void onClick(View v) {
				GLog.d(TAG, "touch - black transparent background");
			}
		});
		// The overlay is attached to the first child of the content frame, so setContentView()
		// must already have installed a ViewGroup root. Otherwise this fails with a
		// NullPointerException or ClassCastException.
		ViewGroup content = (ViewGroup)this.activity.findViewById(android.R.id.content);
		final ViewGroup targetView = (ViewGroup)content.getChildAt(0);
		targetView.addView(this.layout);
		// Stays hidden until showAd().
		this.layout.setVisibility(View.GONE);

		// create close button
		this.closeButton = new ImageButton(activity.getBaseContext());
		this.closeButton.setImageResource(R.drawable.abc_ab_bottom_solid_dark_holo);
		this.closeButton.setOnClickListener(new OnClickListener() {					
			@Override
			public void onClick(View v) {
				// Hiding first clears beingPresented, so the resume() inside onDismissScreen
				// restarts the countdown instead of announcing the presentation again.
				closeAd();
				onDismissScreen(adViews.get(currentAdViewIndex));
			}
		});
		this.closeButton.setVisibility(View.GONE);
	}

	/**
	 * Inits the ad view. Must be called after creating an instance of this class.
	 */
	public void init() {
		// Runs once. pause(), resume(), destroy() and run() use the handler created here, so they
		// must not be called before init().
		if (!this.initialized) {
			this.initialized = true;
			// get preferences manager
			SharedPreferences settings = this.activity.getSharedPreferences(
					"SmartAdsPreferences", Context.MODE_PRIVATE); 					

			// retrieve saved event count
			this.currentEventCount = settings.getLong(
					"smartFullscreenAdCurrentEventCount", 0);						

			// setup initial ad
			this.setupAdViews();
			// Requires a non-empty ad unit list, since the first request reads index 0.
			this.loadAd();

			// handler for running timed loops, used to control the ad exhibition
			// lifecycle
			this.handler = new Handler();
			// only if exhibition type is based on time elapsed
			if (ExhibitionType.TIME_INTERVAL.equals(this.exhibitionType)) {						
				// retrieve saved time remaining
				this.remainingTime = settings.getLong(
						"smartFullscreenAdRemainingTime", 0);						
				// set remaining time
				if (this.remainingTime <= 0) {
					// With the 180000 ms default, a saved value of -20000 (paused 20 s after the
					// ad was due) restarts a full 180000 ms countdown.
					this.remainingTime = this.exhibitionIntervalInMs;
				}
				GLog.df(TAG, "next exhibition: " + this.remainingTime);
				this.handler.postDelayed(this, this.remainingTime);
				// Backdated as in resume(), so pause() measures a restored countdown correctly.
				this.lastScheduleTime = new Date().getTime() - (this.exhibitionIntervalInMs - this.remainingTime);
			}
		}
	}

	/**
	 * Read whenever a countdown is scheduled; set it before init() for it to govern the first one.
	 */
	public void setExhibitionInterval(long exhibitionInterval) {
		this.exhibitionIntervalInMs = exhibitionInterval;
	}

	/**
	 * Must be lowered from the Long.MAX_VALUE default for registerEventAndTryToShow() to ever show
	 * anything.
	 */
	public void setExhibitionEventCount(long exhibitionEventCount) {
		this.exhibitionEventCount = exhibitionEventCount;
	}

	@Override
	public AdView getAdView(int index) {
		return adViews.get(index);
	}

	@Override
	public AdView getCurrentAdView() {
		return adViews.get(currentAdViewIndex);
	}

	/**
	 * Records a game event that might trigger an ad exhibition. Once the requested
	 * event count has been reached, the ad will be shown as soon as it is available.
	 * Ad availability is controlled asynchronously by the ad's callbacks to 
	 * our listener object.
	 */
	public void registerEventAndTryToShow(){
		this.currentEventCount++;
		GLog.d(TAG, "registerEventAndTryToShow - events: " + this.currentEventCount);
		// only continue if it's time to present the fullscreen ad
		if (this.currentEventCount >= this.exhibitionEventCount) {
			this.run();
		}
	}

	/**
	 * Call this method to fire an ad exhibition immediately. If no ad is available
	 * yet, it keeps retrying until one arrives.
	 */
	public void show() {
		GLog.d(TAG, "fullscreen ad - show() [public API]");
		this.run();
	}

	/**
	 * Really show the fullscreen ad.
	 */
	private void showAd() {
		GLog.d(TAG, "Presenting fullscreen ad");

		this.layout.setVisibility(View.VISIBLE);
		this.beingPresented = true;

		// Zero remaining time makes the resume() after dismissal fall back to a full interval.
		this.lastScheduleTime = new Date().getTime();
		// time remaining is 0 because we're exhibiting the ad
		this.remainingTime = 0;						

		this.adContainers.get(this.currentAdViewIndex).setVisibility(View.VISIBLE);		

		// put close button above the ad container, aligned to its left edge
		Resources r = this.activity.getBaseContext().getResources();
		// 25 dp converted to pixels; at density 2.0 this is 50 px.
		int sizeInPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, r.getDisplayMetrics());
		LayoutParams layoutParams = new LayoutParams(sizeInPx, sizeInPx);
		// These rules reference the container by id, which is why setupAdViews() gives every
		// container one.
		layoutParams.addRule(RelativeLayout.ABOVE, this.adContainers.get(this.currentAdViewIndex).getId());		
		layoutParams.addRule(RelativeLayout.ALIGN_LEFT, this.adContainers.get(this.currentAdViewIndex).getId());
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, r.getDisplayMetrics());
		this.closeButton.setLayoutParams(layoutParams);										
		this.closeButton.setScaleType(ImageView.ScaleType.FIT_XY);
		this.closeButton.setPadding(0, 0, 0, 0);										
		this.closeButton.setBackgroundColor(Color.TRANSPARENT);
		this.closeButton.setVisibility(View.VISIBLE);
		// Keeps the button above the ad containers in drawing order.
		this.layout.bringChildToFront(this.closeButton);
		// the ad is consumed, wait for the next one
		this.adAvailable = false;	
		// delegate
		this.onPresentScreen(this.adViews.get(this.currentAdViewIndex));
	}

	/**
	 * Builds one AdView inside a white FrameLayout per ad unit, in list order, which is also the
	 * no-fill fallback order. On a rebuild, listeners are detached before destroy() so old views
	 * cannot call back into this object, and the request and ad that they held are forgotten.
	 * removeAllViews() also removes the close button, which is added back at the end.
	 */
	@Override
	protected void setupAdViews() {						
		// deallocate views if already allocated
		if (this.adViews != null) {
			this.layout.removeAllViews();
			for (int i=0; i<this.adViews.size(); ++i) {
				this.adViews.get(i).setAdListener(null);
				this.adViews.get(i).destroy();
			}
			this.loading = false;
			this.adAvailable = false;
		}

		this.adViews = new ArrayList<AdView>();
		this.adContainers = new ArrayList<FrameLayout>();
		// ads are centered in the layout
		this.adViewLayoutParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		this.adViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		this.adViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

		for (int i=0; i<this.adUnits.size(); ++i) {
			// creates ad view
			AdView adView = new AdView(this.activity, AdSize.IAB_MRECT, this.adUnits.get(i));
			adView.setBackgroundColor(Color.TRANSPARENT);			
			adView.setLayoutParams(this.adViewLayoutParams);
			adView.setAdListener(this);			
			// Random non-negative id below Integer.MAX_VALUE.
			adView.setId((int)(Math.random()*Integer.MAX_VALUE));
			this.adViews.add(adView);

			FrameLayout adContainer = new FrameLayout(this.activity.getBaseContext());
			LayoutParams adContainerLayoutParams = new LayoutParams(			
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			adContainerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			adContainerLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			adContainer.setLayoutParams(adContainerLayoutParams);
			adContainer.setVisibility(View.GONE);
			adContainer.setId((int)(Math.random()*Integer.MAX_VALUE));
			this.adContainers.add(adContainer);
			adContainer.setBackgroundColor(Color.WHITE);
			this.layout.addView(adContainer);
			adContainer.addView(adView);
		}
		// add close button to layout
		this.layout.addView(this.closeButton);
		// start with the first ad view
		this.currentAdViewIndex = 0;
	}

	// loads a new ad
	private void loadAd() {
		if (this.loading) {
			GLog.d(TAG, "loadAd(): already loading, returning");
			return;
		}
		this.loading = true;
		GLog.d(TAG, "load ad, current ad view: " + this.currentAdViewIndex + ", admob id: " + this.adUnits.get(this.currentAdViewIndex));		
		AdView adView = this.adViews.get(this.currentAdViewIndex);
		// Requests from here are tagged for emulator test ads; the no-fill fallbacks in
		// onFailedToReceiveAd send a plain AdRequest.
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
		GLog.d(TAG, "pause fullscreen ad ***");
		// Also cancels a pending 250 ms retry from run().
		this.handler.removeCallbacks(this);			
		// save remaining time and save current event count
		SharedPreferences settings = this.activity.getSharedPreferences(
				"SmartAdsPreferences", Context.MODE_PRIVATE); 
		SharedPreferences.Editor editor = settings.edit();		

		// save remaining display time
		// only if exhibition is time based
		if (ExhibitionType.TIME_INTERVAL.equals(this.exhibitionType)) {
			// With an interval of 180000 ms, a pause 50000 ms after lastScheduleTime saves 130000.
			// Past the due time the value goes negative, which init() and resume() treat as unset.
			this.remainingTime = this.exhibitionIntervalInMs - (new Date().getTime() - this.lastScheduleTime);
			editor.putLong(
					"smartFullscreenAdRemainingTime", 
					this.remainingTime);
			GLog.df(TAG, "time remaining: " + this.remainingTime);
		}
		// save event count register
		GLog.d(TAG, "event count: " + this.currentEventCount);
		// Saved in both exhibition modes; commit() writes synchronously.
		editor.putLong(
				"smartFullscreenAdCurrentEventCount", 
				this.currentEventCount);
		editor.commit();
	}

	@Override
	public void resume() {
		GLog.d(TAG, "resume - paused? " + this.paused);
		// already running?
		if (!this.paused) {
			return;
		}
		this.paused = false;

		// the fullscreen ad was showing when the app got paused,
		// notify the callback again
		if (this.beingPresented) {
			GLog.d(TAG, "ad is being presented - calling onPresentScreen() again");
			// calls the callback
			this.onPresentScreen(this.adViews.get(this.currentAdViewIndex));
		// resumes the exhibition cycle
		} else {
			// only if exhibition is based on time elapsed
			if (ExhibitionType.TIME_INTERVAL.equals(this.exhibitionType)) {			
				// remaining time for next exhibition not set
				if (this.remainingTime <= 0) {
					this.remainingTime = this.exhibitionIntervalInMs;
				}
				GLog.d(TAG, "Restarting timer - next exhibition: " + this.remainingTime + " ms");
				GLog.df(TAG, "next exhibition: " + this.remainingTime);
				this.handler.removeCallbacks(this);
				this.handler.postDelayed(this, this.remainingTime);
				// Backdates the schedule so pause() measures against the full interval. With an
				// interval of 180000 ms and 60000 ms remaining, lastScheduleTime becomes now -
				// 120000, and pausing 10 s later saves 50000.
				this.lastScheduleTime = new Date().getTime() - (this.exhibitionIntervalInMs - this.remainingTime);
			}
		}

	}

	@Override
	public void destroy() {
		GLog.d(TAG, "destroy");
		// we dont want the timer to attempt to run the code after the app was destroyed
		this.handler.removeCallbacks(this);
		if (this.adViews != null) {
			this.layout.removeAllViews();
			for (int i=0; i<this.adViews.size(); ++i) {
				this.adViews.get(i).setAdListener(null);
				this.adViews.get(i).destroy();
			}
		}
	}

	@Override
	public void run() {
		GLog.d(TAG, "Show ad * * *");

		// we already have a valid ad to exhibit		
		if (this.adAvailable) {
			GLog.d(TAG, "ad available, will show");
			this.waitingToShow = false;
			// reset the event count before showAd(), whose onPresentScreen() saves it; the ad view
			// index is reset once the ad is dismissed
			this.currentEventCount = 0;
			this.showAd();
			// we should wait for a response from the ad view before anything else
			this.handler.removeCallbacks(this);
		}
		// but no ad is available yet, keep rescheduling until it is
		// run loop until we have something to show
		else {
			// loadAd() is a no-op while a request is pending, so the 250 ms loop mostly polls
			// adAvailable until a receive callback arrives.
			GLog.d(TAG, "Ad not available yet...");										
			this.waitingToShow = true;
			// request another ad to try to get it in the next cycles
			this.loadAd();				
			this.handler.removeCallbacks(this);
			// wait for onReceiveAd
			this.handler.postDelayed(this, 250);				
			this.lastScheduleTime = new Date().getTime();
		}
	}

	/**
	 * Hides the fullscreen ad and its close button.
	 */
	protected void closeAd() {
		this.layout.setVisibility(View.GONE);
		this.adContainers.get(this.currentAdViewIndex).setVisibility(View.GONE);
		this.beingPresented = false;					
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
			// With two units, a no-fill on unit 0 loads unit 1. A no-fill on unit 1 resets to 0,
			// and, if run() is waiting to show, it retries from unit 0 after 3000 ms.
			if (this.currentAdViewIndex + 1 < this.adViews.size()) {
				this.currentAdViewIndex++;
				this.loading = true;
				this.adViews.get(this.currentAdViewIndex).loadAd(new AdRequest());
			} 
			// cycle again
			else {
				this.currentAdViewIndex = 0;
				if (this.waitingToShow) {
					this.handler.removeCallbacks(this);
					this.handler.postDelayed(this, 3000);						
					this.lastScheduleTime = new Date().getTime();
				}
			}
		} else {
			// restart the exhibition cycle
			this.currentAdViewIndex = 0;
			this.handler.removeCallbacks(this);
			if (ExhibitionType.TIME_INTERVAL.equals(this.exhibitionType)) {
				this.handler.postDelayed(this, this.exhibitionIntervalInMs);
			}
			if (this.listener != null) {
				this.listener.onFailedToReceiveAd(this, reason, this.currentAdViewIndex);
			}
		}							
	}

	@Override
	public void onDismissScreen(Ad ad) {
		GLog.d(TAG, "onDismissScreen, current ad view: " + this.currentAdViewIndex + ", admob id: " + this.adUnits.get(this.currentAdViewIndex));

		// resume counters
		this.resume();

		if (this.listener != null) {
			this.listener.onDismissScreen(this, this.currentAdViewIndex);
		}
		// preload new ad, starting with the first ad view
		this.currentAdViewIndex = 0;
		this.loadAd();
	}

	@Override
	public void onLeaveApplication(Ad ad) {
		// Hides the overlay without calling onDismissScreen(). Since beingPresented is cleared,
		// the next resume() restarts the countdown rather than re-announcing the ad.
		GLog.d(TAG, "onLeaveApplication, current ad view: " + this.currentAdViewIndex + ", admob id: " + this.adUnits.get(this.currentAdViewIndex));

		// close the ad
		this.closeAd();

		if (this.listener != null) {
			this.listener.onLeaveApplication(this, this.currentAdViewIndex);
		}
		// the next load starts with the first ad view
		this.currentAdViewIndex = 0;
	}

	@Override
	public void onPresentScreen(Ad ad) {
		GLog.d(TAG, "onPresentScreen, current ad view: " + this.currentAdViewIndex + ", admob id: " + this.adUnits.get(this.currentAdViewIndex));
		// Stops the countdown and persists the counters while the ad is on screen.
		this.pause();
		if (this.listener != null) {
			this.listener.onPresentScreen(this, this.currentAdViewIndex);
		}
	}

}
