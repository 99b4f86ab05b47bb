// Stand-in for the AdMob SDK's Ad, the type its AdListener callbacks name. The SDK and its ad
// service can't be had here; AdView and InterstitialAd stand in for its two kinds of ad.
package com.google.ads;

public interface Ad {
}
