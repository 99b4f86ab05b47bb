/*
 * Drives fullscreen ads through the test host and inspects their overlays on the runtime's stage,
 * one per ad in creation order, each holding a frame per ad unit followed by the close button.
 * Tests cover manual show and close, showing by event count and by time, pause storing counters in
 * shared preferences for later ads, rebuilding units, and errors and leaving the app. Status
 * events read kind_event, then the ad handle, then the unit index.
 */
package com.lormeren.mobile.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import org.junit.Test;

import java.util.Arrays;

public class FullscreenAdTest extends HostTestBase {

	/** The n-th fullscreen ad's overlay, on the runtime's stage. */
	private RelativeLayout overlay(int n) {
		// A destroyed ad's overlay stays on the stage with no children, so n stays aligned with
		// handles.
		return (RelativeLayout) host.stage.getChildAt(n);
	}

	/** The close button, kept in front of the frames. */
	private ImageButton closeButton(int n) {
		// The button is the overlay's last child, so this lookup holds when
		// setAdUnitsForFullscreenAd changes the number of frames.
		return (ImageButton) overlay(n).getChildAt(overlay(n).getChildCount() - 1);
	}

	@Test
	public void showFullscreenAdPresentsTheAdInItsFrameUntilTheCloseButtonIsClicked() {
		// The ad loads at once but its overlay stays hidden until it is shown.
		assertEquals(0, host.call("createFullscreenAd ['f0'] 'eventCount' null").getAsInt());
		host.waitFor(0);
		assertEquals(Arrays.asList("fullscreenAd_onReceivedAd 0_0"), events());
		assertEquals(View.GONE, overlay(0).getVisibility());

		host.call("showFullscreenAd 0");
		assertEquals(Arrays.asList("fullscreenAd_onPresentScreen 0_0"), events());
		assertEquals(View.VISIBLE, overlay(0).getVisibility());
		assertEquals(Color.BLACK, ((ColorDrawable) overlay(0).getBackground()).getColor());
		FrameLayout frame = (FrameLayout) overlay(0).getChildAt(0);
		assertEquals(View.VISIBLE, frame.getVisibility());
		assertEquals(Color.WHITE, ((ColorDrawable) frame.getBackground()).getColor());
		AdView ad = (AdView) frame.getChildAt(0);
		ad.measure(0, 0);
		// The ad is 300 dp wide, checked in pixels as 300 times the density, within 1 px.
		assertEquals(300 * host.activity.getResources().getDisplayMetrics().density, ad.getMeasuredWidth(), 1);
		ImageButton close = closeButton(0);
		assertEquals(View.VISIBLE, close.getVisibility());
		assertTrue(close.getDrawable().getIntrinsicWidth() > 0);
		int[] rules = ((RelativeLayout.LayoutParams) close.getLayoutParams()).getRules();
		// The close button sits above the frame, aligned with the frame's left edge.
		assertEquals(frame.getId(), rules[RelativeLayout.ABOVE]);
		assertEquals(frame.getId(), rules[RelativeLayout.ALIGN_LEFT]);

		close.performClick();
		assertEquals(View.GONE, overlay(0).getVisibility());
		// Closing dismisses the ad and starts loading the next one, which arrives in the same
		// wait.
		host.waitFor(0);
		assertEquals(Arrays.asList("fullscreenAd_onDismissScreen 0_0", "fullscreenAd_onReceivedAd 0_0"), events());

		// Shown before its ad has arrived, it appears once one does.
		host.call("createFullscreenAd ['g0'] 'eventCount' null");
		host.call("showFullscreenAd 1");
		assertEquals(View.GONE, overlay(1).getVisibility());
		host.waitFor(250);
		assertEquals(Arrays.asList("fullscreenAd_onReceivedAd 1_0", "fullscreenAd_onPresentScreen 1_0"), events());
		assertEquals(View.VISIBLE, overlay(1).getVisibility());
	}

