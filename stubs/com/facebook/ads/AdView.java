// Stand-in for the Audience Network ad SDK 6 (Maven Central serves only up to 5.8.0): no network
// and no real ads; a plain grey bar that says "Ad", whose load reports loaded.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView implements Ad {

    public final class LoadAdConfig {
        private AdListener listener;

        public LoadAdConfig withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public LoadAdConfig build() {
            return this;
        }
    }

    private boolean destroyed;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        setHeight(Math.round(adSize.heightDp * context.getResources().getDisplayMetrics().density));
        setText("Ad");
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.DKGRAY);
        setTextColor(Color.WHITE);
    }

    public LoadAdConfig buildLoadAdConfig() {
        return new LoadAdConfig();
    }

    /**
     * Always reports loaded on the next main-loop turn, with no request and never onError, unlike
     * the SDK.
     */
    public void loadAd(LoadAdConfig config) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!destroyed && config.listener != null) config.listener.onAdLoaded(this);
        });
    }

    public void destroy() {
        destroyed = true;
    }
}
