/*
 * Consume callback for the support purchase: whatever the billing result, it thanks the user with
 * a toast and recreates the held activity, as handlePurchases does for other purchases.
 */
package app.main;

import android.widget.Toast;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;

public final class PurchaseConsumeListener implements ConsumeResponseListener {
    public final BaseActivity activity;

    public PurchaseConsumeListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onConsumeResponse(BillingResult result, String purchaseToken) {
        Toast.makeText(activity.getApplicationContext(), "Thank you for your support!", Toast.LENGTH_LONG).show();
        activity.recreate();
    }
}
