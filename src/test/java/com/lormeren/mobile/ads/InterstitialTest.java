package com.lormeren.mobile.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.ads.AdRequest;

import org.junit.Test;

import java.util.Arrays;

public class InterstitialTest extends HostTestBase {

	/** The SDK's call when the user closes the interstitial's screen. */
	private void dismiss(int handle) {
		// The handle that createInterstitial returned is the key into the context's interstitials.
		SmartInterstitial interstitial = host.context.getInterstitials().get(handle);
		interstitial.onDismissScreen(interstitial.getCurrentAdView());
	}

	@Test
	public void byEventCountTheLoadedAdShowsOnTheNthEvent() {
		// The first interstitial gets handle 0, and its load answer arrives only once waitFor lets
		// the looper run.
		assertEquals(0, host.call("createInterstitial ['i0'] 'eventCount' 3").getAsInt());
		host.waitFor(0);
		assertEquals(Arrays.asList("interstitial_onReceivedAd 0_0"), events());

		// Two of the three events that createInterstitial asked for show nothing.
		host.call("registerEventAndTryToShow 0");
		host.call("registerEventAndTryToShow 0");
		host.waitFor(0);
		assertEquals(Arrays.asList(), events());
		host.call("registerEventAndTryToShow 0");
		host.waitFor(0);
		assertEquals(Arrays.asList("interstitial_onPresentScreen 0_0"), events());

		// Closing the screen makes the interstitial load again, so a new onReceivedAd follows the
		// dismissal.
		dismiss(0);
		host.waitFor(0);
		assertEquals(Arrays.asList("interstitial_onDismissScreen 0_0", "interstitial_onReceivedAd 0_0"), events());
	}

	@Test
	public void byTimeTheAdShowsOnceTheIntervalHasPassedAndShowInterstitialShowsItAtOnce() {
		// h0 answers NO_FILL, so interstitial 0 falls through to unit 1, and its events read 0_0,
		// then 0_1.
		noFill("h0");
		host.call("createInterstitial ['h0', 'i0'] 'timeInterval' 1000");
		// The new 600 ms applies from the next countdown: the first show still comes between 900
		// and 1000 ms, and the next between 400 and 650 ms after the dismissal.
		host.call("setExhibitionInterval 0 600");
		assertEquals(1, host.call("createInterstitial ['j0'] 'eventCount' null").getAsInt());
		// The ad has not arrived yet, so this call shows nothing, as the events after 900 ms
		// confirm.
		host.call("showInterstitial 1");
		host.waitFor(900);
		assertEquals(Arrays.asList("interstitial_onNoFill 0_0", "interstitial_onReceivedAd 1_0",
				"interstitial_onReceivedAd 0_1"), events());
		host.waitFor(100);
		assertEquals(Arrays.asList("interstitial_onPresentScreen 0_1"), events());

		// Dismissed, the interstitial preloads from its first unit and counts down the interval
		// that setExhibitionInterval gave.
		dismiss(0);
		// 400 ms is short of the 600 ms interval, so only the reload's events appear.
		host.waitFor(400);
		assertEquals(Arrays.asList("interstitial_onDismissScreen 0_1", "interstitial_onNoFill 0_0",
				"interstitial_onReceivedAd 0_1"), events());
		host.waitFor(250);
		assertEquals(Arrays.asList("interstitial_onPresentScreen 0_1"), events());

		// This interstitial's ad has been loaded since the start, so it is presented at once, with
		// no count.
		host.call("showInterstitial 1");
		host.waitFor(0);
		assertEquals(Arrays.asList("interstitial_onPresentScreen 1_0"), events());
		dismiss(1);
		host.call("setExhibitionEventCount 1 1");
		host.waitFor(0);
		// Discards the dismissal and reload events, which this part does not check.
		events();
		host.call("registerEventAndTryToShow 1");
		host.waitFor(0);
		assertEquals(Arrays.asList("interstitial_onPresentScreen 1_0"), events());
	}

