package com.lormeren.mobile.ads;

import com.google.ads.AdRequest;

public interface SmartAdsListener {
    /** Called when an ad is received. */
    void onReceiveAd(SmartAd smartAd, int currentAdViewIndex);
    
    /** Called when an ad request failed */
    void onFailedToReceiveAd(SmartAd smartAd, AdRequest.ErrorCode errorCode, int currentAdViewIndex);
    
    /**
     * Called when a unit has no ad to serve, before the next unit in the list is tried; the index
     * is the unit that missed.
     */
    void onNoFill(SmartAd smartAd, int currentAdViewIndex);

    /** Called when an Activity appears in response to user action. */
    void onPresentScreen(SmartAd smartAd, int currentAdViewIndex);

    /** Sent when the Activity dismisses, returning control to your application. */
    void onDismissScreen(SmartAd smartAd, int currentAdViewIndex);

    /** Sent when the user is about to go to a new app. */
    void onLeaveApplication(SmartAd smartAd, int currentAdViewIndex);

}
