/*
 * Reads an ad index and an interval from ActionScript and gives the interval to that fullscreen
 * ad. Invalid indices and destroyed slots log a warning before the second argument is read; every
 * path returns null, and exceptions are only logged.
 */
package com.lormeren.mobile.ads.ane.functions.fullscreenad;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.lormeren.mobile.ads.GLog;
import com.lormeren.mobile.ads.SmartFullscreenAd;
import com.lormeren.mobile.ads.ane.ExtensionContext;

/**
 * Native entry that passes a new exhibition interval, in milliseconds, to one fullscreen ad. It
 * always returns null.
 */
public class SetExhibitionIntervalForFullscreenAdFunction implements FREFunction {
    public static final String TAG = SetExhibitionIntervalForFullscreenAdFunction.class.getName();

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        ExtensionContext ctx = (ExtensionContext) context;
        FREObject result = null;

        try {
            int smartFullscreenAdId = args[0].getAsInt();

            if (smartFullscreenAdId >= ctx.getFullscreenAds().size()) {
                GLog.d(TAG, "WARNING: called " + TAG + " with an invalid ID (id >= num of created fullscreen ads)");
                return null;
            }

            SmartFullscreenAd smartFullscreenAd = ctx.getFullscreenAds().get(smartFullscreenAdId);

            if (smartFullscreenAd == null) {
                GLog.d(TAG, "WARNING: called " + TAG + " with an ID of a null fullscreen ad (already destroyed?)");
                return null;
            }

            // In FullscreenAdTest, setting 300 on an ad created with 1000 still lets the first
            // present come at 1000 ms; the 300 ms wait governs the present after the ad is closed.
            int exhibitionInterval = args[1].getAsInt();
            smartFullscreenAd.setExhibitionInterval(exhibitionInterval);
        } catch (Exception e) {
            GLog.e(TAG, e.getMessage(), e);
        }

        return result;
    }

}