	@Test
	public void pauseInterstitialStoresItsCountersForLaterInterstitialsAndResumeRestartsIt() throws Exception {
		long beforeCreate = System.currentTimeMillis();
		host.call("createInterstitial ['i0'] 'timeInterval' 10000");
		host.call("setExhibitionInterval 0 4000");
		host.call("registerEventAndTryToShow 0");
		host.call("registerEventAndTryToShow 0");
		host.waitFor(0);
		assertTrue(host.call("pauseInterstitial 0").getAsBool());
		long afterPause = System.currentTimeMillis();
		long remaining = preferences().getLong("smartBannerRemainingTime", 0);
		// The bounds use the real clock: the stored time left is at most 4000 ms and at least 4000
		// ms less the real time between create and pause.
		assertTrue(remaining >= 4000 - (afterPause - beforeCreate) && remaining <= 4000);
		assertEquals(2, preferences().getLong("smartBannerCurrentEventCount", 0));
		// A second pause keeps the time left at the first.
		Thread.sleep(50);
		host.call("pauseInterstitial 0");
		assertEquals(remaining, preferences().getLong("smartBannerRemainingTime", 0));
		// While paused, 10000 ms of host time brings the load answer but no show.
		host.waitFor(10000);
		assertEquals(Arrays.asList("interstitial_onReceivedAd 0_0"), events());

		// Later interstitials start from the stored event count and the stored time.
		host.call("createInterstitial ['j0'] 'eventCount' 3");
		host.call("createInterstitial ['k0'] 'timeInterval' 100000");
		host.waitFor(0);
		// Paused, resumed and paused again, the later time-based interstitial stores what is left
		// of the stored time.
		for (int i = 0; i < 2; i++) {
			host.call("pauseInterstitial 2");
			// The stored time never rises above the first stored value, however often pause and
			// resume repeat.
			assertTrue(preferences().getLong("smartBannerRemainingTime", 0) <= remaining);
			host.call("resumeInterstitial 2");
		}
		// Interstitial 1 starts from the stored count of 2, so this one event makes 3 and shows it
		// at once.
		host.call("registerEventAndTryToShow 1");
		host.waitFor(remaining - 500);
		assertEquals(Arrays.asList("interstitial_onReceivedAd 1_0", "interstitial_onReceivedAd 2_0",
				"interstitial_onPresentScreen 1_0"), events());
		// Interstitial 2 shows once the stored time left has passed, not its own 100000 ms.
		host.waitFor(500);
		assertEquals(Arrays.asList("interstitial_onPresentScreen 2_0"), events());

		assertTrue(host.call("resumeInterstitial 0").getAsBool());
		host.waitFor(remaining);
		assertEquals(Arrays.asList("interstitial_onPresentScreen 0_0"), events());
	}

	@Test
	public void setAdUnitsForInterstitialTakesTheNewUnitsAndDestroyInterstitialStopsIt() {
		host.call("createInterstitial ['i0'] 'eventCount' 2");
		noFill("k0");
		// Set while i0's request is out, the new units are asked at once and i0's answer is not heard.
		host.call("setAdUnitsForInterstitial 0 ['k0', 'k1']");
		host.waitFor(0);
		assertEquals(Arrays.asList("interstitial_onNoFill 0_0", "interstitial_onReceivedAd 0_1"), events());
		// Set after an ad arrived, events before the new ad has come show nothing.
		host.call("setAdUnitsForInterstitial 0 ['m0']");
		host.call("registerEventAndTryToShow 0");
		host.call("registerEventAndTryToShow 0");
		host.waitFor(0);
		// With m0 now loaded as unit 0, a single further event shows it.
		host.call("registerEventAndTryToShow 0");
		host.waitFor(0);
		assertEquals(Arrays.asList("interstitial_onReceivedAd 0_0", "interstitial_onPresentScreen 0_0"), events());

		// Neither a destroyed interstitial nor a disposed context hears an answer still out.
		dismiss(0);
		assertTrue(host.call("destroyInterstitial 0").getAsBool());
		// A second destroy of the same handle gives null, not a Boolean.
		assertNull(host.call("destroyInterstitial 0"));
		host.call("createInterstitial ['t0'] 'timeInterval' 1000");
		host.dispose();
		// t0's answer falls well inside these 5000 ms, yet after dispose nothing is heard but the
		// earlier dismissal.
		host.waitFor(5000);
		assertEquals(Arrays.asList("interstitial_onDismissScreen 0_0"), events());
	}

	@Test
	public void anErrorCarriesItsCodeAndLeavingTheAppIsTold() {
		noFill("i0");
		host.call("createInterstitial ['i0', 'i1'] 'eventCount' 1");
		host.waitFor(0);
		events();
		SmartInterstitial interstitial = host.context.getInterstitials().get(0);

		interstitial.onFailedToReceiveAd(interstitial.getAdView(1), AdRequest.ErrorCode.NETWORK_ERROR);
		// The error code follows the handle and the unit index in the level.
		assertEquals(Arrays.asList("interstitial_onFailedToReceiveAd 0_1_NETWORK_ERROR"), events());
		// After the failure the current unit goes back to index 0.
		assertEquals(0, interstitial.getCurrentAdViewIndex());
		interstitial.onLeaveApplication(interstitial.getAdView(0));
		assertEquals(Arrays.asList("interstitial_onLeaveApplication 0_0"), events());

		// By event count, an event that finds no ad after a failed load asks again.
		noFill("e0");
		host.call("createInterstitial ['e0'] 'eventCount' 1");
		host.waitFor(0);
		// With the no-fill list cleared, the request that the first event sends succeeds, and the
		// second event shows that ad.
		noFill("");
		host.call("registerEventAndTryToShow 1");
		host.waitFor(0);
		host.call("registerEventAndTryToShow 1");
		host.waitFor(0);
		assertEquals(Arrays.asList("interstitial_onNoFill 1_0", "interstitial_onReceivedAd 1_0",
				"interstitial_onPresentScreen 1_0"), events());
	}

}
