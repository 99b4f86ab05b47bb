/*
 * Pauses one interstitial chosen by its ID, the index returned when it was created. Returns true
 * when the pause call is made. An ID past the end of the list or of a destroyed interstitial is
 * logged and gives null, as does any exception.
 */
package com.lormeren.mobile.ads.ane.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.lormeren.mobile.ads.GLog;
import com.lormeren.mobile.ads.SmartInterstitial;
import com.lormeren.mobile.ads.ane.ExtensionContext;

public class PauseInterstitialFunction implements FREFunction {
    public static final String TAG = PauseInterstitialFunction.class.getName();

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        ExtensionContext ctx = (ExtensionContext)context;
        FREObject result = null;
        try {
            int interstitialIdx = args[0].getAsInt();
            // With three interstitials created, IDs 0 to 2 pass this check and 3 is rejected.
            if (interstitialIdx >= ctx.getInterstitials().size()) {
                GLog.d(TAG, "WARNING: called " + TAG + " with an invalid ID (id >= num of created interstitials)");
            } else {
                SmartInterstitial smartInterstitial = ctx.getInterstitials().get(interstitialIdx);
                if (smartInterstitial == null) {
                    GLog.d(TAG, "WARNING: called " + TAG + " with an ID of a null interstitial (already destroyed?)");
                } else {
                    smartInterstitial.pause();
                    result = FREObject.newObject(true);
                }
            }
        } catch (Exception e) {
            GLog.e(TAG, e.getMessage(), e);
        }

        return result;
    }
}
