/*
 * Completion callback for the media scan started after an image download. It keeps the success
 * listener but takes no action when the scan ends.
 */
package xyz.evdezo.hibuddy;

import android.media.MediaScannerConnection;
import android.net.Uri;

class ChatImageScanListener implements MediaScannerConnection.OnScanCompletedListener {
  final ChatImageDownloadSuccessListener successListener;

  @Override
  public void onScanCompleted(String path, Uri uri) {
    // Nothing to do once the media scan is done.
  }

  ChatImageScanListener(ChatImageDownloadSuccessListener listener) {
    this.successListener = listener;
  }
}
