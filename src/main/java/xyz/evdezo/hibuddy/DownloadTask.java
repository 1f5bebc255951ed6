package xyz.evdezo.hibuddy;

import com.google.firebase.storage.h_2;

import java.io.File;

class DownloadTask implements Runnable{
    final DownloadClickListener clickListener;

    @Override
    public void run() {
        h_2 fileRef = null;
        try{
            // If this lookup throws, the same path is looked up in the explicitly named bucket
            // instead.
            fileRef = com.google.firebase.storage.c_2.f().q(clickListener.message.getImage_file());
        }catch(java.lang.Exception e) {
            fileRef = com.google.firebase.storage.c_2.i("gs://chat-images.example").q(clickListener.message.getImage_file());
        }
        File file = new File(clickListener.parent.activity.getFilesDir(), "Bandhoo/images");
        boolean exists = file.exists();
        if (!exists) {
            file.mkdirs();
        }
        // Name must match the lookup in ImageClickListener; filename 42 gives chat42.jpg.
        File file1 = new File(file, "chat" + clickListener.message.getFilename() + ".jpg");
        // Failure, success and progress listeners are attached to the result of n(file1).
        fileRef.n(file1).g(new DownloadFailureListener(this)).i(new DownloadSuccessListener(this, file1))
                .K(new DownloadProgressListener(this));
    }

    DownloadTask(DownloadClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
