package app.storage;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;

import app.media.MediaFilter;
import app.media.StatusItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;

public final class FileUtils {

    private FileUtils() {}

    public static final FileUtils INSTANCE;

    static {
        FileUtils fileUtils = new FileUtils();
        INSTANCE = fileUtils;
    }

    public final void copyFile(File src, File dst) throws IOException {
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
                e.c.a.a.e(outputStream, t);
                throw t;
            }
            e.c.a.a.e(outputStream, null);
        } catch (Throwable t) {
            e.c.a.a.e(inputStream, t);
            throw t;
        }
        e.c.a.a.e(inputStream, null);
    }

    public final void scanFile(Context context, File file) {

        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);

        String path = file.getPath();
        MediaScannerConnection.scanFile(context, new String[] { path }, null, null);

        MediaScannerClient client = new MediaScannerClient(context);
        client.pendingFile = file;

    }

    public final ArrayList<StatusItem> listStatusFiles(File parentDir, MediaFilter statusType) {
        ArrayList<StatusItem> result = new ArrayList<>();
        File[] files = parentDir.listFiles();
        if (files != null) {
            for (File file : files) {
                String path = file.getPath();
                String mimeType = URLConnection.guessContentTypeFromName(path);
                if (mimeType != null && e.c.a.a.o(mimeType, "video", false, 2))
                {
                    if (statusType != MediaFilter.IMAGES) {
                        result.add(new StatusItem(file, true));
                    }
                }
                else {
                    String path2 = file.getPath();
                    String mimeType2 = URLConnection.guessContentTypeFromName(path2);
                    if (mimeType2 != null && e.c.a.a.o(mimeType2, "image", false, 2)
                            && statusType != MediaFilter.VIDEOS) {
                        result.add(new StatusItem(file, false, 2));
                    }
                }
            }
        }
        return result;
    }
}
