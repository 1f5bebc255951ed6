package xyz.evdezo.hibuddy;

import m6.g_2;

/**
 * Attached to the file upload in FileSender; keeps the sender it serves.
 */
class FailureListener
        implements  g_2 {
     final FileSender sender;

    @Override
    public void onFailure(Exception e) {

     }

    FailureListener(FileSender fileSender) {
        sender = fileSender;
      }
}
