/*
 * Builds an ad banner from ActionScript arguments and registers it in the shared extension
 * context. The first argument is an array of ad unit ID strings, the second a size name and the
 * third a refresh interval. The new banner is appended to the context's banner list, and its
 * position in that list is returned as the ID that the other banner functions take. Any failure is
 * logged and leaves the result null.
 */
package com.lormeren.mobile.ads.ane.functions;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.lormeren.mobile.ads.GLog;
import com.lormeren.mobile.ads.SmartBanner;
import com.lormeren.mobile.ads.ane.ExtensionContext;
import com.google.ads.AdSize;

import java.util.ArrayList;
import java.util.List;

public class CreateBannerFunction implements FREFunction {
    public static final String TAG = CreateBannerFunction.class.getName();

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        ExtensionContext ctx = (ExtensionContext)context;
        FREObject result = null;
        try {
            FREArray idList = (FREArray)args[0];
            List<String> unitIds = new ArrayList<String>();
            for (int i = 0; i < idList.getLength(); i++) {
                FREObject obj = idList.getObjectAt(i);
                unitIds.add(obj.getAsString());
            }

            // Matching uses case-sensitive equals on literals. Any other name, including null,
            // falls back to AdSize.BANNER: "iabMrect" picks IAB_MRECT, while "IABMrect" gets
            // BANNER.
            String bannerSize = args[1].getAsString();
            AdSize size;
            if ("iabBanner".equals(bannerSize)) {
                size = AdSize.IAB_BANNER;
            } else if ("iabLeaderboard".equals(bannerSize)) {
                size = AdSize.IAB_LEADERBOARD;
            } else if ("iabMrect".equals(bannerSize)) {
                size = AdSize.IAB_MRECT;
            } else if ("iabWideSkyscraper".equals(bannerSize)) {
                size = AdSize.IAB_WIDE_SKYSCRAPER;
            } else {
                size = AdSize.BANNER;
            }

            int refreshInterval = args[2].getAsInt();

            SmartBanner banner = new SmartBanner(context.getActivity(), unitIds, size, refreshInterval);
            // The banner must be added before the result is built, because the ID is size() - 1.
            // With two banners already stored, the new one gets ID 2.
            ctx.getBanners().add(banner);
            // The context itself receives this banner's events.
            banner.setListener(ctx);

            result = FREObject.newObject(ctx.getBanners().size() - 1);

        } catch (Exception e) {
            GLog.e(TAG, e.getMessage(), e);
        }

        return result;
    }
}
