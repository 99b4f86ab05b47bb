package com.lormeren.mobile.ads;

import android.content.SharedPreferences;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Starts the extension on a Robolectric activity for each test, as the AIR runtime would. */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTestBase {

	protected Host host;

	@Before
	public void startHost() {
		host = new Host(null);
	}

	@After
	public void clearNoFillUnits() {
		System.clearProperty("admob.noFillUnits");
	}

	/** The stand-in ad service answers NO_FILL for these unit ids. */
	protected static void noFill(String units) {
		System.setProperty("admob.noFillUnits", units);
	}

	/** The status events dispatched since the last call. */
	protected List<String> events() {
		List<String> events = new ArrayList<String>(host.events);
		host.events.clear();
		return events;
	}

	protected ViewGroup content() {
		return (ViewGroup) host.activity.findViewById(android.R.id.content);
	}

	protected SharedPreferences preferences() {
		return host.activity.getSharedPreferences("SmartAdsPreferences", 0);
	}

}
