// Stand-in for the Audience Network ad SDK 6 (Maven Central serves only up to 5.8.0): no network
// and no real ads; the setting is kept and changes nothing.
package com.facebook.ads;

public final class AdSettings {
    public enum IntegrationErrorMode { INTEGRATION_ERROR_CRASH_DEBUG_MODE, INTEGRATION_ERROR_CALLBACK_MODE }

    static IntegrationErrorMode integrationErrorMode;

    /**
     * Only stores the mode; the SDK acts on it.
     */
    public static void setIntegrationErrorMode(IntegrationErrorMode mode) {
        integrationErrorMode = mode;
    }
}
