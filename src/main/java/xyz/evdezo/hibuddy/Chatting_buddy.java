/*
 * Runs the one-to-one chat screen between the signed-in user and one buddy. It streams the pair's
 * Firestore messages into a RecyclerView and sends text, images, video, documents and voice clips,
 * with media going to Firebase Storage under the sender and buddy uids. Both users reach the same
 * message collection by ordering their two uids. Images and voice clips are encrypted with a
 * per-buddy AES key, which is kept in shared preferences under an Android Keystore key and also
 * wrapped with the buddy's RSA public key read from the Pubkeys collection. The static fields
 * carry the uid and keys into the static ChatViewHolder, which decrypts text and picks local or
 * remote media for each row.
 */
package xyz.evdezo.hibuddy;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Size;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.Blob;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageException;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import uk.co.senab.photoview.PhotoView;

/**
 * The activity is its own click and touch listener. One onClick dispatches on the view reference
 * for every button, and the mic button's press and release go through onTouch.
 */
public class Chatting_buddy extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {

    /**
     * currentUid, buddyName, selectionMode, buddyPrivateKey and secretKey are static so the static
     * ChatViewHolder can read them while binding rows. currentUid picks bubble colour and
     * decryption path, secretKey decrypts the user's own messages, and buddyPrivateKey unwraps the
     * key on the buddy's messages. Being static, they are shared by every instance of this screen.
     */
    static String currentUid = "";
    static String buddyName = "";
    static Boolean selectionMode = false;
    static PrivateKey buddyPrivateKey = null;
    static SecretKey secretKey = null;
    private RecyclerView chatList;
    ImageButton sendButton;
    ImageButton addImageButton;
    ImageButton addVideoButton;
    ImageButton addFileButton;
    ImageButton micButton;
    RelativeLayout optionsLayout;
    TextView uploadPercText;
    RelativeLayout chatLayout;
    ProgressBar uploadProgress;
    private ProgressBar videoProgress;
    ExoPlayer player;
    private PlayerView videoView;
    PhotoView photoZoom;
    private TextView encryptInfoView;
    PhotoView thumbnailView;
    // variables for toolbar start
    Toolbar toolbar;
    private TextView titleView;
    ImageView buddyImage;
    // toolbar end
    private LinearLayoutManager layoutManager;
    EditText messageInput;
    String buddyUid = "";
    LinearLayout containerLayout;
    ImageView attachButton;
    ImageView emojiButton;
    /**
     * pendingUri is not read or written by any method in this class.
     */
    Uri pendingUri = null;
    FirebaseFirestore firestore;
    FirebaseStorage storage;
    String forwardPost = "";
    TextView loadingText;
    /**
     * Storage URL of the selected message's media. The delete dialog removes that Storage object
     * when this is non-empty.
     */
    String mediaPath = "";
    Uri fileUri = null;
    Uri sharedImageUri = null;
    StorageReference storageRef;
    Uri videoUri = null;
    private FirebaseAuth auth;
    SharedPreferences prefs;
    private final int imageRequestCode = 2;
    /**
     * Id of the message the delete dialog removes from the pair's collection.
     */
    String messageId = "";
    FirestoreRecyclerAdapter<chatting_buddy_java, ChatViewHolder> adapter;

