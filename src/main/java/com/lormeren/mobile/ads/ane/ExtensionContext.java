/*
 * Keeps the live banner, interstitial and fullscreen ad objects of one AIR context, gives the
 * runtime its table of named native functions, and as the SmartAdsListener turns every ad callback
 * into an asynchronous status event. Each event code is a type prefix plus the callback name, and
 * its payload is the ad's position in its own list, an underscore, and the ad's current ad view
 * index, with the error code added for failures. Presenting any ad screen hides every banner, and
 * dismissing one shows them all again. dispose destroys every live ad and then nulls the three
 * lists, which is how Extension tells that this context is spent and builds a new one.
 */
package com.lormeren.mobile.ads.ane;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.lormeren.mobile.ads.GLog;
import com.lormeren.mobile.ads.SmartAd;
import com.lormeren.mobile.ads.SmartAdsListener;
import com.lormeren.mobile.ads.SmartBanner;
import com.lormeren.mobile.ads.SmartFullscreenAd;
import com.lormeren.mobile.ads.SmartInterstitial;
import com.lormeren.mobile.ads.ane.functions.CreateBannerFunction;
import com.lormeren.mobile.ads.ane.functions.CreateInterstitialFunction;
import com.lormeren.mobile.ads.ane.functions.DestroyBannerFunction;
import com.lormeren.mobile.ads.ane.functions.DestroyInterstitialFunction;
import com.lormeren.mobile.ads.ane.functions.PauseFunction;
import com.lormeren.mobile.ads.ane.functions.PauseInterstitialFunction;
import com.lormeren.mobile.ads.ane.functions.RegisterEventAndTryToShowFunction;
import com.lormeren.mobile.ads.ane.functions.ResumeFunction;
import com.lormeren.mobile.ads.ane.functions.ResumeInterstitialFunction;
import com.lormeren.mobile.ads.ane.functions.SetAdUnitsForBannerFunction;
import com.lormeren.mobile.ads.ane.functions.SetAdUnitsForInterstitialFunction;
import com.lormeren.mobile.ads.ane.functions.SetBannerEnabledFunction;
import com.lormeren.mobile.ads.ane.functions.SetExhibitionEventCountFunction;
import com.lormeren.mobile.ads.ane.functions.SetExhibitionIntervalFunction;
import com.lormeren.mobile.ads.ane.functions.SetLogEnabledFunction;
import com.lormeren.mobile.ads.ane.functions.SetOffsetFunction;
import com.lormeren.mobile.ads.ane.functions.SetPositionFunction;
import com.lormeren.mobile.ads.ane.functions.ShowInterstitialFunction;
import com.lormeren.mobile.ads.ane.functions.fullscreenad.CreateFullscreenAdFunction;
import com.lormeren.mobile.ads.ane.functions.fullscreenad.DestroyFullscreenAdFunction;
import com.lormeren.mobile.ads.ane.functions.fullscreenad.PauseFullscreenAdFunction;
import com.lormeren.mobile.ads.ane.functions.fullscreenad.RegisterEventAndTryToShowFullscreenAdFunction;
import com.lormeren.mobile.ads.ane.functions.fullscreenad.ResumeFullscreenAdFunction;
import com.lormeren.mobile.ads.ane.functions.fullscreenad.SetAdUnitsForFullscreenAdFunction;
import com.lormeren.mobile.ads.ane.functions.fullscreenad.SetExhibitionEventCountForFullscreenAdFunction;
import com.lormeren.mobile.ads.ane.functions.fullscreenad.SetExhibitionIntervalForFullscreenAdFunction;
import com.lormeren.mobile.ads.ane.functions.fullscreenad.ShowFullscreenAdFunction;
import com.google.ads.AdRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Class ExtensionContext is the extension
 * context responsible for keeping the ad objects
 * and dispatching ad status events to the AIR runtime.
 */
public class ExtensionContext extends FREContext implements SmartAdsListener {
	
	/** The context TAG. */
	private static String TAG = ExtensionContext.class.getName();

	/** The banner list. */
	private List<SmartBanner> banners; 
	
	/** The interstitial list. */
	private List<SmartInterstitial> interstitials;
	
	/** The fullscreen ad list */
	private List<SmartFullscreenAd> fullscreenAds;
	
