/*
 * Builds and saves one text message document in the conversation shared by two users. The text is
 * encrypted with a fresh GCM IV; when encryption returns a blob, the plain "message" field is left
 * empty. The collection path comes from the two uids and is written to refs[0], so later listeners
 * reach the same collection. A new document id serves as both the document key and "postkey".
 * After a successful save, control moves to SendMessageSuccessListener.
 */
package xyz.evdezo.hibuddy;

import com.google.firebase.firestore.Blob;
import com.google.firebase.firestore.CollectionReference;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

class SendMessageTask implements Runnable {
    final Chatting_buddy chat;
    final String text;
    /**
     * Only index 0 is used: run fills it, and ThumbnailUrlSuccessListener later reads it to update
     * the message.
     */
    final CollectionReference[] refs;

    @Override
    public void run() {
        String messageText = text;

        // A new IV for each message. The same bytes are stored in the "iv" field, since GCM needs
        // them to decrypt "blobmsg".
        byte[] gcmIv = CryptoUtils.generateGcmIv();
        Blob ivBlob = Blob.fromBytes(gcmIv);
        // Only the trimmed text is encrypted. If encryptFileBytes returns null, the untrimmed text
        // is stored as the plain message.
        Blob blobmsg = chat.encryptFileBytes(text.trim().getBytes(StandardCharsets.UTF_8), gcmIv);
        // The plain text is not stored once an encrypted copy exists
        if (blobmsg != null) {
            messageText = "";
        }

        // The chat collection is keyed by the lexicographically smaller uid
        if (Chatting_buddy.currentUid.compareTo(chat.buddyUid) < 0) {
            // For uids "abc" and "xyz", both senders write to msg_buddy_chat/abc/xyz.
            refs[0] = chat.firestore.collection("msg_buddy_chat")
                    .document(Chatting_buddy.currentUid).collection(chat.buddyUid);
        } else {
            refs[0] = chat.firestore.collection("msg_buddy_chat")
                    .document(chat.buddyUid).collection(Chatting_buddy.currentUid);
        }
        // document() makes a random id on the client, so the key is known before anything is
        // written.
        String msgKey = refs[0].document().getId();
        Map<String, Object> msgMap = new HashMap<>();
        // Empty attachment fields make the adapter show this message as plain text.
        msgMap.put("image_file", "");
        msgMap.put("video_file", "");
        msgMap.put("other_file", "");
        msgMap.put("audio_file", "");
        msgMap.put("sentby", Chatting_buddy.currentUid);
        msgMap.put("sentat", Calendar.getInstance().getTimeInMillis());
        msgMap.put("postkey", msgKey);
        msgMap.put("message", messageText);
        msgMap.put("read", "no");
        msgMap.put("filename", "");
        msgMap.put("download", "no");
        msgMap.put("filesize", 0);
        msgMap.put("thumbnail", "");
        msgMap.put("originby", Chatting_buddy.currentUid);
        msgMap.put("esk", chat.wrappedKey);
        msgMap.put("crypted", chat.encrypted);
        msgMap.put("iv", ivBlob);
        msgMap.put("blobmsg", blobmsg);
        refs[0].document(msgKey).set(msgMap)
                .addOnSuccessListener(new SendMessageSuccessListener(this, msgKey));
    }

    SendMessageTask(Chatting_buddy chatting_buddy, String text, CollectionReference[] str) {
        this.chat = chatting_buddy;
        this.text = text;
        this.refs = str;
    }
}
