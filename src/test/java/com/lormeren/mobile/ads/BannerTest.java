/*
 * Drives banners through the test host with the same call strings the runtime sends, then inspects
 * the views under the activity's content and the status events gathered since the last check. Each
 * banner is an overlay holding one AdView per ad unit, placed by RelativeLayout rules. Tests call
 * waitFor to let scheduled work run for a given number of milliseconds, and unit names listed
 * through noFill answer with no fill while the others receive an ad.
 */
package com.lormeren.mobile.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import org.junit.Test;

import java.util.Arrays;

public class BannerTest extends HostTestBase {

	/** The overlay of the n-th banner still attached; the stage is the content's first child. */
	private ViewGroup banner(int n) {
		// After destroyBanner removes an overlay, later overlays shift down, so n counts attached
		// banners rather than handles.
		return (ViewGroup) content().getChildAt(1 + n);
	}

	/**
	 * Counting the non-zero rules makes the check fail on any extra rule, not only on a missing
	 * one: for bottom centre, exactly CENTER_HORIZONTAL and ALIGN_PARENT_BOTTOM must be TRUE,
	 * giving a count of 2.
	 */
	private static void assertRules(View view, int... verbs) {
		int[] rules = ((RelativeLayout.LayoutParams) view.getLayoutParams()).getRules();
		int set = 0;
		for (int rule : rules) {
			set += rule == 0 ? 0 : 1;
		}
		assertEquals(verbs.length, set);
		for (int verb : verbs) {
			assertEquals(RelativeLayout.TRUE, rules[verb]);
		}
	}

	@Test
	public void createBannerShowsTheFirstUnitAtBottomCentreAndRefreshesEachInterval() {
		assertEquals(0, host.call("createBanner ['b0', 'b1'] 'iabBanner' 1000").getAsInt());
		assertEquals(1, host.call("createBanner ['c0'] 'banner' 1000").getAsInt());

		ViewGroup layout = banner(0);
		assertEquals(2, layout.getChildCount());
		AdView first = (AdView) layout.getChildAt(0);
		assertEquals(View.VISIBLE, first.getVisibility());
		// Only the current unit's view is visible; the second unit's view stays GONE until the
		// first unit fails.
		assertEquals(View.GONE, layout.getChildAt(1).getVisibility());
		assertRules(first, RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.ALIGN_PARENT_BOTTOM);

		// Events read banner handle, then unit index: 1_0 is banner 1's first unit.
		host.waitFor(0);
		assertEquals(Arrays.asList("banner_onReceivedAd 0_0", "banner_onReceivedAd 1_0"), events());
		// Nothing refreshes 900 ms after the first ads; the 1000 ms interval elapses within the
		// next 100 ms.
		host.waitFor(900);
		assertEquals(Arrays.asList(), events());
		host.waitFor(100);
		assertEquals(Arrays.asList("banner_onReceivedAd 0_0", "banner_onReceivedAd 1_0"), events());
	}

	@Test
	public void aUnitWithoutAdsPassesToTheNextAndAfterTheLastTheBannerWaits() {
		// In banner 0, b0 fails and b1 fills; in banner 1, b0 and c1 both fail, leaving no unit to
		// fall through to.
		noFill("b0,c1");
		host.call("createBanner ['b0', 'b1'] 'banner' 1000");
		host.call("createBanner ['b0', 'c1'] 'banner' 1000");
		host.waitFor(0);
		assertEquals(Arrays.asList("banner_onNoFill 0_0", "banner_onNoFill 1_0", "banner_onReceivedAd 0_1",
				"banner_onNoFill 1_1"), events());
		assertEquals(View.GONE, banner(0).getChildAt(0).getVisibility());
		assertEquals(View.VISIBLE, banner(0).getChildAt(1).getVisibility());

		host.call("destroyBanner 0");
		// Banner 1 keeps handle 1 after banner 0 goes; at the 1000 ms mark it starts again from
		// its first unit and falls through both once more.
		host.waitFor(900);
		assertEquals(Arrays.asList(), events());
		host.waitFor(100);
		assertEquals(Arrays.asList("banner_onNoFill 1_0", "banner_onNoFill 1_1"), events());

		// Paused, a banner asks again neither after its last unit's no fill nor after an ad.
		host.call("createBanner ['b0', 'c1'] 'banner' 1000");
		host.call("createBanner ['b1'] 'banner' 1000");
		host.call("pause");
		// The new banners get handles 2 and 3, so destroyed handles are not reused.
		host.waitFor(5000);
		assertEquals(Arrays.asList("banner_onNoFill 2_0", "banner_onReceivedAd 3_0", "banner_onNoFill 2_1"), events());
	}

