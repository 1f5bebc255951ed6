/*
 * Binds each Firestore chat message to a row of the chat list and wires up every tap and
 * long-press on that row. Rows sent by the current user are aligned to the end with a status icon;
 * other rows are aligned to the start. The first non-empty attachment field, checked in the order
 * image, video, other file, audio, decides which widgets show. Each bind also pushes message
 * fields into the view holder, marks incoming messages read and resets the unread counter. It then
 * attaches fresh listener objects that all reach the chat screen through this adapter.
 */
package xyz.evdezo.hibuddy;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.Query;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

class ChatMessageAdapter extends FirestoreRecyclerAdapter<chatting_buddy_java, Chatting_buddy.ChatViewHolder> {
    /**
     * Chat screen whose fields (selection state, toolbar, Firestore, buddyUid) the listeners read
     * and write through this adapter.
     */
    final Chatting_buddy chat;
    /**
     * Conversation's message collection, used here to set an incoming message's "read" field.
     */
    final CollectionReference msgCollection;
    /**
     * Fetched again on every bind, with the result passed to ChatFirestoreSuccessListener.
     */
    final Query query;

    ChatMessageAdapter(Chatting_buddy chatting_buddy, FirestoreRecyclerOptions firestoreRecyclerOptions, CollectionReference collectionReference, Query query) {
        super(firestoreRecyclerOptions);
        this.chat = chatting_buddy;
        this.msgCollection = collectionReference;
        this.query = query;
    }


