/*
 * Passes an event to one interstitial, chosen by ID, through its registerEventAndTryToShow call.
 * The result is null in every case, success included, so the caller cannot tell from it whether
 * the ID was accepted.
 */
package com.lormeren.mobile.ads.ane.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.lormeren.mobile.ads.GLog;
import com.lormeren.mobile.ads.SmartInterstitial;
import com.lormeren.mobile.ads.ane.ExtensionContext;

public class RegisterEventAndTryToShowFunction implements FREFunction {
    public static final String TAG = RegisterEventAndTryToShowFunction.class.getName();

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        ExtensionContext ctx = (ExtensionContext)context;
        FREObject result = null;
        try {
            // The ID is the list index returned when the interstitial was created. A destroyed
            // interstitial leaves a null slot, which is checked below.
            int interstitialId = args[0].getAsInt();
            if (interstitialId >= ctx.getInterstitials().size()) {
                GLog.d(TAG, "WARNING: called " + TAG + " with an invalid ID (id >= num of created interstitials)");
            } else {
                SmartInterstitial interstitial = ctx.getInterstitials().get(interstitialId);
                if (interstitial == null) {
                    GLog.d(TAG, "WARNING: called " + TAG + " with an ID of a null interstitial (already destroyed?)");
                } else {
                    interstitial.registerEventAndTryToShow();
                }
            }
        } catch (Exception e) {
            GLog.e(TAG, e.getMessage(), e);
        }

        return result;
    }
}
