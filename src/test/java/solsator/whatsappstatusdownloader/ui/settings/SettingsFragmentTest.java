/*
 * Robolectric tests for the settings screen, opened through HomeActivity's bottom navigation so
 * that it runs inside the app's navigation host. Preferences are found by title or key and then
 * clicked. Started intents are read back from the activity's shadow, purchases are seen only as
 * log lines tagged PurchaseManager, and night mode is read from AppCompatDelegate's process-wide
 * default. The paid test sets App's adsEnabled and PurchaseState.purchased before building the
 * activity, and the screen then opens already without the buy-premium entry.
 */
package solsator.whatsappstatusdownloader.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.navigation.fragment.NavHostFragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import app.billing.PurchaseState;
import app.storage.AppPreferences;
import solsator.whatsappstatusdownloader.App;
import solsator.whatsappstatusdownloader.HomeActivity;
import solsator.whatsappstatusdownloader.TestSupport;
import solsator.whatsappstatussaverdownloader.R;

public class SettingsFragmentTest extends TestSupport {

    private static SettingsFragment open(HomeActivity home) {
        ((BottomNavigationView) home.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_settings);
        // Switching tabs completes only when the main looper runs, so the looper is idled before
        // the host's current fragment is read and cast.
        shadowOf(Looper.getMainLooper()).idle();
        NavHostFragment host = (NavHostFragment) home.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        return (SettingsFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /**
     * Depth-first search by shown title through nested groups, returning the first match or null;
     * String.valueOf keeps a preference with no title from throwing.
     */
    private static Preference byTitle(PreferenceGroup group, String title) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            if (title.equals(String.valueOf(preference.getTitle()))) return preference;
            if (preference instanceof PreferenceGroup) {
                Preference found = byTitle((PreferenceGroup) preference, title);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static boolean purchaseLaunched(String sku) {
        return ShadowLog.getLogsForTag("PurchaseManager").stream().anyMatch(log -> log.msg.contains("buy " + sku));
    }

    @Test
    public void shareAndFeedbackStartTheirChoosers() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        SettingsFragment settings = open(home);

        byTitle(settings.getPreferenceScreen(), home.getString(R.string.pref_share)).performClick();
        // Share goes through a chooser, so the send intent is read from the chooser's
        // EXTRA_INTENT.
        Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // The text is the share message followed directly by the store link, with no separator.
        assertEquals(home.getString(R.string.message_app_share) + home.getString(R.string.app_market_link),
                share.getStringExtra(Intent.EXTRA_TEXT));

        byTitle(settings.getPreferenceScreen(), home.getString(R.string.pref_feedback)).performClick();
        // Feedback is wrapped in a chooser too, holding a mailto SENDTO intent.
        Intent mail = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.fromParts("mailto", "support@example.com", null), mail.getData());
        assertEquals("Status Saver - 1.2.0", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body carries device details; the API level is 35 under this test setup.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(" OS API Level: 35\n"));
    }

    @Test
    public void unpaidDarkThemeOffersTheUpgradeAndBuyingStartsThePurchase() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        SettingsFragment settings = open(home);
        assertNotNull(settings.findPreference(home.getString(R.string.sp_buy_premium)));

        Preference darkTheme = settings.findPreference(home.getString(R.string.sp_dark_theme));
        // Unpaid, turning dark theme on opens an upgrade dialog instead of switching; declining it
        // starts no purchase and leaves night mode off.
        darkTheme.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The dialog's outcome is handled on a later main-loop turn, hence the idle before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(purchaseLaunched("premium"));
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());

        darkTheme.performClick(); // unchecks: nothing is offered
        // Checking again reopens the dialog; accepting starts the premium purchase, after which
        // App reports ads off.
        darkTheme.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(purchaseLaunched("premium"));
        assertFalse(App.getInstance().adsEnabled);

        // Support is a separate SKU, launched straight from the click with no dialog to answer.
        settings.findPreference(home.getString(R.string.sp_donate_support)).performClick();
        assertTrue(purchaseLaunched("support"));
    }

    @Test
    public void paidDarkThemeSwitchesNightModeStoresItAndRecreates() {
        App.getInstance().adsEnabled = true;
        PurchaseState.purchased = true;
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        SettingsFragment settings = open(home);
        assertNull(settings.findPreference(home.getString(R.string.sp_buy_premium)));

        // Paid, one click switches night mode on, stores true under the dark-theme key and
        // recreates the activity, so the controller now holds a new instance.
        settings.findPreference(home.getString(R.string.sp_dark_theme)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertTrue(AppPreferences.getInstance(home).prefs.getBoolean(home.getString(R.string.sp_dark_theme), false));
        assertTrue(controller.get() != home);

        // Resetting the default to off and building a fresh HomeActivity shows that the stored
        // flag is applied again at startup.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }
}
