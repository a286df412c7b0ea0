/*
 * Robolectric test of deleting a saved file from the download tab. The delete button asks for
 * confirmation; cancelling keeps the file, and confirming removes it, shows a toast and reloads
 * the list into its empty view.
 */
package solsator.whatsappstatusdownloader.ui.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static solsator.whatsappstatusdownloader.TestSupport.*;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import solsator.whatsappstatusdownloader.HomeActivity;
import solsator.whatsappstatusdownloader.TestSupport;
import solsator.whatsappstatussaverdownloader.R;

public class DownloadFragmentTest extends TestSupport {

    /**
     * Clicks delete on row 0 and returns the confirmation dialog after checking its message, so
     * each button can be tried on a fresh dialog.
     */
    private static AlertDialog pressDelete(RecyclerView list) {
        clickInRow(list, 0, R.id.btnDelete);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals("Are you sure you want to delete this item?", message.getText().toString());
        return dialog;
    }

    @Test
    public void deleteAsksThenDeletesTheDownloadAndReloads() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The file is written into the registered app folder before the tab switch, so the
        // download list finds it on load.
        File saved = put(appFolder(home), "a.jpg");
        ((BottomNavigationView) home.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_download);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = home.findViewById(R.id.recycler_view);
        waitFor(() -> list.getChildCount() == 1);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // Rows of the download list hide the save button.
        assertEquals(View.GONE, row.findViewById(R.id.btnSave).getVisibility());

        // Negative dismisses the dialog without touching the file.
        pressDelete(list).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(saved.exists());

        pressDelete(list).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Item deleted successfully.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(saved.exists());
        // After the delete, the list reloads empty, which shows the empty view.
        waitFor(() -> home.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE);
    }
}
