/*
 * Runs after a group photo upload succeeds. It asks Storage for the photo's download URL and
 * passes itself to DownloadUrlListener, so the activity, group id and name travel with it.
 */
package xyz.evdezo.hibuddy;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

class PhotoUploadListener implements OnSuccessListener<UploadTask.TaskSnapshot> {
    final Add_group addGroup;
    final StorageReference photoRef;
    /**
     * The Firestore id made in Add_group.onClick, also used as the photo's Storage folder.
     */
    final String groupId;
    final String groupName;

    PhotoUploadListener(final Add_group addGroup, final StorageReference photoRef, final String ref, final String name) {
        this.addGroup = addGroup;
        this.photoRef = photoRef;
        groupId = ref;
        groupName = name;
    }

    @Override
    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
        photoRef.getDownloadUrl().addOnSuccessListener(new DownloadUrlListener(this));
    }
}
