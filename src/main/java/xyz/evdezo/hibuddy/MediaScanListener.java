/*
 * Completion callback for the media scan started after an image download. onScanCompleted is
 * empty, so a finished scan triggers nothing.
 */
package xyz.evdezo.hibuddy;

import android.media.MediaScannerConnection;
import android.net.Uri;

class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener{
    final DownloadSuccessListener successListener;

    @Override
    public void onScanCompleted(String path, Uri uri) {

    }

    MediaScanListener(DownloadSuccessListener successListener) {
        this.successListener = successListener;
    }
}
