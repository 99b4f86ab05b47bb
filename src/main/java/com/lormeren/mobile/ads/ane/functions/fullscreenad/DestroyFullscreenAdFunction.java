/*
 * Takes an ad index from the ActionScript side, checks it against the context's list of fullscreen
 * ads, destroys that ad and leaves an empty slot where it was. An index past the list's end or an
 * already emptied slot is logged as a warning and answered with null; a caught exception is also
 * logged and answered with null, so only a successful destroy yields true.
 */
package com.lormeren.mobile.ads.ane.functions.fullscreenad;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.lormeren.mobile.ads.GLog;
import com.lormeren.mobile.ads.SmartFullscreenAd;
import com.lormeren.mobile.ads.ane.ExtensionContext;

/**
 * Native entry that destroys a fullscreen ad and returns true. The slot is nulled, not removed,
 * so other fullscreen ads keep their indices.
 */
public class DestroyFullscreenAdFunction implements FREFunction {
    public static final String TAG = DestroyFullscreenAdFunction.class.getName();

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        ExtensionContext ctx = (ExtensionContext) context;
        FREObject result = null;

        try {
            int smartFullscreenAdId = args[0].getAsInt();

            // An index equal to the list size or above is past the end: with two ads created,
            // index 2 is refused here.
            if (smartFullscreenAdId >= ctx.getFullscreenAds().size()) {
                GLog.d(TAG, "WARNING: called " + TAG + " with an invalid ID (id >= num of created fullscreen ads)");
                return null;
            }

            SmartFullscreenAd smartFullscreenAd = ctx.getFullscreenAds().get(smartFullscreenAdId);

            if (smartFullscreenAd == null) {
                GLog.d(TAG, "WARNING: called " + TAG + " with an ID of a null fullscreen ad (already destroyed?)");
                return null;
            }

            smartFullscreenAd.destroy();
            // Clearing the slot sends a second destroy with the same index down the null branch
            // above, which FullscreenAdTest checks by expecting null.
            ctx.getFullscreenAds().set(smartFullscreenAdId, null);
            result = FREObject.newObject(true);
        } catch (Exception e) {
            GLog.e(TAG, e.getMessage(), e);
        }

        return result;
    }

}
