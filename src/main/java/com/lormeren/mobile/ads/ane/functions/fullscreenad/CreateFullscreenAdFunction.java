/*
 * Builds a fullscreen ad from a list of ad unit IDs and an exhibition rule, registers the
 * extension context as its listener, initializes it and appends it to the context's fullscreen ad
 * list. The returned integer is that list index, which is the ID the other fullscreen ad functions
 * take.
 */
package com.lormeren.mobile.ads.ane.functions.fullscreenad;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.lormeren.mobile.ads.GLog;
import com.lormeren.mobile.ads.SmartFullscreenAd;
import com.lormeren.mobile.ads.SmartFullscreenAd.ExhibitionType;
import com.lormeren.mobile.ads.ane.ExtensionContext;

import java.util.ArrayList;
import java.util.List;

public class CreateFullscreenAdFunction implements FREFunction {
    public static final String TAG = CreateFullscreenAdFunction.class.getName();

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        ExtensionContext ctx = (ExtensionContext) context;
        FREObject result = null;

        try {
            FREArray idList = (FREArray) args[0];

            // Unit IDs keep the array's order, and an empty array yields an empty list.
            List<String> unitIds = new ArrayList<String>();
            for (int i = 0; i < idList.getLength(); i++) {
                FREObject obj = idList.getObjectAt(i);
                unitIds.add(obj.getAsString());
            }
            
            String exhibitionType = args[1].getAsString();
            // -1 marks that no value was given, which leaves the ad's own default in place. An
            // explicit -1 from the caller is treated the same way.
            int exhibitionValue = -1;
            if (args[2] != null) {
            	exhibitionValue = args[2].getAsInt();
            }
            
            SmartFullscreenAd smartFullscreenAd;
            
            // Any type other than exactly "eventCount", including null, selects TIME_INTERVAL.
            if ("eventCount".equals(exhibitionType)) {
            	smartFullscreenAd = new SmartFullscreenAd(ctx.getActivity(), unitIds, ExhibitionType.EVENT_COUNT);
            	
            	if (exhibitionValue != -1) {
            		smartFullscreenAd.setExhibitionEventCount(exhibitionValue);
            	}            	
            	
            } else {
            	smartFullscreenAd = new SmartFullscreenAd(ctx.getActivity(), unitIds, ExhibitionType.TIME_INTERVAL);
            	
            	if (exhibitionValue != -1) {
            		smartFullscreenAd.setExhibitionInterval(exhibitionValue);
            	}
            	
            }
            
            // The listener is set before init, so any callback fired during init already reaches
            // the context.
            smartFullscreenAd.setListener(ctx);
            smartFullscreenAd.init();
            
            ctx.getFullscreenAds().add(smartFullscreenAd);
            
            // Returns the index of the just-added entry: with two ads already stored, the new one
            // sits at 2 and 2 is returned. On any exception the result stays null.
            result = FREObject.newObject(ctx.getFullscreenAds().size() - 1);
            
        } catch (Exception e) {
        	GLog.e(TAG, e.getMessage(), e);
        }

        return result;
    }

}
