package app.main;

import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import solsator.instantplus.adcontroller.facebook.FacebookBannerController;
import solsator.whatsappstatusdownloader.App;
import solsator.whatsappstatussaverdownloader.R;

import app.billing.PurchaseState;
import app.storage.AppPreferences;

import c.b.c.k;

import com.android.billingclient.api.Purchase;

import d.a.f_2;
import d.a.j;

import e.a.a.a.a0;
import e.a.a.a.b0;
import e.a.a.a.h;
import e.a.a.a.u;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public abstract class BaseActivity extends k {

    public static final int NO_FLAGS = 0;

    public d.a.k purchaseListener;

    public static void handlePurchases(final BaseActivity activity, List<Purchase> purchases) {

        App app = App.getInstance();
        app.adsEnabled = true;
        PurchaseState.purchased = true;
        app.appPreferences.setPaid(true);

        Purchase purchase = purchases.get(0);
        if (Objects.equals(purchase != null ? purchase.b() : null, "support")) {
            // Consume the "support" purchase through the billing client
            Purchase supportPurchase = purchases.get(0);
            e.a.a.a.c_2 billingClient = f_2.a().g();
            String purchaseToken = supportPurchase.a();
            if (purchaseToken == null) {
                throw new IllegalArgumentException("Purchase token must be set");
            }
            h consumeParams = new h();
            consumeParams.a = purchaseToken;
            PurchaseConsumeListener consumeListener = new PurchaseConsumeListener(activity);
            e.a.a.a.d_2 billingClientImpl = (e.a.a.a.d_2) billingClient;
            if (!billingClientImpl.a()) {
                consumeListener.a(u.l, consumeParams.a);
            } else if (billingClientImpl.f(new a0(billingClientImpl, consumeParams, consumeListener), 30000L,
                    new b0(consumeListener, consumeParams)) == null) {
                consumeListener.a(billingClientImpl.e(), consumeParams.a);
            }
        } else {
            Toast.makeText(activity.getApplicationContext(), "Thank you for your support!", Toast.LENGTH_LONG).show();
            activity.recreate();
        }
    }

    public c.n.k bannerController;

    public abstract Fragment createFragment();
    public abstract Integer getContentLayoutId();
    public abstract String getBannerPlacementId();
    public boolean shouldUseBilling() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppPreferences appPreferences = AppPreferences.Companion.getInstance(this);
        if (appPreferences.prefs.getBoolean(getString(R.string.sp_dark_theme), false)) {
            if (App.getInstance().adsEnabled) {
                c.b.c.m.w(2);
            }
        } else {
            c.b.c.m.w(1);
        }
        super.onCreate(savedInstanceState);
        Integer contentLayoutId = getContentLayoutId();
        if (contentLayoutId != null) {
            setContentView(contentLayoutId.intValue());
        }
        Fragment fragment = createFragment();
        if (fragment != null) {
            setContentView((int) R.layout.fragment_container);
            if (savedInstanceState == null) {
                c.l.b.q fragmentManager = g();
                c.l.b.a transaction = new c.l.b.a(fragmentManager);
                transaction.d(R.id.container, fragment, null, 1);
                transaction.c();
            }
        }

        if (shouldUseBilling()) {
            ArrayList<String> iapKeys = new ArrayList<>();
            iapKeys.add("premium");
            iapKeys.add("support");
            ArrayList<String> subscriptionKeys = new ArrayList<>();

            f_2.a = new d.a.c_2(getApplicationContext() == null ? this : getApplicationContext(), iapKeys, subscriptionKeys);

            purchaseListener = new PurchaseListener(this);
            j connector = f_2.a();
            connector.a_4.add(purchaseListener);
            f_2.a().h(null);
            f_2.a().f(false);
        }

        String bannerPlacementId = getBannerPlacementId();
        if (bannerPlacementId != null) {
            FrameLayout adContainer = findViewById(R.id.banner_container);
            FacebookBannerController controller = new FacebookBannerController(this, bannerPlacementId, adContainer);

            AppLifecycle.addObserver(controller);
            bannerController = controller;
        }
    }

    @Override
    public void onDestroy() {
        c.n.k bannerController = this.bannerController;
        if (bannerController != null) {
            AppLifecycle.lifecycle.e(bannerController);
        }
        super.onDestroy();
    }
}
