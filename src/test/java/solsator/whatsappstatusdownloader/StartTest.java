/*
 * Robolectric test of the launcher activity as the manifest declares it: on start it shows an
 * AlertDialog titled Not supported, and the dialog's positive button finishes the activity.
 */
package solsator.whatsappstatusdownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class StartTest extends TestSupport {

    @Test
    public void launcherShowsNotSupportedOnAndroid11AndDismissFinishes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Checks that Robolectric built the manifest's App as the application, so its startup code
        // ran.
        assertTrue(context instanceof App);
        // The launcher class is read from the launch intent rather than named, so the test follows
        // whichever activity the manifest marks as launcher, and that intent is passed to the
        // activity.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals("Not supported", title.getText().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
