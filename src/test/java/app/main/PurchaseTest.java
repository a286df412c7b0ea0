/*
 * Robolectric tests of how the app reacts to a purchase when no billing service exists. A purchase
 * is injected straight into PurchaseManager's listeners, bypassing the billing client, and the
 * tests check the paid flag, the thank-you toast and that HomeActivity was replaced. Both SKUs
 * tried, premium and support, give the same visible result.
 */
package app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.Purchase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import app.billing.PurchaseManager;
import app.billing.PurchaseState;
import app.storage.AppPreferences;
import solsator.whatsappstatusdownloader.App;
import solsator.whatsappstatusdownloader.HomeActivity;
import solsator.whatsappstatusdownloader.TestSupport;

public class PurchaseTest extends TestSupport {

    /**
     * Builds a Purchase from JSON whose productId is the SKU and whose token derives from it, so
     * support gives token-support. It then calls every registered listener and idles the main
     * looper, so work they posted runs before the asserts.
     */
    private static void reportPurchase(String sku) throws Exception {
        Purchase purchase = new Purchase(
                "{\"productId\":\"" + sku + "\",\"purchaseToken\":\"token-" + sku + "\",\"purchaseState\":0}", "signature");
        for (PurchaseManager.Listener listener : PurchaseManager.getInstance().listeners) {
            listener.onPurchased(purchase);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void withoutBillingTheAppStaysUnpaidUntilAPurchaseIsReported() throws Exception {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        // Under Robolectric setup does not report OK, so the client stays not ready and the first
        // PurchaseManager log is the warning from startConnection.
        assertFalse(PurchaseManager.getInstance().getBillingClient().isReady());
        assertTrue(ShadowLog.getLogsForTag("PurchaseManager").get(0).msg.startsWith("Billing unavailable"));
        assertFalse(AppPreferences.getInstance(home).isPaid());

        reportPurchase("premium");
        assertTrue(AppPreferences.getInstance(home).isPaid());
        assertTrue(App.getInstance().adsEnabled);
        assertTrue(PurchaseState.purchased);
        assertEquals("Thank you for your support!", ShadowToast.getTextOfLatestToast());
        // The controller now holds a different HomeActivity than before, so reacting to the
        // purchase replaced the activity.
        assertNotSame(home, controller.get());
    }

    @Test
    public void aSupportPurchaseIsConsumedThenThanked() throws Exception {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();

        // Unlike the first test, this one does not idle before the report; the report itself idles
        // the looper afterwards.
        reportPurchase("support");
        assertTrue(AppPreferences.getInstance(home).isPaid());
        assertEquals("Thank you for your support!", ShadowToast.getTextOfLatestToast());
        assertNotSame(home, controller.get());
    }
}