	@Test
	public void byEventCountAndByTimeTheAdShowsAsItsRuleSays() {
		host.call("createFullscreenAd ['f0'] 'eventCount' 2");
		host.waitFor(0);
		events();
		// With a count of 2 the first event shows nothing and the second presents.
		host.call("registerEventAndTryToShowFullscreenAd 0");
		assertEquals(Arrays.asList(), events());
		host.call("registerEventAndTryToShowFullscreenAd 0");
		assertEquals(Arrays.asList("fullscreenAd_onPresentScreen 0_0"), events());
		closeButton(0).performClick();
		host.call("setExhibitionEventCountForFullscreenAd 0 1");
		host.waitFor(0);
		events();
		host.call("registerEventAndTryToShowFullscreenAd 0");
		assertEquals(Arrays.asList("fullscreenAd_onPresentScreen 0_0"), events());

		host.call("createFullscreenAd ['g0'] 'timeInterval' 1000");
		// The first present still comes at the created 1000 ms; after closing, the next ad arrives
		// within 250 ms and the 300 ms wait brings the present within 60 ms more.
		host.call("setExhibitionIntervalForFullscreenAd 1 300");
		host.waitFor(900);
		assertEquals(Arrays.asList("fullscreenAd_onReceivedAd 1_0"), events());
		host.waitFor(100);
		assertEquals(Arrays.asList("fullscreenAd_onPresentScreen 1_0"), events());
		closeButton(1).performClick();
		host.waitFor(250);
		assertEquals(Arrays.asList("fullscreenAd_onDismissScreen 1_0", "fullscreenAd_onReceivedAd 1_0"), events());
		host.waitFor(60);
		assertEquals(Arrays.asList("fullscreenAd_onPresentScreen 1_0"), events());
	}

	@Test
	public void pauseFullscreenAdStoresItsCountersForLaterAdsAndResumeRestartsIt() throws Exception {
		long beforeCreate = System.currentTimeMillis();
		// beforeCreate bounds how much of the 4000 ms has passed when the pause stores the time
		// left.
		host.call("createFullscreenAd ['f0'] 'timeInterval' 4000");
		host.call("registerEventAndTryToShowFullscreenAd 0");
		host.call("registerEventAndTryToShowFullscreenAd 0");
		host.waitFor(0);
		assertTrue(host.call("pauseFullscreenAd 0").getAsBool());
		long afterPause = System.currentTimeMillis();
		long remaining = preferences().getLong("smartFullscreenAdRemainingTime", 0);
		// If 30 ms pass between create and pause, remaining must lie between 3970 and 4000.
		assertTrue(remaining >= 4000 - (afterPause - beforeCreate) && remaining <= 4000);
		assertEquals(2, preferences().getLong("smartFullscreenAdCurrentEventCount", 0));
		// A second pause keeps the time left at the first.
		Thread.sleep(50);
		host.call("pauseFullscreenAd 0");
		assertEquals(remaining, preferences().getLong("smartFullscreenAdRemainingTime", 0));
		host.waitFor(10000);
		assertEquals(Arrays.asList("fullscreenAd_onReceivedAd 0_0"), events());

		// Later fullscreen ads start from the stored event count and the stored time.
		host.call("createFullscreenAd ['j0'] 'eventCount' 3");
		host.call("createFullscreenAd ['k0'] 'timeInterval' 100000");
		host.waitFor(0);
		// Paused at once, the later time-based ad stores what is left of the stored time.
		host.call("pauseFullscreenAd 2");
		assertTrue(preferences().getLong("smartFullscreenAdRemainingTime", 0) <= remaining);
		host.call("resumeFullscreenAd 2");
		host.call("registerEventAndTryToShowFullscreenAd 1");
		// The time-based ad must not present before remaining minus 500 ms, and must have
		// presented by remaining.
		host.waitFor(remaining - 500);
		assertEquals(Arrays.asList("fullscreenAd_onReceivedAd 1_0", "fullscreenAd_onReceivedAd 2_0",
				"fullscreenAd_onPresentScreen 1_0"), events());
		host.waitFor(500);
		assertEquals(Arrays.asList("fullscreenAd_onPresentScreen 2_0"), events());

		assertTrue(host.call("resumeFullscreenAd 0").getAsBool());
		host.waitFor(remaining);
		assertEquals(Arrays.asList("fullscreenAd_onPresentScreen 0_0"), events());
	}

