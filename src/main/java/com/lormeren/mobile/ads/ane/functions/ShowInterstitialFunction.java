/*
 * Shows a previously created interstitial chosen by its index in the context's interstitial list.
 * An index past the end of the list or a slot holding null is logged as a warning and skipped. Any
 * exception is logged rather than passed back, and the call returns null in every case.
 */
package com.lormeren.mobile.ads.ane.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.lormeren.mobile.ads.GLog;
import com.lormeren.mobile.ads.SmartInterstitial;
import com.lormeren.mobile.ads.ane.ExtensionContext;

public class ShowInterstitialFunction implements FREFunction {
    public static final String TAG = ShowInterstitialFunction.class.getName();

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        ExtensionContext ctx = (ExtensionContext) context;
        FREObject result = null;

        try {
            int interstitialId = args[0].getAsInt();

            if (interstitialId >= ctx.getInterstitials().size()) {
                GLog.d(TAG, "WARNING: called " + TAG + " with an invalid ID (id >= num of created interstitials)");
                return null;
            }

            SmartInterstitial si = ctx.getInterstitials().get(interstitialId);

            if (si == null) {
                GLog.d(TAG, "WARNING: called " + TAG + " with an ID of a null interstitial (already destroyed?)");
                return null;
            }

            si.show();

        } catch (Exception e) {
            GLog.e(TAG, e.getMessage(), e);
        }

        return result;
    }

}
