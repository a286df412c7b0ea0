/*
 * Base activity that sets up each screen in a fixed order. It sets night mode from a stored
 * preference, shows a subclass layout or a fragment container, and can connect billing with a
 * listener that routes purchases to handlePurchases. It then attaches a banner controller as a
 * lifecycle observer. Each subclass hook may return null to skip its step, and onDestroy removes
 * the banner observer.
 */
package app.main;

import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleObserver;

import solsator.instantplus.adcontroller.facebook.FacebookBannerController;
import solsator.whatsappstatusdownloader.App;
import solsator.whatsappstatussaverdownloader.R;

import app.billing.PurchaseManager;
import app.billing.PurchaseState;
import app.storage.AppPreferences;

import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public abstract class BaseActivity extends AppCompatActivity {

    public PurchaseManager.Listener purchaseListener;

    /**
     * Sets the app flag, the static PurchaseState flag and the stored paid preference, then thanks
     * the user and recreates the activity. A support purchase is consumed first, and its thanks
     * comes from the consume callback instead.
     */
    public static void handlePurchases(final BaseActivity activity, List<Purchase> purchases) {

        App app = App.getInstance();
        app.adsEnabled = true;
        PurchaseState.purchased = true;
        app.prefs.setPaid(true);

        // Only the first purchase is examined, and an empty list throws IndexOutOfBoundsException.
        Purchase purchase = purchases.get(0);
        if (Objects.equals(purchase != null ? purchase.getSkus().get(0) : null, "support")) {
            // Consume the "support" purchase through the billing client
            Purchase supportPurchase = purchases.get(0);
            ConsumeParams consumeParams = ConsumeParams.newBuilder()
                    .setPurchaseToken(supportPurchase.getPurchaseToken()).build();
            PurchaseConsumeListener consumeListener = new PurchaseConsumeListener(activity);
            PurchaseManager.getInstance().getBillingClient().consumeAsync(consumeParams, consumeListener);
        } else {
            // Any other SKU, or a null first entry, is thanked and recreated at once.
            Toast.makeText(activity.getApplicationContext(), "Thank you for your support!", Toast.LENGTH_LONG).show();
            activity.recreate();
        }
    }

    public LifecycleObserver bannerController;

    public abstract Fragment createFragment();
    public abstract Integer getContentLayoutId();
    public abstract String getBannerPlacementId();
    public boolean shouldUseBilling() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Night mode is set before super.onCreate so the activity is created with it. A stored
        // dark choice applies only while adsEnabled is true; otherwise the current default is left
        // unchanged.
        AppPreferences appPreferences = AppPreferences.getInstance(this);
        if (appPreferences.prefs.getBoolean(getString(R.string.sp_dark_theme), false)) {
            if (App.getInstance().adsEnabled) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            }
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
        super.onCreate(savedInstanceState);
        Integer contentLayoutId = getContentLayoutId();
        if (contentLayoutId != null) {
            setContentView(contentLayoutId.intValue());
        }
        // A non-null fragment replaces any layout set just above with the fragment container.
        Fragment fragment = createFragment();
        if (fragment != null) {
            setContentView(R.layout.fragment_container);
            // After recreation the fragment manager restores the fragment itself, so adding it
            // again would stack a second copy.
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
            }
        }

        if (shouldUseBilling()) {
            ArrayList<String> iapKeys = new ArrayList<>();
            iapKeys.add("premium");
            iapKeys.add("support");
            ArrayList<String> subscriptionKeys = new ArrayList<>();

            // Each billing-enabled onCreate builds a new shared PurchaseManager for the premium
            // and support products, with no subscriptions. It registers this activity's listener
            // before connecting and querying SKU details.
            PurchaseManager.instance = new PurchaseManager(getApplicationContext() == null ? this : getApplicationContext(), iapKeys, subscriptionKeys);

            purchaseListener = new PurchaseListener(this);
            PurchaseManager connector = PurchaseManager.getInstance();
            connector.listeners.add(purchaseListener);
            PurchaseManager.getInstance().startConnection();
            PurchaseManager.getInstance().querySkuDetails(false);
        }

        String bannerPlacementId = getBannerPlacementId();
        if (bannerPlacementId != null) {
            // The banner container is looked up in whichever content view was set last.
            FrameLayout adContainer = findViewById(R.id.banner_container);
            FacebookBannerController controller = new FacebookBannerController(this, bannerPlacementId, adContainer);

            getLifecycle().addObserver(controller);
            bannerController = controller;
        }
    }

    @Override
    public void onDestroy() {
        LifecycleObserver bannerController = this.bannerController;
        if (bannerController != null) {
            getLifecycle().removeObserver(bannerController);
        }
        super.onDestroy();
    }
}
