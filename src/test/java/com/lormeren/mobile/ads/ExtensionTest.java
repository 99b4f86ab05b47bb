/*
 * Checks the extension as a whole through the test host: one shared context until disposal, the
 * full set of registered function names, disposal of live ads, pause and resume across banners,
 * interstitials and fullscreen ads, the log switch, and the warning each per-ad function gives for
 * a destroyed or unknown handle. Status events and stored preferences are read back after waitFor
 * lets scheduled work run.
 */
package com.lormeren.mobile.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.lormeren.mobile.ads.ane.ExtensionContext;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class ExtensionTest extends HostTestBase {

	@Test
	public void oneContextForEveryTypeRegistersEveryFunctionAndDisposesLiveAds() {
		// Any context type returns the same context object while it is alive.
		assertSame(host.context, host.extension.createContext("another"));
		assertEquals(new HashSet<String>(Arrays.asList("createBanner", "destroyBanner", "setAdUnitsForBanner",
				"setPosition", "setOffset", "setBannerEnabled", "createInterstitial", "destroyInterstitial",
				"setAdUnitsForInterstitial", "registerEventAndTryToShow", "showInterstitial", "setExhibitionInterval",
				"setExhibitionEventCount", "pauseInterstitial", "resumeInterstitial", "createFullscreenAd",
				"destroyFullscreenAd", "setAdUnitsForFullscreenAd", "registerEventAndTryToShowFullscreenAd",
				"showFullscreenAd", "setExhibitionIntervalForFullscreenAd", "setExhibitionEventCountForFullscreenAd",
				"pauseFullscreenAd", "resumeFullscreenAd", "setLogEnabled", "pause", "resume")),
				host.functions.keySet());

		host.call("createBanner ['b0'] 'banner' 1000");
		host.call("createBanner ['b1'] 'banner' 1000");
		host.call("createInterstitial ['i0'] 'timeInterval' 1000");
		host.call("createFullscreenAd ['f0'] 'timeInterval' 1000");
		host.waitFor(0);
		host.call("destroyBanner 0");
		events();

		// After disposal only the stage is left under content, the stage's first child is empty,
		// and no refresh or show fires later.
		host.context.dispose();

		assertEquals(1, content().getChildCount());
		assertEquals(0, ((ViewGroup) host.stage.getChildAt(0)).getChildCount());
		host.waitFor(5000);
		assertEquals(Arrays.asList(), events());
		// The next context asked for is a new one.
		assertTrue(((ExtensionContext) host.extension.createContext("")).getBanners().isEmpty());
	}

	@Test
	public void pauseAndResumeReachEveryLiveAdAndSkipDestroyedOnes() {
		for (String create : new String[] { "createBanner ['b'] 'banner' 1000",
				"createInterstitial ['i'] 'timeInterval' 1000", "createFullscreenAd ['f'] 'timeInterval' 1000" }) {
			host.call(create);
			// Each kind is created twice so that index 0 can be destroyed while index 1 stays
			// live.
			host.call(create);
		}
		host.call("destroyBanner 0");
		host.call("destroyInterstitial 0");
		host.call("destroyFullscreenAd 0");
		host.waitFor(0);
		// The single interstitial event is stored under smartBannerCurrentEventCount and the two
		// fullscreen events under smartFullscreenAdCurrentEventCount, as the assertions after the
		// pause read.
		host.call("registerEventAndTryToShow 1");
		host.call("registerEventAndTryToShowFullscreenAd 1");
		host.call("registerEventAndTryToShowFullscreenAd 1");
		events();

		assertTrue(host.call("pause").getAsBool());
		host.waitFor(5000);
		assertEquals(Arrays.asList(), events());
		// Each kind keeps its counters under its own keys.
		assertEquals(1, preferences().getLong("smartBannerCurrentEventCount", -1));
		assertEquals(2, preferences().getLong("smartFullscreenAdCurrentEventCount", -1));

		assertTrue(host.call("resume").getAsBool());
		// Within 1000 ms of resume, each surviving ad acts; contains leaves the order of the three
		// events unchecked.
		host.waitFor(1000);
		List<String> events = events();
		assertTrue(events.toString(), events.contains("banner_onReceivedAd 1_0"));
		assertTrue(events.toString(), events.contains("interstitial_onPresentScreen 1_0"));
		assertTrue(events.toString(), events.contains("fullscreenAd_onPresentScreen 1_0"));
	}

	@Test
	public void setLogEnabledSwitchesTheLogOnAndOff() {
		String tag = host.functions.get("destroyBanner").getClass().getName();
		// Logging starts switched off, so an invalid handle leaves no log line until setLogEnabled
		// true.
		ShadowLog.clear();
		host.call("destroyBanner 3");
		assertTrue(ShadowLog.getLogsForTag(tag).isEmpty());

		host.call("setLogEnabled true");
		host.call("destroyBanner 3");
		assertEquals(1, ShadowLog.getLogsForTag(tag).size());

		host.call("setLogEnabled false");
		host.call("destroyBanner 3");
		// Once logging is off again, a further invalid call adds nothing and the count stays at 1.
		assertEquals(1, ShadowLog.getLogsForTag(tag).size());
	}

	@Test
	public void aWrongHandleIsLoggedAndChangesNothing() {
		host.call("createBanner ['b'] 'banner' 1000");
		host.call("createInterstitial ['i'] 'eventCount' 1");
		host.call("createFullscreenAd ['f'] 'eventCount' 1");
		host.waitFor(0);
		host.call("destroyBanner 0");
		host.call("destroyInterstitial 0");
		host.call("destroyFullscreenAd 0");
		events();
		host.call("setLogEnabled true");

		// Handle 0 is a destroyed slot and 9 was never created; for every function both must
		// return null and log exactly one line starting with WARNING, tagged with the function's
		// class name.
		for (String call : new String[] { "destroyBanner %d", "setAdUnitsForBanner %d ['x']", "setPosition %d 'topLeft'",
				"setOffset %d 1 2", "setBannerEnabled %d false", "destroyInterstitial %d",
				"setAdUnitsForInterstitial %d ['x']", "registerEventAndTryToShow %d", "showInterstitial %d",
				"setExhibitionInterval %d 5", "setExhibitionEventCount %d 5", "pauseInterstitial %d",
				"resumeInterstitial %d", "destroyFullscreenAd %d", "setAdUnitsForFullscreenAd %d ['x']",
				"registerEventAndTryToShowFullscreenAd %d", "showFullscreenAd %d",
				"setExhibitionIntervalForFullscreenAd %d 5", "setExhibitionEventCountForFullscreenAd %d 5",
				"pauseFullscreenAd %d", "resumeFullscreenAd %d" }) {
			String tag = host.functions.get(call.split(" ")[0]).getClass().getName();
			for (int handle : new int[] { 0, 9 }) {
				ShadowLog.clear();
				assertNull(call, host.call(String.format(call, handle)));
				List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
				assertEquals(call, 1, logs.size());
				assertTrue(call, logs.get(0).msg.startsWith("WARNING"));
			}
		}
		// Nothing fires over the next 5000 ms, so none of these calls reached a live ad.
		host.waitFor(5000);
		assertEquals(Arrays.asList(), events());
	}

}
