/*
 * Robolectric tests of the status list on the home tab: files put in the statuses folder are
 * listed, saved into the app folder, filtered by type, refreshed, shared and reposted. Each test
 * writes its files first, builds HomeActivity, then waits for the background load before touching
 * any row. The helpers read the adapter's data and the sorted file names, so asserts do not depend
 * on row order.
 */
package solsator.whatsappstatusdownloader.ui.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static solsator.whatsappstatusdownloader.TestSupport.*;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.core.data.StatusItem;
import app.storage.AppPreferences;
import solsator.whatsappstatusdownloader.HomeActivity;
import solsator.whatsappstatusdownloader.TestSupport;
import solsator.whatsappstatussaverdownloader.R;

public class StatusFragmentTest extends TestSupport {

    @SuppressWarnings("unchecked")
    private static List<StatusItem> shown(RecyclerView list) {
        // Unchecked cast to BaseQuickAdapter to reach its backing list, which holds what the list
        // shows after filtering.
        return ((BaseQuickAdapter<StatusItem, ?>) list.getAdapter()).getData();
    }

    @Test
    public void listsTheStatusesAndSavesOneIntoTheAppFolder() throws Exception {
        put(statusesFolder(), "a.jpg");
        put(statusesFolder(), "b.mp4");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        File appFolder = appFolder(home);
        RecyclerView list = home.findViewById(R.id.recycler_view);
        // Two rows, for a.jpg and b.mp4.
        waitFor(() -> list.getChildCount() == 2);

        // Which file comes first is not fixed here, so the play icon check below is derived from
        // the item's isVideo.
        StatusItem first = shown(list).get(0);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // The square cell keeps the attributes of its XML, such as its background.
        assertEquals(0xFFDDDDDD, ((ColorDrawable) row.getBackground()).getColor());
        assertEquals(first.isVideo ? View.VISIBLE : View.INVISIBLE, row.findViewById(R.id.ic_play).getVisibility());
        // Status rows hide delete, while download rows hide save.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.btnDelete).getVisibility());

        clickInRow(list, 0, R.id.btnSave);
        // The copy keeps the source file's name inside the app folder.
        File saved = new File(appFolder, first.file.getName());
        waitFor(() -> snackbars(home).contains("Saved successfully!"));
        // The copy must be byte-for-byte equal to the source, not just present.
        assertArrayEquals(Files.readAllBytes(first.file.toPath()), Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void saveIntoAMissingFolderSaysOperationFailed() throws Exception {
        put(statusesFolder(), "a.jpg");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Pointing SP_APP_FOLDER at a missing path after setup makes the save fail with the
        // failure snackbar.
        AppPreferences.getInstance(home).prefs.edit().putString("SP_APP_FOLDER", "/missing/folder").commit();
        RecyclerView list = home.findViewById(R.id.recycler_view);
        waitFor(() -> list.getChildCount() == 1);

        clickInRow(list, 0, R.id.btnSave);
        waitFor(() -> snackbars(home).contains("Operation failed!"));
    }

    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (StatusItem item : shown(list)) names.add(item.file.getName());
        // Sorted, so comparisons ignore row order.
        Collections.sort(names);
        return names;
    }

    @Test
    public void filtersRefreshWithTheCurrentFilterAndTheEmptyView() throws Exception {
        put(statusesFolder(), "a.jpg");
        put(statusesFolder(), "b.mp4");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.recycler_view);
        waitFor(() -> shown(list).size() == 2);

        home.findViewById(R.id.btnImages).performClick();
        // Images leaves only a.jpg.
        waitFor(() -> names(list).equals(Arrays.asList("a.jpg")));
        home.findViewById(R.id.btnVideos).performClick();
        waitFor(() -> names(list).equals(Arrays.asList("b.mp4")));

        // c.mp4 arrives after the first load; refresh must pick it up while keeping the videos
        // filter, giving b.mp4 and c.mp4.
        put(statusesFolder(), "c.mp4");
        home.findViewById(R.id.btnRefresh).performClick();
        waitFor(() -> names(list).equals(Arrays.asList("b.mp4", "c.mp4")));
        home.findViewById(R.id.btnAll).performClick();
        // All then lists all three files.
        waitFor(() -> shown(list).size() == 3);

        // With the folder emptied, refresh shows the empty view and hides the list.
        for (File file : statusesFolder().listFiles()) file.delete();
        home.findViewById(R.id.btnRefresh).performClick();
        waitFor(() -> shown(list).isEmpty());
        assertEquals(View.VISIBLE, home.findViewById(R.id.emptyView).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void shareStartsAChooserWithTheContentUriAndRepostGoesToWhatsApp() throws Exception {
        File image = put(statusesFolder(), "a.jpg");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.recycler_view);
        waitFor(() -> list.getChildCount() == 1);

        clickInRow(list, 0, R.id.btnShare);
        // Share starts a chooser that wraps a SEND intent with the image type.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", share.getType());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content URI from the app's provider, whose path maps external storage
        // through external_files, not a file URI.
        assertEquals("content://com.example.whatsappstatussaverdownloader.provider/external_files/"
                + "WhatsApp/Media/.Statuses/a.jpg", uri.toString());

        clickInRow(list, 0, R.id.btnRepost);
        // With the target package absent, repost only shows a toast and starts nothing.
        assertEquals("WhatsApp is not installed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());

        ComponentName whatsApp = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
        shadowOf(home.getPackageManager()).addActivityIfNotPresent(whatsApp);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addDataType("image/*");
        shadowOf(home.getPackageManager()).addIntentFilterForActivity(whatsApp, send);
        clickInRow(list, 0, R.id.btnRepost);
        Intent repost = shadowOf(home).getNextStartedActivity();
        // The repost intent is pinned to that package and carries the same content URI as the
        // share.
        assertEquals("com.whatsapp", repost.getPackage());
        assertEquals(uri, repost.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
