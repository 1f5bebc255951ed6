/*
 * Runs one group's chat screen. It shows the group's Firestore messages ordered by "sentat"
 * through GroupChatAdapter and ChatViewHolder, and it sends text messages. Images, videos,
 * documents and recorded audio are first put in Firebase Storage, and callback or task classes
 * continue the work from there. A long press on a row stores that message's key, text and media
 * URL in fields. The delete dialog and the forward menu item read them, and isActionMode chooses
 * which toolbar menu is shown. The ExoPlayer exists only between initPlayer in onStart and
 * releasePlayer in onPause or onStop, so the playback methods need it to be non-null.
 */
package xyz.evdezo.hibuddy;

import android.Manifest;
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
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.google.android.gms.tasks.Task;

import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;

import uk.co.senab.photoview.PhotoView;

/**
 * One listener object serves every button: onClick compares the clicked view by identity, and
 * onTouch catches the mic button's release to stop a voice recording.
 */
public class Chatting_group extends AppCompatActivity implements View.OnClickListener,View.OnTouchListener {

    EditText txt_msg;
    /**
     * onClick tells these buttons apart by reference, so each one must be assigned in onCreate
     * before a click can match it.
     */
    ImageButton ib_send,ib_addphoto,ib_addvideo,ib_addfile,ib_addemogi,ib_voicemsg,attach;
    PhotoView photoView;
    private FirebaseAuth auth;
    FirebaseStorage storage;
    DatabaseReference database;
    FirebaseFirestore firestore;
    SharedPreferences prefs;
    RelativeLayout Optionlayout;
    LinearLayout backgroundLayout;
    StorageReference storageRef;
    /**
     * Replaced by a new adapter on each loadMessages call, for example when the member filter
     * changes. The lifecycle methods start and stop whichever adapter is current.
     */
    FirestoreRecyclerAdapter<chatting_group_java,ChatViewHolder> adapter;
    /**
     * selectedMessageKey is set by a row long press and names the document the delete dialog
     * removes. senderName comes from the auth display name, or else from the users document, and
     * is written as "starter_name" on new text messages and passed on when forwarding.
     */
    String selectedMessageKey = "",senderName = "";
    PhotoView zoomImage;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private MediaRecorder recorder = null;
    private Uri selectedUri = null;
    /**
     * Static so that the static ChatViewHolder can compare each message's sender with it. onCreate
     * first reads it from preferences and then replaces it with the signed-in user's id.
     */
    static String uid = "";
    Uri fileUri= null;
    /**
     * The msg subcollection under msg_group_chat/{groupId}. It is the base of the message query,
     * the search filter and message deletion.
     */
    CollectionReference messagesQuery;
    String groupId;
    ImageView groupImage;
    /**
     * Kept so that onDestroy can remove the group document listener.
     */
    private ListenerRegistration groupInfoListener;
    /**
     * The three request codes (2 for images, 3 for videos, 4 for files) only need to differ from
     * one another, because onActivityResult routes results by them.
     */
    private int VIDEO_REQUEST_CODE = 3;
    Toolbar toolbar;
    private TextView loadingText;
    private String groupName;
    ProgressBar progressFileUpload;
    private ProgressBar vprogress;
    private int FILE_REQUEST_CODE = 4;
    String uploadFileName;
    TextView txtUploadPerc,txtTitle;
    /**
     * Set to 1 by a row long press and back to 0 by resetToolbar.
     */
    int selectedCount = 0;
    /**
     * Adapter position of the row selected by a long press on its image or file name; 0 when none.
     */
    int selectedPosition;
    private PlayerView videoView;
    /**
     * Null before onStart and again after releasePlayer. playVideo and playVideoFromUrl
     * dereference it without a check.
     */
    ExoPlayer player;
    private final int imageRequestCode = 2;
    /**
     * Copied from the long-pressed row. postKey also decides which row gets the green highlight
     * and is the key sent to the forward screen, and mediaPath is the Storage URL that the delete
     * dialog removes.
     */
    String postText = "",postKey = "", mediaPath ="";
    RelativeLayout ll_message_buddy;
    Uri pendingImageUri = null;
    /**
     * True while the selection menu (menu_chat) is on the toolbar. onBackPressed and the home
     * button leave that mode before doing anything else.
     */
    static Boolean isActionMode = false;
    private Boolean isRecording = false;
    /**
     * Both are set by startRecording and read by stopRecording. recordTime is also part of the
     * audio file name, "aud<millis>.3gp".
     */
    File recordFile = null;
    Long recordTime = null;

    /**
     * Holds one message row's views plus the values last bound to it. Because rows are recycled,
     * every setter writes or clears its view for both present and absent values. loadMedia depends
     * on fileName, so setFileName must run first.
     */
    public static class ChatViewHolder extends RecyclerView.ViewHolder {
        String senderId = "",thumbnailUrl = "",chatMessage = "",seenstat = "",mediaUrl = "";
        String fileName,senderName;
        /**
         * Fallback size for loaded media, used only if the constructor cannot read the screen
         * metrics.
         */
        int chatImageWidth = 600, chatImageHeight = 800;
        CardView ll_data;
        TextView txt_message,txt_datetime,txt_filename,txt_filesize,text_sender_name;
        ImageButton btn_download,btn_playvideo;
        ImageView chat_image,chatImageTic;
        View itemView;
        Long chatTimeStamp;

        public ChatViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            ll_data = itemView.findViewById(R.id.recycle_chat_screen);
            chat_image = itemView.findViewById(R.id.image);
            chatImageTic = itemView.findViewById(R.id.buddy_chat_image_sent_notify);
            btn_playvideo = itemView.findViewById(R.id.btn_play);
            txt_message = itemView.findViewById(R.id.txt_buddy_text);
            txt_filename = itemView.findViewById(R.id.txt_filename);
            txt_filesize = itemView.findViewById(R.id.txt_filesize);
            btn_download = itemView.findViewById(R.id.btn_download);
            text_sender_name = itemView.findViewById(R.id.txt_sender_name);



            try {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                displayMetrics = Resources.getSystem().getDisplayMetrics();
                // Media gets 75% of the screen width and a height 1.33 times that. On a 1080 px
                // wide screen this gives 810 by round(1077.3) = 1077.
                displayMetrics.widthPixels = (int) Math.round(displayMetrics.widthPixels * 0.75);
                chatImageWidth = displayMetrics.widthPixels;
                chatImageHeight = (int) Math.round(chatImageWidth * 1.33);
            }catch (Exception e){

            }

        }

