/*
 * Destroys the interstitial named by the first argument, its index in the context's interstitial
 * list, and clears that slot. Returns true on success. An ID past the end of the list or of an
 * already cleared slot is only logged, leaving the result null.
 */
package com.lormeren.mobile.ads.ane.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.lormeren.mobile.ads.GLog;
import com.lormeren.mobile.ads.SmartInterstitial;
import com.lormeren.mobile.ads.ane.ExtensionContext;

public class DestroyInterstitialFunction implements FREFunction {
    public static final String TAG = DestroyInterstitialFunction.class.getName();

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        ExtensionContext ctx = (ExtensionContext)context;
        FREObject result = null;
        try {
            int interstitialIdx = args[0].getAsInt();
            if (interstitialIdx >= ctx.getInterstitials().size()) {
                GLog.d(TAG, "WARNING: called " + TAG + " with an invalid ID (id >= num of created interstitials)");
            } else {
                SmartInterstitial interstitial = ctx.getInterstitials().get(interstitialIdx);
                if (interstitial == null) {
                    GLog.d(TAG, "WARNING: called " + TAG + " with an ID of a null interstitial (already destroyed?)");
                } else {
                    interstitial.destroy();
                    // Nulling the slot instead of removing it keeps every other interstitial's
                    // index, and so its ID, unchanged. A second destroy of the same ID then hits
                    // the null branch.
                    ctx.getInterstitials().set(interstitialIdx, null);
                    result = FREObject.newObject(true);
                }
			}
		} catch (Exception e) {
            GLog.e(TAG, e.getMessage(), e);
		}

        return result;
    }
}
