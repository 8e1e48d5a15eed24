// Stand-in for the EZVIZ open SDK's com.videogo.util.MediaScanner (the SDK is not served): asks
// the system to add a new file to the media library.
package com.videogo.util;

import android.content.Context;
import android.media.MediaScannerConnection;

public class MediaScanner {

    private final Context context;

    public MediaScanner(Context context) {
        this.context = context;
    }

    /** fileType is the extension ("jpg", "mp4"); the system works the type out itself. */
    public void scanFile(String filePath, String fileType) {
        MediaScannerConnection.scanFile(context, new String[]{filePath}, null, null);
    }
}
