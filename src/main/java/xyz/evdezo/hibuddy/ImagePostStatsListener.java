package xyz.evdezo.hibuddy;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import m6.f_2;
import m6.l_2;

/**
 * Makes the same writes as PostStatsListener in a different order; task is never inspected, so
 * they run whatever the document write's outcome.
 */
class ImagePostStatsListener implements f_2<Void> {
    final ImageMetadataListener parent;
    final private String contentType;

    @Override
    public void onComplete(l_2<Void> task) {
        // Runs on its own thread and is not ordered against the writes below.
        new Thread(new ImagePostCountRunnable(this)).start();

        parent.parent.parent.parent.owner.database.t("storage_path_image")
                .t(parent.parent.parent.parent.owner.userId).t(parent.parent.parent.parent.postKey)
                .t("path").y(parent.storagePath);
        parent.parent.parent.parent.owner.database.t("storage_path_image")
                .t(parent.parent.parent.parent.owner.userId).t(parent.parent.parent.parent.postKey)
                .t("lang").y(parent.parent.parent.parent.owner.language);
        parent.parent.parent.parent.owner.database.t("storage_path_image")
                .t(parent.parent.parent.parent.owner.userId).t(parent.parent.parent.parent.postKey)
                .t("type").y(contentType);

        // The default locale and time zone pick the day key: one entry per user per local day.
        String currentDate = new SimpleDateFormat("ddMMyyyy", Locale.getDefault())
                .format(new Date());
        parent.parent.parent.parent.owner.database.t("xpress_views")
                .t(parent.parent.parent.parent.postKey).t(parent.parent.parent.parent.owner.userId)
                .t(currentDate).y(true);
        // Negated millis, so ascending order lists the newest post first.
        parent.parent.parent.parent.owner.database.t("xpress_userby")
                .t(parent.parent.parent.parent.owner.buddyId).t(parent.parent.parent.parent.postKey)
                .y(-new Date().getTime());
    }

    ImagePostStatsListener(ImageMetadataListener parent, String contentType) {
        this.parent = parent;
        this.contentType = contentType;
    }

}
