package xyz.evdezo.hibuddy;

import androidx.annotation.NonNull;

import com.google.firebase.storage.u_2;

import m6.f_2;
import m6.l_2;

class ImageUploadCompleteListener implements f_2<u_2.b_2> {
    final FileSender sender;
    @Override
    public void onComplete(@NonNull l_2<u_2.b_2> task) {
        // Posted to the UI thread because the runnable changes views, whichever thread delivers
        // onComplete.
        sender.chat.runOnUiThread(new HideImageProgressRunnable(this));

    }
    ImageUploadCompleteListener(FileSender sender) {
        this.sender = sender;
    }
}
