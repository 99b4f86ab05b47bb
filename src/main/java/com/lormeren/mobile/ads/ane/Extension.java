package com.lormeren.mobile.ads.ane;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.lormeren.mobile.ads.GLog;

/**
 * The Class Extension is the main extension 
 * registrar of FREs to the AIR runtime.
 */
public class Extension implements FREExtension {

	/** The Constant TAG. */
	private static final String TAG = Extension.class.getName();
	
	/** The Extension Version. */
	public static final String VERSION = "1.1.6";
	
	/** The Build number. */
	private static final String BUILD = "006";
	
	/** The extension Context. */
	private ExtensionContext context;
	
	/* (non-Javadoc)
	 * @see com.adobe.fre.FREExtension#dispose()
	 */
	@Override
	public void dispose() {
		GLog.i(TAG, "Disposing extension");
	}

	/* (non-Javadoc)
	 * @see com.adobe.fre.FREExtension#initialize()
	 */
	@Override
	public void initialize() {
		GLog.i(TAG, "Initializing - version: " + VERSION + " (build " + BUILD + ")");
	}

	/* (non-Javadoc)
	 * @see com.adobe.fre.FREExtension#createContext(java.lang.String)
	 */
	@Override
	public FREContext createContext(String contextType) {
		GLog.i(TAG, "Creating context");
		
		// One context is created lazily and returned for every contextType, so all callers share
		// the same ad lists and the same listener. Once disposed (its lists are null), a new one
		// takes its place.
		if(context == null || context.getBanners() == null) {
			context = new ExtensionContext();
		}
		
		return context;
	}

}
