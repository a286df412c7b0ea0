// Stand-in for the Audience Network ad SDK 6 (Maven Central serves only up to 5.8.0): no network
// and no real ads; what a banner reports.
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
