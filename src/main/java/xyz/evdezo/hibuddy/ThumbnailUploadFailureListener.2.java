package xyz.evdezo.hibuddy;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import m6.g_2;

/**
 * Logs a failed thumbnail upload only; the video upload was started separately and carries on, and
 * the user sees no message.
 */
class ThumbnailUploadFailureListener implements g_2 {
    final private VideoPostUploadRunnable parent;

    @Override
    public void onFailure(Exception e) {
        Map<String, Object> param = new HashMap<>();
        param.put("error", e.toString());
        param.put("time", Calendar.getInstance().getTimeInMillis());

        parent.owner.errorLogsDb.t("xthumbnail_upload").t(parent.owner.userId).t("upload_thumbnail")
                .y(param);
    }

    ThumbnailUploadFailureListener(VideoPostUploadRunnable parent) {
        this.parent = parent;
    }
}
