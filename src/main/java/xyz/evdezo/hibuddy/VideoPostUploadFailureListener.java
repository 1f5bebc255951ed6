/*
 * Handles a failed video upload on the owner activity: a short toast from a string resource, then
 * an error record with the exception text and the time in milliseconds.
 */
package xyz.evdezo.hibuddy;

import android.widget.Toast;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import com.google.android.gms.tasks.OnFailureListener;

/**
 * Reports a failed video upload with a toast and one log entry keyed by userId; no post document
 * is written.
 */
class VideoPostUploadFailureListener implements OnFailureListener {
    final private VideoPostUploadRunnable parent;

    @Override
    public void onFailure(Exception exception) {
        Toast.makeText(parent.owner, parent.owner.getResources().getString(R.string.xa),
                Toast.LENGTH_SHORT).show();

        Map<String, Object> param = new HashMap<>();
        param.put("error", exception.toString());
        param.put("time", Calendar.getInstance().getTimeInMillis());

        // The record is written straight to xvideo_upload/<userId>, so a later failure for the
        // same user overwrites the earlier one.
        parent.owner.errorLogsDb.child("xvideo_upload").child(parent.owner.userId).setValue(param);
    }

    VideoPostUploadFailureListener(VideoPostUploadRunnable parent) {
        this.parent = parent;
    }
}
