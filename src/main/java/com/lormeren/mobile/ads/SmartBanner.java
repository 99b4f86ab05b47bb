/*
 * Overlays rotating banner ads on the activity's content view, trying a list of ad units in order.
 * setupAdViews puts one hidden AdView per unit into a full-screen RelativeLayout attached to
 * android.R.id.content, shows the first view and loads it. A Handler then reruns run() every
 * updateIntervalInMs to reload the view at currentAdViewIndex. On NO_FILL the next unit is loaded.
 * A filled view becomes the only visible one, and the index drops back to 0 for the next cycle.
 * pause/resume and setEnabled stop and restart that timer, carrying over the time left in the
 * interval.
 */
package com.lormeren.mobile.ads;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SmartBanner extends SmartAd implements Runnable, AdListener {
	
	private static final String TAG = SmartBanner.class.getName();

	private static final long DEFAULT_UPDATE_TIME_IN_MS = 45000; // 45000 = 45s
	
	private List<AdView> adViews;

	private AdSize size;
	private RelativeLayout layout;
	private RelativeLayout.LayoutParams adViewLayoutParams;
	private int horizontalOffset;
	private int verticalOffset;
	private boolean enabled;
	/**
	 * Milliseconds left in the interval when setEnabled(false) ran; setEnabled(true) uses it as
	 * the first delay.
	 */
	private long disableRemainingTime;
	/**
	 * Wall-clock ms of the last postDelayed; pause and disable subtract it from now to find
	 * elapsed time.
	 */
	private long lastScheduleTime;
	private boolean animated;
	private long updateIntervalInMs;
	private boolean paused;
	/**
	 * Milliseconds left in the interval when pause() ran; resume() posts with it.
	 */
	private long remainingTime;

	public SmartBanner(Activity activity, List<String> adUnits, AdSize size) {
		this(activity, adUnits, size, DEFAULT_UPDATE_TIME_IN_MS);
	}
	
	public SmartBanner(Activity activity, List<String> adUnits, AdSize size, long updateIntervalInMs) {
		this.activity = activity;
		this.adUnits = adUnits;
		this.size = size;
		this.updateIntervalInMs = updateIntervalInMs;
		this.animated = false;
		this.enabled = true;
		
		// MATCH_PARENT makes the ad views' position rules relative to the whole content area.
		RelativeLayout.LayoutParams rlLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layout = new RelativeLayout(this.activity.getBaseContext());
		layout.setLayoutParams(rlLayoutParams);
		layout.setScrollContainer(true);
		
		ViewGroup activityGroup = (ViewGroup) this.activity.findViewById(android.R.id.content);
		// Adds the banner layer on top of the activity's own views; destroy() removes it again.
		activityGroup.addView(layout);
		
		// adUnits must hold at least one unit, since setupAdViews reads index 0.
		setupAdViews();
	}
	
	public void setAnimated(boolean animated) {
		this.animated = animated;
	}
	
	public Ad getAdView(int index) {
		return adViews.get(index);
	}
	
	public Ad getCurrentAdView() {
		return adViews.get(currentAdViewIndex);
	}
	
	public void setEnabled(boolean enabled) {
		GLog.d(TAG, "setEnabled: " + enabled);
		if (this.enabled == enabled) {
			GLog.d(TAG, "Already set, returning");
			return;
		}
		this.enabled = enabled;
		if (this.enabled) {
			GLog.d(TAG, "SmartBanner - ENABLING");
			layout.setVisibility(View.VISIBLE);
			// Cancel first so only one run() is ever pending.
			this.handler.removeCallbacks(this);
			// Past-due time shows up as zero or negative. Example: disabled 50000 ms after a 45000
			// ms post gives -5000, so a full interval is used instead.
			if (disableRemainingTime <= 0) {
				disableRemainingTime = updateIntervalInMs;
			}
			// While paused, resume() restarts the timer.
			if (!paused) {
				this.handler.postDelayed(this, disableRemainingTime);
				lastScheduleTime = new Date().getTime();
			}
			GLog.df(TAG, "next: " + disableRemainingTime);
		} else {
			this.handler.removeCallbacks(this);
			Date currentDate = new Date();
			// Example: interval 45000, posted 30000 ms ago, leaves 15000 to wait when enabled
			// again.
			disableRemainingTime = updateIntervalInMs - (currentDate.getTime() - lastScheduleTime);
			layout.setVisibility(View.GONE);
		}
	}
	
	public void setPositionConstraint(PositionConstraint positionConstraint) {
		// Fresh params each call, so rules from an earlier position don't pile up. A null
		// constraint adds no rule, leaving the views at RelativeLayout's top-left default.
		adViewLayoutParams =new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		if (PositionConstraint.TOP_LEFT.equals(positionConstraint)) {
			adViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			adViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		} else if (PositionConstraint.TOP_CENTER.equals(positionConstraint)) {
			adViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			adViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		} else if (PositionConstraint.TOP_RIGHT.equals(positionConstraint)) {
			adViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			adViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		} else if (PositionConstraint.MIDDLE_LEFT.equals(positionConstraint)) {
			adViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			adViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		} else if (PositionConstraint.MIDDLE_CENTER.equals(positionConstraint)) {
			adViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			adViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		} else if (PositionConstraint.MIDDLE_RIGHT.equals(positionConstraint)) {
			adViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			adViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		} else if (PositionConstraint.BOTTOM_LEFT.equals(positionConstraint)) {
			adViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			adViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		} else if (PositionConstraint.BOTTOM_CENTER.equals(positionConstraint)) {
			adViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			adViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		} else if (PositionConstraint.BOTTOM_RIGHT.equals(positionConstraint)) {
			adViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			adViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		}
		// The right and bottom margins take the negated offset, so a left- or right-aligned view
		// moves by the same amount either way. Example: offset (10, 20) moves it 10 right and 20
		// down.
		adViewLayoutParams.setMargins(horizontalOffset, verticalOffset, -horizontalOffset, -verticalOffset);
		
		// Every ad view shares this one params object.
		for (int i = 0; i < adViews.size(); i++) {
			AdView adView = adViews.get(i);
			adView.setLayoutParams(adViewLayoutParams);
		}
	}
	
	public void setOffset(int horizontal, int vertical) {
		this.horizontalOffset = horizontal;
		this.verticalOffset = vertical;
		// Changes the params shared by all views in place; the stored offsets are reapplied
		// whenever setPositionConstraint rebuilds the params.
		adViewLayoutParams.setMargins(horizontal, vertical, -horizontal, -vertical);
	}

	public void setHidden(boolean hidden) {
		// While disabled the layout stays GONE whatever is passed. setEnabled(true) makes it
		// VISIBLE again even if it was hidden before.
		if (this.enabled) {
			layout.setVisibility(hidden ? View.GONE : View.VISIBLE);
		}
	}
	
	protected void setupAdViews() {
		// On a rebuild through setAdUnits, the old views are detached and destroyed before new
		// ones are made.
		if (adViews != null) {
			layout.removeAllViews();
			for (int i = 0; i < adViews.size(); i++) {
				AdView adView = adViews.get(i);
				adView.destroy();
			}
		}
		adViews = new ArrayList<AdView>();
		// Default placement is bottom-center. Any earlier position and setOffset margins are not
		// carried over to the new views.
		adViewLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		adViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		adViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

		for (int i = 0; i < adUnits.size(); i++) {
			AdView adView = new AdView(this.activity, this.size, adUnits.get(i));
			// All views start GONE; only index 0 is shown below, and onReceiveAd switches
			// visibility after that.
			adView.setVisibility(View.GONE);
			// Routes every view's callbacks into this object's AdListener methods.
			adView.setAdListener(this);
			adView.setLayoutParams(adViewLayoutParams);
			adViews.add(adView);
			layout.addView(adView);
		}

		AdView adView = adViews.get(0);
		adView.setVisibility(View.VISIBLE);
		currentAdViewIndex = 0;
		GLog.d(TAG, "setupAdViews(), load ad request: , current ad view: " + currentAdViewIndex + ", admob id: " + adUnits.get(currentAdViewIndex));
		AdRequest adRequest = new AdRequest();
		// Only this first load carries the emulator test-device flag; loads from run() and from
		// the NO_FILL fallback use plain requests.
		adRequest.addTestDevice(AdRequest.TEST_EMULATOR);
		adView.loadAd(adRequest);
		
		// The handler is null on the first call from the constructor. On a rebuild, the old
		// handler's pending run() is cancelled before it is replaced.
		if (this.handler != null) {
			this.handler.removeCallbacks(this);
		}
		// new Handler() binds to the calling thread's Looper, so this must run on a thread that
		// has one.
		this.handler = new Handler();
		this.handler.postDelayed(this, updateIntervalInMs);
		lastScheduleTime = new Date().getTime();
	}

	@Override
	public void pause() {
		GLog.d(TAG, "pause - already paused? " + paused);
		// Repeat calls return here so remainingTime keeps the value from the first pause.
		if (paused) {
			return;
		}
		paused = true;
		GLog.d(TAG, "pause banner ***");
		this.handler.removeCallbacks(this);
		Date currentDate = new Date();
		// Example: interval 45000, posted 40000 ms ago, gives 5000. A past-due value is zero or
		// less, and resume then waits a full interval.
		remainingTime = updateIntervalInMs - (currentDate.getTime() - lastScheduleTime);
		GLog.df(TAG, "remaining time: " + remainingTime);
	}

	@Override
	public void resume() {
		GLog.d(TAG, "resume - is paused? " + paused + " (enabled: " + enabled + ")");
		if (!paused) {
			return;
		}
		paused = false;
		// When disabled, resume only clears paused; setEnabled(true) posts the timer later.
		if (enabled) {
			this.handler.removeCallbacks(this);
			if (remainingTime <= 0) {
				remainingTime = updateIntervalInMs;
			}
			GLog.df(TAG, "remaining time: " + remainingTime);
			this.handler.postDelayed(this, remainingTime);
			lastScheduleTime = new Date().getTime();
		}
	}

	@Override
	public void destroy() {
		GLog.d(TAG, "destroy");
		this.handler.removeCallbacks(this);
		layout.removeAllViews();
		
		// Destroys every ad view after detaching them, then removes the banner layer from the
		// content view.
		for (int i = 0; i < adViews.size(); i++) {
			AdView adView = adViews.get(i);
			adView.destroy();
		}
		
		ViewGroup activityGroup = (ViewGroup) this.activity.findViewById(android.R.id.content);
		activityGroup.removeView(layout);
	}
	
	@Override
	public void run() {
		// Loads the unit at currentAdViewIndex. The callbacks reset that index to 0 after each
		// cycle, so a cycle starts at the first unit unless a fallback is still running.
		GLog.d(TAG, "timer loop - load ad, current ad view: " + currentAdViewIndex + ", admob id: " + adUnits.get(currentAdViewIndex));
		AdView adView = adViews.get(currentAdViewIndex);
		adView.loadAd(new AdRequest());
		
		// Reposting itself is what makes the periodic loop. onReceiveAd and the last NO_FILL
		// restart it from their own time.
		this.handler.removeCallbacks(this);
        this.handler.postDelayed(this, updateIntervalInMs);
        lastScheduleTime = new Date().getTime();
	}

	@Override
	public void onReceiveAd(Ad ad) {
		GLog.d(TAG, "onReceivedAd - before set - current: " + currentAdViewIndex + ", admob id: " + adUnits.get(currentAdViewIndex));
		// Finds the position of the view that raised the callback, since all views share this
		// listener.
		currentAdViewIndex = adViews.indexOf(ad);
		GLog.d(TAG, "onReceiveAd - current: " + currentAdViewIndex + ", admob id: " + adUnits.get(currentAdViewIndex));
		
		// While disabled, a fill changes no visibility, skips the listener and leaves the timer as
		// it is.
		if (!enabled) {
			currentAdViewIndex = 0;
			return;
		}
		// Leaves exactly one view visible: the one that just filled.
		for (int i = 0; i < adViews.size(); i++) {
			if (i != currentAdViewIndex) {
				adViews.get(i).setVisibility(View.GONE);
			} else {
				adViews.get(i).setVisibility(View.VISIBLE);
			}
		}
		
		if (listener != null) {
			listener.onReceiveAd(this, currentAdViewIndex);
		}
		
		// Restart the interval from this fill unless paused, then reset the index so the next
		// cycle starts from the first unit.
		if (!paused) {
			this.handler.removeCallbacks(this);
			this.handler.postDelayed(this, updateIntervalInMs);
			lastScheduleTime = new Date().getTime();
		}
		currentAdViewIndex = 0;
	}

	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
		GLog.d(TAG, "onFailedToReceiveAd: " + errorCode + ", current ad view: " + currentAdViewIndex + ", admob id: " + adUnits.get(currentAdViewIndex));
		
		// Example with units A, B, C: A has no fill, so index 1 loads B. If C also has no fill,
		// the index returns to 0 and the next try waits a full interval.
		if (AdRequest.ErrorCode.NO_FILL.equals(errorCode)) {
			if (listener != null) {
				listener.onNoFill(this, currentAdViewIndex);
			}
			
			// Fall back to the next ad unit; after the last one, wait for the next cycle
			if ((currentAdViewIndex + 1) < adViews.size()) {
				currentAdViewIndex++;
				AdView nextAdView = adViews.get(currentAdViewIndex);
				nextAdView.loadAd(new AdRequest());
			} else {
				currentAdViewIndex = 0;
				// Paused or disabled, the timer stays stopped until resume() or setEnabled(true).
				if (enabled && !paused) {
					this.handler.removeCallbacks(this);
					this.handler.postDelayed(this, updateIntervalInMs);
					lastScheduleTime = new Date().getTime();
				}
			}
		} else {
			// Other errors neither try the next unit nor repost; any timer already posted still
			// drives the next attempt.
			if (listener != null) {
				listener.onFailedToReceiveAd(this, errorCode, currentAdViewIndex);
			}
			currentAdViewIndex = 0;
		}
	}

	/**
	 * Reports currentAdViewIndex, which onReceiveAd resets to 0 after each fill, not the position
	 * of the Ad passed in.
	 */
	public void onDismissScreen(Ad ad) {
		GLog.d(TAG, "onDismissScreen, current ad view: " + currentAdViewIndex + ", admob id: " + adUnits.get(currentAdViewIndex));
		if (listener != null) {
			listener.onDismissScreen(this, currentAdViewIndex);
		}
	}

	public void onLeaveApplication(Ad ad) {
		GLog.d(TAG, "onLeaveApplication, current ad view: " + currentAdViewIndex + ", admob id: " + adUnits.get(currentAdViewIndex));
		if (listener != null) {
			listener.onLeaveApplication(this, currentAdViewIndex);
		}
	}

	public void onPresentScreen(Ad ad) {
		GLog.d(TAG, "onPresentScreen, current ad view: " + currentAdViewIndex + ", admob id: " + adUnits.get(currentAdViewIndex));
		if (listener != null) {
			listener.onPresentScreen(this, currentAdViewIndex);
		}
	}

	/**
	 * Nine anchor points for setPositionConstraint: a top, middle or bottom row combined with a
	 * left, center or right column.
	 */
	public enum PositionConstraint {
		TOP_LEFT, TOP_CENTER, TOP_RIGHT, MIDDLE_LEFT, MIDDLE_CENTER, MIDDLE_RIGHT, BOTTOM_LEFT, BOTTOM_CENTER, BOTTOM_RIGHT
	}

}
