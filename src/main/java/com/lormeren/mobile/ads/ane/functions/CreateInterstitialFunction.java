/*
 * Builds an interstitial from ActionScript arguments, initialises it and stores it in the
 * extension context's interstitial list. Its list position is returned as its ID. The arguments
 * are an array of ad unit IDs, an exhibition type name, and an optional number whose meaning
 * depends on that type. "eventCount" selects counting by events; any other name selects
 * time-interval exhibition. Errors are logged and leave the result null.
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

public class CreateInterstitialFunction implements FREFunction {
    public static final String TAG = CreateInterstitialFunction.class.getName();

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		ExtensionContext ctx = (ExtensionContext)context;
		FREObject result = null;
		try {
            FREArray idList = (FREArray) args[0];
            List<String> unitIds = new ArrayList<String>();
            for (int i = 0; i < idList.getLength(); i++) {
                FREObject obj = idList.getObjectAt(i);
                unitIds.add(obj.getAsString());
            }

            String exhibitionType = args[1].getAsString();

            // -1 means no value was given, and then the matching setter below is skipped. A caller
            // passing -1 explicitly gets the same effect.
            int exhibitionValue = -1;
            if (args[2] != null) {
                exhibitionValue = args[2].getAsInt();
            }

            SmartInterstitial smartInterstitial;
            // Comparing from the literal side means a null type string falls through to
            // TIME_INTERVAL instead of throwing.
            if ("eventCount".equals(exhibitionType)) {
                smartInterstitial = new SmartInterstitial(ctx.getActivity(),
                                                          unitIds,
                                                          SmartInterstitial.ExhibitionType.EVENT_COUNT);
                if (exhibitionValue != -1) {
                    smartInterstitial.setExhibitionEventCount(exhibitionValue);
                }
            } else {
                smartInterstitial = new SmartInterstitial(ctx.getActivity(),
                                                          unitIds,
                                                          SmartInterstitial.ExhibitionType.TIME_INTERVAL);
                if (exhibitionValue != -1) {
                    smartInterstitial.setExhibitionInterval(exhibitionValue);
                }
            }
            // The listener is attached before init(), so the context is already registered when
            // initialisation runs.
            smartInterstitial.setListener(ctx);
            smartInterstitial.init();
            // The interstitial is stored only after init() returns. If init() throws, nothing is
            // added and no ID is handed out.
            ctx.getInterstitials().add(smartInterstitial);

            result = FREObject.newObject(ctx.getInterstitials().size() - 1);
		} catch (Exception e) {
            GLog.e(TAG, e.getMessage(), e);
		}

        return result;
	}
}
