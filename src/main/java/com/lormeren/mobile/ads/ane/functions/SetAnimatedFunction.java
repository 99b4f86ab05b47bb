/*
 * Returns null for every call without reading its context or arguments.
 */
package com.lormeren.mobile.ads.ane.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class SetAnimatedFunction implements FREFunction {
    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        return null;
    }
}
