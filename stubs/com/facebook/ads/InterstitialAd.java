// Stand-in for the Audience Network ad SDK 6 (Maven Central serves only up to 5.8.0): no network
// and no real ads; a load reports loaded, and show() logs the show and reports displayed, then dismissed.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd implements Ad {

    public final class LoadAdConfig {
        private InterstitialAdListener listener;

        public LoadAdConfig withAdListener(InterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        public LoadAdConfig build() {
            return this;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public LoadAdConfig buildLoadAdConfig() {
        return new LoadAdConfig();
    }

    /**
     * Always loads on the next main-loop turn and never calls onError, unlike the SDK.
     */
    public void loadAd(LoadAdConfig config) {
        listener = config.listener;
        handler.post(() -> {
            loaded = true;
            if (listener != null) listener.onAdLoaded(this);
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean show() {
        if (!loaded) return false;
        loaded = false;
        Log.i("InterstitialAd", "Interstitial shown: " + placementId);
        if (listener != null) {
            listener.onInterstitialDisplayed(this);
            // Dismissal follows at once, without the user closing the ad as the SDK needs.
            handler.post(() -> listener.onInterstitialDismissed(this));
        }
        return true;
    }

    public void destroy() {
        listener = null;
        loaded = false;
        handler.removeCallbacksAndMessages(null);
    }
}
