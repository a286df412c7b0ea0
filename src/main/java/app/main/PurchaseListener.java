/*
 * Billing listener that passes PurchaseManager callbacks to BaseActivity.handlePurchases for the
 * activity it was created with. New and already-owned purchases are handled identically.
 */
package app.main;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import app.billing.PurchaseManager;

import java.util.ArrayList;
import java.util.List;

public final class PurchaseListener implements PurchaseManager.Listener {
    public final BaseActivity activity;

    public PurchaseListener(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * SKU details are ignored here.
     */
    @Override
    public void onSkuDetails(List<? extends SkuDetails> list) {
    }

    @Override
    public void onPurchased(Purchase purchase) {
        // handlePurchases takes a list, so the single purchase is wrapped in a one-element list.
        List<Purchase> list = new ArrayList<>();
        list.add(purchase);
        BaseActivity.handlePurchases(activity, list);
    }

    @Override
    public void onAlreadyOwned(Purchase purchase) {
        List<Purchase> list = new ArrayList<>();
        list.add(purchase);
        BaseActivity.handlePurchases(activity, list);
    }
}
