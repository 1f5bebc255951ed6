/*
 * Decides what a tap on a video row's play control does, using the chat activity reached through
 * the adapter. It builds the same two paths the download and save code write and plays the first
 * usable one. Otherwise it starts ChatVideoDownloadClickListener on a new thread, passing itself
 * so the download can read message and itemListener.
 */
package xyz.evdezo.hibuddy;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import java.io.File;

/**
 * Play button of a video row. In selection mode it clears the selection. Otherwise it plays the
 * local copy (received or sent), or downloads the video first.
 */
class ChatVideoPlayClickListener implements View.OnClickListener {
  final ChatMessageAdapter itemListener;
  final LinearLayout layout;
  final chatting_buddy_java message;
  final CircularProgressBar progressBar;
  final ImageView imageView;

  @Override
  public void onClick(View v) {
    if (Chatting_buddy.selectionMode) {
      new ChatSelectionClearClickListener(itemListener, layout).onClick(v);
    } else {
      File videoDir = new File(itemListener.chat.getFilesDir(), "Bandhoo/videos");
      File receivedVideoFile = new File(videoDir, "chat" + message.getFilename() + ".mp4");
      File sentVideoFile = new File(new File(videoDir, "sent"), "chat" + message.getFilename() + ".mp4");
      // A file counts only if it holds more than one byte, so an empty or one-byte leftover is
      // downloaded again. When both copies qualify, the received one wins over the sent one.
      if (receivedVideoFile.exists() && receivedVideoFile.length() > 1) {
        itemListener.chat.playVideoUri(Uri.fromFile(receivedVideoFile));
      } else if (sentVideoFile.exists() && sentVideoFile.length() > 1) {
        itemListener.chat.playVideoUri(Uri.fromFile(sentVideoFile));
      } else {
        // The bar is made visible here, on the UI thread, before the background download begins.
        progressBar.setVisibility(View.VISIBLE);
        Thread t1 = new Thread(new ChatVideoDownloadClickListener(this));
        t1.start();
      }
    }
  }

  ChatVideoPlayClickListener(ChatMessageAdapter itemListener, LinearLayout layout,
      chatting_buddy_java message, CircularProgressBar progressBar, ImageView imageView) {
    this.itemListener = itemListener;
    this.layout = layout;
    this.message = message;
    this.progressBar = progressBar;
    this.imageView = imageView;
  }
}
