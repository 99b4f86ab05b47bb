/*
 * Replaces the ad unit IDs of an existing banner. The first argument is the banner ID, the list
 * index returned at creation, and the second is an array of ad unit ID strings. The result is null
 * in every case, and invalid or destroyed IDs are only logged.
 */
package com.lormeren.mobile.ads.ane.functions;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.lormeren.mobile.ads.GLog;
import com.lormeren.mobile.ads.SmartBanner;
import com.lormeren.mobile.ads.ane.ExtensionContext;

import java.util.ArrayList;
import java.util.List;

public class SetAdUnitsForBannerFunction implements FREFunction {
    public static final String TAG = SetAdUnitsForBannerFunction.class.getName();

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		ExtensionContext ctx = (ExtensionContext)context;
        FREObject result = null;
        try {
			int bannerId = args[0].getAsInt();
			// The array is read before the ID is checked. A malformed second argument therefore
			// lands in the catch block even when the ID is also invalid.
			FREArray idList = (FREArray)args[1];
			List<String> unitIds = new ArrayList<String>();
            for (int i = 0; i < idList.getLength(); i++) {
				FREObject obj = idList.getObjectAt(i);
				unitIds.add(obj.getAsString());
			}

            if (bannerId >= ctx.getBanners().size()) {
                GLog.d(TAG, "WARNING: called " + TAG + " with an invalid ID (id >= num of created banners)");
            } else {
                SmartBanner banner = ctx.getBanners().get(bannerId);
                if (banner == null) {
                    GLog.d(TAG, "WARNING: called " + TAG + " with an ID of a null banner (already destroyed?)");
                } else {
                    // A new list is built on each call and passed to the banner.
                    banner.setAdUnits(unitIds);
                }
            }
		} catch (Exception e) {
			GLog.e(TAG, e.getMessage(), e);
		}

        return result;
	}
}
