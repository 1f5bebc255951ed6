/*
 * Upload failure callback for a FileSender; its empty onFailure body ends the send chain when the
 * upload fails.
 */
package xyz.evdezo.hibuddy;

import com.google.android.gms.tasks.OnFailureListener;

class FailureListener
        implements  OnFailureListener {
     final FileSender sender;

    @Override
    public void onFailure(Exception e) {

     }

    FailureListener(FileSender fileSender) {
        sender = fileSender;
      }
}
