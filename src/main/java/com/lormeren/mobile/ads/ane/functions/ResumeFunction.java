/*
 * Resumes every non-null banner, interstitial and fullscreen ad in the extension context, in that
 * order, and returns true when done. Null slots left by destroyed ads are skipped. An exception
 * from one ad is logged, stops the remaining resumes and leaves the result null.
 */
package com.lormeren.mobile.ads.ane.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.lormeren.mobile.ads.GLog;
import com.lormeren.mobile.ads.SmartAd;
import com.lormeren.mobile.ads.ane.ExtensionContext;

public class ResumeFunction implements FREFunction {
    public static final String TAG = ResumeFunction.class.getName();

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        ExtensionContext ctx = (ExtensionContext)context;
        FREObject result = null;
        try {
            for (int i = 0; i < ctx.getBanners().size(); i++) {
                SmartAd ad = ctx.getBanners().get(i);
                // A null entry is a slot cleared by a destroy call.
                if (ad != null) ad.resume();
            }

            for (int i = 0; i < ctx.getInterstitials().size(); i++) {
                SmartAd ad = ctx.getInterstitials().get(i);
                if (ad != null) ad.resume();
            }

            for (int i = 0; i < ctx.getFullscreenAds().size(); i++) {
                SmartAd ad = ctx.getFullscreenAds().get(i);
                if (ad != null) ad.resume();
            }

            result = FREObject.newObject(true);
        } catch (Exception e) {
            GLog.e(TAG, e.getMessage(), e);
        }

        return result;
    }
}
