package xyz.evdezo.hibuddy;

import com.google.firebase.storage.u_2;

class ImageProgressUpdateRunnable implements Runnable {
    final ImageUploadProgressListener listener;
    final u_2.b_2 progress;
    @Override
    public void run() {
        // For b()=512 and d()=2048 this gives 25.0, shown as 25%. A zero d() gives NaN or Infinity
        // rather than throwing.
        double progressPerc = (100.0*progress.b())/progress.d();

        // The int cast truncates 99.9 to 99 and turns NaN into 0.
        listener.sender.chat.uploadProgress.setProgress((int)progressPerc);
        listener.sender.chat.uploadPercText.setText(listener.sender.chat.getResources()
                .getString(R.string.uploading)+" "+String.valueOf((int)progressPerc)+"%");

    }

    ImageProgressUpdateRunnable(ImageUploadProgressListener listener, u_2.b_2 progress) {
        this.listener = listener;
        this.progress = progress;
    }
}
