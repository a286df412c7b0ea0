/*
 * Robolectric tests of HomeActivity's ad rules. A banner ad view fills the banner container, an
 * interstitial shows when a tab resumes but at most once per four minutes, and a paid state
 * removes both. Shows are counted from log lines, and the interval is tested by moving the static
 * lastShowTime back instead of waiting.
 */
package solsator.instantplus.adcontroller.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.AdView;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import app.billing.PurchaseState;
import solsator.whatsappstatusdownloader.App;
import solsator.whatsappstatusdownloader.HomeActivity;
import solsator.whatsappstatusdownloader.TestSupport;
import solsator.whatsappstatussaverdownloader.R;

public class AdsTest extends TestSupport {

    /**
     * Counts every Interstitial shown log line since the test began, so the asserted counts are
     * cumulative.
     */
    private static long shows() {
        return ShadowLog.getLogsForTag("InterstitialAd").stream().filter(log -> log.msg.startsWith("Interstitial shown")).count();
    }

    private static void openTab(HomeActivity home, int tab) {
        ((BottomNavigationView) home.findViewById(R.id.nav_view)).setSelectedItemId(tab);
        // Idling lets the navigation transaction and the new tab's resume run before shows are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anInterstitialShowsWhenATabResumesAndNotAgainWithinFourMinutes() {
        // Reset because the field is static and keeps its value from earlier tests; with zero, the
        // first resume may show.
        FacebookInterstitialController.lastShowTime = 0;
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((ViewGroup) home.findViewById(R.id.banner_container)).getChildAt(0) instanceof AdView);

        openTab(home, R.id.navigation_download);
        assertEquals(1, shows());
        // A second tab within the interval adds no show, so the count stays at one.
        openTab(home, R.id.navigation_settings);
        assertEquals(1, shows());

        // Moving the last show back by 4 × 60,000 = 240,000 ms makes four minutes look elapsed, so
        // the next resume shows again.
        FacebookInterstitialController.lastShowTime -= 4 * 60_000;
        openTab(home, R.id.navigation_home);
        assertEquals(2, shows());
    }

    @Test
    public void paidHidesTheBannerAndShowsNoInterstitial() {
        // Both flags are set before the activity is built, so the paid state applies from
        // onCreate.
        App.getInstance().adsEnabled = true;
        PurchaseState.purchased = true;
        FacebookInterstitialController.lastShowTime = 0;
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup banner = home.findViewById(R.id.banner_container);
        assertEquals(View.INVISIBLE, banner.getVisibility());
        assertEquals(0, banner.getChildCount());
        // No interstitial object is created at all; it is not merely left unshown.
        assertNull(((FacebookInterstitialController) home.interstitialController).interstitialAd);
        openTab(home, R.id.navigation_download);
        assertEquals(0, shows());
    }
}