	@Test
	public void setPositionAndSetOffsetPlaceTheAdViews() {
		host.call("createBanner ['b0', 'b1'] 'banner' 1000");
		// The last row's wrong-case name falls back to bottom centre.
		Object[][] positions = {
				{ "topLeft", RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_PARENT_TOP },
				{ "topCenter", RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.ALIGN_PARENT_TOP },
				{ "topRight", RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_TOP },
				{ "middleLeft", RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.CENTER_VERTICAL },
				{ "middleCenter", RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.CENTER_VERTICAL },
				{ "middleRight", RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.CENTER_VERTICAL },
				{ "bottomLeft", RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_PARENT_BOTTOM },
				{ "bottomCenter", RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.ALIGN_PARENT_BOTTOM },
				{ "bottomRight", RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_BOTTOM },
				{ "TopLeft", RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.ALIGN_PARENT_BOTTOM } };
		for (Object[] position : positions) {
			host.call("setPosition 0 '" + position[0] + "'");
			for (int i = 0; i < 2; i++) {
				assertRules(banner(0).getChildAt(i), (Integer) position[1], (Integer) position[2]);
			}
		}

		// Offsets go to the left and top margins and, negated, to the right and bottom margins: 10
		// and 20 give 10, 20, -10, -20.
		host.call("setOffset 0 10 20");
		host.call("setPosition 0 'topLeft'");
		for (int i = 0; i < 2; i++) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) banner(0).getChildAt(i).getLayoutParams();
			assertEquals(Arrays.asList(10, 20, -10, -20),
					Arrays.asList(params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin));
		}
	}

	@Test
	public void setBannerEnabledHidesAndStopsTheBannerAndAnotherAdsScreenHidesIt() {
		host.call("createBanner ['b0'] 'banner' 1000");
		host.waitFor(0);
		events();

		host.call("setBannerEnabled 0 false");
		assertEquals(View.GONE, banner(0).getVisibility());
		host.waitFor(5000);
		assertEquals(Arrays.asList(), events());

		host.call("setBannerEnabled 0 true");
		assertEquals(View.VISIBLE, banner(0).getVisibility());
		host.waitFor(1000);
		assertEquals(Arrays.asList("banner_onReceivedAd 0_0"), events());

		// With an event count of 1, the first registered event shows the interstitial, which hides
		// the banner until dismissed.
		host.call("createInterstitial ['i0'] 'eventCount' 1");
		host.waitFor(0);
		host.call("registerEventAndTryToShow 0");
		host.waitFor(0);
		assertEquals(View.GONE, banner(0).getVisibility());
		SmartInterstitial interstitial = host.context.getInterstitials().get(0);
		interstitial.onDismissScreen(interstitial.getCurrentAdView());
		assertEquals(View.VISIBLE, banner(0).getVisibility());
	}

	@Test
	public void setAdUnitsForBannerRebuildsTheViewsAndDestroyBannerRemovesIt() {
		host.call("createBanner ['b0'] 'banner' 1000");
		host.call("setPosition 0 'topLeft'");
		host.waitFor(0);
		View old = banner(0).getChildAt(0);
		events();

		noFill("c0");
		host.call("setAdUnitsForBanner 0 ['c0', 'c1']");
		assertEquals(2, banner(0).getChildCount());
		// The rebuilt views are new instances and return to bottom centre instead of keeping the
		// earlier topLeft.
		assertNotSame(old, banner(0).getChildAt(0));
		assertRules(banner(0).getChildAt(1), RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.ALIGN_PARENT_BOTTOM);
		host.waitFor(0);
		assertEquals(Arrays.asList("banner_onNoFill 0_0", "banner_onReceivedAd 0_1"), events());

		assertTrue(host.call("destroyBanner 0").getAsBool());
		assertEquals(1, content().getChildCount());
		host.waitFor(5000);
		assertEquals(Arrays.asList(), events());
	}

	@Test
	public void anErrorCarriesItsCodeAndLeavingTheAppIsTold() {
		host.call("createBanner ['b0', 'b1'] 'banner' 1000");
		SmartBanner banner = host.context.getBanners().get(0);
		host.waitFor(0);
		// A no fill from unit 0 moves the banner to unit 1, where the next error is delivered.
		banner.onFailedToReceiveAd(banner.getAdView(0), AdRequest.ErrorCode.NO_FILL);
		events();

		// An error other than no fill carries its code and sends the banner back to its first unit.
		banner.onFailedToReceiveAd(banner.getAdView(1), AdRequest.ErrorCode.NETWORK_ERROR);
		assertEquals(Arrays.asList("banner_onFailedToReceiveAd 0_1_NETWORK_ERROR"), events());
		assertEquals(0, banner.getCurrentAdViewIndex());
		banner.onLeaveApplication(banner.getAdView(0));
		assertEquals(Arrays.asList("banner_onLeaveApplication 0_0"), events());
	}

	@Test
	public void enabledAgainTheBannerWaitsWhatWasLeftOfItsInterval() throws Exception {
		host.call("createBanner ['b0'] 'banner' 1000");
		long beforeFill = System.currentTimeMillis();
		host.waitFor(0);
		long afterFill = System.currentTimeMillis();
		Thread.sleep(300);
		long beforeDisable = System.currentTimeMillis();
		host.call("setBannerEnabled 0 false");
		long afterDisable = System.currentTimeMillis();
		host.call("setBannerEnabled 0 true");
		events();

		// least assumes the interval started as early and the disable came as late as possible;
		// most assumes the reverse. With the fill between 0 and 5 ms and the disable between 305
		// and 306 ms, least is 694 and most is 700.
		long least = 1000 - (afterDisable - beforeFill);
		long most = 1000 - (beforeDisable - afterFill);
		// Waiting to 20 ms short of least, then on to 20 ms past most, checks that the refresh
		// lands inside that window.
		host.waitFor(least - 20);
		assertEquals(Arrays.asList(), events());
		host.waitFor(most - least + 40);
		assertEquals(Arrays.asList("banner_onReceivedAd 0_0"), events());
	}

}
