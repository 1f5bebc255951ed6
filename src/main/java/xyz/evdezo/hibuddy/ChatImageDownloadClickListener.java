/*
 * Starts an image download when the download button is tapped: the button is swapped for the
 * circular progress bar and ChatImageDownloadRunnable runs on a new thread. The fields hold the
 * row context that the runnable and all its Firebase listeners reach through clickListener.
 */
package xyz.evdezo.hibuddy;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

class ChatImageDownloadClickListener implements View.OnClickListener {
  final ChatMessageAdapter itemListener;
  final com.mikhaellopez.circularprogressbar.CircularProgressBar progressBar;
  final chatting_buddy_java message;
  final ImageView imageView;
  final ImageButton downloadButton;

  @Override
  public void onClick(View v) {
    downloadButton.setVisibility(View.GONE);
    progressBar.setVisibility(View.VISIBLE);
    // The storage request is set up off the UI thread, and the listeners post their view changes
    // back with runOnUiThread.
    Thread t1 = new Thread(new ChatImageDownloadRunnable(this));
    t1.start();
  }

  ChatImageDownloadClickListener(ChatMessageAdapter itemListener,
      ImageButton downloadButton,
      com.mikhaellopez.circularprogressbar.CircularProgressBar progressBar,
      chatting_buddy_java message, ImageView imageView) {
    this.itemListener = itemListener;
    this.downloadButton = downloadButton;
    this.progressBar = progressBar;
    this.message = message;
    this.imageView = imageView;
  }
}
