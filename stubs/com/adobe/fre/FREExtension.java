// Stand-in for the Adobe AIR runtime's FREExtension, which can't be had here: the runtime
// creates the extension, initializes it, asks it for a context and disposes it at the end.
package com.adobe.fre;

public interface FREExtension {

	void initialize();

	FREContext createContext(String contextType);

	void dispose();

}
