/*
 * Wraps a Play Billing client in a fixed order of calls: the constructor builds it with this
 * object as the purchase listener, startConnection connects it, querySkuDetails fetches SKU
 * details into a map keyed by SKU, and launchPurchase looks a SKU up in that map to start the
 * purchase flow. Queries requested before the client is ready wait in a queue, which runs once
 * setup reports OK. Purchase results come back through onPurchasesUpdated, which passes them to
 * every registered Listener. An already-owned result triggers a lookup of owned in-app purchases,
 * filtered by the SKU launched last.
 */
package app.billing;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Connects Google Play's billing client, fetches the details of the app's SKUs and launches their
 * purchase flows. What the client reports goes to the listeners. Where the device has no Play
 * billing service the client reports billing unavailable: nothing can be bought and the app stays
 * unpaid.
 */
public final class PurchaseManager implements PurchasesUpdatedListener {

    /**
     * Tag for every warning here; the tests look up this class's logs by the same string.
     */
    private static final String TAG = "PurchaseManager";

    /**
     * Static slot that getInstance hands out; it is null until something assigns it, and the tests
     * reach the listeners through it.
     */
    public static PurchaseManager instance;

    public static PurchaseManager getInstance() {
        return instance;
    }

    /**
     * Callbacks run from the billing client's callbacks: onSkuDetails with each successful detail
     * batch, onPurchased for each purchase in the PURCHASED state, and onAlreadyOwned for an owned
     * purchase that matches the last launched SKU.
     */
    public interface Listener {
        void onSkuDetails(List<? extends SkuDetails> skuDetails);

        void onPurchased(Purchase purchase);

        void onAlreadyOwned(Purchase purchase);
    }

    /**
     * Public and mutable, so callers add and remove listeners directly; nothing in this class
     * removes them.
     */
    public final List<Listener> listeners = new ArrayList<>();

    private final List<String> inAppSkus;
    private final List<String> subscriptionSkus;
    private final BillingClient billingClient;
    /**
     * Filled by querySkuDetails and read by launchPurchase; it is keyed by SKU, so fetching the
     * same SKU again replaces its entry, and in-app and subscription details share the one map.
     */
    private final Map<String, SkuDetails> skuDetails = new HashMap<>();
    /**
     * Queries requested before the client is ready; they run once, in request order, when setup
     * reports OK, and they stay queued if setup fails.
     */
    private final List<Runnable> whenConnected = new ArrayList<>();
    /**
     * Set by each launchPurchase and read when Play reports the item already owned, to pick the
     * matching owned purchase; only the most recent launch is remembered.
     */
    private String launchedSku;

    public PurchaseManager(Context context, List<String> inAppSkus, List<String> subscriptionSkus) {
        this.inAppSkus = inAppSkus;
        this.subscriptionSkus = subscriptionSkus;
        // setListener(this) sends every purchase result to onPurchasesUpdated; with pending
        // purchases enabled, a purchase still awaiting payment also arrives there, in a state
        // other than PURCHASED, which that method skips.
        billingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();
    }

    public BillingClient getBillingClient() {
        return billingClient;
    }

    public void startConnection() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                // Any response other than OK ends setup here: the warning is logged, and queued
                // queries are neither run nor dropped, so launchPurchase keeps finding no details.
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    Log.w(TAG, "Billing unavailable: " + result.getDebugMessage());
                    return;
                }
                // Runs the queued queries in request order; each one calls the now-ready client
                // directly and adds nothing to the list, so the list does not change while it is
                // iterated, and clear then empties it.
                for (Runnable task : whenConnected) {
                    task.run();
                }
                whenConnected.clear();
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.w(TAG, "Billing service disconnected");
            }
        });
    }

    /** Fetches the details of the in-app SKUs, or the subscriptions, once connected. */
    public void querySkuDetails(boolean subscriptions) {
        // The flag picks the SKU list and the type together: true gives the subscription SKUs as
        // SUBS, and false gives the in-app SKUs as INAPP.
        Runnable query = () -> {
            SkuDetailsParams params = SkuDetailsParams.newBuilder()
                    .setSkusList(subscriptions ? subscriptionSkus : inAppSkus)
                    .setType(subscriptions ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP)
                    .build();
            billingClient.querySkuDetailsAsync(params, (result, details) -> {
                // A non-OK response or a null list leaves the map unchanged and notifies no one;
                // an empty list still reaches the listeners.
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || details == null) return;
                for (SkuDetails detail : details) {
                    skuDetails.put(detail.getSku(), detail);
                }
                for (Listener listener : listeners) {
                    listener.onSkuDetails(details);
                }
            });
        };
        // Runs now when connected, otherwise queues; for example, calling querySkuDetails(false)
        // before setup succeeds leaves one task in whenConnected.
        if (billingClient.isReady()) query.run();
        else whenConnected.add(query);
    }

    public void launchPurchase(Activity activity, String sku) {
        SkuDetails details = skuDetails.get(sku);
        // With no details fetched for this SKU, whether because setup failed, the query failed or
        // the SKU was never queried, the flow is not launched and no listener is called.
        if (details == null) {
            Log.w(TAG, "Cannot buy " + sku + ": billing is not available");
            return;
        }
        // Remembered before launching, so a later ITEM_ALREADY_OWNED result can be matched to this
        // SKU.
        launchedSku = sku;
        billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(details).build());
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // OK with purchases notifies onPurchased, ITEM_ALREADY_OWNED starts the owned lookup, and
        // every other code, such as a user cancel, is ignored.
        int code = result.getResponseCode();
        if (code == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                // Pending purchases are skipped, so a listener hears of a purchase only once it is
                // PURCHASED.
                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) continue;
                // Iterates a copy, so a listener may add or remove listeners inside its callback
                // without disturbing the loop.
                for (Listener listener : new ArrayList<>(listeners)) {
                    listener.onPurchased(purchase);
                }
            }
        } else if (code == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // Buying an item that is owned already restores it
            billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (ownedResult, owned) -> {
                for (Purchase purchase : owned) {
                    // Keeps only purchases whose SKUs include the one launched last; for example,
                    // after launching premium, owned purchases for premium and support give one
                    // onAlreadyOwned call, for premium.
                    if (!purchase.getSkus().contains(launchedSku)) continue;
                    for (Listener listener : new ArrayList<>(listeners)) {
                        listener.onAlreadyOwned(purchase);
                    }
                }
            });
        }
    }
}
