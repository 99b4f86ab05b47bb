/*
 * Replaces the ad unit IDs of an existing interstitial, given its ID and an array of ad unit ID
 * strings. The result is null in every case, and an ID past the end of the list or of a destroyed
 * interstitial is only logged.
 */
package com.lormeren.mobile.ads.ane.functions;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.lormeren.mobile.ads.GLog;
import com.lormeren.mobile.ads.SmartInterstitial;
import com.lormeren.mobile.ads.ane.ExtensionContext;

import java.util.ArrayList;
import java.util.List;

public class SetAdUnitsForInterstitialFunction implements FREFunction {
    public static final String TAG = SetAdUnitsForInterstitialFunction.class.getName();

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		ExtensionContext ctx = (ExtensionContext)context;
        FREObject result = null;
        try {
			int interstitialId = args[0].getAsInt();
            if (interstitialId >= ctx.getInterstitials().size()) {
                GLog.d(TAG, "WARNING: called " + TAG + " with an invalid ID (id >= num of created interstitials)");
            } else {
                SmartInterstitial interstitial = ctx.getInterstitials().get(interstitialId);
                if (interstitial == null) {
                    GLog.d(TAG, "WARNING: called " + TAG + " with an ID of a null interstitial (already destroyed?)");
                } else {
                    // The array is read only after the ID is known to point at a live
                    // interstitial. With a bad ID the second argument is never touched and only
                    // the warning is logged.
                    FREArray idList = (FREArray) args[1];
                    List<String> unitIds = new ArrayList<String>();
                    for (int i = 0; i < idList.getLength(); i++) {
                        FREObject obj = idList.getObjectAt(i);
                        unitIds.add(obj.getAsString());
                    }
                    // A fresh list is built on each call, so two calls never share a list.
                    interstitial.setAdUnits(unitIds);
                }
            }
        } catch (Exception e) {
            GLog.e(TAG, e.getMessage(), e);
        }

        return result;
	}
}
