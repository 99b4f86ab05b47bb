package com.lormeren.mobile.ads.ane.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.lormeren.mobile.ads.GLog;

/**
 * Switches the extension's logging on or off. The result is null in every case.
 */
public class SetLogEnabledFunction implements FREFunction {
    public static final String TAG = SetLogEnabledFunction.class.getName();

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        try {
            GLog.setEnabled(args[0].getAsBool());
        } catch (Exception e) {
            GLog.e(TAG, e.getMessage(), e);
        }

        return null;
    }
}
