/*
 * Robolectric tests of SplashActivity with SDK_INT forced to 29. A granted storage permission
 * leads to the app folder and then HomeActivity. A denial shows a dialog that either asks again or
 * opens the app's settings page and finishes. Denials are simulated by answering the recorded
 * permission request with a result intent.
 */
package solsator.whatsappstatusdownloader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

import app.storage.AppPreferences;
import solsator.whatsappstatusdownloader.HomeActivity;
import solsator.whatsappstatusdownloader.TestSupport;
import solsator.whatsappstatussaverdownloader.R;

/** Android 10 and below: the storage permission, the app folder and the way on to Home. */
public class FirstRunTest extends TestSupport {

    /**
     * The one permission, granted in the first test and reported as denied by deny.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private final int sdk = Build.VERSION.SDK_INT;

    @Before
    public void android10() {
        // Set through reflection because SDK_INT is final, so the splash takes its path for
        // Android 10.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
    }

    @After
    public void restore() {
        // Without this, SDK_INT would stay at 29 for whatever runs next in the same process.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    @Test
    public void grantedMakesTheAppFolderThenOpensHome() {
        // Granted before the splash is built, so the splash finds the permission already held and
        // makes the folder during setup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        File folder = new File(Environment.getExternalStorageDirectory(), "Status Saver");
        assertTrue(folder.isDirectory());
        assertEquals(folder.getPath(),
                AppPreferences.getInstance(splash).prefs.getString("SP_APP_FOLDER", null));

        // Three seconds of looper time let the splash's delayed step start HomeActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Builds Home from the very intent the splash started, to check that it opens with its
        // list.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        assertNotNull(home.findViewById(R.id.recycler_view));
    }

    /** Answers the pending permission request as the system does when the user denies it. */
    private static void deny(SplashActivity splash) {
        // The request is recorded as a started activity; answering it with the names and results
        // extras that the system's result intent carries delivers a denial through the splash's
        // result path.
        Intent request = shadowOf(splash).getNextStartedActivity();
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, STORAGE)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {PackageManager.PERMISSION_DENIED});
        shadowOf(splash).receiveResult(request, Activity.RESULT_OK, answer);
    }

    @Test
    public void deniedWithRationaleAsksAgainFromTheDialog() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Kept to compare with the request made later from the dialog.
        Object firstRequest = shadowOf(splash).getLastRequestedPermission();
        assertEquals(STORAGE[0], shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
        // With the rationale set to true, the denial dialog's positive button requests the
        // permission again.
        shadowOf(splash.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);

        deny(splash);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // A different request object proves the permission was requested a second time.
        assertNotSame(firstRequest, shadowOf(splash).getLastRequestedPermission());
        assertFalse(splash.isFinishing());
    }

    @Test
    public void deniedForGoodOpensTheAppsSettingsAndFinishes() {
        // The rationale keeps its default here, so the denial counts as final.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        deny(splash);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent settings = shadowOf(splash).getNextStartedActivity();
        // The settings intent targets this package through a package: URI.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.fromParts("package", splash.getPackageName(), null), settings.getData());
        assertTrue(splash.isFinishing());
    }
}
