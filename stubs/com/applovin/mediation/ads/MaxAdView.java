// Stand-in for the AppLovin MAX SDK (com.applovin:applovin-sdk), which no registry here serves.
package com.applovin.mediation.ads;

import android.content.Context;
import android.view.View;

/** Banner view. No ad network can be reached, so a load fills nothing and the view stays empty. */
public class MaxAdView extends View {
    public MaxAdView(String adUnitId, Context context) {
        super(context);
    }

    public void loadAd() {
        // No network: the request for adUnitId goes unfilled.
    }

    public void destroy() {
        // Nothing was loaded, so there is no refresh to stop.
    }
}
