/*
 * Handles the native call that moves an existing banner by a horizontal and vertical offset,
 * taking the banner ID and both offsets as integers. The ID is an index into the context's banner
 * list; an index past the end of the list or a slot holding null is logged and ignored.
 */
package com.lormeren.mobile.ads.ane.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.lormeren.mobile.ads.GLog;
import com.lormeren.mobile.ads.SmartBanner;
import com.lormeren.mobile.ads.ane.ExtensionContext;

public class SetOffsetFunction implements FREFunction {
    public static final String TAG = SetOffsetFunction.class.getName();

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        ExtensionContext ctx = (ExtensionContext) context;
        FREObject result = null;

        try {
            // Arguments are read in order as ID, horizontal offset, vertical offset; a missing or
            // non-integer argument throws and is only logged by the catch below.
            int bannerId = args[0].getAsInt();
            int offsetH = args[1].getAsInt();
            int offsetV = args[2].getAsInt();

            if (bannerId >= ctx.getBanners().size()) {
                GLog.d(TAG, "WARNING: called " + TAG + " with an invalid ID (id >= num of created banners)");
                return null;
            }

            SmartBanner smartBanner = ctx.getBanners().get(bannerId);

            if (smartBanner == null) {
                GLog.d(TAG, "WARNING: called " + TAG + " with an ID of a null banner (already destroyed?)");
                return null;
            }

            GLog.d(TAG, "setOffset - h: " + offsetH + ", v: " + offsetV);
            smartBanner.setOffset(offsetH, offsetV);

        } catch (Exception e) {
            GLog.e(TAG, e.getMessage(), e);
        }

        // Every path returns null, so ActionScript gets no value back.
        return result;
    }

}
