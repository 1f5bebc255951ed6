/*
 * Records a thumbnail upload error, with its message and the current time in milliseconds, in the
 * error log database.
 */
package xyz.evdezo.hibuddy;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import com.google.android.gms.tasks.OnFailureListener;

/**
 * Logs a failed thumbnail upload only; the video upload was started separately and carries on, and
 * the user sees no message.
 */
class VideoPostThumbnailFailureListener implements OnFailureListener {
    final private VideoPostUploadRunnable parent;

    @Override
    public void onFailure(Exception e) {
        Map<String, Object> param = new HashMap<>();
        param.put("error", e.toString());
        param.put("time", Calendar.getInstance().getTimeInMillis());

        // setValue replaces whatever is at xthumbnail_upload/<userId>/upload_thumbnail, so only
        // the latest thumbnail error per user is kept.
        parent.owner.errorLogsDb.child("xthumbnail_upload").child(parent.owner.userId).child("upload_thumbnail")
                .setValue(param);
    }

    VideoPostThumbnailFailureListener(VideoPostUploadRunnable parent) {
        this.parent = parent;
    }
}
