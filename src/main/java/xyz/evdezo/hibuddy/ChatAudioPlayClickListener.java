/*
 * Handles clicks on an audio message in a one-to-one chat. In selection mode a click clears the
 * selection instead of playing. Otherwise onClick looks for a local copy; if there is none, it
 * downloads the file from Firebase Storage with a progress bar. It decrypts the download when the
 * message is marked crypted, then calls playAudio. playAudio builds a fresh ExoPlayer for the row
 * and releases it when playback ends.
 */
package xyz.evdezo.hibuddy;

import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.OnProgressListener;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import java.io.File;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * Play button of an audio row. The recording is played from files/Bandhoo/audio/sent (own
 * recordings) or files/Bandhoo/audio (downloaded, decrypted in place when crypted), and downloaded
 * there first when absent. It plays in the row's PlayerControlView.
 */
class ChatAudioPlayClickListener implements View.OnClickListener {
    final ChatMessageAdapter adapter;
    final LinearLayout chatLayout;
    final chatting_buddy_java message;
    final ImageButton playButton;
    final Chatting_buddy.ChatViewHolder holder;
    final PlayerControlView controlView;
    final View playView;
    final CircularProgressBar progressBar;

    @Override
    public void onClick(View v) {
        // A click while messages are being selected cancels the selection. The action bar is
        // reset, the row background is restored and the selected count goes back to zero.
        if (Chatting_buddy.selectionMode) {
            adapter.chat.resetActionBar();
            chatLayout.setBackgroundColor(Color.parseColor("#ffffff"));
            adapter.chat.selectedItems = 0;
            return;
        }
        File audioDir = new File(adapter.chat.getFilesDir(), "Bandhoo/audio");
        File sentFile = new File(new File(audioDir, "sent"), message.getFilename());
        final File file = new File(audioDir, message.getFilename());
        // The sent folder is checked first, and a file of zero or one byte in either place counts
        // as missing.
        if (sentFile.exists() && sentFile.length() > 1) {
            playAudio(sentFile);
        } else if (file.exists() && file.length() > 1) {
            playAudio(file);
        } else {
            // The folder must exist before getFile can write the target file into it.
            if (!audioDir.exists()) audioDir.mkdirs();
            // The play button stays hidden until the download fails or playback ends.
            playButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            com.google.firebase.storage.FirebaseStorage.getInstance().getReferenceFromUrl(message.getAudio_file())
                    .getFile(file).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    progressBar.setVisibility(View.GONE);
                    playButton.setVisibility(View.VISIBLE);
                    Toast.makeText(adapter.chat, adapter.chat.getResources().getString(R.string.add_gp2), Toast.LENGTH_SHORT).show();
                }
            }).addOnProgressListener(new OnProgressListener<FileDownloadTask.TaskSnapshot>() {
                @Override
                public void onProgress(@NonNull FileDownloadTask.TaskSnapshot snapshot) {
                    // Percent of bytes received, so 250 of 1000 bytes gives 25.0.
                    progressBar.setProgress((float) (snapshot.getBytesTransferred() * 100.0 / snapshot.getTotalByteCount()));
                }
            }).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(FileDownloadTask.TaskSnapshot snapshot) {
                    progressBar.setVisibility(View.GONE);
                    // Boolean.TRUE.equals treats a null crypted flag as false. Decryption replaces
                    // the downloaded bytes with plain audio, so a later click finds the file at
                    // the downloaded path and plays it without decrypting again.
                    if (Boolean.TRUE.equals(message.getCrypted())) decryptInPlace(file);
                    // No player is built once the activity is finishing.
                    if (!adapter.chat.isFinishing()) playAudio(file);
                }
            });
        }
    }

    // Same key choice as ChatViewHolder.setMessageText: own messages use secretKey, the buddy's the
    // AES key unwrapped with buddyPrivateKey. On failure the file stays as downloaded.
    private void decryptInPlace(File file) {
        try {
            SecretKey key = Chatting_buddy.currentUid.equals(message.getSentby()) ? Chatting_buddy.secretKey
                    : CryptoUtils.rsaDecryptAesKey(message.getEsk().toBytes(), Chatting_buddy.buddyPrivateKey);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // Uses AES-GCM with a 128-bit tag and the IV stored on the message. doFinal fails if
            // the key or the data do not match, and the catch below absorbs that failure.
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, message.getIv().toBytes()));
            // Reads the whole file into memory, decrypts it in one step and writes the result over
            // the same file.
            CryptoUtils.writeBytesToFile(cipher.doFinal(CryptoUtils.readUriBytes(adapter.chat, Uri.fromFile(file))), file);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void playAudio(File file) {
        // A new player is built for every play, and it is released only in the STATE_ENDED branch
        // below.
        final ExoPlayer audioPlayer = new ExoPlayer.Builder(adapter.chat).build();
        controlView.setPlayer(audioPlayer);
        controlView.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.GONE);
        audioPlayer.setMediaItem(MediaItem.fromUri(Uri.fromFile(file)));
        audioPlayer.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int playbackState) {
                if (playbackState == Player.STATE_ENDED) {
                    // The player is detached from the view before it is released, so the view no
                    // longer holds a released player.
                    controlView.setPlayer(null);
                    audioPlayer.release();
                    playButton.setVisibility(View.VISIBLE);
                }
            }
        });
        // prepare comes after setMediaItem so that the player loads this file.
        audioPlayer.prepare();
        audioPlayer.play();
    }

    ChatAudioPlayClickListener(ChatMessageAdapter adapter, LinearLayout chatLayout, chatting_buddy_java message,
                               ImageButton playButton, Chatting_buddy.ChatViewHolder holder,
                               PlayerControlView controlView, View playView, CircularProgressBar progressBar) {
        this.adapter = adapter;
        this.chatLayout = chatLayout;
        this.message = message;
        this.playButton = playButton;
        this.holder = holder;
        this.controlView = controlView;
        this.playView = playView;
        this.progressBar = progressBar;
    }
}