    @NonNull
    @Override
    public Chatting_buddy.ChatViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false because the RecyclerView adds the row view itself.
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.chatting_buddy_layout, viewGroup, false);
        return new Chatting_buddy.ChatViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull final Chatting_buddy.ChatViewHolder holder,
                                    int position, @NonNull final chatting_buddy_java model) {

        final LinearLayout linearLayout = holder.rootView.findViewById(R.id.buddy_chat_lay);
        final CardView cardView = holder.rootView.findViewById(R.id.card_chat_screen);
        final ImageButton downloadImb = holder.rootView.findViewById(R.id.btn_download);
        final ImageButton playImb = holder.rootView.findViewById(R.id.btn_play);
        final TextView txtFileName = holder.rootView.findViewById(R.id.txt_filename);
        final TextView txtSize = holder.rootView.findViewById(R.id.txt_filesize);
        final ImageView mediaImv = holder.rootView.findViewById(R.id.image);
        final CircularProgressBar circularProgressBar = holder.rootView.findViewById(R.id.circularProgressBar);
        final TextView textView = holder.rootView.findViewById(R.id.txt_buddy_text);
        final FrameLayout audiolay = holder.rootView.findViewById(R.id.audio_layout);
        final ImageButton btn_play_audio = holder.rootView.findViewById(R.id.btnaudioplay);
        holder.rootView.findViewById(R.id.exo_pause);
        final View playbtn = holder.rootView.findViewById(R.id.exo_play);
        final CircularProgressBar circularProgressBarAudio = holder.rootView.findViewById(R.id.circularProgressBaraudio);
        final PlayerControlView playerControlView = holder.rootView.findViewById(R.id.audiobar);
        final RelativeLayout tick = holder.rootView.findViewById(R.id.ticklayout);
        final RelativeLayout txt = holder.rootView.findViewById(R.id.txtlayout);

        // When the sender is null, alignment and the status icon stay as the recycled row last had
        // them.
        if (model.getSentby() != null) {
            if (model.getSentby().equals(Chatting_buddy.currentUid)) {
                linearLayout.setGravity(Gravity.END);
                holder.statusIcon.setVisibility(View.VISIBLE);
                tick.setGravity(Gravity.END);
                txt.setGravity(Gravity.END);
            } else {
                linearLayout.setGravity(Gravity.START);
                holder.statusIcon.setVisibility(View.GONE);
                tick.setGravity(Gravity.START);
                txt.setGravity(Gravity.START);
            }
        }

        // Order decides ties: a message with both an image and a video field shows as an image.
        // Text messages from SendMessageTask have all four fields empty and fall to the last
        // branch.
        if (!TextUtils.isEmpty(model.getImage_file())) {
            downloadImb.setVisibility(View.VISIBLE);
            playImb.setVisibility(View.GONE);
            mediaImv.setVisibility(View.VISIBLE);
            txtFileName.setVisibility(View.GONE);
            txtSize.setVisibility(View.VISIBLE);
            audiolay.setVisibility(View.GONE);

        } else if (!TextUtils.isEmpty(model.getVideo_file())) {
            playImb.setVisibility(View.VISIBLE);
            downloadImb.setVisibility(View.GONE);
            mediaImv.setVisibility(View.VISIBLE);
            txtFileName.setVisibility(View.GONE);
            txtSize.setVisibility(View.VISIBLE);
            audiolay.setVisibility(View.GONE);

        } else if (!TextUtils.isEmpty(model.getOther_file())) {
            txtFileName.setVisibility(View.VISIBLE);
            txtSize.setVisibility(View.GONE);
            mediaImv.setVisibility(View.GONE);
            downloadImb.setVisibility(View.GONE);
            playImb.setVisibility(View.GONE);
            audiolay.setVisibility(View.GONE);

        } else if (!TextUtils.isEmpty(model.getAudio_file())) {
            downloadImb.setVisibility(View.GONE);
            playImb.setVisibility(View.GONE);
            mediaImv.setVisibility(View.GONE);
            txtFileName.setVisibility(View.GONE);
            txtSize.setVisibility(View.GONE);
            audiolay.setVisibility(View.VISIBLE);
        } else {
            txtFileName.setVisibility(View.GONE);
            downloadImb.setVisibility(View.GONE);
            playImb.setVisibility(View.GONE);
            txtSize.setVisibility(View.GONE);
            mediaImv.setVisibility(View.GONE);
            audiolay.setVisibility(View.GONE);
        }



        // Only the row at the stored position is highlighted. Every other row is set to white,
        // which also clears a highlight left on a recycled view.
        if (Chatting_buddy.selectionMode && position == chat.selectedItems) {
            linearLayout.setBackgroundColor(chat.getResources().getColor(R.color.enter_text));
        } else {
            linearLayout.setBackgroundColor(Color.WHITE);
        }

        holder.setMediaKey(model.getPostkey());
        holder.setFileName(model.getFilename());
        holder.setSeen(model.getCrypted());
        holder.setEncryptedIv(model.getIv());
        holder.setEncryptedKey(model.getEsk());
        holder.setEncryptedMessage(model.getBlobmsg());
        holder.setSender(model.getSentby());
        holder.setMessageText(model.getMessage());
        holder.setTimestamp(chat, model.getSentat());
        holder.loadMedia(chat, model.getThumbnail());
        chat.draftText = model.getSentby();
        holder.setReadStatus(model.getRead());
        holder.setStatusIcon(chat, model.getImage_tick_one());

        holder.setFileSize(model.getFilesize());
        holder.setStatus(model.getImage_file());
        holder.setDate(model.getAudio_file());

        // Only messages with a key and a sender other than the current user get "read" set to
        // "yes". A null sender counts as the other user, because equals(null) is false.
        if (model.getPostkey() != null && !Chatting_buddy.currentUid.equals(model.getSentby()))
            msgCollection.document(model.getPostkey()).update("read", "yes");


        // Every bind sets the current user's unread_post for this buddy back to 0. That is the
        // counter SendMessageSuccessListener increments on the recipient's side.
        chat.firestore.collection("users").document(Chatting_buddy.currentUid).collection("buddies")
                .document(chat.buddyUid).update("unread_post", 0);

        // New listener instances are made on every bind, replacing the ones left from the row's
        // previous message.
        downloadImb.setOnClickListener(new ChatImageDownloadClickListener(this, downloadImb, circularProgressBar, model, mediaImv));

        mediaImv.setOnClickListener(new ChatImageToggleClickListener(this, linearLayout, model));

        textView.setOnClickListener(new ChatSelectionClearClickListener(this, linearLayout));

        // photoZoom is a single view on the chat screen, so its tap listener is assigned again on
        // each bind.
        chat.photoZoom.setOnPhotoTapListener(new ChatPhotoViewTapListener(this));

        playImb.setOnClickListener(new ChatVideoPlayClickListener(this, linearLayout, model, circularProgressBar, mediaImv));

        btn_play_audio.setOnClickListener(new ChatAudioPlayClickListener(this, linearLayout, model, btn_play_audio, holder, playerControlView, playbtn, circularProgressBarAudio));

        txtFileName.setOnClickListener(new ChatFileClickListener(this, linearLayout, model, circularProgressBar));

        mediaImv.setOnLongClickListener(new ChatImageLongClickListener(this, model, holder, linearLayout));

        txtFileName.setOnLongClickListener(new ChatFileLongClickListener(this, model, holder, linearLayout));

        textView.setOnLongClickListener(new ChatMessageLongClickListener(this, model, holder, linearLayout));

        cardView.setOnLongClickListener(new ChatContextLongClickListener(this, model, holder, linearLayout));

        query.get().addOnSuccessListener(new ChatFirestoreSuccessListener(this));
    }

}
