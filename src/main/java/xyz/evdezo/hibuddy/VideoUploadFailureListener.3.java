package xyz.evdezo.hibuddy;

import android.widget.Toast;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import m6.g_2;

/**
 * Reports a failed video upload with a toast and one log entry keyed by userId; no post document
 * is written.
 */
class VideoUploadFailureListener implements g_2 {
    final private VideoPostUploadRunnable parent;

    @Override
    public void onFailure(Exception exception) {
        Toast.makeText(parent.owner, parent.owner.getResources().getString(R.string.xa),
                Toast.LENGTH_SHORT).show();

        Map<String, Object> param = new HashMap<>();
        param.put("error", exception.toString());
        param.put("time", Calendar.getInstance().getTimeInMillis());

        parent.owner.errorLogsDb.t("xvideo_upload").t(parent.owner.userId).y(param);
    }

    VideoUploadFailureListener(VideoPostUploadRunnable parent) {
        this.parent = parent;
    }
}
