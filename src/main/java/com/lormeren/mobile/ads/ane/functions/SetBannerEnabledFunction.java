/*
 * Turns an existing banner on or off. The first argument is the banner ID, its index in the
 * context's banner list, and the second is the enabled flag. The result is null in every case, and
 * invalid or destroyed IDs are only logged.
 */
package com.lormeren.mobile.ads.ane.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.lormeren.mobile.ads.GLog;
import com.lormeren.mobile.ads.SmartBanner;
import com.lormeren.mobile.ads.ane.ExtensionContext;

public class SetBannerEnabledFunction implements FREFunction {
    public static final String TAG = SetBannerEnabledFunction.class.getName();

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        ExtensionContext ctx = (ExtensionContext)context;
        FREObject result = null;
        try {
            int bannerIdx = args[0].getAsInt();
            // Both arguments are read before the ID check. A second argument that cannot be read
            // as a boolean ends in the catch block whatever the ID.
            boolean isEnabled = args[1].getAsBool();

            if (bannerIdx >= ctx.getBanners().size()) {
                GLog.d(TAG, "WARNING: called " + TAG + " with an invalid ID (id >= num of created banners)");
            } else {
                SmartBanner banner = ctx.getBanners().get(bannerIdx);
                if (banner == null) {
                    GLog.d(TAG, "WARNING: called " + TAG + " with an ID of a null banner (already destroyed?)");
                } else {
                    banner.setEnabled(isEnabled);
                }
            }

        } catch (Exception e) {
            GLog.e(TAG, e.getMessage(), e);
        }

        return result;
    }
}
