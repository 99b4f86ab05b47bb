/*
 * Sets the exhibition interval of an existing interstitial chosen by ID. The result is null in
 * every case, and an ID past the end of the list or of a destroyed interstitial is only logged.
 */
package com.lormeren.mobile.ads.ane.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.lormeren.mobile.ads.GLog;
import com.lormeren.mobile.ads.SmartInterstitial;
import com.lormeren.mobile.ads.ane.ExtensionContext;

public class SetExhibitionIntervalFunction implements FREFunction {
    public static final String TAG = SetExhibitionIntervalFunction.class.getName();

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        ExtensionContext ctx = (ExtensionContext)context;
        FREObject result = null;
        try {
            int interstitialIdx = args[0].getAsInt();
            if (interstitialIdx >= ctx.getInterstitials().size()) {
                GLog.d(TAG, "WARNING: called " + TAG + " with an invalid ID (id >= num of created interstitials)");
            } else {
                SmartInterstitial smartInterstitial = ctx.getInterstitials().get(interstitialIdx);
                if (smartInterstitial == null) {
                    GLog.d(TAG, "WARNING: called " + TAG + " with an ID of a null interstitial (already destroyed?)");
                } else {
                    // The interval is read only after the interstitial is found, so with a bad ID
                    // the second argument is never read. The setter runs regardless of the
                    // exhibition type chosen at creation.
                    int exhibitionInterval = args[1].getAsInt();
                    smartInterstitial.setExhibitionInterval(exhibitionInterval);
                }
            }
        } catch (Exception e) {
            GLog.e(TAG, e.getMessage(), e);
        }

        return result;
    }
}