	/**
	 * Cria um novo ExtensionContext;
	 */
	public ExtensionContext() {
		// The lists start empty, and an ad's position in its list is the number reported in every
		// event for it, so the order of the lists is what the ActionScript side sees; slots may
		// hold null, which the loops here skip.
		banners = new ArrayList<SmartBanner>();
		interstitials = new ArrayList<SmartInterstitial>();
		fullscreenAds = new ArrayList<SmartFullscreenAd>();
		
		GLog.d(TAG, "Creating Extension Context");
		
		// GLog is switched through a static call, so each new context turns logging off again,
		// including a context built in place of a disposed one; the debug line above is printed
		// only if logging was already on.
		GLog.setEnabled(false);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.adobe.fre.FREContext#dispose()
	 */
	@Override
	public void dispose() {
		GLog.d(TAG, "Disposing ad views...");

		// Each live ad is destroyed before its list is dropped; a destroyed ad's slot is null. After
		// dispose the lists are null, so the getters return null.
		for (int i = 0; i < banners.size(); i++) {
			if (banners.get(i) != null) banners.get(i).destroy();
		}
		
		// Each list is nulled only after its loop has finished with it; Extension.createContext
		// checks getBanners() for null to decide that this context has been disposed.
		banners = null;
		
		for (int i = 0; i < interstitials.size(); i++) {
			if (interstitials.get(i) != null) interstitials.get(i).destroy();
		}
		
		interstitials = null;
		
		for(int i = 0; i < fullscreenAds.size(); i++) {
			if (fullscreenAds.get(i) != null) fullscreenAds.get(i).destroy();
		}
		
		fullscreenAds = null;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.adobe.fre.FREContext#getFunctions()
	 */
	
	@Override
	public Map<String, FREFunction> getFunctions() {
		GLog.d(TAG, "Registering Extension Functions");

		// The keys are the names that ActionScript code calls; each call builds a new map with new
		// function objects, and a repeated key would replace the earlier entry.
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();

		// Banners
		functionMap.put("createBanner", new CreateBannerFunction());
		functionMap.put("destroyBanner", new DestroyBannerFunction());
		functionMap.put("setAdUnitsForBanner", new SetAdUnitsForBannerFunction());
		functionMap.put("setPosition",	new SetPositionFunction());
		functionMap.put("setOffset",	new SetOffsetFunction());
		functionMap.put("setBannerEnabled", new SetBannerEnabledFunction());

		// Interstitials
		functionMap.put("createInterstitial", new CreateInterstitialFunction());
		functionMap.put("destroyInterstitial", new DestroyInterstitialFunction());
		functionMap.put("setAdUnitsForInterstitial", new SetAdUnitsForInterstitialFunction());
		// The interstitial group has three more entries than the banner group, for showing the ad
		// and for setting its exhibition interval and event count.
		functionMap.put("registerEventAndTryToShow", new RegisterEventAndTryToShowFunction());
		functionMap.put("showInterstitial", new ShowInterstitialFunction());
		functionMap.put("setExhibitionInterval", new SetExhibitionIntervalFunction());
		functionMap.put("setExhibitionEventCount", new SetExhibitionEventCountFunction());
		functionMap.put("pauseInterstitial", new PauseInterstitialFunction());
		functionMap.put("resumeInterstitial", new ResumeInterstitialFunction());

		// FullscreenAds
		functionMap.put("createFullscreenAd", new CreateFullscreenAdFunction());
		// The fullscreen-ad names follow the interstitial ones with a FullscreenAd or
		// ForFullscreenAd part added, and each is bound to its own function class from the
		// fullscreenad package.
		functionMap.put("destroyFullscreenAd", new DestroyFullscreenAdFunction());
		functionMap.put("setAdUnitsForFullscreenAd", new SetAdUnitsForFullscreenAdFunction());
		functionMap.put("registerEventAndTryToShowFullscreenAd", new RegisterEventAndTryToShowFullscreenAdFunction());
		functionMap.put("showFullscreenAd", new ShowFullscreenAdFunction());
		functionMap.put("setExhibitionIntervalForFullscreenAd", new SetExhibitionIntervalForFullscreenAdFunction());
		functionMap.put("setExhibitionEventCountForFullscreenAd", new SetExhibitionEventCountForFullscreenAdFunction());
		functionMap.put("pauseFullscreenAd", new PauseFullscreenAdFunction());
		functionMap.put("resumeFullscreenAd", new ResumeFullscreenAdFunction());

		// General Configs
		functionMap.put("setLogEnabled", new SetLogEnabledFunction());
		// These two names carry no ad type and are registered once for the whole context.
		functionMap.put("pause", new PauseFunction());
		functionMap.put("resume", new ResumeFunction());

		return functionMap;
	}
	
	/**
	 * Gets the banners.
	 *
	 * @return the banners
	 */
	public List<SmartBanner> getBanners() {
		// Returns the field itself rather than a copy, so a caller's changes are seen by the
		// listener callbacks below; it is null after dispose.
		return banners;
	}

	/**
	 * Gets the interstitials.
	 *
	 * @return the interstitials
	 */
	public List<SmartInterstitial> getInterstitials() {
		return interstitials;
	}

	/**
	 * Gets the fullscreen ads.
	 *
	 * @return the fullscreen ads
	 */
	public List<SmartFullscreenAd> getFullscreenAds() {
		return fullscreenAds;
	}

	/*
	 * (non-Javadoc)
	 * @see com.lormeren.mobile.ads.SmartAdsListener#onReceiveAd(com.lormeren.mobile.ads.SmartAd, int)
	 */
	@Override
	public void onReceiveAd(SmartAd receivedAd, int adUnitIndex) {
		// adUnitIndex is only logged; the payload uses the ad's own getCurrentAdViewIndex()
		// instead.
		GLog.d(TAG, "onReceivedAd - ad unit index: " + adUnitIndex);
		
		// Dispatch an event with the ad's index in its list
		// and its current ad view index
		if (receivedAd.getClass().equals(SmartBanner.class)) {

			// For a banner at position 2 whose current ad view index is 1, the payload is "2_1";
			// if the ad is not in the list, indexOf gives -1 and the payload starts with "-1".
			this.dispatchStatusEventAsync( "banner_onReceivedAd",
										   Integer.toString(this.banners.indexOf(receivedAd))
										   + "_" + Integer.toString( receivedAd.getCurrentAdViewIndex()));
			
		} else if(receivedAd.getClass().equals(SmartInterstitial.class)) {
			
			this.dispatchStatusEventAsync( "interstitial_onReceivedAd",
					 					   Integer.toString(this.interstitials.indexOf(receivedAd))
			   							   + "_" + Integer.toString( receivedAd.getCurrentAdViewIndex()));
			
		} else {
			
			// Any ad whose class is neither exactly SmartBanner nor exactly SmartInterstitial is
			// looked up in fullscreenAds here.
			this.dispatchStatusEventAsync( "fullscreenAd_onReceivedAd",
					 					   Integer.toString(this.fullscreenAds.indexOf(receivedAd))
			   							   + "_" + Integer.toString( receivedAd.getCurrentAdViewIndex()));
			
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.lormeren.mobile.ads.SmartAdsListener#onPresentScreen(com.lormeren.mobile.ads.SmartAd, int)
	 */	
	@Override
	public void onPresentScreen(SmartAd ad, int adUnitIndex) {
		GLog.d(TAG, "onPresentScreen - ad unit index: " + adUnitIndex);
		
		// Hide all banners whenever an ad screen is presented
		for(int i = 0; i < banners.size(); i++) {
			// Null slots are skipped; every banner is hidden whatever type of ad presented the
			// screen, including a banner's own screen.
			if(banners.get(i) != null) {
				banners.get(i).setHidden(true);
			}
		}

		// Banners are hidden before the event is dispatched, and the event itself only carries the
		// ad's position and view index.
		if(ad.getClass().equals(SmartBanner.class)) {
			
			this.dispatchStatusEventAsync( "banner_onPresentScreen",
					   					   Integer.toString(this.banners.indexOf(ad))
					   					   + "_" + Integer.toString( ad.getCurrentAdViewIndex()));
			
		} else if(ad.getClass().equals(SmartInterstitial.class)) {
			
			this.dispatchStatusEventAsync( "interstitial_onPresentScreen",
					   					   Integer.toString(this.interstitials.indexOf(ad))
					   					   + "_" + Integer.toString( ad.getCurrentAdViewIndex()));
			
		} else {
			
			this.dispatchStatusEventAsync( "fullscreenAd_onPresentScreen",
					   					   Integer.toString(this.fullscreenAds.indexOf(ad))
					   					   + "_" + Integer.toString( ad.getCurrentAdViewIndex()));
			
		}
		
	}
	
	/**
	 * On leave application.
	 *
	 * @param ad the ad that triggered the event
	 * @param adUnitIndex the ad unit index
	 */
	@Override
	public void onLeaveApplication(SmartAd ad, int adUnitIndex) {
		GLog.d(TAG, "onLeaveApplication - ad unit index: " + adUnitIndex);

		// Unlike presenting and dismissing a screen, leaving the application does not change
		// banner visibility; it only dispatches the event.
		if(ad.getClass().equals(SmartBanner.class)) {

			this.dispatchStatusEventAsync( "banner_onLeaveApplication",
										   Integer.toString(this.banners.indexOf(ad))
										   + "_" + Integer.toString( ad.getCurrentAdViewIndex()));

		} else if(ad.getClass().equals(SmartInterstitial.class)) {
			
			this.dispatchStatusEventAsync( "interstitial_onLeaveApplication",
					   					   Integer.toString(this.interstitials.indexOf(ad))
					   					   + "_" + Integer.toString( ad.getCurrentAdViewIndex()));
			
		} else {
			
			this.dispatchStatusEventAsync( "fullscreenAd_onLeaveApplication",
						   		   		   Integer.toString(this.fullscreenAds.indexOf(ad))
						   		   		   + "_" + Integer.toString( ad.getCurrentAdViewIndex()));
			
		}

	}

	/*
	 * (non-Javadoc)
	 * @see com.lormeren.mobile.ads.SmartAdsListener#onFailedToReceiveAd(com.lormeren.mobile.ads.SmartAd, com.google.ads.AdRequest.ErrorCode, int)
	 */
	@Override
	public void onFailedToReceiveAd(SmartAd ad, AdRequest.ErrorCode errorCode, int adUnitIndex) {
		GLog.d(TAG, "onFailedToReceiveAd - ad unit index: " + adUnitIndex);
		
		if(ad.getClass().equals(SmartBanner.class)) {
			
			// The failure payload has three fields: position, view index and the text of
			// errorCode.toString(), for example "0_1_" followed by that text for the first banner
			// on view index 1.
			this.dispatchStatusEventAsync( "banner_onFailedToReceiveAd",
					   					    Integer.toString(this.banners.indexOf(ad))
					   					    + "_" + Integer.toString( ad.getCurrentAdViewIndex())
					   					    + "_" + errorCode.toString()			   
					   					    );
			
		} else if(ad.getClass().equals(SmartInterstitial.class)) {
			
			this.dispatchStatusEventAsync( "interstitial_onFailedToReceiveAd",
					   					    Integer.toString(this.interstitials.indexOf(ad))
					   					    + "_" + Integer.toString( ad.getCurrentAdViewIndex()) 
					   					    + "_" + errorCode.toString()			   
					   					    );
			
		} else {
			
			this.dispatchStatusEventAsync( "fullscreenAd_onFailedToReceiveAd",
						   					Integer.toString(this.fullscreenAds.indexOf(ad))
						   					+ "_" + Integer.toString( ad.getCurrentAdViewIndex()) 
						   					+ "_" + errorCode.toString()			   
						   					);
			
		}  
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.lormeren.mobile.ads.SmartAdsListener#onDismissScreen(com.lormeren.mobile.ads.SmartAd, int)
	 */
	@Override
	public void onDismissScreen(SmartAd receivedAd, int adUnitIndex) {
		GLog.d(TAG, "onDismissScreen - ad unit index: " + adUnitIndex);
		
		// Do not let the banner hidden
		for(int i = 0; i < banners.size(); i++) {
			// Every non-null banner is shown again on any dismissal, matching the hiding in
			// onPresentScreen; a banner hidden for some other reason also becomes visible here.
			if(banners.get(i) != null) {
				banners.get(i).setHidden(false);
			}
		}
		
		if(receivedAd.getClass().equals(SmartBanner.class)) {			

			this.dispatchStatusEventAsync( "banner_onDismissScreen",
											Integer.toString(this.banners.indexOf(receivedAd)) 
											+ "_" + Integer.toString( receivedAd.getCurrentAdViewIndex()));

		} else if(receivedAd.getClass().equals(SmartInterstitial.class)) {
			
			this.dispatchStatusEventAsync( "interstitial_onDismissScreen",
											Integer.toString(this.interstitials.indexOf(receivedAd)) 
											+ "_" + Integer.toString( receivedAd.getCurrentAdViewIndex()));
			
		} else {
			
			this.dispatchStatusEventAsync( "fullscreenAd_onDismissScreen",
											Integer.toString(this.fullscreenAds.indexOf(receivedAd)) 
											+ "_" + Integer.toString( receivedAd.getCurrentAdViewIndex()));
			
		}

	}

	/* (non-Javadoc)
	 * @see com.lormeren.mobile.ads.SmartAdsListener#onNoFill(com.lormeren.mobile.ads.SmartAd, int)
	 */
	@Override
	public void onNoFill (SmartAd ad, int adUnitIndex) {
		// The class name is logged as well as the index, because the no-fill code then picks the
		// list from that class.
		GLog.d(TAG, "onNoFill - ad unit index: " + adUnitIndex + " (" + ad.getClass().getName() + ")");

		if(ad.getClass().equals(SmartBanner.class))	{

			// Unlike a failure, the no-fill payload has no third field, just the ad's position and
			// its view index.
			this.dispatchStatusEventAsync( "banner_onNoFill",
										   Integer.toString(this.banners.indexOf(ad))
										   + "_" + Integer.toString( ad.getCurrentAdViewIndex())
										 );

		} else if(ad.getClass().equals(SmartInterstitial.class)) {

			this.dispatchStatusEventAsync( "interstitial_onNoFill",
										   Integer.toString(this.interstitials.indexOf(ad))
										   + "_" + Integer.toString( ad.getCurrentAdViewIndex())
										  );

		} else {
			
			this.dispatchStatusEventAsync( "fullscreenAd_onNoFill",
					   					    Integer.toString(this.fullscreenAds.indexOf(ad))
					   					    + "_" + Integer.toString( ad.getCurrentAdViewIndex())
					   					  );
			
		}

	}
	

}
