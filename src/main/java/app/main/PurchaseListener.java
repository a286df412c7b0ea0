package app.main;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import d.a.k;

import java.util.ArrayList;
import java.util.List;

public final class PurchaseListener implements k {
    public final BaseActivity activity;

    public PurchaseListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(List<? extends SkuDetails> list) {
    }

    @Override
    public void b(Purchase purchase) {
        List<Purchase> list = new ArrayList<>();
        list.add(purchase);
        BaseActivity.handlePurchases(activity, list);
    }

    @Override
    public void c(Purchase purchase) {
        List<Purchase> list = new ArrayList<>();
        list.add(purchase);
        BaseActivity.handlePurchases(activity, list);
    }
}
