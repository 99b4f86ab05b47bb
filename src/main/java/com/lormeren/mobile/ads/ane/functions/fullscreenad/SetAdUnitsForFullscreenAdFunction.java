/*
 * Replaces the ad unit IDs of an existing fullscreen ad, chosen by the index that creating it
 * returned. The ID is checked against the list size and for a null slot before the array in the
 * second argument is read, so a bad ID returns early with a logged warning. The call returns null
 * in every path.
 */
package com.lormeren.mobile.ads.ane.functions.fullscreenad;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.lormeren.mobile.ads.GLog;
import com.lormeren.mobile.ads.SmartFullscreenAd;
import com.lormeren.mobile.ads.ane.ExtensionContext;

import java.util.ArrayList;
import java.util.List;

public class SetAdUnitsForFullscreenAdFunction implements FREFunction {
    public static final String TAG = SetAdUnitsForFullscreenAdFunction.class.getName();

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

            FREArray idList = (FREArray) args[1];

            // Builds the list the same way as on creation, one string per array element in order.
            // An empty array passes an empty list to setAdUnits.
            List<String> unitIds = new ArrayList<String>();
            for (int i = 0; i < idList.getLength(); i++) {
                FREObject obj = idList.getObjectAt(i);
                unitIds.add(obj.getAsString());
            }

            smartFullscreenAd.setAdUnits(unitIds);

        } catch (Exception e) {
            GLog.e(TAG, e.getMessage(), e);
        }

        return result;
    }

}
