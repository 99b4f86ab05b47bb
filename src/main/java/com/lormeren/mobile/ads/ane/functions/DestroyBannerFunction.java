/*
 * Destroys the banner named by the first argument, which is its index in the context's banner
 * list, and clears that slot. Returns true on success. An ID past the end of the list, or one
 * whose slot is already null, is only logged and the result stays null.
 */
package com.lormeren.mobile.ads.ane.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.lormeren.mobile.ads.GLog;
import com.lormeren.mobile.ads.SmartBanner;
import com.lormeren.mobile.ads.ane.ExtensionContext;

public class DestroyBannerFunction implements FREFunction {
    public static final String TAG = DestroyBannerFunction.class.getName();

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        ExtensionContext ctx = (ExtensionContext)context;
        FREObject result = null;
        try {
            int bannerIdx = args[0].getAsInt();
            if (bannerIdx >= ctx.getBanners().size()) {
                GLog.d(TAG, "WARNING: called " + TAG + " with an invalid ID (id >= num of created banners)");
            } else {
                SmartBanner banner = ctx.getBanners().get(bannerIdx);
                if (banner == null) {
                    GLog.d(TAG, "WARNING: called " + TAG + " with an ID of a null banner (already destroyed?)");
                } else {
                    banner.destroy();
                    // The slot is set to null instead of being removed. This keeps the indexes,
                    // and therefore the IDs, of later banners valid, and a repeated call with this
                    // ID is caught by the null check above.
                    ctx.getBanners().set(bannerIdx, null);
                    result = FREObject.newObject(true);
                }
            }
        } catch (Exception e) {
            GLog.e(TAG, e.getMessage(), e);
        }

        return result;
    }
}
