/*
 * Robolectric tests of HomeActivity's navigation and toolbar. Bottom navigation switches
 * destinations, and Back from another tab returns to the home destination and reselects its tab.
 * From home, Back must be pressed twice within two seconds to finish, and a help menu item opens a
 * bottom sheet dialog.
 */
package solsator.whatsappstatusdownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static solsator.whatsappstatusdownloader.TestSupport.snackbars;
import static solsator.whatsappstatusdownloader.TestSupport.waitFor;

import android.os.Looper;

import androidx.appcompat.widget.Toolbar;
import androidx.navigation.Navigation;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import solsator.whatsappstatussaverdownloader.R;

public class HomeActivityTest extends TestSupport {

    private static int destination(HomeActivity home) {
        // Reads the current destination id from the nav controller hosted in nav_host_fragment.
        return Navigation.findNavController(home, R.id.nav_host_fragment).getCurrentDestination().getId();
    }

    @Test
    public void tabsAndBackThenBackTwiceWithinTwoSecondsLeaves() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        BottomNavigationView nav = home.findViewById(R.id.nav_view);

        nav.setSelectedItemId(R.id.navigation_settings);
        assertEquals(R.id.navigation_settings, destination(home));
        nav.setSelectedItemId(R.id.navigation_download);
        assertEquals(R.id.navigation_download, destination(home));
        // Back from download lands on home rather than settings, so tabs do not stack on each
        // other, and the bottom navigation selection follows.
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.navigation_home, destination(home));
        assertEquals(R.id.navigation_home, nav.getSelectedItemId());

        home.onBackPressed();
        // The first Back at home only shows the exit prompt.
        waitFor(() -> snackbars(home).contains("Please click back again to exit..."));
        assertFalse(home.isFinishing());
        // Advancing 2,100 ms passes the two-second window, so the next Back counts as a first
        // press again and the activity stays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        home.onBackPressed();
        assertFalse(home.isFinishing());
        // Pressed right after, within the window, the second Back finishes.
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void helpItemOpensTheHelpSheet() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Toolbar toolbar = home.findViewById(R.id.toolbar);
        // performIdentifierAction runs the item as if it were chosen from the menu.
        toolbar.getMenu().performIdentifierAction(R.id.help, 0);
        assertTrue(ShadowDialog.getLatestDialog() instanceof BottomSheetDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
