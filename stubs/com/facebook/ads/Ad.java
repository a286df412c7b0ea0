// Stand-in for the Audience Network ad SDK 6 (Maven Central serves only up to 5.8.0): no network
// and no real ads; an ad object as the listeners receive it.
package com.facebook.ads;

/**
 * Declares nothing, unlike the SDK's Ad, which has methods such as destroy.
 */
public interface Ad {
}