	@Test
	public void setAdUnitsForFullscreenAdRebuildsTheFramesAndDestroyFullscreenAdEmptiesTheOverlay() {
		host.call("createFullscreenAd ['f0'] 'eventCount' 1");
		noFill("h0");
		// Set while f0's request is out, the new units are asked at the next event.
		host.call("setAdUnitsForFullscreenAd 0 ['h0', 'h1']");
		// Three children: one frame each for h0 and h1, plus the close button.
		assertEquals(3, overlay(0).getChildCount());
		host.call("registerEventAndTryToShowFullscreenAd 0");
		host.waitFor(250);
		assertEquals(Arrays.asList("fullscreenAd_onNoFill 0_0", "fullscreenAd_onReceivedAd 0_1",
				"fullscreenAd_onPresentScreen 0_1"), events());
		// Closed, the second unit's ad is dismissed and hidden, and the preload starts again at the first.
		closeButton(0).performClick();
		assertEquals(View.GONE, overlay(0).getChildAt(1).getVisibility());
		host.waitFor(0);
		assertEquals(Arrays.asList("fullscreenAd_onDismissScreen 0_1", "fullscreenAd_onNoFill 0_0",
				"fullscreenAd_onReceivedAd 0_1"), events());
		// Set after an ad arrived, a show waits for the new units' ad.
		host.call("setAdUnitsForFullscreenAd 0 ['m0']");
		host.call("showFullscreenAd 0");
		// No present yet, since the ad that had arrived belonged to the replaced units.
		assertEquals(Arrays.asList(), events());
		host.waitFor(250);
		assertEquals(Arrays.asList("fullscreenAd_onReceivedAd 0_0", "fullscreenAd_onPresentScreen 0_0"), events());

		assertTrue(host.call("destroyFullscreenAd 0").getAsBool());
		// The overlay stays but loses its children, and a second destroy of the same handle
		// returns null.
		assertEquals(0, overlay(0).getChildCount());
		assertNull(host.call("destroyFullscreenAd 0"));
	}

	@Test
	public void anErrorCarriesItsCodeAndLeavingTheAppClosesTheOverlay() {
		noFill("f0");
		host.call("createFullscreenAd ['f0', 'f1'] 'eventCount' null");
		host.waitFor(0);
		events();
		SmartFullscreenAd ad = host.context.getFullscreenAds().get(0);

		ad.onFailedToReceiveAd(ad.getAdView(1), AdRequest.ErrorCode.NETWORK_ERROR);
		assertEquals(Arrays.asList("fullscreenAd_onFailedToReceiveAd 0_0_NETWORK_ERROR"), events());
		// After the error the ad is back at its first unit.
		assertEquals(0, ad.getCurrentAdViewIndex());

		host.call("showFullscreenAd 0");
		// Leaving the app hides the overlay as a close would.
		ad.onLeaveApplication(ad.getCurrentAdView());
		assertEquals(Arrays.asList("fullscreenAd_onPresentScreen 0_0", "fullscreenAd_onLeaveApplication 0_0"), events());
		assertEquals(View.GONE, overlay(0).getVisibility());

		// A preload that no unit fills shows nothing until the event count is reached.
		noFill("g0,g1");
		host.call("createFullscreenAd ['g0', 'g1'] 'eventCount' 2");
		host.waitFor(0);
		// Clearing noFill lets later requests fill; the second event then presents once its ad
		// arrives within 250 ms.
		noFill("");
		host.call("registerEventAndTryToShowFullscreenAd 1");
		// One event of two stays below the count, so 5000 ms pass with only the two no fills.
		host.waitFor(5000);
		assertEquals(Arrays.asList("fullscreenAd_onNoFill 1_0", "fullscreenAd_onNoFill 1_1"), events());
		host.call("registerEventAndTryToShowFullscreenAd 1");
		host.waitFor(250);
		assertEquals(Arrays.asList("fullscreenAd_onReceivedAd 1_0", "fullscreenAd_onPresentScreen 1_0"), events());
	}

}
