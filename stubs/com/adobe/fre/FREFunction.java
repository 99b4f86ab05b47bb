// Stand-in for the Adobe AIR runtime's FREFunction: a native function that the ActionScript side
// calls by the name its context registers it under.
package com.adobe.fre;

public interface FREFunction {

	FREObject call(FREContext context, FREObject[] args);

}