        /**
         * Turns the gap between x and now into days, hours and minutes using integer arithmetic.
         * Because the absolute value is taken, future times also count. For example, 93,780,000 ms
         * is 1 day with 7,380,000 left over, which is 2 h with 180,000 left over, which is 3 m,
         * giving "1d 2h 3m". Any gap under a minute gives "0m".
         */
        private String getTimeAgo(Long x){
            long difference = Math.abs(x - System.currentTimeMillis());
            long days = (long) Math.floor(difference / (1000*60*60*24));
            long hours = (long) Math.floor((difference - (1000*24*60*60*days)) / (1000*60*60));
            long mins = (long) Math.floor((difference - (1000*24*60*60*days) - (1000*60*60*hours)) / (1000*60));
            String diff = "";
            if(days >=1){
                diff = days +"d "+ hours + "h " + mins + "m";
            }else if(hours >=1){
                diff = hours + "h " + mins + "m";
            }else{
                diff = mins + "m";
            }
            return diff;
        }

        public void setFileName(String filename) {
            // An empty name clears the label and the name, so a recycled row keeps nothing from
            // its previous binding.
            if(TextUtils.isEmpty(filename)==false) {
                // The label starts with "FILE" on a line of its own so that document rows look
                // different from plain text.
                txt_filename.setText("FILE \n "+ filename);
                this.fileName = filename;
            }else{
                txt_filename.setText("");
                this.fileName = "";
            }
        }

        /**
         * Shows the stored number followed by "KB". A null value clears the label.
         */
        public void setFileSize(Long filesize ) {
            if(filesize != null) {
                txt_filesize.setText(filesize.toString() + "KB");
                this.chatTimeStamp = filesize;
            }else{
                txt_filesize.setText(null);
            }
        }

        /**
         * A null status clears the icon. Otherwise the holder's seenstat field decides: "yes"
         * shows two ticks and anything else shows one.
         */
        public void setTickStatus(Context ctx,String status){
            if(status == null){
                chatImageTic.setImageResource(0);
            }else{
                if(seenstat.equals("yes")){
                    chatImageTic.setImageResource(R.drawable.tick_two);
                }else{
                    chatImageTic.setImageResource(R.drawable.tick_one);
                }

            }
        }

        public void onUploadUpdate(String filesize){

        }

        public void onDownloadUpdate(String downloaded){

        }

        /**
         * A null or empty message sets the text view to GONE, so image, file and audio rows don't
         * keep an empty text bubble.
         */
        public void setMessage(String message ) {
            if(message != null && message.equals("")==false) {
                txt_message.setVisibility(View.VISIBLE);
                txt_message.setText(message);
                this.chatMessage = message;
            }else{
                txt_message.setText("");
                txt_message.setVisibility(View.GONE);
                this.chatMessage = "";
            }

        }

