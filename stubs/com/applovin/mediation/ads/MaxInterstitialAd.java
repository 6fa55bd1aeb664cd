// Stand-in for the AppLovin MAX SDK (com.applovin:applovin-sdk), which no registry here serves.
package com.applovin.mediation.ads;

import android.app.Activity;

/** Full-screen ad. No ad network can be reached, so it never becomes ready and shows nothing. */
public class MaxInterstitialAd {
    public MaxInterstitialAd(String adUnitId, Activity activity) {
    }

    public void loadAd() {
        // No network: the request for adUnitId goes unfilled.
    }

    public boolean isReady() {
        return false;
    }

    public void showAd() {
        // Never ready, so there is nothing to show.
    }
}
