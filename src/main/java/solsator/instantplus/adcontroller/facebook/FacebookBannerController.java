/*
 * Shows a banner 50 high inside a given container for as long as the lifecycle owner it observes
 * lives. At ON_CREATE it either hides the container, when ads have been bought off, or puts a
 * fresh AdView in it and starts a load. At ON_DESTROY it destroys that view.
 */
package solsator.instantplus.adcontroller.facebook;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import app.billing.PurchaseState;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

public final class FacebookBannerController implements LifecycleObserver {
    public final ViewGroup adContainer;
    public AdView adView;
    public Context context;
    public String placementId;

    public FacebookBannerController(Context context, String placementId, ViewGroup adContainer) {
        super();
        this.context = context;
        this.placementId = placementId;
        this.adContainer = adContainer;
    }

    @OnLifecycleEvent(value=Lifecycle.Event.ON_CREATE)
    public final void loadBanner() {
        // No banner once ads have been removed by purchase
        if (PurchaseState.purchased) {
            // INVISIBLE rather than GONE keeps the container's space in the layout.
            adContainer.setVisibility(View.INVISIBLE);
        } else {
            AdView view = new AdView(context, placementId, AdSize.BANNER_HEIGHT_50);
            // Clears any earlier children so the new banner is the container's only view.
            adContainer.removeAllViews();
            adContainer.addView(view);
            view.loadAd(view.buildLoadAdConfig().withAdListener(new BannerAdListener()).build());
            // Kept for destroyBanner; when ads are purchased it stays null and destroyBanner does
            // nothing.
            adView = view;
        }
    }
    @OnLifecycleEvent(value=Lifecycle.Event.ON_DESTROY)
    public final void destroyBanner() {
        AdView adView = this.adView;
        if (adView != null) {
            adView.destroy();
        }
    }

    /**
     * Every callback is empty, so load errors, clicks and impressions trigger nothing here.
     */
    public static final class BannerAdListener
    implements AdListener {
        @Override
        public void onError(Ad ad, AdError adError) {
        }

        @Override
        public void onAdLoaded(Ad ad) {
        }

        @Override
        public void onAdClicked(Ad ad) {
        }

        @Override
        public void onLoggingImpression(Ad ad) {
        }
    }

}
