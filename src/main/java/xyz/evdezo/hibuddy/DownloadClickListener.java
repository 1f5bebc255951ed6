/*
 * Starts an image download when a chat message's download button is tapped. It hides the button,
 * shows the circular progress bar and runs a DownloadTask on a new thread. The adapter, views and
 * message kept here are what the task and its listeners later read.
 */
package xyz.evdezo.hibuddy;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;

class DownloadClickListener implements View.OnClickListener{
    final Chatting_group.GroupChatAdapter parent;
    final ImageButton button;
    final CircularProgressBar progressBar;
    final chatting_group_java message;
    final ImageView imageView;

    @Override
    public void onClick(View v) {
        // With the button GONE it can no longer be tapped, so this download's progress bar
        // replaces it.
        button.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        new Thread(new DownloadTask(this)).start();
    }

    DownloadClickListener(Chatting_group.GroupChatAdapter parent, ImageButton button,
                          CircularProgressBar progressBar, chatting_group_java message,
                          ImageView imageView) {
        this.parent = parent;
        this.button = button;
        this.progressBar = progressBar;
        this.message = message;
        this.imageView = imageView;
    }
}
