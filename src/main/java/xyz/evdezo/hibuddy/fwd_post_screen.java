/*
 * Forwards a message or post to a target picked from two live Firestore lists, the user's groups
 * and buddies, each row a RowHolder. A tap calls forward, which reads the source through sourceRef
 * and builds a new message with messageFrom, decrypting an encrypted buddy message through
 * decryptText. The message is written under a client-generated id in the target chat. After that
 * write, markSent uploads the tick image and updates unread counts and last-message summaries. The
 * screen finishes right after the tap, and the Firestore callbacks complete without it.
 */
package xyz.evdezo.hibuddy;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.SecretKey;

/**
 * Forwards one message or post to a group or buddy picked from the lists. key_post names a post in
 * xpression (from_xpression "true"), a message in msg_group_chat/<groupid_old>/msg, or a message in
 * the buddy chat of uidold and bidold. A tap writes the copy the way Chatting_group and
 * Chatting_buddy write their own messages, and finishes.
 */
public class fwd_post_screen extends AppCompatActivity {
    /**
     * Empty strings by default, so the TextUtils checks in onCreate also cover missing extras.
     */
    String keyPost = "", uidOld = "", bidOld = "", groupIdOld = "", senderName = "", currentUid = "";
    /**
     * True only for the exact string "true"; any other value, or a missing extra, treats the
     * source as a chat message.
     */
    boolean fromXpression = false;
    FirebaseFirestore firestore;
    StorageReference storageRef;
    RecyclerView groupsList, buddiesList;
    FirestoreRecyclerAdapter<fwd_post_groups, RowHolder> groupsAdapter;
    FirestoreRecyclerAdapter<users, RowHolder> buddiesAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fwd_post_screen);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            keyPost = extras.getString("key_post", "");
            uidOld = extras.getString("uidold", "");
            bidOld = extras.getString("bidold", "");
            groupIdOld = extras.getString("groupid_old", "");
            senderName = extras.getString("sender_name", "");
            fromXpression = "true".equals(extras.getString("from_xpression"));
        }
        FirebaseAuth auth = FirebaseAuth.getInstance();
        // Nothing to forward (no message selected, no source chat) or signed out: close at once.
        if (auth.getCurrentUser() == null || TextUtils.isEmpty(keyPost)
                || (!fromXpression && TextUtils.isEmpty(groupIdOld) && (TextUtils.isEmpty(uidOld) || TextUtils.isEmpty(bidOld)))) {
            finish();
            return;
        }
        currentUid = auth.getCurrentUser().getUid();
        firestore = FirebaseFirestore.getInstance();
        storageRef = FirebaseStorage.getInstance().getReference();

        // Only Chatting_group sends the name; otherwise it is found as Chatting_group finds it.
        if (TextUtils.isEmpty(senderName)) {
            senderName = auth.getCurrentUser().getDisplayName();
            if (TextUtils.isEmpty(senderName)) {
                // The profile name arrives asynchronously; a tap made before it returns uses
                // whatever senderName holds at that moment.
                firestore.collection("users").document(currentUid).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot snapshot) {
                        if (snapshot.getString("name") != null) {
                            senderName = snapshot.getString("name");
                        }
                    }
                });
            }
        }

        groupsList = (RecyclerView) findViewById(R.id.recycler_fwd_groups);
        groupsList.setLayoutManager(new LinearLayoutManager(this));
        buddiesList = (RecyclerView) findViewById(R.id.recycler_fwd_buddies);
        buddiesList.setLayoutManager(new LinearLayoutManager(this));

        // The same lists frag_chatscreen_group and group_select read.
        Query groupsQuery = firestore.collection("users").document(currentUid)
                .collection("groups_member_of").orderBy("group_name", Query.Direction.ASCENDING);
        groupsAdapter = new FirestoreRecyclerAdapter<fwd_post_groups, RowHolder>(new FirestoreRecyclerOptions.Builder<fwd_post_groups>()
                .setQuery(groupsQuery, fwd_post_groups.class).build()) {
            @Override
            protected void onBindViewHolder(@NonNull RowHolder holder, int position, @NonNull fwd_post_groups model) {
                holder.bind(model.getGroupid(), model.getGroup_name(), model.getGroup_foto());
            }

            @NonNull
            @Override
            public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.fwd_post_layout, parent, false), true);
            }
        };
        groupsList.setAdapter(groupsAdapter);

        // Buddies come in the collection's default document-id order, unlike groups, which are
        // sorted by name.
        CollectionReference buddiesQuery = firestore.collection("users").document(currentUid).collection("buddies");
        buddiesAdapter = new FirestoreRecyclerAdapter<users, RowHolder>(new FirestoreRecyclerOptions.Builder<users>()
                .setQuery(buddiesQuery, users.class).build()) {
            @Override
            protected void onBindViewHolder(@NonNull RowHolder holder, int position, @NonNull users model) {
                holder.bind(model.getUser_uid(), model.getName(), model.getImage());
            }

            @NonNull
            @Override
            public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.fwd_post_layout, parent, false), false);
            }
        };
        buddiesList.setAdapter(buddiesAdapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        // groupsAdapter is null only when onCreate finished early, and then buddiesAdapter is null
        // too, because both are set together.
        if (groupsAdapter != null) {
            groupsAdapter.startListening();
            buddiesAdapter.startListening();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (groupsAdapter != null) {
            groupsAdapter.stopListening();
            buddiesAdapter.stopListening();
        }
    }

    /**
     * The document key_post names.
     */
    DocumentReference sourceRef() {
        // Checked in order: a post, then a group message when groupid_old is set, else the buddy
        // chat; the guard in onCreate ensures the last case has both uids.
        if (fromXpression) {
            return firestore.collection("xpression").document(keyPost);
        }
        if (!TextUtils.isEmpty(groupIdOld)) {
            return firestore.collection("msg_group_chat").document(groupIdOld).collection("msg").document(keyPost);
        }
        return buddyChat(uidOld, bidOld).document(keyPost);
    }

    /**
     * The chat collection is keyed by the lexicographically smaller uid, as SendMessageTask does.
     */
    CollectionReference buddyChat(String uid1, String uid2) {
        // Example: uids "b7" and "a2", in either order, give msg_buddy_chat/a2/b7, so both sides
        // read and write one collection.
        if (uid1.compareTo(uid2) < 0) {
            return firestore.collection("msg_buddy_chat").document(uid1).collection(uid2);
        }
        return firestore.collection("msg_buddy_chat").document(uid2).collection(uid1);
    }

    /**
     * Copies the source into the target chat with one read of the source and one write of the new
     * message, then calls markSent once the write succeeds.
     */
    void forward(final String targetId, final boolean toGroup) {
        sourceRef().get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot source) {
                // A source that no longer exists gives the failure toast, and nothing is written.
                if (!source.exists()) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.fwd_failed), Toast.LENGTH_SHORT).show();
                    return;
                }
                final CollectionReference target = toGroup
                        ? firestore.collection("msg_group_chat").document(targetId).collection("msg")
                        : buddyChat(currentUid, targetId);
                // document() only generates an id locally; the same id becomes both the document
                // key and the stored postkey field.
                final String postKey = target.document().getId();
                final Map<String, Object> msg = messageFrom(source);
                msg.put("postkey", postKey);
                if (toGroup) {
                    msg.put("starter_name", senderName);
                } else {
                    // Sent in plain text: the keys of this chat are not at hand here.
                    msg.put("read", "no");
                    // The encryption fields are written as null with crypted false, so the stored
                    // copy is plain text; message already holds the decrypted text when the source
                    // was encrypted.
                    msg.put("esk", null);
                    msg.put("crypted", false);
                    msg.put("iv", null);
                    msg.put("blobmsg", null);
                }
                // markSent runs only after the write succeeds; a failed write shows nothing
                // further.
                target.document(postKey).set(msg).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        markSent(target, postKey, targetId, toGroup, preview(msg));
                    }
                });
                // This success toast appears as soon as the write is started, not when it
                // completes. Toasts use the application context because the activity has finished
                // by the time these callbacks run.
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.fwd_done), Toast.LENGTH_SHORT).show();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.fwd_failed), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The fields of a new message (SendMessageTask, Chatting_group.sendMessage), filled from the
     * post or copied from the old message; originby keeps the old message's sender.
     */
    Map<String, Object> messageFrom(DocumentSnapshot source) {
        // The defaults make every field present even when the source lacks it; filesize defaults
        // to 0.
        Map<String, Object> msg = new HashMap<>();
        msg.put("image_file", "");
        msg.put("video_file", "");
        msg.put("other_file", "");
        msg.put("audio_file", "");
        msg.put("message", "");
        msg.put("filename", "");
        msg.put("download", "no");
        msg.put("filesize", 0);
        msg.put("thumbnail", "");
        // originby starts as the forwarder and is then replaced by the post's uid or the old
        // message's originby, so repeated forwards keep the first sender.
        msg.put("originby", currentUid);
        if (fromXpression) {
            msg.put("originby", text(source.getString("uid")));
            msg.put("message", text(source.getString("msg")));
            msg.put("image_file", text(source.getString("image")));
            msg.put("video_file", text(source.getString("video")));
            String thumbnail = text(source.getString("thumbnail"));
            // A post without a thumbnail uses its image instead, which is empty too for a
            // text-only post.
            msg.put("thumbnail", TextUtils.isEmpty(thumbnail) ? text(source.getString("image")) : thumbnail);
        } else {
            for (String field : new String[]{"image_file", "video_file", "other_file", "audio_file",
                    "message", "filename", "filesize", "thumbnail", "originby"}) {
                // Only non-null source values overwrite the defaults, and they are copied with
                // their stored types.
                if (source.get(field) != null) {
                    msg.put(field, source.get(field));
                }
            }
            // An encrypted buddy message keeps its text in blobmsg; whatever decryptText returns
            // becomes the message.
            if (source.getBlob("blobmsg") != null) {
                msg.put("message", decryptText(source));
            }
        }
        // Set last, so copied fields cannot keep the old sender or send time.
        msg.put("sentby", currentUid);
        msg.put("sentat", Calendar.getInstance().getTimeInMillis());
        return msg;
    }

    /**
     * An encrypted buddy message, decrypted as Chatting_buddy.ChatViewHolder does with the keys of
     * the chat it came from (the last one opened).
     */
    String decryptText(DocumentSnapshot source) {
        // Own messages use the stored session key; other messages first unwrap the AES key from
        // esk with the private key. Any exception, including a missing esk or iv blob, falls back
        // to the message field, or to an empty string.
        try {
            SecretKey key = currentUid.equals(source.getString("sentby")) ? Chatting_buddy.secretKey
                    : CryptoUtils.rsaDecryptAesKey(source.getBlob("esk").toBytes(), Chatting_buddy.buddyPrivateKey);
            return CryptoUtils.aesGcmDecryptToString(source.getBlob("blobmsg").toBytes(), key, source.getBlob("iv").toBytes());
        } catch (Exception e) {
            return text(source.getString("message"));
        }
    }

    /**
     * Turns null into an empty string so map values and isEmpty checks never see null.
     */
    static String text(String value) {
        return value == null ? "" : value;
    }

    static String preview(Map<String, Object> msg) {
        // Summary in priority order: text, then "Video", "Image", "Audio", otherwise "File". For
        // example, an image with a caption previews as the caption.
        if (!TextUtils.isEmpty((String) msg.get("message"))) return (String) msg.get("message");
        if (!TextUtils.isEmpty((String) msg.get("video_file"))) return "Video";
        if (!TextUtils.isEmpty((String) msg.get("image_file"))) return "Image";
        if (!TextUtils.isEmpty((String) msg.get("audio_file"))) return "Audio";
        return "File";
    }

    /**
     * What the senders' success listeners do (PostUploadCallback, SendMessageSuccessListener): the
     * tick image URL into image_tick_one, one more unread post, last_active and last_msg.
     */
    void markSent(final CollectionReference target, final String postKey, final String targetId, boolean toGroup, final String preview) {
        // The tick object is shared per group or per sender, so each send overwrites the same file
        // before its URL is read.
        final StorageReference tickRef = toGroup ? storageRef.child("tick_1_group").child(targetId)
                : storageRef.child("tick_1_buddy").child(currentUid);
        tickRef.putFile(Uri.parse("android.resource://xyz.evdezo.hibuddy/" + R.drawable.tick_one_white))
                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        tickRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                            @Override
                            public void onSuccess(Uri uri) {
                                // Runs only after both the message write and the tick upload; a
                                // failed upload leaves image_tick_one unset.
                                target.document(postKey).update("image_tick_one", uri.toString());
                            }
                        });
                    }
                });

        final Map<String, Object> updateMap = new HashMap<>();
        updateMap.put("last_active", Calendar.getInstance().getTimeInMillis());
        if (toGroup) {
            // Group summaries carry the sender, for example "<senderName> : Video".
            updateMap.put("last_msg", senderName + " : " + preview);
            firestore.collection("groups").document(targetId).collection("members").get()
                    .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                        @Override
                        public void onSuccess(QuerySnapshot members) {
                            // Every member's entry, the sender's included, gets last_active and
                            // last_msg; only the other members get unread_post incremented.
                            for (QueryDocumentSnapshot member : members) {
                                DocumentReference entry = firestore.collection("users").document(member.getId())
                                        .collection("groups_member_of").document(targetId);
                                if (!member.getId().equals(currentUid)) {
                                    entry.update("unread_post", FieldValue.increment(1L));
                                }
                                entry.update(updateMap);
                            }
                        }
                    });
        } else {
            // Buddy summaries keep at most 5 characters: "Hello there" becomes "Hello", and "Hi"
            // stays "Hi".
            updateMap.put("last_msg", preview.length() <= 5 ? preview : preview.substring(0, 5));
            // The receiver's entry for the sender gets the unread increment and the summary; the
            // sender's own entry for the receiver gets only last_active and last_msg.
            DocumentReference buddyEntry = firestore.collection("users").document(targetId).collection("buddies").document(currentUid);
            buddyEntry.update("unread_post", FieldValue.increment(1L));
            buddyEntry.update(updateMap);
            firestore.collection("users").document(currentUid).collection("buddies").document(targetId).update(updateMap);
        }
    }

    /**
     * One group or buddy row (fwd_post_layout); a tap forwards to it and closes the screen.
     */
    class RowHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final boolean group;
        /**
         * Empty until bind runs; a tap on a row that has not been bound does nothing.
         */
        String targetId = "";

        RowHolder(View itemView, boolean group) {
            super(itemView);
            this.group = group;
            itemView.findViewById(R.id.fwd_post_card).setOnClickListener(this);
        }

        void bind(String id, String name, String photo) {
            targetId = id;
            ((TextView) itemView.findViewById(R.id.txtuser_name)).setText(name);
            ImageView photoView = (ImageView) itemView.findViewById(R.id.user_photo);
            if (TextUtils.isEmpty(photo)) {
                // Rows without a photo show the placeholder mipmap instead of loading through
                // Glide.
                photoView.setImageResource(R.mipmap.placeholder);
            } else {
                Glide.with(getApplicationContext()).load(photo).into(photoView);
            }
        }

        @Override
        public void onClick(View view) {
            if (!TextUtils.isEmpty(targetId)) {
                // finish runs right away; forward's read and write callbacks carry on after the
                // screen closes.
                forward(targetId, group);
                finish();
            }
        }
    }
}
