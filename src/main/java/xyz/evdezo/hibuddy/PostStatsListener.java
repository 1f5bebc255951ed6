package xyz.evdezo.hibuddy;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import m6.f_2;
import m6.l_2;

/**
 * Runs after the post document write; task is never inspected, so the writes below run whatever
 * its outcome.
 */
class PostStatsListener implements f_2<Void> {
    final VideoMetadataListener parent;
    final private String contentType;

    @Override
    public void onComplete(l_2<Void> task) {
        // Started on its own thread and not ordered against the writes below.
        new Thread(new PostCountUpdateRunnable(this)).start();

        // The default locale and time zone decide the day key, giving one entry per user per local
        // calendar day.
        String currentDate = new SimpleDateFormat("ddMMyyyy", Locale.getDefault())
                .format(new Date());
        parent.parent.parent.parent.owner.database.t("xpress_views")
                .t(parent.parent.parent.parent.postKey).t(parent.parent.parent.parent.owner.userId)
                .t(currentDate).y(true);
        // Negated millis, so ascending order by value lists the newest post first.
        parent.parent.parent.parent.owner.database.t("xpress_userby")
                .t(parent.parent.parent.parent.owner.buddyId).t(parent.parent.parent.parent.postKey)
                .y(-new Date().getTime());
        parent.parent.parent.parent.owner.database.t("storage_path_image")
                .t(parent.parent.parent.parent.owner.userId).t(parent.parent.parent.parent.postKey)
                .t("path").y(parent.storagePath);
        parent.parent.parent.parent.owner.database.t("storage_path_image")
                .t(parent.parent.parent.parent.owner.userId).t(parent.parent.parent.parent.postKey)
                .t("lang").y(parent.parent.parent.parent.owner.language);
        parent.parent.parent.parent.owner.database.t("storage_path_image")
                .t(parent.parent.parent.parent.owner.userId).t(parent.parent.parent.parent.postKey)
                .t("type").y(contentType);
    }

    PostStatsListener(VideoMetadataListener parent, String contentType) {
        this.parent = parent;
        this.contentType = contentType;
    }
}
