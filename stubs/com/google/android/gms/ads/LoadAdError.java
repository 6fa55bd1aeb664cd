// Stand-in for the AdMob SDK (com.google.android.gms:play-services-ads), which no registry here serves.
package com.google.android.gms.ads;

/** Why an ad request failed; here every request goes unfilled. */
public class LoadAdError {
}
