/*
 * Maps a position name sent from ActionScript onto a banner's position constraint. The first
 * argument selects the banner by its index in the context's banner list, and the second is the
 * name. The ID is validated before the name is read, so an invalid or emptied slot returns early
 * without reading the second argument. Errors are logged and the call returns null in every path.
 */
package com.lormeren.mobile.ads.ane.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.lormeren.mobile.ads.GLog;
import com.lormeren.mobile.ads.SmartBanner;
import com.lormeren.mobile.ads.SmartBanner.PositionConstraint;
import com.lormeren.mobile.ads.ane.ExtensionContext;

public class SetPositionFunction implements FREFunction {
    public static final String TAG = SetPositionFunction.class.getName();

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        ExtensionContext ctx = (ExtensionContext) context;
        FREObject result = null;

        try {
            int bannerId = args[0].getAsInt();

            if (bannerId >= ctx.getBanners().size()) {
                GLog.d(TAG, "WARNING: called " + TAG + " with an invalid ID (id >= num of created banners)");
                return null;
            }

            SmartBanner smartBanner = ctx.getBanners().get(bannerId);

            if (smartBanner == null) {
                GLog.d(TAG, "WARNING: called " + TAG + " with an ID of a null banner (already destroyed?)");
                return null;
            }

            String strPosition = args[1].getAsString();
            // This is the default when the name matches none of the cases below, so an unknown
            // name ends up at BOTTOM_CENTER. Matching is exact because equals is case-sensitive:
            // "MiddleRight" falls through to BOTTOM_CENTER rather than MIDDLE_RIGHT.
            PositionConstraint pos = PositionConstraint.BOTTOM_CENTER;

            // Calling equals on the literal keeps a null name from throwing; a null name simply
            // falls through to the default.
            if ("topLeft".equals(strPosition)) {
                pos = PositionConstraint.TOP_LEFT;
            } else if ("topCenter".equals(strPosition)) {
                pos = PositionConstraint.TOP_CENTER;
            } else if ("topRight".equals(strPosition)) {
                pos = PositionConstraint.TOP_RIGHT;
            } else if ("middleLeft".equals(strPosition)) {
                pos = PositionConstraint.MIDDLE_LEFT;
            } else if ("middleCenter".equals(strPosition)) {
                pos = PositionConstraint.MIDDLE_CENTER;
            } else if ("middleRight".equals(strPosition)) {
                pos = PositionConstraint.MIDDLE_RIGHT;
            } else if ("bottomLeft".equals(strPosition)) {
                pos = PositionConstraint.BOTTOM_LEFT;
            } else if ("bottomCenter".equals(strPosition)) {
                pos = PositionConstraint.BOTTOM_CENTER;
            } else if ("bottomRight".equals(strPosition)) {
                pos = PositionConstraint.BOTTOM_RIGHT;
            }

            GLog.d(TAG, "setPosition: " + strPosition);
            smartBanner.setPositionConstraint(pos);

        } catch (Exception e) {
            GLog.e(TAG, e.getMessage(), e);
        }

        return result;
    }

}
