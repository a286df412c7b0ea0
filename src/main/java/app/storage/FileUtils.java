/*
 * Static helpers for status media: copying a file over any existing target, reporting a file to
 * the media scanner, and listing a folder's images and videos as StatusItem entries filtered by
 * MediaFilter.
 */
package app.storage;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;

import app.core.data.MediaFilter;
import app.core.data.StatusItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;

public final class FileUtils {

    private FileUtils() {}

    public static void copyFile(File src, File dst) throws IOException {
        // The delete result is ignored; if it fails, opening the output stream still truncates the
        // existing file.
        if (dst.exists()) dst.delete();
        FileInputStream inputStream = new FileInputStream(src);
        try {
            FileOutputStream outputStream = new FileOutputStream(dst);
            try {
                byte[] buffer = new byte[1024];
                int len;
                while ((len = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, len);
                }
            } catch (Throwable t) {
                kotlin.io.CloseableKt.closeFinally(outputStream, t);
                throw t;
            }
            kotlin.io.CloseableKt.closeFinally(outputStream, null);
        } catch (Throwable t) {
            kotlin.io.CloseableKt.closeFinally(inputStream, t);
            throw t;
        }
        kotlin.io.CloseableKt.closeFinally(inputStream, null);
    }

    public static void scanFile(Context context, File file) {

        // The file is reported three ways: a scan broadcast, a one-shot
        // MediaScannerConnection.scanFile call, and a MediaScannerClient that scans pendingFile
        // once connected.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);

        String path = file.getPath();
        MediaScannerConnection.scanFile(context, new String[] { path }, null, null);

        MediaScannerClient client = new MediaScannerClient(context);
        client.pendingFile = file;

    }

    public static ArrayList<StatusItem> listStatusFiles(File parentDir, MediaFilter statusType) {
        ArrayList<StatusItem> result = new ArrayList<>();
        // listFiles returns null when the path is not a readable directory, which yields an empty
        // list.
        File[] files = parentDir.listFiles();
        if (files != null) {
            for (File file : files) {
                String path = file.getPath();
                // The type is guessed from the file name only, and files that are neither video
                // nor image are skipped. Videos are kept unless the filter is IMAGES, and images
                // unless it is VIDEOS.
                String mimeType = URLConnection.guessContentTypeFromName(path);
                if (mimeType != null && mimeType.startsWith("video"))
                {
                    if (statusType != MediaFilter.IMAGES) {
                        result.add(new StatusItem(file, true));
                    }
                }
                else {
                    if (mimeType != null && mimeType.startsWith("image")
                            && statusType != MediaFilter.VIDEOS) {
                        result.add(new StatusItem(file, false));
                    }
                }
            }
        }
        return result;
    }
}
