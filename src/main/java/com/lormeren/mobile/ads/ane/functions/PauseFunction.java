/*
 * Pauses every live ad held by the extension context: banners first, then interstitials, then
 * fullscreen ads. Null entries in these lists are skipped. Returns true once all three lists are
 * walked. An exception from any ad ends the walk, is logged and leaves the result null, so ads
 * later in the order stay unpaused.
 */
package com.lormeren.mobile.ads.ane.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.lormeren.mobile.ads.GLog;
import com.lormeren.mobile.ads.SmartAd;
import com.lormeren.mobile.ads.ane.ExtensionContext;

public class PauseFunction implements FREFunction {
    public static final String TAG = PauseFunction.class.getName();

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        ExtensionContext ctx = (ExtensionContext)context;
        FREObject result = null;
        try {
            for (int i = 0; i < ctx.getBanners().size(); i++) {
                SmartAd ad = ctx.getBanners().get(i);
                // The destroy functions leave null in a destroyed ad's slot rather than shrinking
                // the list, so each entry must be checked.
                if (ad != null) {
                    GLog.d(TAG, "Pausing banner - id: " + i);
                    ad.pause();
                }
            }

            for (int i = 0; i < ctx.getInterstitials().size(); i++) {
                SmartAd ad = ctx.getInterstitials().get(i);
                if (ad != null) {
                    GLog.d(TAG, "Pausing interstitial- id: " + i);
                    ad.pause();
                }
            }

            for (int i = 0; i < ctx.getFullscreenAds().size(); i++) {
                SmartAd ad = ctx.getFullscreenAds().get(i);
                if (ad != null) {
                    GLog.d(TAG, "Pausing fullscreen - id: " + i);
                    ad.pause();
                }
            }

            // This is reached only if no pause call threw.
            result = FREObject.newObject(true);
        } catch (Exception e) {
            GLog.e(TAG, e.getMessage(), e);
        }

        return result;
    }
}
