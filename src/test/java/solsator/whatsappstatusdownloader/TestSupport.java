/*
 * Static helpers that the tests import: fixed folders under Robolectric's external storage,
 * writers for status files, a wait loop that drives the main looper while background threads
 * finish, and view lookups for snackbars and list rows. The @After hook clears the AppPreferences
 * singleton after every test.
 */
package solsator.whatsappstatusdownloader;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.storage.AppPreferences;
import solsator.whatsappstatussaverdownloader.R;

/**
 * What the tests share: status files on the phone, the app folder and waiting for background work.
 * Each test gets a new application; the preferences singleton is dropped after it so that the next
 * test's App reads its own preferences.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TestSupport {

    /** A 1x1 PNG image. */
    private static final byte[] IMAGE = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    @After
    public void dropPreferences() {
        AppPreferences.instance = null;
    }

    public static File statusesFolder() {
        // The folder where the tests put status files for the list to show, under the emulated
        // external storage root.
        return new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
    }

    /** The app folder as the splash screen stores it. */
    public static File appFolder(android.content.Context context) {
        File folder = new File(Environment.getExternalStorageDirectory(), "Status Saver");
        // mkdirs runs first, so the folder exists even when the test writes nothing into it.
        folder.mkdirs();
        // commit writes synchronously, so the path is stored before the helper returns;
        // SP_APP_FOLDER is the same key the first-run test reads back after the splash.
        AppPreferences.getInstance(context).prefs.edit().putString("SP_APP_FOLDER", folder.getPath()).commit();
        return folder;
    }

    /** Writes an image, or for a video name some bytes, into the folder. */
    public static File put(File folder, String name) throws IOException {
        // Creates the folder if needed, so put works before anything else has made it.
        folder.mkdirs();
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A name ending in .mp4 gets a short fixed byte array instead of a real video; any
            // other name, for example a.jpg, gets the image bytes.
            out.write(name.endsWith(".mp4") ? new byte[] {0, 0, 0, 24} : IMAGE);
        }
        return file;
    }

    /** Runs the main looper, letting worker threads post back, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        // At most 200 rounds, each advancing the main looper clock by 20 ms and sleeping 10 ms of
        // real time, so the condition gets 4 s of looper time and at least 2 s of wall time before
        // the test fails.
        for (int i = 0; i < 200; i++) {
            // Idling comes before the check, so results that worker threads have already posted
            // are delivered first.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            try {
                // The real sleep gives worker threads time to finish and post back.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt fails the test rather than being swallowed.
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting");
    }

    /** The texts of the snackbars on screen. */
    public static List<String> snackbars(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Depth-first over the whole decor view, so any snackbar in the window is found, in
        // view-tree order.
        if (view.getId() == com.google.android.material.R.id.snackbar_text) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** Clicks a view of the row at that position of the list. */
    public static void clickInRow(RecyclerView list, int position, int viewId) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so callers
        // wait for the row first.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId).performClick();
    }
}
