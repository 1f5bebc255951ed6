package xyz.evdezo.hibuddy;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs over every group member after the video message is written; if the query fails, nothing is
 * updated.
 */
class MembersUnreadListener implements OnCompleteListener<QuerySnapshot> {
    final VideoTickUploadListener tickListener;
    @Override
    public void onComplete(Task<QuerySnapshot> task) {
        if (task.isSuccessful()) {

            for (QueryDocumentSnapshot documentSnapshot : task.getResult()) {
                String memberId = documentSnapshot.getId();
                // increase unread count
                if (!Chatting_group.uid.equals(memberId)) {
                    tickListener.poster.fileListener.videoTask.chatGroup.firestore
                            .collection("users")
                            .document(memberId)
                            .collection("groups_member_of")
                            .document(tickListener.poster.fileListener.videoTask.chatGroup.groupId)
                            .update("unread_post", FieldValue.increment(1L));
                }

                // Every member, sender included, gets last_active and a preview like "<senderName>
                // : Video". update() never creates documents, so a member without a
                // groups_member_of entry gets neither write.
                Map<String, Object> updateMap = new HashMap<>();
                updateMap.put("last_active", Calendar.getInstance().getTimeInMillis());
                updateMap.put("last_msg",tickListener.poster.fileListener.videoTask.chatGroup.senderName + " : Video" );
                tickListener.poster.fileListener.videoTask.chatGroup.firestore
                        .collection("users")
                        .document(memberId)
                        .collection("groups_member_of")
                        .document(tickListener.poster.fileListener.videoTask.chatGroup.groupId)
                        .update(updateMap);
            }

        }
    }

    MembersUnreadListener(VideoTickUploadListener videoTickUploadListener) {
        this.tickListener = videoTickUploadListener;
    }
}
