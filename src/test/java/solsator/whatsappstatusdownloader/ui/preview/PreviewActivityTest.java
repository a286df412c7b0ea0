/*
 * Robolectric tests for the media preview, opened either by tapping a home-list row or by building
 * PreviewActivity from an intent carrying a file and a video flag. The first test taps a picture
 * row and a video row, then checks the banner and either the playing video or the shown picture.
 * The second flips the stored video-controls preference between two previews, so the case with
 * controls must run first.
 */
package solsator.whatsappstatusdownloader.ui.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static solsator.whatsappstatusdownloader.TestSupport.*;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

import app.core.data.StatusItem;
import app.storage.AppPreferences;
import solsator.whatsappstatusdownloader.HomeActivity;
import solsator.whatsappstatusdownloader.TestSupport;
import solsator.whatsappstatussaverdownloader.R;

public class PreviewActivityTest extends TestSupport {

    /**
     * Runs the full create, start and resume cycle from an intent with the same two extras the
     * list sends, so a test can skip the list.
     */
    private static PreviewActivity preview(File file, boolean isVideo) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewActivity.class)
                .putExtra("ARG_FILE", file).putExtra("ARG_IS_VIDEO", isVideo);
        return Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void tappingAnImageOrAVideoOpensItsPreview() throws Exception {
        put(statusesFolder(), "a.jpg");
        put(statusesFolder(), "b.mp4");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.recycler_view);
        // Rows appear only after a delay, so the test polls until both files are shown before
        // reading the adapter.
        waitFor(() -> list.getChildCount() == 2);
        // Order comes from the adapter's data, so the loop never assumes which file sorts first.
        List<StatusItem> items = ((com.chad.library.adapter.base.BaseQuickAdapter<StatusItem, ?>) list.getAdapter()).getData();

        for (int position = 0; position < 2; position++) {
            list.findViewHolderForAdapterPosition(position).itemView.performClick();
            // getNextStartedActivity removes the intent it returns, so each pass reads the intent
            // its own tap started.
            Intent intent = shadowOf(home).getNextStartedActivity();
            assertEquals(items.get(position).file, intent.getSerializableExtra("ARG_FILE"));
            PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
            assertTrue(((ViewGroup) preview.findViewById(R.id.banner_container)).getChildAt(0) instanceof AdView);
            if (items.get(position).isVideo) {
                ShadowVideoView video = shadowOf((VideoView) preview.findViewById(R.id.videoView));
                // The shadow keeps the path the preview gave the video view, which must equal the
                // file's path.
                assertEquals(items.get(position).file.getPath(), video.getVideoURIString());
                assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
            } else {
                ImageView photo = preview.findViewById(R.id.photoView);
                // The picture also arrives late, so the test waits for a non-null drawable instead
                // of checking at once.
                waitFor(() -> photo.getDrawable() != null);
            }
        }
    }

    @Test
    public void videoControlsBackClosesThePreviewAndWithoutThemATapPlaysAndPauses() throws Exception {
        File video = put(statusesFolder(), "b.mp4");
        PreviewActivity withControls = preview(video, true);
        // VideoView keeps its controller in a private field, read here by reflection; non-null
        // means controls were attached.
        MediaController controller = ReflectionHelpers.getField(withControls.findViewById(R.id.videoView), "mMediaController");
        assertNotNull(controller);
        // Releasing back inside the controller has to reach the activity and finish it.
        controller.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(withControls.isFinishing());

        AppPreferences.getInstance(withControls).prefs.edit()
                .putBoolean(withControls.getString(R.string.sp_show_video_controls), false).commit();
        PreviewActivity tapToPlay = preview(video, true);
        VideoView view = tapToPlay.findViewById(R.id.videoView);
        assertEquals(null, ReflectionHelpers.getField(view, "mMediaController"));
        // Playback started on open, so the taps go from START to PAUSE and back to START, and the
        // preview stays open.
        view.performClick();
        assertEquals(ShadowVideoView.PAUSE, shadowOf(view).getCurrentVideoState());
        view.performClick();
        assertEquals(ShadowVideoView.START, shadowOf(view).getCurrentVideoState());
        assertFalse(tapToPlay.isFinishing());
    }
}