    /**
     * Set from a picker result and read later by the image encryption thread.
     */
    private Uri pickedUri = null;
    Uri tempUri = null;
    private int videoRequestCode = 3;
    String pendingName;
    private int fileRequestCode = 4;
    int selectedItems = 0;
    String draftText = "";
    /**
     * Set by the mic long-press and cleared on release, so a plain tap that never reached a long
     * press does not call finishRecording.
     */
    private Boolean isRecording = false;
    private MediaRecorder recorder;
    File audioFile = null;
    /**
     * Start time in milliseconds of the current recording. It names the local file aud<time>.3gp
     * and is passed to sendAudio, which builds the same name for pendingName.
     */
    Long recordTime = null;
    /**
     * The buddy's RSA public key, filled asynchronously by loadBuddyPublicKey and null until that
     * callback succeeds.
     */
    private PublicKey publicKey = null;
    /**
     * Keystore AES key that encrypts secretKey in the seckey preferences. It must be loaded before
     * loadSecretKey runs, because that method uses it in both branches.
     */
    private SecretKey keystoreKey = null;
    /**
     * secretKey encrypted with the buddy's public key, set as a side effect of encryptFileBytes.
     */
    Blob wrappedKey = null;
    /**
     * True after a successful encryptFileBytes and set back to false on each fallback to a plain
     * send. It is one field shared by all send threads.
     */
    Boolean encrypted = false;
    /**
     * Kept so onDestroy can remove the buddy profile listener.
     */
    private ListenerRegistration profileListener;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Image picker result. Reading, encrypting and writing the whole image happen on a new
        // thread so this file work does not block the UI thread.
        if ((requestCode == imageRequestCode && resultCode == RESULT_OK)) {

            if (data != null) {
                pickedUri = data.getData();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The IV is wrapped in mediaKeyBlob and passed as the mediaKey
                            // argument, so it travels with the send next to the ciphertext.
                            byte[] plain = CryptoUtils.readUriBytes(Chatting_buddy.this, pickedUri);
                            byte[] ivImage = CryptoUtils.generateGcmIv();
                            Blob mediaKeyBlob = Blob.fromBytes(ivImage);
                            Blob ciphertextBlob = encryptFileBytes(plain, ivImage);

                            // The ciphertext goes to images/sent under the app's private files dir
                            // as temp<millis>.jpg. The .jpg extension is kept although the content
                            // is ciphertext.
                            File outDir = new File(getFilesDir(), "Bandhoo/images/sent");
                            if (!outDir.exists()) outDir.mkdirs();
                            String fname = "temp" + Calendar.getInstance().getTimeInMillis();
                            File outFile = new File(outDir, fname + ".jpg");

                            outFile = CryptoUtils.writeBytesToFile(ciphertextBlob.toBytes(), outFile);
                            // A result of 0 or 1 byte counts as a failed write, and the original
                            // picked uri is then sent with no file and no key.
                            if (outFile.length() > 1) {
                                // FileProvider turns the private file into a content uri. The
                                // authority string must match a provider the app declares, or
                                // getUriForFile throws.
                                Uri encryptedUri = FileProvider.getUriForFile(
                                        getApplicationContext(),
                                        "xyz.evdezo.hibuddy.fileProvider",
                                        outFile);
                                // The original uri is still passed first because the thumbnail is
                                // cut from the plain image, while the encrypted uri is what gets
                                // uploaded.
                                sendImageWithThumbnail(pickedUri, encryptedUri, outFile, mediaKeyBlob);
                            } else {
                                encrypted = false;
                                sendImageWithThumbnail(pickedUri, pickedUri, null, null);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            encrypted = false;
                            // On any failure, including a null blob from encryptFileBytes, the
                            // image is not sent and the user is told.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(Chatting_buddy.this, getResources().getString(R.string.add_gp2), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }).start();

            } else {
                Toast.makeText(Chatting_buddy.this, getResources().getString(R.string.add_gp2), Toast.LENGTH_SHORT).show();
            }

        }

        // Picked videos get no encryption step and go straight to sendVideo.
        if ((resultCode == RESULT_OK) && (requestCode == videoRequestCode)) {
            Uri selectedVideoUri = data.getData();
            sendVideo(selectedVideoUri);
        }

        if (requestCode == fileRequestCode && resultCode == RESULT_OK) {
            if (data != null) {
                pickedUri = data.getData();
                // The size in bytes divided by 1024 gives KB, so the cap is under 10,000 KB. A 9
                // MB PDF is 9,437,184 bytes, 9216 KB, and is sent. A 10 MB one is 10,240 KB and
                // gets a toast instead.
                long size = getUriSize(pickedUri);
                if (size / 1024 < 10000) {
                    sendFile(pickedUri);
                } else
                    Toast.makeText(Chatting_buddy.this, getResources().getString(R.string.ftbcsf3), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onBackPressed() {

        // Back closes one overlay per press, innermost first: zoomed photo, video preview
        // thumbnail, playing video, attach panel, then message selection. Only when none of these
        // is open does the activity go back.
        if (photoZoom.getVisibility() == View.VISIBLE) {
            chatLayout.setVisibility(View.VISIBLE);
            photoZoom.setVisibility(View.GONE);

        } else if (thumbnailView.getVisibility() == View.VISIBLE) {
            videoProgress.setVisibility(View.GONE);
            thumbnailView.setVisibility(View.GONE);
            chatLayout.setVisibility(View.VISIBLE);
        } else if (videoView.getVisibility() == View.VISIBLE) {
            stopPlayback();

        } else if (optionsLayout.getVisibility() == View.VISIBLE) {
            optionsLayout.setVisibility(View.GONE);
        } else if (selectionMode) {
            // Leaving selection mode here also restores the white background of containerLayout.
            resetActionBar();
            containerLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        } else {
            super.onBackPressed();
            if (uploadProgress != null) uploadProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Yes deletes the message whose id is in messageId from the pair's collection, using the same
     * uid ordering as onCreate. When mediaPath holds a Storage URL, the uploaded object is deleted
     * too. Neither delete is awaited before the toolbar resets, and either button leaves selection
     * mode.
     */
    private void showDeleteChatDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.ftbcs2));
        builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                if (currentUid.compareTo(buddyUid) < 0) {

                    firestore.collection("msg_buddy_chat").document(currentUid).collection(buddyUid).
                            document(messageId).delete();

                } else {
                    firestore.collection("msg_buddy_chat").document(buddyUid).collection(currentUid).
                            document(messageId).delete();

                }
                // A null or empty mediaPath means a text-only message, so no Storage delete is
                // attempted.
                if (mediaPath != null && !mediaPath.isEmpty()) {
                    FirebaseStorage.getInstance().getReferenceFromUrl(mediaPath)
                            .delete().addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {

                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {

                            int errorCode = ((StorageException) exception).getErrorCode();
                            String errorMessage = exception.getMessage();
                        }
                    });
                }
                resetActionBar();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                resetActionBar();
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Yes deletes the buddy link in both users' buddies subcollections, then returns to Chatscreen
     * without waiting for those deletes. The messages in msg_buddy_chat are not touched by this
     * dialog.
     */
    private void showRemoveBuddyDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.ftbcs1));
        builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        firestore.collection("users").document(currentUid).
                                collection("buddies").document(buddyUid).
                                delete();

                        firestore.collection("users").document(buddyUid).
                                collection("buddies").document(currentUid).
                                delete();

                    }
                }).start();

                dialog.dismiss();
                Intent intent = new Intent(Chatting_buddy.this, Chatscreen.class);
                startActivity(intent);
                finish();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        androidx.appcompat.app.AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Without RECORD_AUDIO this only requests it. The grant result triggers nothing, so the user
     * must long-press again to record.
     */
    private void startRecording() {

        if (checkRecordPermission()) {

            recorder = new MediaRecorder();
            recordTime = Calendar.getInstance().getTimeInMillis();
            File outDir = new File(getFilesDir(), "Bandhoo/audio/sent");
            if (!outDir.exists()) {
                outDir.mkdirs();
            }
            // The file name uses the same millisecond value kept in recordTime.
            audioFile = new File(outDir, "aud" + recordTime + ".3gp");

            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            // The File overload of setOutputFile exists only from API 26, so older versions get
            // the absolute path string.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                recorder.setOutputFile(audioFile);
            } else
                recorder.setOutputFile(audioFile.getAbsolutePath());

            // A prepare or start failure is swallowed and recorder stays non-null.
            // finishRecording's stop then throws a RuntimeException and the file is deleted.
            try {
                recorder.prepare();
                recorder.start();
            } catch (IOException e) {

            } catch (IllegalStateException ise) {

            }

            Toast.makeText(this, "Say something ", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Called on finger release after a long press. The recorder is always released and nulled, so
     * the next long press builds a fresh one.
     */
    private void finishRecording() {

        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // Nothing valid was recorded, so the partial file is removed.
                audioFile.delete();
            }
            recorder.release();
            recorder = null;

            // Only a recording longer than one byte is sent. The encrypted copy is written to the
            // audio folder as temp<millis>.3gp, while the plain recording stays in audio/sent.
            if (audioFile != null && audioFile.length() > 1) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            byte[] plain = CryptoUtils.readUriBytes(Chatting_buddy.this, Uri.fromFile(audioFile));
                            byte[] ivImage = CryptoUtils.generateGcmIv();
                            Blob mediaKeyBlob = Blob.fromBytes(ivImage);
                            Blob ciphertextBlob = encryptFileBytes(plain, ivImage);

                            File outDir = new File(getFilesDir(), "Bandhoo/audio");
                            if (!outDir.exists()) outDir.mkdirs();
                            String fname = "temp" + Calendar.getInstance().getTimeInMillis();
                            File outFile = new File(outDir, fname + ".3gp");
                            outFile = CryptoUtils.writeBytesToFile(ciphertextBlob.toBytes(), outFile);
                            // If encryption leaves an empty file, or anything throws (including
                            // toBytes on the null that encryptFileBytes returns without keys), the
                            // plain recording is sent with a null key.
                            if (outFile.exists() && outFile.length() > 1) {
                                sendAudio(outFile, mediaKeyBlob, recordTime);
                            } else {
                                encrypted = false;
                                sendAudio(audioFile, null, recordTime);
                            }
                        } catch (Exception e) {
                            encrypted = false;
                            sendAudio(audioFile, null, recordTime);
                        }

                    }
                }).start();

            }
        }

    }

    /**
     * Public entry for ending playback, used by the player listeners and by Back. It only releases
     * the player.
     */
    public void stopPlayback() {
        releasePlayer();
    }

    /**
     * Leaves message selection. It swaps the menu back to menu3, shows the buddy avatar and stored
     * name, and zeroes the selected count.
     */
    public void resetActionBar() {
        selectionMode = false;
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.menu3);
        buddyImage.setVisibility(View.VISIBLE);
        toolbar.setTitle(buddyName);
        selectedItems = 0;
    }

    /**
     * Every registered view is compared by reference. The checks are separate ifs, but any one
     * view matches only one of them.
     */
    @Override
    public void onClick(View v) {

        if (v == emojiButton) {
            FragmentManager fm = getSupportFragmentManager();
            StickersFragment sf = new StickersFragment();
            sf.show(fm, "Hibuddy");
        }

        if (v == attachButton) {
            if (optionsLayout.getVisibility() == View.VISIBLE) {
                optionsLayout.setVisibility(View.GONE);
            } else
                optionsLayout.setVisibility(View.VISIBLE);
        }

        if (v == addImageButton) {
            optionsLayout.setVisibility(View.GONE);
            // When storage permission is missing, checkStoragePermission requests it and the
            // picker is not opened on this tap.
            if (checkStoragePermission()) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                // The literal 2 equals imageRequestCode, which onActivityResult checks to route
                // the result.
                startActivityForResult(intent, 2);
            }

        }
        if (v == addVideoButton) {

            optionsLayout.setVisibility(View.GONE);
            if (checkStoragePermission()) {
                Intent intent = new Intent();
                intent.setType("video/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.ftbcsv)), videoRequestCode);
            }

        }
        if (v == addFileButton) {

            optionsLayout.setVisibility(View.GONE);

            if (checkStoragePermission()) {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.setType("*/*");
                intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"application/msword", "application/pdf"});
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.ftbcsf2)), fileRequestCode);

            }
        }

        if (v == sendButton) {

            sendText();
        }

        if (v == optionsLayout) {
            optionsLayout.setVisibility(View.GONE);
        }

        // Tapping the toolbar, the avatar or the title all open the buddy info screen with both
        // uids.
        if ((v == toolbar) || (v == buddyImage) || (v == titleView)) {
            Intent intent = new Intent(Chatting_buddy.this, buddy_info_screen.class);
            intent.putExtra("useruid", buddyUid);
            intent.putExtra("uid", currentUid);
            startActivity(intent);

        }
        if (v == encryptInfoView) {
            showEncryptionInfo();
        }

    }

    /**
     * Only trimmed text is sent; whitespace-only input shows a toast instead. The box is cleared
     * before the send thread starts, and the thread gets the immutable trimmed string, so later
     * typing cannot change what is sent. chatRefHolder is a one-element array handed to
     * SendMessageTask with its slot null.
     */
    private void sendText() {
        CollectionReference[] chatRefHolder = new CollectionReference[1];

        if ((messageInput.getText()).toString().trim().length() > 0) {

            String messageText = messageInput.getText().toString().trim();

            messageInput.setText(null);


            Thread thread = new Thread(new SendMessageTask(Chatting_buddy.this, messageText, chatRefHolder));
            thread.start();
        } else {
            Toast.makeText(Chatting_buddy.this, getResources().getString(R.string.ftbcs3), Toast.LENGTH_SHORT).show();
            return;
        }
    }

    private void showEncryptionInfo() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("End to end encryption");
        builder.setMessage("Text messages, Images and Audio messages, sent in this  chatting are end to end encrypted. Even team Bandhoo can not read these messages !");
        builder.setCancelable(true);
        builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Order matters here. Views and listeners are bound first, the buddy uid is read from the
     * intent, and only then are the pair collection and adapter built, because the collection path
     * depends on comparing both uids.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new screen starts with nothing selected, whatever an earlier one left.
        selectionMode = false;
        setContentView(R.layout.activity_chatting_buddy);
        toolbar = (Toolbar) findViewById(R.id.toolbar_buddychat);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Bandhoo");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setElevation(4.9f);
        chatList = (RecyclerView) findViewById(R.id.buddy_chat);
        chatList.setHasFixedSize(false);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        layoutManager.setStackFromEnd(true);
        chatList.setLayoutManager(layoutManager);
        photoZoom = (PhotoView) findViewById(R.id.photo_zoom);
        sendButton = findViewById(R.id.btnsend);
        sendButton.setOnClickListener(this);
        micButton = findViewById(R.id.btnsendmic);
        micButton.setOnTouchListener(this);

        optionsLayout = findViewById(R.id.lay_show_options);
        optionsLayout.setOnClickListener(this);
        addImageButton = findViewById(R.id.btn_addimage);
        addImageButton.setOnClickListener(this);
        addVideoButton = findViewById(R.id.btn_addvideo);
        addVideoButton.setOnClickListener(this);
        uploadPercText = (TextView) findViewById(R.id.txt_upload_perc);
        uploadPercText.setVisibility(View.GONE);
        uploadProgress = (ProgressBar) findViewById(R.id.progress_file_upload);
        videoProgress = (ProgressBar) findViewById(R.id.vbar);

        thumbnailView = findViewById(R.id.img_tn);

        addFileButton = findViewById(R.id.btn_addotherfile);
        addFileButton.setOnClickListener(this);
        messageInput = (EditText) findViewById(R.id.txtmsg);
        photoZoom = (PhotoView) findViewById(R.id.photo_zoom);
        videoView = findViewById(R.id.videoview);
        loadingText = (TextView) findViewById(R.id.txt_loading);
        chatLayout = (RelativeLayout) findViewById(R.id.recycle_buddychat);

        auth = FirebaseAuth.getInstance();
        storageRef = FirebaseStorage.getInstance().getReference();

        encryptInfoView = findViewById(R.id.nnmm);
        encryptInfoView.setOnClickListener(this);
        prefs = getSharedPreferences("basicinfo",
                MODE_PRIVATE);
        String language = prefs.getString("language", null);


        // A uid saved under curr_user takes priority, and FirebaseAuth is asked only when the
        // preferences hold none.
        currentUid = prefs.getString("curr_user", null);
        if (currentUid == null) {
            currentUid = auth.getCurrentUser().getUid();
        }

        // A saved language code replaces the resources locale for later string lookups. Views
        // already inflated by setContentView keep the text they were given.
        if (language != null) {
            Locale locale = new Locale(language);
            Resources resources = getResources();
            DisplayMetrics dm = resources.getDisplayMetrics();
            Configuration config = resources.getConfiguration();
            config.locale = locale;
            resources.updateConfiguration(config, dm);
        }

        // toolbar content setup start

        buddyImage = (ImageView) toolbar.findViewById(R.id.buddy_image);
        toolbar.setOnClickListener(this);
        titleView = (TextView) toolbar.findViewById(R.id.txt_toolbar_title);
        buddyImage.setOnClickListener(this);
        titleView.setOnClickListener(this);
        attachButton = (ImageView) findViewById(R.id.addfile);
        attachButton.setOnClickListener(this);
        emojiButton = (ImageView) findViewById(R.id.addemogi);
        emojiButton.setOnClickListener(this);
        // toolbar content setup end
        firestore = FirebaseFirestore.getInstance();
        storage = FirebaseStorage.getInstance();

        if (getIntent() != null) {
            // The buddy uid must arrive in the extras under useruid, and the live profile listener
            // starts immediately with it.
            buddyUid = getIntent().getExtras().getString("useruid");
            loadBuddyProfile(buddyUid);
            sharedImageUri = getIntent().getParcelableExtra("shared_image_uri");
            fileUri = getIntent().getParcelableExtra("urifile");
            videoUri = getIntent().getParcelableExtra("urivideo");
        }
        Query query;
        CollectionReference chatRef = null;

        // The smaller uid by String.compareTo owns the document and the larger one names the
        // subcollection, so both users open the same collection. For uids abc and xyz, either side
        // gets msg_buddy_chat/abc/xyz. Equal uids take the else branch, which yields the same
        // path.
        if (currentUid.compareTo(buddyUid) < 0) {
            chatRef = firestore.collection("msg_buddy_chat").document(currentUid).
                    collection(buddyUid);

        } else {
            chatRef = firestore.collection("msg_buddy_chat").document(buddyUid).
                    collection(currentUid);

        }
        // Messages are ordered by the sentat field, oldest first. stackFromEnd on the layout
        // manager keeps the newest at the bottom of the screen.
        query = chatRef.orderBy("sentat");
        FirestoreRecyclerOptions<chatting_buddy_java> options = new FirestoreRecyclerOptions.Builder<chatting_buddy_java>().
                setQuery(query, chatting_buddy_java.class).build();
        adapter = new ChatMessageAdapter(this, options, chatRef, query);
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                loadingText.setVisibility(View.GONE);
                int messageCount = adapter.getItemCount();
                int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                // Scrolls only when no row was visible yet, or when the insert is the last row and
                // the user was looking at the row just before it. Example: with 10 messages and
                // row 9 visible, a new one arrives at 10 and the count becomes 11; 10 >= 10 and 9
                // == 10 - 1, so the list scrolls. A user scrolled up to row 5 stays put.
                if (lastVisiblePosition == -1 || (positionStart >= (messageCount - 1) &&
                        lastVisiblePosition == (positionStart - 1))) {
                    chatList.scrollToPosition(positionStart);
                }

            }
        });
        chatList.setAdapter(adapter);

        adapter.notifyDataSetChanged();

        // A long press starts recording; the matching release is handled in onTouch.
        micButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                isRecording = true;
                startRecording();
                return true;
            }
        });

        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any text shows the send button and hides the mic, and an empty box swaps them
                // back, so only one of the two is ever visible.
                if (s.length() != 0) {
                    sendButton.setVisibility(View.VISIBLE);
                    micButton.setVisibility(View.GONE);
                } else {
                    micButton.setVisibility(View.VISIBLE);
                    sendButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The four calls run in this order on one thread. ensureKeyPair and loadBuddyPublicKey
        // only start Firestore reads and return at once, and their keys arrive later in callbacks.
        // getKeystoreKey must finish before loadSecretKey, which wraps or unwraps the stored AES
        // key with keystoreKey.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ensureKeyPair(currentUid, buddyUid);

                loadBuddyPublicKey(currentUid, buddyUid);

                // Both lookups are keyed by buddyUid, so each buddy gets its own Keystore key and
                // its own stored AES key.
                keystoreKey = getKeystoreKey(buddyUid);
                secretKey = loadSecretKey(buddyUid);
            }
        }).start();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu3, menu);
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Each menu id is tested independently, and the super call still runs for every item.
        if (id == R.id.buddy_info) {

            Intent intent = new Intent(Chatting_buddy.this, buddy_info_screen.class);
            intent.putExtra("useruid", buddyUid);
            intent.putExtra("uid", currentUid);
            startActivity(intent);
        }

        if (id == R.id.delete) {
            showDeleteChatDialog();
        }
        if (id == R.id.fwd_post) {

            // Selection mode ends before the forward screen opens with forwardPost and both uids.
            resetActionBar();
            Intent intent = new Intent(Chatting_buddy.this, fwd_post_screen.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.putExtra("key_post", forwardPost);
            intent.putExtra("uidold", currentUid);
            intent.putExtra("bidold", buddyUid);
            startActivity(intent);

        }
        // Home ends selection mode when it is on, and otherwise behaves like Back, including its
        // overlay closing order.
        if (id == android.R.id.home) {

            if (selectionMode) {
                resetActionBar();
            } else
                onBackPressed();
        }
        if (id == R.id.remove_buddy) {
            showRemoveBuddyDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback stops whenever the screen loses focus. releasePlayer also brings the chat list
        // back.
        releasePlayer();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Neither grant branch does anything. Code 1 comes from the storage check and code 2 from
        // the audio check, and after granting the user repeats the action.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            }
        }

        if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            }
        }
    }

    /**
     * The adapter listens only between onStart and onStop. initPlayer rebuilds the player that
     * onStop released, and all notifications this app has shown are cleared once the chat is
     * visible.
     */
    @Override
    public void onStart() {
        super.onStart();
        adapter.startListening();
        initPlayer();
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();

    }

    @Override
    public void onStop() {
        super.onStop();
        if (adapter != null) {
            // Listening stops here so no snapshot updates arrive while the screen is hidden;
            // onStart starts it again.
            adapter.stopListening();
        }
        releasePlayer();

    }

    @Override
    protected void onDestroy() {
        // The profile snapshot listener is left running across onStop and is removed only when the
        // activity is destroyed.
        super.onDestroy();
        if (profileListener != null) {
            profileListener.remove();
        }
    }

    /**
     * Returns false on down and up so the button's own long-click detection still runs. A release
     * after a long press ends the recording, and other mic actions return true as consumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v == micButton) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    return false;
                case MotionEvent.ACTION_UP:

                    if (isRecording) {
                        isRecording = false;
                        finishRecording();
                    }

                    return false;
            }
        }
        return true;
    }

    /**
     * This reads the public key the buddy published for this pair. uploadPublicKey(buddy, me) on
     * the buddy's device writes Pubkeys/buddy/me/me with a field named by my uid. This read uses
     * exactly that path and field. If the document is missing or the read fails, publicKey stays
     * null, images are not sent and audio is sent unencrypted.
     */
    private void loadBuddyPublicKey(String currentUid, String buddyUid) {
        firestore.collection("Pubkeys").document(buddyUid).collection(currentUid)
                .document(currentUid).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    DocumentSnapshot doc = task.getResult();
                    if (doc.exists()) {

                        try {
                            // The key is stored X.509-encoded under a field named by the current
                            // uid. If that field is absent, getBlob returns null, toBytes throws,
                            // and the RuntimeException branch leaves publicKey null.
                            byte[] pub = doc.getBlob(currentUid).toBytes();
                            KeyFactory kf = KeyFactory.getInstance("RSA");
                            publicKey = kf.generatePublic(new X509EncodedKeySpec(pub));

                        } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
                            e.printStackTrace();
                        } catch (RuntimeException re) {

                        }

                    }
                }
            }
        });
    }

    /**
     * Checks whether this user has already published a public key for this buddy at
     * Pubkeys/me/buddy/buddy. If so, the matching private key is loaded from the Android Keystore
     * alias "assy" plus buddyUid into buddyPrivateKey. If the document or that Keystore entry is
     * missing, a new pair is generated and published, replacing the old public key. A failed read
     * changes nothing.
     */
    private void ensureKeyPair(String currentUid, String buddyUid) {
        firestore.collection("Pubkeys").document(currentUid).collection(buddyUid).
                document(buddyUid).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    DocumentSnapshot doc = task.getResult();
                    if (doc.exists()) {
                        try {
                            KeyStore kstore = KeyStore.getInstance("AndroidKeyStore");
                            kstore.load(null);
                            KeyStore.Entry entry = kstore.getEntry("assy" + buddyUid, null);
                            if (entry != null) {
                                KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) entry;
                                buddyPrivateKey = privateKeyEntry.getPrivateKey();

                            } else {
                                uploadPublicKey(currentUid, buddyUid);
                            }

                        } catch (KeyStoreException e) {
                            e.printStackTrace();
                        } catch (CertificateException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (NoSuchAlgorithmException e) {
                            e.printStackTrace();
                        } catch (UnrecoverableEntryException e) {
                            e.printStackTrace();
                        }


                    } else {

                        uploadPublicKey(currentUid, buddyUid);

                    }
                }
            }
        });

    }

    /**
     * Live listener on the buddy's user document. Every change updates the toolbar name and
     * avatar, and the registration is kept so onDestroy can remove it.
     */
    private void loadBuddyProfile(String buddyUid) {

        profileListener = firestore.collection("users").document(buddyUid)
                .addSnapshotListener(new EventListener<DocumentSnapshot>() {
                    @Override
                    public void onEvent(@Nullable DocumentSnapshot snapshot, @Nullable FirebaseFirestoreException e) {
                        if (snapshot != null && snapshot.exists()) {
                            if (snapshot.get("name") != null) {
                                // buddyName is also what resetActionBar restores as the title. An
                                // empty name shows a fixed fallback title instead.
                                buddyName = (String) snapshot.get("name");

                                if (!TextUtils.isEmpty(buddyName)) {

                                    titleView.setText(buddyName);
                                } else titleView.setText("Bandhoo");


                            }

                            if (snapshot.get("image") != null) {
                                String fotoUrl = (String) snapshot.get("image");
                                if (fotoUrl != null && !fotoUrl.isEmpty()) {

                                    // Glide refuses loads for a destroyed activity, so a snapshot
                                    // arriving while the activity finishes skips the image load.
                                    if (!isFinishing()) {
                                        // The avatar is loaded at 150 px, centre-cropped, without
                                        // animation, with full disk caching and a 1% thumbnail
                                        // pass shown first.
                                        Glide.with(Chatting_buddy.this)
                                                .load(fotoUrl)
                                                .apply(RequestOptions.overrideOf(150, 150)
                                                        .centerCrop()
                                                        .dontAnimate()
                                                        .diskCacheStrategy(DiskCacheStrategy.ALL))
                                                .thumbnail(0.01f)
                                                .into(buddyImage);
                                    }
                                } else {
                                    buddyImage.setImageResource(R.mipmap.placeholder);
                                }
                            } else {
                                buddyImage.setImageResource(R.mipmap.placeholder);
                            }
                        }
                    }
                });
    }

    /**
     * Asks the content provider for OpenableColumns.SIZE in bytes. When there is no row or the
     * size is null, it uses the length of a File at the uri's path, which is 0 if no such file
     * exists, so -1 is never returned.
     */
    private long getUriSize(Uri uri) {
        long size = -1;
        Cursor c = getContentResolver().query(uri, new String[]{OpenableColumns.SIZE}, null, null, null);
        if (c != null) {
            if (c.moveToFirst() && !c.isNull(0)) size = c.getLong(0);
            c.close();
        }
        return size >= 0 ? size : new File(uri.getPath()).length();
    }

    /**
     * Only an active wifi or mobile network counts. Any other network type, or no active network,
     * returns false.
     */
    private boolean isConnectedtoInternet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null) {
                if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                    return true;
                } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                    return true;
                }

            }
        }
        return false;
    }

    /**
     * WRITE_EXTERNAL_STORAGE is checked only on API 23 to 28. Below 23 permissions are granted at
     * install, and from 29 on it is not checked, so both of those ranges return true.
     */
    private boolean checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= 23 && Build.VERSION.SDK_INT <= 28) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }

            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns true only when RECORD_AUDIO is already granted. Otherwise it requests it with code 2
     * on API 23 and later, and returns false so this attempt does not record.
     */
    private boolean checkRecordPermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED) {
            // Permission granted
            return true;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.RECORD_AUDIO}, 2);
            }
            return false;
        }
    }

    /**
     * getFrameAtTime takes microseconds, so 1000 means the first millisecond, snapped to the
     * closest sync frame. Any failure returns null, and the retriever is released either way.
     */
    private Bitmap getVideoThumbnail(Chatting_buddy activity, Uri videoUri) {
        MediaMetadataRetriever mediaMetadataRetriever = null;
        Bitmap bm = null;
        try {
            mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(activity, videoUri);
            bm = mediaMetadataRetriever.getFrameAtTime(1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != mediaMetadataRetriever) try { mediaMetadataRetriever.release(); } catch (IOException e) { e.printStackTrace(); }
        }
        return bm;
    }

    /**
     * Writes the bitmap as a quality-100 JPEG named thumbnail<millis>.jpeg under the cache dir and
     * returns a file uri. If that throws, it inserts the bitmap into the shared MediaStore and
     * returns that content uri instead. It returns null when both fail.
     */
    private Uri saveThumbnail(Bitmap bmp) {
        Uri uri = null;
        try {

            File mFolder = new File(getCacheDir(), "Bandhoo/thumbnail");
            if (!mFolder.exists()) {
                mFolder.mkdirs();
            }
            File file = new File(mFolder.getAbsolutePath(), "thumbnail" + Calendar.getInstance().getTimeInMillis() + ".jpeg");
            FileOutputStream out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            uri = Uri.fromFile(new File(file.getAbsolutePath()));
        } catch (Exception e1) {

            String path = MediaStore.Images.Media.insertImage(
                    Chatting_buddy.this.getContentResolver(), bmp, "title", null);
            if (path != null) {
                uri = Uri.parse(path);
            }

        }
        return uri;
    }

    /**
     * Loads the Keystore secret key stored under the given alias (onCreate passes buddyUid) and
     * creates one through CryptoUtils when none exists. Any Keystore error returns null.
     */
    private SecretKey getKeystoreKey(String myUid) {
        SecretKey kst = null;
        try {
            KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
            ks.load(null);
            KeyStore.SecretKeyEntry se = (KeyStore.SecretKeyEntry) ks.getEntry(myUid, null);
            if (se != null) {
                kst = se.getSecretKey();

            }
            if (kst == null) {
                kst = CryptoUtils.generateKeystoreAesKey(myUid);
            }

        } catch (KeyStoreException kse) {
            kse.printStackTrace();
        } catch (CertificateException c) {
            c.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } catch (NoSuchAlgorithmException ne) {
            ne.printStackTrace();
        } catch (UnrecoverableEntryException ue) {
            ue.printStackTrace();
        } catch (NoSuchProviderException nsp) {
            nsp.printStackTrace();
        }

        return kst;

    }

    /**
     * The stored value is base64(ciphertext),base64(iv) in the seckey preferences, keyed by the
     * given uid. The first call makes a random AES key, encrypts it with keystoreKey in GCM and
     * saves it. Later calls split on the comma, which is exact because base64 has no commas, and
     * decrypt with a 128-bit tag. Either way the raw AES key is returned.
     */
    private SecretKey loadSecretKey(String myUid) {
        SecretKey sec = null;
        // This reassigns the prefs field, so afterwards it refers to the seckey file, not
        // basicinfo.
        prefs = getSharedPreferences(
                "seckey", MODE_PRIVATE);
        String encodedkey = null;

        encodedkey = prefs.getString(myUid, null);

        if (TextUtils.isEmpty(encodedkey)) {
            try {
                sec = CryptoUtils.generateAesKey();

                // GCM is initialised without an IV so the provider chooses one, since Android
                // Keystore keys by default refuse IVs supplied by the caller. getIV reads that IV
                // back so it can be stored beside the ciphertext.
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                cipher.init(Cipher.ENCRYPT_MODE, keystoreKey);
                byte[] enckv = cipher.getIV();

                byte[] encsv = cipher.doFinal(sec.getEncoded());

                String encryptedKey = Base64.encodeToString(encsv, Base64.DEFAULT);
                String iv = Base64.encodeToString(enckv, Base64.DEFAULT);
                String stored = encryptedKey + "," + iv;
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(myUid, stored);
                // commit writes synchronously, which blocks only the key-loading background
                // thread.
                editor.commit();

            } catch (NoSuchAlgorithmException e) {
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            } catch (IllegalBlockSizeException e) {
                e.printStackTrace();
            } catch (BadPaddingException e) {
                e.printStackTrace();
            }

        } else {

            String[] values = prefs.getString(myUid, null).split(",");
            byte[] sva = Base64.decode(values[0], Base64.DEFAULT);
            byte[] siv = Base64.decode(values[1], Base64.DEFAULT);

            try {
                Cipher ckc = Cipher.getInstance("AES/GCM/NoPadding");
                ckc.init(Cipher.DECRYPT_MODE, keystoreKey, new GCMParameterSpec(128, siv));
                byte[] sk = ckc.doFinal(sva);
                // Rebuilds the AES key from its raw bytes. The static secretKey is set here as
                // well as by the assignment in onCreate's thread.
                sec = new SecretKeySpec(sk, 0, sk.length, "AES");
                secretKey = sec;

            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            } catch (InvalidAlgorithmParameterException e) {
                e.printStackTrace();
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            } catch (IllegalBlockSizeException e) {
                e.printStackTrace();
            } catch (BadPaddingException e) {
                e.printStackTrace();
            } catch (NullPointerException ee) {
                return null;
            }

        }

        return sec;
    }

    /**
     * Generates a key pair through CryptoUtils for uidOther and merges uid plus the encoded public
     * key into Pubkeys/uid/uidOther/uidOther, the document ensureKeyPair checks. The completion
     * callback runs whether the write succeeded or failed, and reloads the private key from alias
     * "assy" plus uidOther into buddyPrivateKey.
     */
    private void uploadPublicKey(String uid, String uidOther) {

        try {
            KeyPair kp = CryptoUtils.generateRsaKeyPair(uidOther);
            Map<String, Object> reg = new HashMap<>();
            reg.put("uid", uid);
            // The field is named by the buddy's uid, and merge keeps any other fields already in
            // the document.
            reg.put("" + uidOther, Blob.fromBytes(kp.getPublic().getEncoded()));

            firestore.collection("Pubkeys").document(uid).collection(uidOther).
                    document(uidOther).set(reg, SetOptions.merge()).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {

                    try {
                        KeyStore kstore = KeyStore.getInstance("AndroidKeyStore");
                        kstore.load(null);
                        KeyStore.Entry entry = kstore.getEntry("assy" + uidOther, null);
                        if (entry != null) {
                            KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) entry;
                            buddyPrivateKey = privateKeyEntry.getPrivateKey();

                        }
                    } catch (KeyStoreException e) {
                        e.printStackTrace();
                    } catch (UnrecoverableEntryException e) {
                        e.printStackTrace();
                    } catch (CertificateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    }


                }
            });


        } catch (NoSuchAlgorithmException | NoSuchProviderException | InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }


    }

    /**
     * This encrypts the bytes with the shared per-buddy AES key and the given IV. As side effects
     * it sets wrappedKey to that AES key encrypted with the buddy's RSA public key, and sets
     * encrypted to true. Both sides can therefore decrypt: the sender with secretKey, the buddy
     * with their private key. If either key is not loaded yet, it returns null. The image caller
     * then throws on toBytes() and sends nothing, and the audio caller sends the plain file.
     */
    final Blob encryptFileBytes(byte[] loaded, byte[] imageIV) {

        Blob blb = null;
        if ((secretKey != null) && (publicKey != null)) {
            try {
                // The caller's IV is used as given, so every call needs a fresh one. The image and
                // audio paths each generate a new IV per send.
                byte[] vf = CryptoUtils.aesGcmEncrypt(loaded, secretKey, imageIV);
                blb = Blob.fromBytes(vf);
                byte[] uu = CryptoUtils.rsaEncryptAesKey(secretKey, publicKey);
                wrappedKey = Blob.fromBytes(uu);
                encrypted = true;

            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            } catch (IllegalBlockSizeException e) {
                e.printStackTrace();
            } catch (BadPaddingException e) {
                e.printStackTrace();
            } catch (InvalidAlgorithmParameterException e) {
                e.printStackTrace();
            }
        }

        return blb;
    }


    // send audio message start

    private void sendAudio(File audioFiletoSend, Blob mediaKey, Long timemili) {

        if (!isConnectedtoInternet(Chatting_buddy.this)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(Chatting_buddy.this, getResources().getString(R.string.internet), Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                uploadPercText.setText(getResources().getString(R.string.uploading) + " 0%");
            }
        });

        CollectionReference chatRef;
        if (currentUid.compareTo(buddyUid) < 0) {
            chatRef = firestore.collection("msg_buddy_chat").document(currentUid).
                    collection(buddyUid);

        } else {
            chatRef = firestore.collection("msg_buddy_chat").document(buddyUid).
                    collection(currentUid);

        }

        String randomKey = chatRef.document().getId();
        // pendingName repeats the aud<millis>.3gp name that startRecording gave the local file.
        pendingName = "aud" + timemili + ".3gp";

        StorageReference imageRef = storageRef.child("sent_audio_buddy")
                .child(currentUid).child(buddyUid)
                .child(randomKey);
        imageRef.putFile(Uri.fromFile(audioFiletoSend))
                .addOnSuccessListener(new AudioUploadHandler(Chatting_buddy.this, imageRef, randomKey, mediaKey, chatRef))
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {


                                Toast.makeText(Chatting_buddy.this, getResources().getString(R.string.add_gp2), Toast.LENGTH_SHORT).show();
                                uploadPercText.setVisibility(View.GONE);
                                uploadProgress.setVisibility(View.GONE);

                            }
                        });
                    }

                })
                .addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onProgress(final UploadTask.TaskSnapshot snapshot) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The percentage is bytes sent over total bytes, times 100. For
                                // example, 384 KB of 1,536 KB gives 25.0, shown as 25% and set as
                                // the bar's progress.
                                double progress = (100.0 * snapshot.getBytesTransferred()) / snapshot.getTotalByteCount();
                                uploadProgress.setProgress((int) progress);
                                if (!isFinishing()) {
                                    uploadPercText.setVisibility(View.VISIBLE);
                                    uploadPercText.setText(getResources().getString(R.string.uploading) + " " + String.valueOf((int) progress) + "%");
                                }
                            }
                        });
                    }
                }).addOnCompleteListener(new OnCompleteListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<UploadTask.TaskSnapshot> task) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        uploadPercText.setVisibility(View.GONE);
                        uploadProgress.setVisibility(View.GONE);

                    }
                });

            }
        });
    }
    // send audio message end

    //----- video message starts here---

    private void sendVideo(Uri videoToSend) {
        // A thumbnail is required before upload. It is taken first from the file path as a micro
        // thumbnail, then as a frame from the retriever; with neither, the video is not sent. The
        // saved thumbnail uri and the video uri go to SendVideoTask on a new thread.
        if (videoToSend != null) {
            if (!isConnectedtoInternet(Chatting_buddy.this)) {
                Toast.makeText(Chatting_buddy.this, getResources().getString(R.string.internet), Toast.LENGTH_SHORT).show();
                return;
            }
            uploadPercText.setText(getResources().getString(R.string.uploading) + " 0%");
            CollectionReference chatRef;
            if (currentUid.compareTo(buddyUid) < 0) {
                chatRef = firestore.collection("msg_buddy_chat").document(currentUid).
                        collection(buddyUid);

            } else {
                chatRef = firestore.collection("msg_buddy_chat").document(buddyUid).
                        collection(currentUid);

            }

            String randomKey = chatRef.document().getId();
            String path = getFilePath(Chatting_buddy.this, videoToSend);
            File videofile = new File(path);
            Bitmap b = ThumbnailUtils.createVideoThumbnail(videofile.getAbsolutePath(), MediaStore.Video.Thumbnails.MICRO_KIND);
            if (b == null) {
                b = getVideoThumbnail(Chatting_buddy.this, videoToSend);
            }
            if (b == null) {
                Toast.makeText(Chatting_buddy.this, getResources().getString(R.string.add_gp2), Toast.LENGTH_SHORT).show();
                return;
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            b.compress(Bitmap.CompressFormat.PNG, 100, baos);
            Uri tnUri = saveThumbnail(b);

            if (tnUri != null) {

                Thread thread = new Thread(new SendVideoTask(Chatting_buddy.this, randomKey, tnUri, videoToSend, chatRef));
                thread.start();
            }
        }
    }

    /**
     * Tries three sources in order: a document-provider video id, the DATA column of the uri
     * itself, and finally the uri's own path. The result can therefore name a path with no real
     * file behind it.
     */
    final String getFilePath(Context context, Uri uri) {
        String selectedVideoPath = getVideoPathFromDocument(uri, context);
        if (selectedVideoPath != null) return selectedVideoPath;
        String path = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow(proj[0]);
                path = cursor.getString(columnIndex);
            }
            cursor.close();
        }

        return path == null ? uri.getPath() : path;
    }

    /**
     * A document id such as video:42 is split on the colon, and the part after it is looked up as
     * _id in the external video store. Ids without a colon and non-document uris return null.
     */
    private String getVideoPathFromDocument(Uri uri, Context context) {
        String documentId = null;
        if (DocumentsContract.isDocumentUri(context, uri)) {

            documentId = DocumentsContract.getDocumentId(uri);
            String[] bits = documentId.split(":");
            if (bits.length < 2) return null;
            String id = bits[1];

            String[] colNames = {MediaStore.Video.Media.DATA};
            Cursor mediaCursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    colNames, MediaStore.Images.Media._ID + "=?", new String[]{id}, null);
            if (mediaCursor == null) return null;
            int index = mediaCursor.getColumnIndex(colNames[0]);
            String filePath = null;

            if (mediaCursor.moveToFirst()) {
                filePath = mediaCursor.getString(index);
            }
            mediaCursor.close();

            return filePath;
        } else {
            return null;
        }
    }

    /**
     * Plays a uri over the whole screen. The chat list hides at once, the video view appears when
     * the player is ready, and the end of playback releases the player, which brings the chat
     * back.
     */
    final void playVideoUri(Uri videoUri) {

        initPlayer();
        chatLayout.setVisibility(View.GONE);
        player.setMediaItem(MediaItem.fromUri(videoUri));
        // Prepare the player.

        player.prepare();

        player.addListener(new Player.Listener() {

            @Override
            public void onPlaybackStateChanged(int playbackState) {
                switch (playbackState) {

                    case Player.STATE_READY: {

                        videoView.setVisibility(View.VISIBLE);
                        thumbnailView.setVisibility(View.GONE);
                        break;
                    }
                    case Player.STATE_ENDED: {
                        stopPlayback();
                        break;

                    }


                }

            }
        });

        player.setPlayWhenReady(true);
    }

    /**
     * Shows the thumbnail with a spinner while the video buffers. The spinner stays for buffering
     * and idle states, and the thumbnail and spinner go once the player is ready or starts
     * playing. An error shows a toast and hides the spinner but leaves the thumbnail up, and Back
     * then hides it.
     */
    final void showVideoPreview(final String videoUri, String thumbNail) {
        initPlayer();
        thumbnailView.setVisibility(View.VISIBLE);
        videoProgress.setVisibility(View.VISIBLE);
        chatLayout.setVisibility(View.INVISIBLE);
        Glide.with(Chatting_buddy.this).load(thumbNail).into(thumbnailView);

        MediaItem mediaItem = MediaItem.fromUri(videoUri);
        player.setMediaItem(mediaItem);
        // Prepare the player.
        player.prepare();

        player.addListener(new Player.Listener() {

            @Override
            public void onPlaybackStateChanged(int playbackState) {

                switch (playbackState) {
                    case Player.STATE_BUFFERING: {
                        videoProgress.setVisibility(View.VISIBLE);
                        break;
                    }
                    case Player.STATE_READY: {

                        videoView.setVisibility(View.VISIBLE);
                        thumbnailView.setVisibility(View.GONE);
                        videoProgress.setVisibility(View.GONE);
                        break;
                    }
                    case Player.STATE_ENDED: {
                        stopPlayback();
                        break;
                    }
                    case Player.STATE_IDLE: {
                        videoProgress.setVisibility(View.VISIBLE);
                        break;
                    }
                }

            }

            @Override
            public void onPlayerError(PlaybackException error) {

                Toast.makeText(Chatting_buddy.this, "This video can not be played !", Toast.LENGTH_SHORT).show();



                videoProgress.setVisibility(View.GONE);

            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {

                if (isPlaying){

                    thumbnailView.setVisibility(View.GONE);
                }
            }
        });

        player.setPlayWhenReady(true);
    }

    /**
     * The player is set to null so initPlayer builds a new one on the next onStart or video play.
     * The chat list is shown again and the video views are hidden.
     */
    private void releasePlayer() {
        if (player != null) {
            player.release();

            player = null;
            chatLayout.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.INVISIBLE);
            videoProgress.setVisibility(View.GONE);

        }
    }

    /**
     * Builds a player only when none exists, so calls from onStart and from the play methods reuse
     * it. The video view stays hidden until a ready state shows it.
     */
    final void initPlayer() {
        if (player == null) {
            player = new ExoPlayer.Builder(this).build();
            videoView.setPlayer(player);
            videoView.setVisibility(View.GONE);
        }
    }

    //----- vieo message ends here---

    // Send other file start
    public void sendFile(Uri fileToSend) {

        if (fileToSend != null) {
            if (!isConnectedtoInternet(Chatting_buddy.this)) {
                Toast.makeText(Chatting_buddy.this, getResources().getString(R.string.internet), Toast.LENGTH_SHORT).show();
                return;
            }
            uploadPercText.setText(getResources().getString(R.string.uploading) + " 0%");
            Thread t = new Thread(new FileSender(Chatting_buddy.this, fileToSend));
            t.start();
        }

    }

    // Send other file end

    // Sends an image together with a small thumbnail of it
    public void sendImageWithThumbnail(Uri imageUri, Uri uploadUri, File encryptedFile, Blob mediaKey) {

        if (uploadUri != null) {
            if (!isConnectedtoInternet(Chatting_buddy.this)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(Chatting_buddy.this, getResources().getString(R.string.internet), Toast.LENGTH_SHORT).show();
                    }
                });
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    uploadPercText.setText(getResources().getString(R.string.uploading) + " 0%");
                }
            });

            CollectionReference chatRef;
            if (currentUid.compareTo(buddyUid) < 0) {
                chatRef = firestore.collection("msg_buddy_chat").document(currentUid).
                        collection(buddyUid);

            } else {
                chatRef = firestore.collection("msg_buddy_chat").document(buddyUid).
                        collection(currentUid);

            }

            String randomKey = chatRef.document().getId();
            Uri tnUri = null;
            try {
                Bitmap thumbnail;
                // API 29 and later ask the content resolver for a 64x64 thumbnail; older versions
                // decode the file found by getFilePath and crop it to 64x64. A null bitmap
                // surfaces as a NullPointerException and leaves tnUri null.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    thumbnail = getApplicationContext().getContentResolver().loadThumbnail(imageUri, new Size(64, 64), null);
                    Log.i("mmggthumb1", thumbnail.toString());
                } else {
                    thumbnail = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(
                            new File(getFilePath(Chatting_buddy.this, imageUri)).getAbsolutePath()), 64, 64);
                    Log.i("mmggthumb12", thumbnail.toString());
                }
                tnUri = saveThumbnail(thumbnail);
            } catch (NullPointerException e) {
                Log.i("mmggthumbnullpt", e.getMessage());
            } catch (IOException e) {
                e.printStackTrace();
                Log.i("mmggthumbio", e.getMessage());
            }

            // Without a saved thumbnail the image is not sent, and the user only sees a toast.
            if (tnUri != null) {
                Thread thread = new Thread(new SendImageTask(Chatting_buddy.this, randomKey, tnUri, uploadUri,
                        encryptedFile, imageUri, mediaKey, chatRef));
                thread.start();
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(Chatting_buddy.this, getResources().getString(R.string.add_gp2), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    // send image message start
    public void sendImage(Uri imageToSend) {

        if (!isConnectedtoInternet(Chatting_buddy.this)) {
            Toast.makeText(Chatting_buddy.this, getResources().getString(R.string.internet), Toast.LENGTH_SHORT).show();
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                uploadPercText.setText(getResources().getString(R.string.uploading) + " 0%");
            }
        });

        CollectionReference chatRef;
        if (currentUid.compareTo(buddyUid) < 0) {
            chatRef = firestore.collection("msg_buddy_chat").document(currentUid).
                    collection(buddyUid);

        } else {
            chatRef = firestore.collection("msg_buddy_chat").document(buddyUid).
                    collection(currentUid);

        }

        String randomKey = chatRef.document().getId();
        pendingName = "img" + Calendar.getInstance().getTimeInMillis();

        StorageReference imageRef = storageRef.child("sent_image_buddy")
                .child(currentUid).child(buddyUid)
                .child(randomKey);
        imageRef.putFile(imageToSend)
                .addOnSuccessListener(new ImageUploadHandler(Chatting_buddy.this, imageRef, randomKey, chatRef))
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {


                                Toast.makeText(Chatting_buddy.this, getResources().getString(R.string.add_gp2), Toast.LENGTH_SHORT).show();
                                uploadPercText.setVisibility(View.GONE);
                                uploadProgress.setVisibility(View.GONE);

                            }
                        });
                    }

                })
                .addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onProgress(final UploadTask.TaskSnapshot snapshot) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                double progress = (100.0 * snapshot.getBytesTransferred()) / snapshot.getTotalByteCount();
                                uploadProgress.setProgress((int) progress);
                                if (!isFinishing()) {
                                    uploadPercText.setVisibility(View.VISIBLE);
                                    uploadPercText.setText(getResources().getString(R.string.uploading) + " " + String.valueOf((int) progress) + "%");
                                }
                            }
                        });
                    }
                }).addOnCompleteListener(new OnCompleteListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<UploadTask.TaskSnapshot> task) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        uploadPercText.setVisibility(View.GONE);
                        uploadProgress.setVisibility(View.GONE);

                    }
                });

            }
        });
    }
    // send image message end

    // message holder render start
    public static class ChatViewHolder extends RecyclerView.ViewHolder {

        View rootView;
        CardView cardView;
        ImageView imageView;
        ImageView statusIcon;
        String senderUidText = "";
        TextView messageView;
        Long senderUid;
        String fileName;
        ImageButton playButton;
        TextView fileNameView;
        ImageButton downloadButton;
        TextView fileSizeView;
        String mediaKey = "";
        String decryptedText = "";
        String mediaUrl = "";
        String readStatus = "";
        /**
         * Default image size cap, replaced in the constructor from the screen width.
         */
        int maxWidth = 600;
        int maxHeight = 800;
        Blob encryptedKey = null;
        Blob encryptedIv = null;
        Blob encryptedMessage = null;

        public ChatViewHolder(View v) {
            super(v);
            rootView = v;
            cardView = (CardView) v.findViewById(R.id.recycle_chat_screen);
            imageView = (ImageView) rootView.findViewById(R.id.image);
            statusIcon = (ImageView) rootView.findViewById(R.id.buddy_chat_image_sent_notify);
            playButton = rootView.findViewById(R.id.btn_play);
            messageView = (TextView) rootView.findViewById(R.id.txt_buddy_text);
            fileNameView = (TextView) rootView.findViewById(R.id.txt_filename);
            fileSizeView = (TextView) rootView.findViewById(R.id.txt_filesize);
            downloadButton = rootView.findViewById(R.id.btn_download);

            try {
                DisplayMetrics displaymetrics = new DisplayMetrics();
                displaymetrics = Resources.getSystem().getDisplayMetrics();
                // Images are capped at 75% of the screen width, with height at 1.33 times that; a
                // 1080 px wide screen gives 810 by 1077. Resources.getSystem is used, so no
                // Context is needed.
                maxWidth = (int) Math.round(displaymetrics.widthPixels * 0.75);
                maxHeight = (int) Math.round(maxWidth * 1.33);
            } catch (Exception ignored) {
            }


        }

        /**
         * Shows the decrypted text and keeps it in decryptedText. On any crypto failure, or a null
         * key, blob or IV, the text view is left unchanged.
         */
        private void decryptMessage(Blob encrypted, SecretKey secret, Blob ivv) {

            String val;
            try {
                val = CryptoUtils.aesGcmDecryptToString(encrypted.toBytes(),
                        secret, ivv.toBytes());
                messageView.setText(val);
                messageView.setVisibility(View.VISIBLE);
                decryptedText = val;

            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            } catch (IllegalBlockSizeException e) {
                e.printStackTrace();
            } catch (BadPaddingException e) {
                e.printStackTrace();
            } catch (InvalidAlgorithmParameterException e) {
                e.printStackTrace();
            } catch (NullPointerException npe) {
            }
        }

        /**
         * Uses the absolute gap, so past and future stamps read the same. Example: 90,060,000 ms
         * is 1 day, leaving 3,660,000 ms, which is 1 hour, leaving 60,000 ms, which is 1 minute,
         * giving 1d 1h 1m. Below an hour only minutes show, so a 59-second gap reads 0m.
         */
        private String formatTimeAgo(Long timestamp1) {

            final long millis = Math.abs(timestamp1 - System.currentTimeMillis());
            final long days = (long) Math.floor(millis / DateUtils.DAY_IN_MILLIS);
            final long hours = (long) Math.floor((millis - (days * 1000 * 60 * 60 * 24)) / DateUtils.HOUR_IN_MILLIS);
            final long mins = (long) Math.floor(((millis - (days * 1000 * 60 * 60 * 24)) - hours * 1000 * 60 * 60) / DateUtils.MINUTE_IN_MILLIS);
            String format = "";

            if (days >= 1) {
                format = days + "d " + hours + "h " + mins + "m";
            } else if (hours >= 1) {
                format = hours + "h " + mins + "m";

            } else {
                format = mins + "m";
            }
            return format;
        }

        public void setDate(String date) {

        }

        public void setStatus(String status) {

        }

        /**
         * An empty name leaves both the label and fileName as they were, so loadMedia builds its
         * paths from the earlier value.
         */
        public void setFileName(String name) {
            if (!TextUtils.isEmpty(name)) {
                fileNameView.setText("FILE " + "\n" + " " + name);
                fileName = name;
            }
        }

        /**
         * The size is shown as given with a KB suffix and no conversion. It is also kept in
         * senderUid.
         */
        public void setFileSize(Long size) {
            if (size != null) {
                fileSizeView.setText(size.toString() + "KB");
                senderUid = size;
            } else fileSizeView.setText(null);
        }

        /**
         * A null status clears the icon. Otherwise the icon follows readStatus rather than the
         * status argument: two ticks for yes and one tick for anything else.
         */
        public void setStatusIcon(Context context, String status) {

            if (status == null) statusIcon.setImageResource(0);
            else {
                if (readStatus.equals("yes")) {

                    statusIcon.setImageResource(R.drawable.tick_two);
                } else {
                    statusIcon.setImageResource(R.drawable.tick_one);
                }
            }
        }

        public void setEncryptedMessage(Blob encryptedMsg) {
            encryptedMessage = encryptedMsg;

        }

        /**
         * There are three cases. No plain text and no cipher clears and hides the view. Plain text
         * alone is shown as is. When a cipher is present, own messages decrypt with the shared
         * secretKey; the buddy's messages first unwrap their AES key from encryptedKey with
         * buddyPrivateKey, and if that fails the plain message field is shown.
         */
        public void setMessageText(String message) {

            if (TextUtils.isEmpty(message) && encryptedMessage == null) {
                messageView.setText("");
                messageView.setVisibility(View.GONE);
                decryptedText = "";
            } else if ((!TextUtils.isEmpty(message)) && encryptedMessage == null) {
                messageView.setVisibility(View.VISIBLE);
                messageView.setText(message);
                decryptedText = message;
            } else {

                if (encryptedMessage != null) {

                    if (senderUidText.equals(currentUid)) {
                        decryptMessage(encryptedMessage, secretKey, encryptedIv);

                    } else {
                        try {
                            SecretKey skey = CryptoUtils.rsaDecryptAesKey(encryptedKey.toBytes(),
                                    buddyPrivateKey);
                            decryptMessage(encryptedMessage, skey, encryptedIv);

                        } catch (NoSuchPaddingException | NoSuchAlgorithmException
                                | InvalidKeyException | IllegalBlockSizeException | BadPaddingException | NullPointerException e) {
                            messageView.setText(message);
                        }

                    }
                    messageView.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * The row shows the relative age from formatTimeAgo, such as 2h 5m. A null timestamp
         * leaves the earlier text in place.
         */
        public void setTimestamp(Context context, Long timestamp) {
            if (timestamp != null) {
                TextView timeView = (TextView) rootView.findViewById(R.id.txt_datetime);
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US);
                sdf.format(new Date(timestamp));
                timeView.setText(formatTimeAgo(timestamp));
            }
        }

        public void setEncryptedIv(Blob iv) {
            encryptedIv = iv;
        }

        /**
         * Stores the sender uid for setMessageText and colours the bubble: enter_text for the
         * current user, and the light card background for the buddy.
         */
        public void setSender(String message) {
            if (message != null) {
                senderUidText = message;
                if (message.equals(currentUid)) {

                    messageView.setBackgroundColor(rootView.getResources().getColor(R.color.enter_text));
                } else {

                    messageView.setBackgroundColor(rootView.getResources().getColor(R.color.cardview_light_background));
                }

            }

        }

        public void setSeen(Boolean seen) {

        }

        public void setEncryptedKey(Blob encrypted) {
            encryptedKey = encrypted;

        }

        public void setMediaKey(String key) {
            mediaKey = key;
        }

        public void setReadStatus(String value) {
            readStatus = value;
        }

        /**
         * Looks for a local copy before the network, in this order: received image, sent image,
         * received video, sent video, each counted only if larger than 1 byte. A local image hides
         * the download button and size, while a local video only sets the preview. With no local
         * copy the url is loaded and kept in mediaUrl, and an empty url clears the image. With
         * fileName unset, the names read chatnull.
         */
        public void loadMedia(Context context, String url) {

            File filesDir = context.getFilesDir();
            File imagesDir = new File(filesDir, "Bandhoo/images");

            File imgto = new File(imagesDir, "chat" + fileName + ".jpg");
            File ims = new File(imagesDir, "sent");
            File imsto = new File(ims, "chat" + fileName + ".jpg");
            File videoDir = new File(filesDir, "Bandhoo/videos");

            File vms = new File(videoDir, "sent");
            File vd = new File(videoDir, "chat" + fileName + ".mp4");
            File vds = new File(vms, "chat" + fileName + ".mp4");
            if (imgto.exists() && imgto.length() > 1) {
                Glide.with(context).load(imgto).apply(RequestOptions.overrideOf(maxWidth, maxHeight)
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
                        .thumbnail(0.01f)
                        .into(imageView);
                downloadButton.setVisibility(View.GONE);
                fileSizeView.setVisibility(View.GONE);
            } else if (imsto.exists() && imsto.length() > 1) {
                Glide.with(context).load(imsto).apply(RequestOptions.overrideOf(maxWidth, maxHeight)
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
                        .thumbnail(0.01f)
                        .into(imageView);
                downloadButton.setVisibility(View.GONE);
                fileSizeView.setVisibility(View.GONE);

            } else if (vd.exists() && vd.length() > 1) {

                Glide.with(context).load(vd).apply(RequestOptions.overrideOf(maxWidth, maxHeight)
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
                        .thumbnail(0.01f)
                        .into(imageView);
            } else if (vds.exists() && vds.length() > 1) {
                Glide.with(context).load(vds).apply(RequestOptions.overrideOf(maxWidth, maxHeight)
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
                        .thumbnail(0.01f)
                        .into(imageView);
            } else {
                if (url != null && !url.equals("")) {
                    mediaUrl = url;
                    if (rootView.getContext() != null) {

                        Glide.with(context).load(url).into(imageView);
                    }

                } else {
                    imageView.setImageResource(0);
                    mediaUrl = "";
                }
            }

        }

    }

}
