// Stand-in for the Audience Network ad SDK 6 (Maven Central serves only up to 5.8.0): no network
// and no real ads; a banner's height.
package com.facebook.ads;

public final class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize(50);

    final int heightDp;

    private AdSize(int heightDp) {
        this.heightDp = heightDp;
    }
}
