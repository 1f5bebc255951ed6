/*
 * Runnable that calls Add_group.saveGroup off the main thread with the download URL as a string,
 * plus the group id and name held in the listener chain.
 */
package xyz.evdezo.hibuddy;

import android.net.Uri;

class SaveGroupTask implements Runnable {
    final DownloadUrlListener downloadUrlListener;
    final Uri downloadUri;
    SaveGroupTask(final DownloadUrlListener downloadUrlListener, final Uri downloadUri) {
        this.downloadUrlListener = downloadUrlListener;
        this.downloadUri = downloadUri;
    }

    @Override
    public void run() {
        downloadUrlListener.photoUploadListener.addGroup
                .saveGroup(downloadUri.toString(), downloadUrlListener.photoUploadListener.groupId,
                        downloadUrlListener.photoUploadListener.groupName);
    }
}
