// Stand-in for the Audience Network ad SDK 6 (Maven Central serves only up to 5.8.0): no network
// and no real ads; the stand-in never fails, so no error is made.
package com.facebook.ads;

/**
 * Empty, unlike the SDK's AdError with its error code and message.
 */
public class AdError {
}
