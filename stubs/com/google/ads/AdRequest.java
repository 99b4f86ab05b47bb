// Stand-in for the AdMob SDK's AdRequest: one request for an ad, sent with loadAd.
package com.google.ads;

public class AdRequest {

	public static final String TEST_EMULATOR = "TEST_EMULATOR";

	public enum ErrorCode { NO_FILL, NETWORK_ERROR }

	public AdRequest addTestDevice(String device) {
		return this;
	}

}
