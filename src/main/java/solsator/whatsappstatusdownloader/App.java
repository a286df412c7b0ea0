/*
 * Application entry point that stores itself as a static instance and copies the paid flag from
 * preferences into PurchaseState, before any activity's ad controllers read it. It then starts the
 * Audience Network SDK unless it has already started.
 */
package solsator.whatsappstatusdownloader;

import android.app.Application;

import app.ads.AdInitListener;
import app.billing.PurchaseState;
import app.storage.AppPreferences;

import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;

public final class App extends Application {
    public static App instance;

    public boolean adsEnabled;
    public AppPreferences prefs;

    public App() {
        super();
    }

    public static final App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        prefs=AppPreferences.getInstance(this);
        // adsEnabled receives the same isPaid() value as PurchaseState.purchased.
        PurchaseState.purchased = adsEnabled = prefs.isPaid();
        AdSettings.setIntegrationErrorMode(AdSettings.IntegrationErrorMode.INTEGRATION_ERROR_CRASH_DEBUG_MODE);
        // Skips setup when the SDK reports it has already been initialized.
        if (!AudienceNetworkAds.isInitialized(this)) {
            AudienceNetworkAds.buildInitSettings(this).withInitListener(new AdInitListener()).initialize();
        }

    }

}