        /**
         * Shows how long ago the message was sent, not the date itself. A null time leaves
         * whatever text the recycled row had.
         */
        public void setTime(Context ctx, Long time) {
            if(time != null) {
                TextView txt_time = itemView.findViewById(R.id.txt_datetime);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US);
                Date date = new Date(time);
                String strdate = simpleDateFormat.format(date);
                txt_time.setText(getTimeAgo(time));
            }
        }

        public void setFileUrl(String image ) {
            this.mediaUrl = image;

        }

        /**
         * The current user's own messages get the enter_text colour and everyone else's get the
         * light card colour. A null id changes neither the colour nor the stored id.
         */
        public void setSenderId(String senderId) {
            if(senderId != null){
                this.senderId = senderId;
                if(senderId.equals(uid)) {
                    txt_message.setBackgroundColor(itemView.getResources().getColor(R.color.enter_text));
                }
                else {
                    txt_message.setBackgroundColor(itemView.getResources().getColor(R.color.cardview_light_background));
                }
            }
        }

        public void setSenderName(String senderName){
            this.senderName = senderName;
            this.text_sender_name.setText(senderName);
        }

        /**
         * Looks for a local copy before falling back to the network. It tries, in this order, the
         * received image, the sent image, the received video and the sent video, each named
         * "chat"+fileName under the app's files dir. If fileName is empty, every path ends in
         * "chat.jpg" or "chat.mp4".
         */
        public void loadMedia(Context ctx, String image) {
            File image_path = new File(ctx.getFilesDir(),"Bandhoo/images");
            File imagefile = new File(image_path,"chat"+fileName+".jpg");
            File imagesentfile = new File(new File(image_path,"sent"), "chat"+fileName+".jpg");
            File videopath = new File(ctx.getFilesDir(),"Bandhoo/videos");
            File videofile = new File(videopath, "chat"+fileName+".mp4");
            File videosentfile = new File(new File(videopath,"sent"),"chat"+fileName+".mp4");

            // A file of 0 or 1 byte is treated as missing, so an empty placeholder file doesn't
            // block the network fallback.
            if (imagefile.exists() && imagefile.length() > 1) {
                Glide.with(ctx).load(imagefile).apply(com.bumptech.glide.request.RequestOptions
                        .overrideOf(chatImageWidth, chatImageHeight)
                        .fitCenter()
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC)).thumbnail(0.01f).into(this.chat_image);

                // When an image is available locally, the download button and size label are
                // hidden. These lines run after onBindViewHolder has set the button's visibility
                // from image_file, so they override it.
                this.btn_download.setVisibility(View.GONE);
                this.txt_filesize.setVisibility(View.GONE);
            } else if (imagesentfile.exists() && imagesentfile.length() > 1) {

                Glide.with(ctx).load(imagesentfile).apply(com.bumptech.glide.request.RequestOptions
                        .overrideOf(chatImageWidth, chatImageHeight)
                        .fitCenter()
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC)).thumbnail(0.01f).into(this.chat_image);

                this.btn_download.setVisibility(View.GONE);
                this.txt_filesize.setVisibility(View.GONE);
            }else if (videofile.exists() && videofile.length() > 1) {
                Glide.with(ctx).load(videofile).apply(com.bumptech.glide.request.RequestOptions
                        .overrideOf(chatImageWidth, chatImageHeight)
                        .fitCenter()
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC)).thumbnail(0.01f).into(this.chat_image);
            } else if(videosentfile.exists() && videosentfile.length() > 1) {

                Glide.with(ctx).load(videosentfile).apply(com.bumptech.glide.request.RequestOptions
                        .overrideOf(chatImageWidth, chatImageHeight)
                        .fitCenter()
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC)).thumbnail(0.01f).into(this.chat_image);
            }else{
                // With no local copy, the thumbnail URL from the message is loaded. An empty URL
                // clears the image, so a recycled row shows nothing stale.
                if (image == null || image.equals("")) {
                    this.chat_image.setImageResource(0);
                    this.thumbnailUrl = "";
                } else {
                    this.thumbnailUrl = image;
                    if(itemView.getContext()!=null) {
                        Glide.with(ctx).load(image).into(this.chat_image);
                    }
                }
            }
        }

    }

    /**
     * WRITE_EXTERNAL_STORAGE is only requested on API 23 to 28; other levels pass at once. When a
     * request is raised it returns false, so the picker is not opened and the user has to tap
     * again once permission is granted. Request code 1.
     */
    private boolean checkStoragePermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, 1);
            }else{
                return true;
            }
        }else {
            return true;
        }

        return false;
    }

    /**
     * Returns true only if RECORD_AUDIO is already granted. On API 23+ it raises request code 2
     * and returns false, so the long press that called it starts no recording.
     */
    private boolean checkAudioPermission(){
        int Permission = ContextCompat.checkSelfPermission(this,Manifest.permission.RECORD_AUDIO);
        if(Permission == PackageManager.PERMISSION_GRANTED){
            return true;
        }else{
            if (Build.VERSION.SDK_INT >= 23) {
                ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.RECORD_AUDIO},2);
                return false;
            }
        }
        return false;
    }

    /**
     * Takes the sync frame closest to 1000 µs (getFrameAtTime uses microseconds). It returns null
     * if the source can't be read, and the retriever is released on every path.
     */
    private Bitmap extractVideoFrame(Chatting_group context, Uri uri) {
        Bitmap b = null;
        MediaMetadataRetriever mediaMetadataRetriever = null;
        try {
            mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(context, uri);
            b = mediaMetadataRetriever.getFrameAtTime(1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mediaMetadataRetriever != null) {
                // release() declares IOException on current platforms.
                try {
                    mediaMetadataRetriever.release();
                } catch (IOException releaseError) {
                }
            }
        }

        return b;
    }

    private String getVideoPathFromUri(Uri contentUri, Context context) {

        // Only document-provider URIs are handled. An id such as "video:42" is split at the colon,
        // and "42" is looked up as a MediaStore video _ID to read its DATA path. An id without a
        // colon, or a URI that isn't a document URI, gives null.
        if (DocumentsContract.isDocumentUri(context, contentUri)) {
            String wholeID = DocumentsContract.getDocumentId(contentUri);

            String[] idParts = wholeID.split(":");
            if (idParts.length < 2) {
                return null;
            }
            String id = idParts[1];
            String[] column = {MediaStore.Video.Media.DATA};
            String sel = MediaStore.Video.Media._ID + "=?";
            Cursor cursor = context.
                    getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            column, sel, new String[]{id}, null);
            String filePath = null;
            int columnIndex = cursor.getColumnIndex(column[0]);
            // With no matching row, filePath stays null and getFilePath falls back to its own
            // lookup.
            if (cursor.moveToFirst()) {
                filePath = cursor.getString(columnIndex);
            }
            cursor.close();
            return filePath;
        } else {
            return null;
        }
    }

    private Uri saveThumbnail(Bitmap image){
        Uri savedImageURI = null;
        try {
            File cachePath = new File(getCacheDir(), "Bandhoo/thumbnail");
            cachePath.mkdirs(); // don't forget to make the directory
            File file = new File(cachePath.getAbsolutePath(), "thumbnail" + Calendar.getInstance().getTimeInMillis() + ".jpeg");
            FileOutputStream stream = new FileOutputStream(file);
            image.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            stream.flush();
            stream.close();
            savedImageURI = Uri.fromFile(new File(file.getAbsolutePath()));
        } catch (Exception e) {
            String savedImageURL = MediaStore.Images.Media.insertImage(
                    getContentResolver(),
                    image,
                    "title",
                    null
            );
            if (savedImageURL != null) {
                savedImageURI = Uri.parse(savedImageURL);
            }
        }
        return savedImageURI;
    }

    /**
     * Tries to resolve a filesystem path in three steps: the MediaStore video lookup, then the
     * DATA column of the URI itself, then the URI's own path string. The result is never null, but
     * it may not point to a real file.
     */
    @Nullable
    final String getFilePath(@NonNull Context context, @NonNull Uri uri) {
        // Get data column.
        String videoPath = getVideoPathFromUri(uri, context);
        if (videoPath != null) {
            return videoPath;
        }
        final String[] column = {MediaStore.MediaColumns.DATA};
        String filePath = null;

        Cursor cursor = context.getContentResolver().query(
                uri, column, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow(column[0]);
                filePath = cursor.getString(columnIndex);
            }
            cursor.close();
        }
        return (filePath != null ? filePath : uri.getPath());
    }

    /**
     * Creates the player only once per start. The view stays hidden until a playback listener sees
     * STATE_READY.
     */
    final void initPlayer(){
        if (player == null) {
            player = new ExoPlayer.Builder(this).build();
            videoView.setPlayer(player);
            videoView.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing unless RECORD_AUDIO is already granted. Output goes to
     * files/Bandhoo/audio_gp/sent/aud<millis>.3gp as AMR-NB in a 3GP container. API 26+ takes the
     * File directly and older levels take its path string.
     */
    private void startRecording(){
        boolean val = checkAudioPermission();
        if(val == true){
             recorder = new MediaRecorder();
             recordTime = Calendar.getInstance().getTimeInMillis();
              File file = new File(getFilesDir(), "Bandhoo/audio_gp/sent");
              if (!file.exists()) {
                   file.mkdirs();
              }

              recordFile = new File(file,"aud"+recordTime +".3gp");

            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

            if (Build.VERSION.SDK_INT >= 26) {
                recorder.setOutputFile(recordFile);
            }else{
                recorder.setOutputFile(recordFile.getAbsolutePath());
            }

            // A failed prepare or start is ignored here. stopRecording later deals with a recorder
            // that never produced audio.
            try {
                recorder.prepare();
                recorder.start();
            } catch (IOException e) {

            }catch(IllegalStateException i){

            }
            Toast.makeText(this,"Say something ",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Besides freeing the player, it puts the message list back and hides the video surface and
     * spinner. This only happens when a player exists, so a second call does nothing.
     */
    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
            ll_message_buddy.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.INVISIBLE);
            vprogress.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the trimmed text. Whitespace-only input shows a toast and writes nothing. The document
     * id is generated on the client first, so the "postkey" field can hold the same id as the
     * document.
     */
    private void sendMessage() {
        if (txt_msg.getText().toString().trim().length() > 0) {
            String message = txt_msg.getText().toString().trim();
            txt_msg.setText(null);

            CollectionReference messagereference = firestore.collection("msg_group_chat").document(groupId).collection("msg");
            String postkey = messagereference.document().getId();
            // Values are Strings and boxed numbers, which are all Serializable. The media fields
            // are written as empty strings so that every message has the same set of fields.
            Map<String, java.io.Serializable> addmsg = new HashMap<>();

            addmsg.put("image_file", "");
            addmsg.put("video_file", "");
            addmsg.put("other_file", "");
            addmsg.put("audio_file", "");

            addmsg.put("sentby", uid);
            addmsg.put("sentat", Calendar.getInstance().getTimeInMillis());

            addmsg.put("postkey", postkey);
            addmsg.put("message", message);
            addmsg.put("starter_name", senderName);
            addmsg.put("filename", "");
            addmsg.put("download", "no");
            addmsg.put("filesize", 0);
            addmsg.put("thumbnail", "");
            addmsg.put("originby", uid);

            // The callback receives the collection, key and text, and runs only after the write
            // has succeeded.
            PostUploadCallback callback = new PostUploadCallback(
                    Chatting_group.this,
                    messagereference,
                    postkey,
                    message);
            messagereference.document(postkey).set(addmsg).addOnSuccessListener(callback);

        }else{
            Toast.makeText(this,getResources().getString(R.string.ftbcs3),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The message list's adapter. The row listeners it creates reach this screen through activity.
     */
    class GroupChatAdapter extends FirestoreRecyclerAdapter<chatting_group_java, ChatViewHolder> {
        /**
         * Lets the row listener classes reach this screen's fields and methods.
         */
        final Chatting_group activity = Chatting_group.this;

        GroupChatAdapter(FirestoreRecyclerOptions<chatting_group_java> options) {
            super(options);
        }

        @NonNull
        @Override
        public ChatViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            // attachToRoot is false because the RecyclerView adds the row itself.
            return new ChatViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.chat_row2,viewGroup,false));
        }

        @Override
        public void onBindViewHolder(@NonNull ChatViewHolder holder, int position, @NonNull chatting_group_java model) {
            DocumentSnapshot documentSnapshot = getSnapshots().getSnapshot(position);
            String chatKey = documentSnapshot.getId();

            holder.setTime(Chatting_group.this,model.getSentat());
            holder.setMessage(model.getMessage());
            holder.setSenderId(model.getSentby());
            holder.setSenderName(model.getStarter_name());
            // The download button starts out visible only for messages that have an image_file.
            holder.btn_download.setVisibility(TextUtils.isEmpty(model.getImage_file()) ? View.GONE : View.VISIBLE);
            holder.setFileName(model.getFilename());
            holder.loadMedia(getApplicationContext(),model.getThumbnail());
            holder.setFileUrl(model.getVideo_file());
            holder.setFileSize(model.getFilesize());
            holder.setTickStatus(Chatting_group.this,model.getImage_tick_one());

            // highlight the message that is currently selected
            if(chatKey.equals(postKey)){
                holder.ll_data.setBackgroundColor(Color.parseColor("#6ef442"));
            }else{
                holder.ll_data.setBackgroundColor(holder.itemView.getResources().getColor(R.color.cardview_light_background));
            }

            // A long press on the card enters selection mode. It records this message's key, text
            // and media URL, swaps the toolbar to menu_chat, and rebinds every row so the
            // highlight moves.
            holder.ll_data.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    isActionMode = true;
                    selectedCount = 1;
                    selectedMessageKey = chatKey;
                    postText = model.getMessage();
                    postKey = chatKey;
                    mediaPath = holder.mediaUrl;
                    toolbar.getMenu().clear();
                    toolbar.inflateMenu(R.menu.menu_chat);
                    notifyDataSetChanged();
                    return true;
                }
            });

            // Row listeners are created anew on each bind so each captures this row's model and
            // views, as in the 1:1 chat's ChatMessageAdapter.
            LinearLayout rowLayout = holder.itemView.findViewById(R.id.lay_group_chat_row);
            // The inner row layout is tinted only while in selection mode. Otherwise it is reset
            // to white.
            if (isActionMode && position == selectedPosition) {
                rowLayout.setBackgroundColor(getResources().getColor(R.color.enter_text));
            } else {
                rowLayout.setBackgroundColor(Color.WHITE);
            }
            com.mikhaellopez.circularprogressbar.CircularProgressBar downloadProgress = holder.itemView.findViewById(R.id.progress_download_gp);
            holder.btn_download.setOnClickListener(new DownloadClickListener(this, holder.btn_download, downloadProgress, model, holder.chat_image));
            holder.chat_image.setOnClickListener(new ImageClickListener(this, rowLayout, model));
            holder.chat_image.setOnLongClickListener(new LongClickMenuListener(this, model, holder, rowLayout));
            holder.txt_filename.setOnLongClickListener(new LongClickSelectListener(this, model, holder, rowLayout));
            // The file name is clickable only when the message has an other_file. Passing null
            // removes a listener left by an earlier binding of this recycled row.
            holder.txt_filename.setOnClickListener(TextUtils.isEmpty(model.getOther_file()) ? null
                    : new GroupFileClickListener(this, rowLayout, model, downloadProgress));
            // zoomImage is shared by all rows; the last bound row's listener is the one in effect.
            zoomImage.setOnPhotoTapListener(new PhotoTapListener(this));
            ImageButton audioButton = holder.itemView.findViewById(R.id.btn_play_audio_gp);
            // The audio button is shown only for messages that carry an audio_file.
            audioButton.setVisibility(TextUtils.isEmpty(model.getAudio_file()) ? View.GONE : View.VISIBLE);
            audioButton.setOnClickListener(new AudioMessagePlayer(this, model, holder.itemView.findViewById(R.id.audio_player_gp),
                    holder.itemView.findViewById(R.id.progress_audio_gp), holder.itemView.findViewById(R.id.audio_loading_gp)));

            // The unread counter for this group is reset on every bind, as ChatMessageAdapter does
            // for a buddy.
            firestore.collection("users").document(uid).collection("groups_member_of").document(groupId).update("unread_post", 0);
        }
    }

    /**
     * Builds a fresh FirestoreRecyclerAdapter for the query and attaches it. It doesn't start
     * listening, so the caller (onStart, or the search listener) must do that.
     */
    private void loadMessages(Query query){

        FirestoreRecyclerOptions<chatting_group_java> options = new FirestoreRecyclerOptions
                .Builder<chatting_group_java>()
                .setQuery(query, chatting_group_java.class)
                .build();

        adapter = new GroupChatAdapter(options);

        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                loadingText.setVisibility(View.GONE);
                // If the list has just loaded (nothing fully visible, -1), it scrolls. It also
                // scrolls when a message is added at the end while the previous last row is fully
                // visible: with 20 rows after an insert at 19 and the last visible row at 18, it
                // scrolls to 19. If the user has scrolled up to row 10, the view stays put.
                int buddychatCount = adapter.getItemCount();
                int lastVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition();
                // If the recycler view is initially being loaded or the
                // user is at the bottom of the list, scroll to the bottom
                // of the list to show the newly added message.
                if (lastVisiblePosition == -1 ||
                        (positionStart >= (buddychatCount - 1) &&
                                lastVisiblePosition == (positionStart - 1))) {

                    recyclerView.scrollToPosition(positionStart);
                }
            }
        });

        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Plays a local video. The player must already exist. It hides the message list, and the video
     * surface only appears when the player reports READY.
     */
    final void playVideo(Uri videofile) {
        ll_message_buddy.setVisibility(View.GONE);
        player.setMediaItem(MediaItem.fromUri(videofile));
        player.prepare();
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                switch (state) {
                    case Player.STATE_READY:
                        // ready
                        videoView.setVisibility(View.VISIBLE);
                        photoView.setVisibility(View.GONE);
                        break;
                    case Player.STATE_ENDED:
                        // ended
                        onPlaybackEnded();
                        break;
                    default:
                        break;
                }
            }

        });
        player.setPlayWhenReady(true);
    }

    /**
     * Plays a remote video. While it buffers, the thumbnail is shown in photoView with a spinner.
     * READY or the start of playback hides the thumbnail, and a playback error leaves the
     * thumbnail up with a toast.
     */
    final void playVideoFromUrl(String videoUrl, String thumbnailUrl) {
        photoView.setVisibility(View.VISIBLE);
        vprogress.setVisibility(View.VISIBLE);
        ll_message_buddy.setVisibility(View.INVISIBLE);
        Glide.with(this).load(thumbnailUrl).into(photoView);
        player.setMediaItem(MediaItem.fromUri(videoUrl));
        player.prepare();
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                switch (state) {
                    case Player.STATE_IDLE:
                    case Player.STATE_BUFFERING:
                        // idle or buffering
                        vprogress.setVisibility(View.VISIBLE);
                        break;
                    case Player.STATE_READY:
                        // ready
                        videoView.setVisibility(View.VISIBLE);
                        photoView.setVisibility(View.GONE);
                        vprogress.setVisibility(View.GONE);
                        break;
                    case Player.STATE_ENDED:
                        // ended
                        onPlaybackEnded();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                Toast.makeText(Chatting_group.this, "This video can not be played !", Toast.LENGTH_SHORT).show();
                vprogress.setVisibility(View.GONE);
            }

            @Override
            public void onIsPlayingChanged(boolean enabled) {
                if (enabled) {
                    photoView.setVisibility(View.GONE);
                }
            }

        });
        player.setPlayWhenReady(true);
    }

    /**
     * Only an active Wi-Fi or mobile network counts as connected. Any other network type, or no
     * active network, returns false.
     */
    private boolean isConnectedtoInternet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null) {
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    return true;
                }
                if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * "Yes" deletes the selected message document and, if the message has a media URL, the Storage
     * object at that URL. Neither result is waited for. Both buttons leave selection mode.
     */
    private void showDeleteDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.ftgcsc));
        builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if(TextUtils.isEmpty(selectedMessageKey)==false) {
                    messagesQuery.document(selectedMessageKey).delete();

                }
                if((mediaPath != null) && ((TextUtils.isEmpty(mediaPath)==false))){

                    StorageReference storage = FirebaseStorage.getInstance().getReferenceFromUrl(mediaPath);
                    storage.delete().addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                        }
                    }).addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            ((com.google.firebase.storage.StorageException) e).getErrorCode();
                            String ms = e.getMessage();
                        }
                    });

                }
                resetToolbar();
                dialogInterface.dismiss();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                resetToolbar();
                dialogInterface.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * MediaRecorder.stop throws a RuntimeException when no usable audio was captured, for example
     * after a very short press. In that case the partial file is deleted. The recorder is released
     * either way, and only a file longer than 1 byte is uploaded, on a background thread.
     */
    private void stopRecording(){
        if(recorder != null){
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // Nothing valid was recorded, so the partial file is removed.
                if (recordFile != null) {
                    recordFile.delete();
                }
            }
            recorder.release();
            recorder = null;
            if(recordFile != null) {
                if (recordFile.length() > 1) {
                    Thread thread = new Thread(new Runnable(){
                        public void run() {
                            uploadAudio(recordFile, recordTime);
                        }});
                        thread.start();
                }
            }
        }
    }

    /**
     * Runs on the worker thread started by stopRecording, so all UI changes go through
     * runOnUiThread. The file goes to sent_audio_buddy/{groupId}/{postkey}, and AudioUploadTask
     * gets the reference and key so it can continue once the upload succeeds.
     */
    private void uploadAudio(File audiofile,Long recordtime){


        boolean networkStatus = isConnectedtoInternet(Chatting_group.this);
        if (networkStatus == false) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(Chatting_group.this, getResources().getString(R.string.internet), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    txtUploadPerc.setText(getResources().getString(R.string.uploading) + " 0%");
                }
            });

            CollectionReference messagereference = firestore.collection("msg_group_chat").document(groupId).collection("msg");
            String postkey = messagereference.document().getId();
            uploadFileName = "aud"+recordtime+".3gp";

            StorageReference imgcontentlocationRef = storageRef.child("sent_audio_buddy")
                    .child(groupId)
                    .child(postkey);

            UploadTask uploadTask = imgcontentlocationRef.putFile(Uri.fromFile(audiofile));
            AudioUploadTask callback2 = new AudioUploadTask(
                    Chatting_group.this,
                    imgcontentlocationRef,
                    postkey,
                    messagereference
            );
            uploadTask.addOnSuccessListener(callback2)
                    .addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            // Handle unsuccessful uploads
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(Chatting_group.this, getResources().getString(R.string.add_gp2), Toast.LENGTH_SHORT).show();
                                    txtUploadPerc.setVisibility(View.GONE);
                                    progressFileUpload.setVisibility(View.GONE);

                                }
                            });
                        }
                    })
                    .addOnProgressListener(new com.google.firebase.storage.OnProgressListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onProgress(@NonNull final UploadTask.TaskSnapshot taskSnapshot) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Percentage of bytes sent: 512 of 2048 bytes gives 25.0,
                                    // shown as "25%". The label is only updated while the activity
                                    // isn't finishing.
                                    double progress = (100.0 * taskSnapshot.getBytesTransferred() / taskSnapshot.getTotalByteCount());
                                    progressFileUpload.setProgress((int) progress);
                                    if (isFinishing() == false) {
                                        txtUploadPerc.setVisibility(View.VISIBLE);
                                        txtUploadPerc.setText(getResources().getString(R.string.uploading) + " " + String.valueOf((int) progress) + "%");

                                    }
                                }
                            });
                        }
                    }).addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<UploadTask.TaskSnapshot>() {
                // Runs after success or failure alike, so the progress views are hidden in both
                // cases.
                @Override
                public void onComplete(@NonNull Task<UploadTask.TaskSnapshot> task) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            txtUploadPerc.setVisibility(View.GONE);
                            progressFileUpload.setVisibility(View.GONE);
                        }
                    });
                }
            });
        }
    }

    /**
     * Checks the network on the UI thread and then hands the picked document to FileSendTask on a
     * new thread. A null URI does nothing.
     */
    private void uploadFile(Uri myfile){

        if (myfile != null) {
            boolean networkStatus = isConnectedtoInternet(Chatting_group.this);
            if(networkStatus==false){
                Toast.makeText(this,getResources().getString(R.string.internet),Toast.LENGTH_SHORT).show();
            }else {


                txtUploadPerc.setText(getResources().getString(R.string.uploading) + " 0%");
                Thread thread = new Thread(new FileSendTask(Chatting_group.this, myfile));
                thread.start();

            }
        }
    }

    /**
     * Uploads the image to sent_image_buddy/{groupId}/{postkey}, with a new client-generated key,
     * and passes the reference to ThumbnailUploadTask on success. Progress and the final cleanup
     * follow the same pattern as audio.
     */
    public void uploadImage(Uri imageuri){

        boolean networkStatus = isConnectedtoInternet(Chatting_group.this);
        if(networkStatus==false){
            Toast.makeText(this,getResources().getString(R.string.internet),Toast.LENGTH_SHORT).show();
        }else {

            txtUploadPerc.setText(getResources().getString(R.string.uploading) + " 0%");
            CollectionReference messagereference = firestore.collection("msg_group_chat").document(groupId).collection("msg");
            String postkey = messagereference.document().getId();
            uploadFileName = new File(imageuri.getPath()).getName();
            // The name that is kept is "img" followed by the current time in milliseconds.
            uploadFileName = "img"+Calendar.getInstance().getTimeInMillis();
            StorageReference imgcontentlocationRef = storageRef.child("sent_image_buddy")
                    .child(groupId)
                    .child(postkey);

            UploadTask uploadTask = imgcontentlocationRef.putFile(imageuri);
            ThumbnailUploadTask imageuploadcallback = new ThumbnailUploadTask(
                    Chatting_group.this,
                    imgcontentlocationRef,
                    postkey,
                    messagereference
            );
            uploadTask.addOnSuccessListener(imageuploadcallback).addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    // Handle unsuccessful uploads
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(Chatting_group.this, getResources().getString(R.string.add_gp2), Toast.LENGTH_SHORT).show();
                            txtUploadPerc.setVisibility(View.GONE);
                            progressFileUpload.setVisibility(View.GONE);
                        }
                    });
                }
            }).addOnProgressListener(new com.google.firebase.storage.OnProgressListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onProgress(@NonNull final UploadTask.TaskSnapshot taskSnapshot) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            double progress = (100.0 * taskSnapshot.getBytesTransferred() / taskSnapshot.getTotalByteCount());
                            progressFileUpload.setProgress((int) progress);
                            if (isFinishing() == false) {
                                txtUploadPerc.setVisibility(View.VISIBLE);
                                txtUploadPerc.setText(getResources().getString(R.string.uploading) + " " + String.valueOf((int) progress) + "%");

                            }
                        }
                    });
                }
            }).addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onComplete(@NonNull Task<UploadTask.TaskSnapshot> task) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            txtUploadPerc.setVisibility(View.GONE);
                            progressFileUpload.setVisibility(View.GONE);
                        }
                    });

                }
            });
        }
    }

    /**
     * Prepares a video message on the calling thread. It resolves a path, makes a thumbnail from
     * that path, and falls back to reading a frame through the URI. If no frame can be had, it
     * stops without uploading anything. The thumbnail is saved to the cache, and VideoSendTask
     * uploads both files on a new thread.
     */
    private void uploadVideoWithPreview(Uri videouri){

        if (videouri != null) {
            boolean networkStatus = isConnectedtoInternet(Chatting_group.this);
            if(networkStatus==false){
                Toast.makeText(this,getResources().getString(R.string.internet),Toast.LENGTH_SHORT).show();
            }else {

                txtUploadPerc.setText(getResources().getString(R.string.uploading) + " 0%");
                CollectionReference messagereference = firestore.collection("msg_group_chat").document(groupId).collection("msg");
                String postkey = messagereference.document().getId();
                String filePath = this.getFilePath(this,videouri);
                File originalFile = new File(filePath);
                Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(originalFile.getAbsolutePath(),3);

                if (null == bitmap) {
                    bitmap = extractVideoFrame(this, videouri);
                }
                if (null == bitmap) {
                    return;
                }
                /* Image compression */
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
                /* save image to cache directory and return uri */
                Uri thumbnailUri = saveThumbnail(bitmap);

                // If the thumbnail could not be saved, no upload starts and nothing is shown to
                // the user.
                if (thumbnailUri != null) {

                    Thread thread = new Thread(new VideoSendTask(Chatting_group.this,postkey, thumbnailUri,videouri,messagereference));
                    thread.start();
              }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // A picked image is handed to uploadVideo on a new thread, because that method reads the
        // file and builds a thumbnail away from the UI thread.
        if (requestCode == imageRequestCode && resultCode == RESULT_OK) {
            if (data != null) {
                selectedUri = data.getData();

                Thread thread = new Thread(new Runnable(){
                    public void run() {
                        uploadVideo(selectedUri);
                    }});
                thread.start();
            } else {
                Toast.makeText(this, getResources().getString(R.string.add_gp2), Toast.LENGTH_SHORT).show();
            }
        }
        if ((resultCode == RESULT_OK) && (requestCode == VIDEO_REQUEST_CODE)) {
            uploadVideoWithPreview(data.getData());
        }

        if ((requestCode == FILE_REQUEST_CODE)) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    selectedUri = data.getData();

                    // The size is first taken from the URI's path, which for content URIs usually
                    // isn't a real file. It is then replaced by the provider's SIZE column
                    // whenever that column has a value.
                    File imageFile = new File(selectedUri.getPath());
                    long length = imageFile.length();
                    Cursor sizeCursor = getContentResolver().query(selectedUri, new String[]{OpenableColumns.SIZE}, null, null, null);
                    if (sizeCursor != null) {
                        if (sizeCursor.moveToFirst() && !sizeCursor.isNull(0)) {
                            length = sizeCursor.getLong(0);
                        }
                        sizeCursor.close();
                    }
                    // Integer division into KB: 10,240,000 bytes gives 10000 and is rejected,
                    // while 10,238,976 bytes gives 9999 and is accepted. A size that can be read
                    // neither from the provider nor from the path is 0 and passes this limit.
                    if ((length /1024) < 10000) {
                        uploadFile(selectedUri);
                    }else{
                        Toast.makeText(this,getResources().getString(R.string.ftbcsf3),Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the topmost layer first, in this order: the zoomed image, the video
        // thumbnail overlay, the playing video, the attach options panel and then selection mode.
        // Only when none of these is open does the activity itself go back.
        if(zoomImage.getVisibility() == View.VISIBLE){
            ll_message_buddy.setVisibility(View.VISIBLE);
            zoomImage.setVisibility(View.GONE);
        }else if(photoView.getVisibility() == View.VISIBLE){
            vprogress.setVisibility(View.GONE);
            photoView.setVisibility(View.GONE);
            ll_message_buddy.setVisibility(View.VISIBLE);
        }else if(videoView.getVisibility() == View.VISIBLE){
            onPlaybackEnded();
        }else if(Optionlayout.getVisibility() == View.VISIBLE){
            Optionlayout.setVisibility(View.GONE);
        }else if(isActionMode == true){
            resetToolbar();
            backgroundLayout.setBackgroundColor(Color.parseColor("#ffffff"));

        }else{
            super.onBackPressed();
            if (progressFileUpload != null){
                progressFileUpload.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // These checks are separate ifs rather than else-ifs, so each click runs through all of
        // them but matches at most one view.
        if(v == attach){
            if(Optionlayout.getVisibility() == View.VISIBLE){
                Optionlayout.setVisibility(View.GONE);
            }else{
                Optionlayout.setVisibility(View.VISIBLE);
            }

        }
        if(v == ib_addphoto){
            Optionlayout.setVisibility(View.GONE);

            // If permission isn't held yet, the request is raised and the picker stays closed.
            boolean ret = checkStoragePermission();
            if (ret) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent,imageRequestCode);
            }
        }
        if(v==ib_addvideo){
            Optionlayout.setVisibility(View.GONE);
            boolean ret = checkStoragePermission();
            if (ret) {
                Intent intent = new Intent();
                intent.setType("video/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.ftbcsv)), VIDEO_REQUEST_CODE);
            }
        }

        if(v==ib_addfile){
            Optionlayout.setVisibility(View.GONE);
            boolean ret = checkStoragePermission();
            if(ret){

                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"application/msword", "application/pdf"});
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.ftbcsf2)), FILE_REQUEST_CODE);
            }
        }

        if(v==ib_addemogi){
            Optionlayout.setVisibility(View.GONE);
            FragmentManager fm = getSupportFragmentManager();

            StickersFragment2 lfragment = new StickersFragment2();
            lfragment.show(fm, "Bandhoo");
        }

        if(v==ib_send){
            sendMessage();
        }

        if(v==Optionlayout){
            Optionlayout.setVisibility(View.GONE);
        }

        // Tapping the toolbar, the group image or the title opens the group info screen for this
        // group.
        if((v==toolbar) || (v==groupImage) || (v==txtTitle)){
            Intent groupinfo = new Intent(this, group_info_screen.class);
            groupinfo.putExtra("groupid", groupId);
            startActivity(groupinfo);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chatting_group);

        toolbar = findViewById(R.id.toolbar_groupchat);
        toolbar.setOnClickListener(this);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle("Bandhoo");
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        groupImage = toolbar.findViewById(R.id.group_image);
        groupImage.setOnClickListener(this);
        txtTitle = toolbar.findViewById(R.id.txt_toolbar_title_gp);
        txtTitle.setOnClickListener(this);


        recyclerView = findViewById(R.id.buddy_chat);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        // Stacking from the end keeps a short list pinned to the bottom, next to the input bar,
        // like a chat.
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);

        zoomImage = findViewById(R.id.photo_zoom);
        ib_send=(ImageButton)findViewById(R.id.btnsend);
        ib_send.setOnClickListener(this);

        ib_voicemsg = findViewById(R.id.btnsendmic);
        ib_voicemsg.setOnTouchListener(this);

        Optionlayout = findViewById(R.id.lay_show_options);
        Optionlayout.setOnClickListener(this);
        ib_addphoto=(ImageButton)findViewById(R.id.btn_addimage);
        ib_addphoto.setOnClickListener(this);
        ib_addvideo=(ImageButton)findViewById(R.id.btn_addvideo);
        ib_addvideo.setOnClickListener(this);
        txtUploadPerc = findViewById(R.id.txt_upload_perc);
        txtUploadPerc.setVisibility(View.GONE);
        progressFileUpload = findViewById(R.id.progress_file_upload);
        vprogress = findViewById(R.id.vbar);
        photoView = findViewById(R.id.img_tn);

        ib_addfile=(ImageButton)findViewById(R.id.btn_addotherfile);
        ib_addfile.setOnClickListener(this);
        ib_addemogi=(ImageButton)findViewById(R.id.addemogi);
        ib_addemogi.setOnClickListener(this);
        attach = findViewById(R.id.addfile);
        attach.setOnClickListener(this);
        txt_msg=(EditText)findViewById(R.id.txtmsg);
        zoomImage = findViewById(R.id.photo_zoom);
        videoView = findViewById(R.id.videoview);
        loadingText = findViewById(R.id.txt_loading);
        ll_message_buddy = findViewById(R.id.recycle_buddychat);
        storage = FirebaseStorage.getInstance();
        auth = FirebaseAuth.getInstance();
        storageRef = FirebaseStorage.getInstance().getReference();
        database = FirebaseDatabase.getInstance().getReference();
        firestore= FirebaseFirestore.getInstance();
        prefs = getSharedPreferences("basicinfo", MODE_PRIVATE);

        String lang = prefs.getString("language", null);
        uid = prefs.getString("curr_user",null);

        // The stored language is applied to this activity's Resources configuration, so strings
        // read from here on use that locale.
        if(lang != null) {
            Locale locale = new Locale(lang);
            Resources resources = getResources();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            Configuration configuration = resources.getConfiguration();
            configuration.locale = locale;
            resources.updateConfiguration(configuration, displayMetrics);
        }

        if(auth.getCurrentUser() != null){
            uid = auth.getCurrentUser().getUid();
            senderName = auth.getCurrentUser().getDisplayName();
            // With no display name on the auth profile, the name is read once from users/{uid}.
            // Until that read completes, messages are sent with an empty starter_name.
            if(TextUtils.isEmpty(senderName)){
                firestore.collection("users").document(uid).get().addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if(task.isSuccessful()){
                            if(task.getResult() != null){
                                if(task.getResult().get("name") != null) {
                                    senderName = (String) task.getResult().get("name");
                                }
                            }
                        }
                    }
                });
            }
        }else{
            onBackPressed();
        }

        if (getIntent() != null)
        {
            groupId = getIntent().getExtras().getString("groupid");
            // Starts a live listener on the group document that keeps the toolbar title and image
            // up to date.
            loadGroupInfo(groupId);
        }

        messagesQuery = firestore.collection("msg_group_chat").document(groupId).collection("msg");

        CollectionReference ref = messagesQuery;
        Query firestoreQuery = ref.orderBy("sentat");

        loadMessages(firestoreQuery);

        // A long press starts recording. The release is caught in onTouch, which returns false on
        // ACTION_DOWN so the button's own long-press detection still runs.
        ib_voicemsg.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                isRecording = true;
                startRecording();
                return true;
            }
        });

        txt_msg.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            // An empty input shows the mic button and any text shows the send button, so only one
            // of them is visible at a time.
            public void onTextChanged(CharSequence s, int start, int before, int count){
                if(s.length() != 0){
                    ib_send.setVisibility(View.VISIBLE);
                    ib_voicemsg.setVisibility(View.GONE);
                }else{
                    ib_voicemsg.setVisibility(View.VISIBLE);
                    ib_send.setVisibility(View.GONE);
                }
            }
            public void afterTextChanged(Editable s){

            }
        });
    }

    /**
     * Leaves selection mode and restores the normal group menu. selectedMessageKey, postKey and
     * mediaPath are not cleared.
     */
    public void resetToolbar(){
        isActionMode = false;
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.menu_group_chat);
        selectedCount = 0;
    }

    private void uploadVideo(Uri videouri){

        if (videouri != null) {
            boolean networkStatus = isConnectedtoInternet(Chatting_group.this);
            if(networkStatus==false){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(Chatting_group.this,getResources().getString(R.string.internet),Toast.LENGTH_SHORT).show();
                    }
                });
            }else {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        txtUploadPerc.setText(getResources().getString(R.string.uploading) + " 0%");
                    }
                });
                CollectionReference messagereference = firestore.collection("msg_group_chat").document(groupId).collection("msg");
                String postkey = messagereference.document().getId();
                String filePath = this.getFilePath(this,videouri);
                File originalFile = new File(filePath);
                Bitmap bitmap = null;
                Uri thumbnailUri = null;

                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        bitmap = getContentResolver().loadThumbnail(videouri, new Size(64, 64), null);
                        thumbnailUri = saveThumbnail(bitmap);
                    } else {
                        bitmap = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(originalFile.getAbsolutePath()), 64, 64);
                        thumbnailUri = saveThumbnail(bitmap);
                    }
                } catch (Exception e) {

                }

                if (thumbnailUri != null) {
                    Thread thread = new Thread(new ImageUploadTask(Chatting_group.this,postkey, thumbnailUri,videouri,messagereference));
                    thread.start();
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_group_chat, menu);
        MenuItem item =menu.findItem(R.id.gp_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
        searchView.setQueryHint("Filter by member");

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                Query query1 = messagesQuery.whereEqualTo("starter_name", newText).orderBy("sentat");
                Query firestoreQuery = messagesQuery.orderBy("sentat");
                // The old adapter must stop listening before loadMessages replaces it. Otherwise
                // its snapshot listener would keep running with nothing pointing to it.
                adapter.stopListening();
                if(newText.isEmpty()){
                    loadMessages(firestoreQuery);
                }else{
                    loadMessages(query1);
                }
                adapter.startListening();
                return false;
            }
        });

        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.group_info) {
            Intent groupinfo = new Intent(this, group_info_screen.class);
            groupinfo.putExtra("groupid", groupId);
            startActivity(groupinfo);
        }

        if (id == R.id.delete) {
           showDeleteDialog();
        }

        // Leaves selection mode, opens the forward screen with the selected message's key, this
        // group's id and the sender name, and then closes this chat.
        if (id == R.id.fwd_post) {

            resetToolbar();

            Intent fwd_post = new Intent(this, fwd_post_screen.class);
            fwd_post.setAction(Intent.ACTION_MAIN);
            fwd_post.putExtra("key_post",postKey);
            fwd_post.putExtra("groupid_old",groupId);
            fwd_post.putExtra("sender_name",senderName);
            startActivity(fwd_post);
            finish();
        }

        if (id == android.R.id.home) {
            // The home arrow first leaves selection mode and only goes back when no selection is
            // active.
            if(isActionMode == true){
                resetToolbar();
            }else {
                onBackPressed();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The player is freed whenever the screen loses focus. onStart creates it again.
        releasePlayer();
    }

    @Override
    public void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(permsRequestCode, permissions, grantResults);

        if (permsRequestCode == 1 && grantResults.length > 0) {
            int grantResult = grantResults[0];
        }
        if (permsRequestCode == 2) {
            if(grantResults.length > 0){
                int grantResult = grantResults[0];

            }
        }
    }

    @Override
    public void onResume() {

        // The null check guards against the adapter not existing yet.
        if (adapter != null) {
            adapter.startListening();
        }
        super.onResume();
    }

    @Override
    public void onStart() {
        // The adapter exists here because onCreate always builds one. Opening the chat also clears
        // all of the app's notifications.
        super.onStart();
        adapter.startListening();
        initPlayer();
        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    @Override
    public void onStop() {
        // Stops the Firestore listener while the screen is hidden, so no updates arrive while it
        // isn't visible.
        super.onStop();
        if (adapter != null) {
            adapter.stopListening();
        }
        releasePlayer();
    }
    @Override
    protected void onDestroy() {
        // Removes the group document listener so that it stops updating this screen's views once
        // the activity is gone.
        if (groupInfoListener != null) {
            groupInfoListener.remove();
        }
        super.onDestroy();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if(view == ib_voicemsg){
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                if(isRecording){
                }
                return false;
            }else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                isRecording = false;
                stopRecording();
                return false;
            }
        }
        return true;
    }

    private void loadGroupInfo(String groupId) {
        // Every change to groups/{groupId} refreshes the title and image. If group_name or
        // group_foto is missing, toString throws, the exception is caught, and the header stays as
        // it was. The image is loaded at 150x150 only while the activity isn't finishing, and an
        // empty URL shows the placeholder.
        DocumentReference docRef = firestore.collection("groups").document(groupId);
        groupInfoListener = docRef.addSnapshotListener(new EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(@Nullable DocumentSnapshot snapshot, @Nullable FirebaseFirestoreException e) {
                if (snapshot != null && snapshot.exists()) {
                    try {
                        groupName = snapshot.get("group_name").toString();
                        String imageUrl = snapshot.get("group_foto").toString();

                        if (groupName != null) {
                            txtTitle.setText(groupName);
                        } else {
                            txtTitle.setText("Bandhoo");
                        }
                        if ((imageUrl != null) && (TextUtils.isEmpty(imageUrl) == false)) {
                            if (isFinishing() == false) {
                                Glide.with(Chatting_group.this)
                                        .load(imageUrl)
                                        .apply(com.bumptech.glide.request.RequestOptions
                                                .overrideOf(150, 150)
                                                .fitCenter()
                                                .clone()
                                                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL))
                                        .thumbnail(0.01f).into(groupImage);
                            }
                        } else {
                            groupImage.setImageResource(R.mipmap.placeholder);
                        }
                    }catch (Exception ee){

                    }
                }
            }
        });
    }

    /**
     * Called by the playback listeners and by the back key. Ending playback frees the player and
     * brings back the message list.
     */
    public void onPlaybackEnded() {
        releasePlayer();
    }
}
