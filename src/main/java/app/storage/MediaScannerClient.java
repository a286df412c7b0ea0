/*
 * Media scanner client that connects when constructed, scans pendingFile once connected, and
 * disconnects when that scan completes. Callers set pendingFile right after construction.
 */
package app.storage;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

public final class MediaScannerClient implements MediaScannerConnection.MediaScannerConnectionClient {

    public final MediaScannerConnection scanner;

    public final Context context;
    public File pendingFile;

    public MediaScannerClient(Context context) {
        this.context = context;
        this.scanner = new MediaScannerConnection(context.getApplicationContext(), this);
        this.scanner.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        // The null MIME type lets the scanner infer the type from the file itself.
        scanner.scanFile(pendingFile != null ? pendingFile.getAbsolutePath() : null,null);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        scanner.disconnect();
    }
}
