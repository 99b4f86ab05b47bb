// Stand-in for the Adobe AIR runtime's FREContext. The host that plays the runtime's part hands
// over its activity and hears the status events through the two setters at the bottom.
package com.adobe.fre;

import android.app.Activity;

import java.util.Map;
import java.util.function.BiConsumer;

public abstract class FREContext {

	private Activity activity;
	private BiConsumer<String, String> statusEventListener;

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();

	public Activity getActivity() {
		return activity;
	}

	/** Delivers the event to the host's listener, if there is one. */
	public void dispatchStatusEventAsync(String code, String level) {
		if (statusEventListener != null) {
			statusEventListener.accept(code, level);
		}
	}

	/** Host side: the activity the runtime runs in. */
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/** Host side: receives each status event's code and level. */
	public void setStatusEventListener(BiConsumer<String, String> statusEventListener) {
		this.statusEventListener = statusEventListener;
	}

}
