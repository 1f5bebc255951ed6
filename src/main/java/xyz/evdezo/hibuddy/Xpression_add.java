/*
 * Builds and publishes a user post made of text, an image or GIF, or a video, together with
 * hashtags, @mentions, a visibility choice and the device location. Content arrives from the text
 * field, the speech recognizer, the media pickers and cropper through onActivityResult, or a share
 * intent, and each path clears the other media URIs so at most one is selected. Typing '#' drives
 * a TextWatcher that opens a Firestore-backed suggestion list in the tag panel, while preset and
 * trending tag buttons append highlighted tags directly. On Post, onClick parses hashtags and
 * mentions from the text into fields, starts a background upload thread with this activity,
 * finishes and opens the main tab. onCreate must run first to bind views, choose a default
 * category, read the language and buddy id, and build the speech recognizer; onStart then attaches
 * the TextWatcher, refreshes location and starts the trending-tag listener.
 */
package xyz.evdezo.hibuddy;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.play.core.review.ReviewInfo;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.theartofdev.edmodo.cropper.CropImageView;

import com.bumptech.glide.load.engine.GlideException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.android.gms.tasks.Task;

/**
 * One object serves as the click listener for every button registered in onCreate; onClick
 * compares the clicked view against each field in turn, so a new button needs both a
 * setOnClickListener(this) call and a branch there.
 */
public class Xpression_add extends AppCompatActivity implements View.OnClickListener {

    // ---------------- CONSTANTS ----------------
    private static final int IMAGE_PICK_REQUEST = 2;
    /**
     * Video and GIF picks return through onActivityResult under these codes. The image pick code
     * has the value 2, as does the audio permission code; they cannot collide because permission
     * results arrive in onRequestPermissionsResult and pick results in onActivityResult.
     */
    private static final int VIDEO_PICK_REQUEST = 3;
    private static final int GIF_PICK_REQUEST = 4;
    /**
     * Passed with the coarse and fine location pair; onRequestPermissionsResult fetches a location
     * only for this code and only when the first result is granted.
     */
    private static final int LOCATION_REQUEST_CODE = 44;
    private static final int STORAGE_PERMISSION_REQUEST = 1;
    private static final int AUDIO_PERMISSION_REQUEST = 2;
    /**
     * onActivityResult reads the cropper's output only under this code; the cropper is started
     * with start(this), so its result returns to this activity.
     */
    private static final int CROP_REQUEST_CODE = 203;
    /**
     * Upper bound for tag-button selections: a tap is refused once selectedTagCount is greater
     * than MAX_HASHTAGS - 1, so eight taps succeed and the ninth shows a toast.
     */
    private static final int MAX_HASHTAGS = 8;

    // ---------------- FIREBASE ----------------
    FirebaseAuth firebaseAuth;
    /**
     * Default Realtime Database root; loadTrendingTags keeps a value listener on its khaas node.
     */
    DatabaseReference database;           // Realtime Database (default instance)
    FirebaseFirestore firestoreDb;           // Firestore
    /**
     * Second Realtime Database instance, opened in onCreate; tagUsersWall reads buddyid/<id>/<id>
     * here to turn a mentioned id into a wall document id.
     */
    private DatabaseReference regionDb;           // Realtime DB (buddy ids)
    /**
     * Separate Realtime Database where uploadVideoPost writes an entry when a thumbnail cannot be
     * saved.
     */
    DatabaseReference errorLogsDb;

    // Firebase Storage references (multi-bucket)
    StorageReference ximagesRef;    // image bucket
    /**
     * Storage roots for the image and video buckets, both created in onCreate from their bucket
     * names.
     */
    StorageReference xvideosRef;    // video bucket

    // ---------------- USER INFO ----------------
    String userId;
    String buddyId;
    String userName;

    // ---------------- POST DATA ----------------
    Uri selectedImageUri;
    Uri selectedVideoUri;
    Uri selectedGifUri;
    Uri imageUri;
    Uri thumbnailUri;
    String postText = "";
    String category;
    String visibility = "all";

    // ---------------- HASHTAGS ----------------
    String[] hashtagArray;


    /**
     * Lower-cased tags two to eight parsed from the post text on Post; the first parsed tag goes
     * into category instead, and all of them are copied into hashtagArray.
     */
    String hashtag2;
    String hashtag3;
    String hashtag4;
    String hashtag5;
    String hashtag6;
    String hashtag7;
    String hashtag8;

    // ---------------- MENTIONS (@username) ----------------
    String mention1, mention2, mention3, mention4, mention5;

    // Track how many # tags were inserted
    int selectedTagCount = 0;

    // ---------------- LOCATION ----------------
    com.google.android.gms.location.FusedLocationProviderClient locationClient;
    /**
     * Coordinates written by fetchLastLocation or by locationCallback; they stay null until a fix
     * arrives, so anything reading them must allow for null.
     */
    Double latitude;
    Double longitude;
    /**
     * Receives the single update that requestLocationUpdates asks for and overwrites latitude and
     * longitude with the newest fix in the result.
     */
    com.google.android.gms.location.LocationCallback locationCallback = new com.google.android.gms.location.LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            Location location = locationResult.getLastLocation();
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
    };

    // ---------------- RECYCLER / UI ----------------
    private LinearLayoutManager layoutManager;

    /**
     * One RecyclerView shows either hashtag suggestions or the buddy list; whichever adapter was
     * attached last owns it.
     */
    private RecyclerView hashtagRecyclerView;

    /**
     * Rebuilt on every suggestion query or hashtag search; onStop stops only the instance
     * currently held here.
     */
    private FirestoreRecyclerAdapter<hashtags_java, holder_get_hashtags> hashtagAdapter;
    /**
     * Geo-enabled wrapper over the xpression collection, created once in onCreate.
     */
    org.imperiumlabs.geofirestore.GeoFirestore followingQuery;
    private FirestoreRecyclerAdapter<Xpressions_follow_java, BuddyViewHolder> followingAdapter;

    Toolbar toolbar;
    ImageButton btnImagePick;
    ImageButton btnVideoPick;
    ImageButton btnSpeechToText;
    ImageButton btnGifPick;
    ImageView xpressionImage;
    VideoView xpressionVideo;
    Button btnPost;

    EditText postEditText;
    TextView visibilityView;
    /**
     * Alias of the EditText buffer used for setSpan; it is re-read from getText() after each
     * append or setText so spans land on the buffer the field currently shows.
     */
    Spannable textSpannable;
    /**
     * The watcher created in onStart, kept so it can be removed before a new one is added and
     * re-registered after suggestion taps rewrite the text.
     */
    TextWatcher textWatcher;
    Button btnTagFriends;
    Button btnMoreTags;
    Button btnClose;
    /**
     * Index of the most recently typed '#', set by the TextWatcher; suggestion taps delete what
     * was typed after it and start their highlight there.
     */
    int cursorPosition;
    /**
     * Scrollable panel holding the preset and trending tag buttons, opened by btnMoreTags and
     * closed by btnClose or Back.
     */
    RelativeLayout moreTagsLayout;

    /**
     * Language code from preferences, defaulting to "hi"; it sets the activity locale, selects the
     * hashtags document in Firestore, the trending entries and the speech recognition language.
     */
    String selectedLanguage;

    // ---------------- SPEECH ----------------
    private SpeechRecognizer speechRecognizer;
    private Intent voiceRecognizerIntent;
    /**
     * Tracks whether the recognizer is recording, so the mic button alternates between
     * startListening and stopListening and the callbacks can reset it.
     */
    private Boolean isListening = false;

    SharedPreferences preferences;

    /**
     * tagButtonTapped and userTagButtonTapped record which mode the tag panel is in;
     * onClick(btnTag) searches hashtags or users accordingly, and Back closes the panel while
     * either is true.
     */
    private Boolean tagButtonTapped = false;
    private Boolean userTagButtonTapped = false;
    /**
     * True while the more-tags panel is open, so Back closes that panel before leaving the
     * activity.
     */
    private Boolean moreTagsButtonTapped = false;

    // ---------------- UI WIDGETS ----------------

    Button cat01, cat02;
    /**
     * Preset tag buttons bound in onCreate; each tap inserts its label as a hashtag and disables
     * the button so the same tag cannot be added twice.
     */
    Button tag1, tag11, tag12, tag13, tag14, tag2, tag21, tag22, tag23, tag3, tag31, tag32, tag33,
            tag4, tag41, tag42, tag43, tag5, tag51, tag52, tag53, tag54, tag55, tag6, tag61, tag62,
            tag63, tag7, tag71, tag72, tag73, tag8, tag81, tag82, tag83, tag9, tag91, tag92, tag10,
            tag101, tag102, tag103;

    // ================================================================
    // REUSABLE HELPERS
    // ================================================================

    /**
     * Reusable: check storage permission. Returns true if already granted
     * or if the API level is outside 23-28. Otherwise requests permission.
     */
    private boolean requestStoragePermission() {
        // Only API 23 to 28 ask at runtime; below 23 the permission is granted at install and from
        // 29 on it is not requested, so both of those ranges return true straight away.
        int apiLevel = Build.VERSION.SDK_INT;
        if (apiLevel >= 23 && apiLevel <= 28) {
            int permissionCheck = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                // Returning false right after the request makes the caller skip its pick; the pick
                // runs on a later tap once the permission has been granted.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSION_REQUEST);
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Reusable: check record audio permission.
     */
    private boolean requestRecordAudioPermission() {
        // Returns true only when RECORD_AUDIO is already granted, so the speech toggle never
        // starts on the same tap that shows the permission dialog.
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else if (Build.VERSION.SDK_INT >= 23) {
            // On API 23 and above a missing permission opens the system dialog; the method still
            // returns false, so recording starts only on a later tap.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, AUDIO_PERMISSION_REQUEST);
        }
        return false;
    }

    /**
     * Reusable: check if location permissions are granted.
     */
    private boolean hasLocationPermission() {
        int coarseCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        int fineCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        // Either coarse or fine location is enough; approximate location alone counts as permitted.
        return coarseCheck == PackageManager.PERMISSION_GRANTED
                || fineCheck == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Reusable: extract a frame bitmap from a video URI at 1000 microseconds.
     * Uses the API 27+ scaled frame with fallback.
     */
    private Bitmap extractVideoFrame(Context context, Uri videoUri) {
        // Returns null whenever setDataSource or frame extraction throws, because the exception is
        // only printed; uploadVideoPost passes that result on to saveThumbnail.
        Bitmap frame = null;
        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            // The Context overload resolves content URIs through the content resolver, so a picker
            // or share URI works without a file path.
            retriever.setDataSource(context, videoUri);
            // The scaled call, available from API 27 (O_MR1), returns a frame fitted within 300 by
            // 200 keeping its aspect ratio; older devices get a full-size frame.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                // The time is in microseconds, so 1000L is 1 ms into the video;
                // OPTION_CLOSEST_SYNC returns the sync frame nearest that time.
                frame = retriever.getScaledFrameAtTime(1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, 300, 200);
            } else {
                frame = retriever.getFrameAtTime(1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // release sits in finally so the native retriever is freed even when setDataSource
            // fails; its checked IOException is wrapped in a RuntimeException, so a failed release
            // escapes the method while extraction errors only yield null.
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (IOException releaseError) {
                    throw new RuntimeException(releaseError);
                }
            }
        }
        return frame;
    }

    // ================================================================
    // RATE APP & SHARED CONTENT HANDLING
    // ================================================================

    final void requestInAppReview() {

        // Asks Play Core for a ReviewInfo first; launchReviewFlow needs that object, so the flow
        // can start only inside the success branch.
        com.google.android.play.core.review.ReviewManager manager = com.google.android.play.core.review.ReviewManagerFactory.create(this);
        com.google.android.play.core.tasks.Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(new com.google.android.play.core.tasks.OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(com.google.android.play.core.tasks.Task<ReviewInfo> task) {

                if (task.isSuccessful()) {

                    ReviewInfo reviewInfo = task.getResult();

                    // Starts the review flow from this activity; both listeners on it are empty,
                    // so neither completion nor failure changes anything here.
                    com.google.android.play.core.tasks.Task<Void> flow = manager.launchReviewFlow(Xpression_add.this, reviewInfo);
                    flow.addOnCompleteListener(new com.google.android.play.core.tasks.OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(com.google.android.play.core.tasks.Task<Void> task) {
                        }
                    }).addOnFailureListener(new com.google.android.play.core.tasks.OnFailureListener() {

                        @Override
                        public void onFailure(Exception ex) {
                        }
                    });

                }
            }
        });
    }

    /**
     * Handle content shared via Android share intent (video, image, or text).
     */
    private void handleSharedContent() {
        // Reads the intent that launched the activity; onCreate calls this only for ACTION_SEND,
        // after buddyId has been copied from preferences.
        Intent intent = getIntent();
        String mimeType = intent.getType();
        // Shared content is taken only when a buddy id is known, the same requirement the Post
        // button checks.
        if (!TextUtils.isEmpty(buddyId)) {
            // The MIME type picks one of three branches; each clears the other URIs, so the Post
            // handler sees at most one of image or video.
            if (mimeType != null && mimeType.startsWith("video/")) {
                // EXTRA_STREAM holds the shared video URI; if the extra is missing the URI stays
                // null and Post treats the post as text only.
                selectedVideoUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
                selectedImageUri = null;
                selectedGifUri = null;
                xpressionImage.setVisibility(View.INVISIBLE);
                xpressionVideo.setVisibility(View.VISIBLE);
                xpressionVideo.requestFocus();
                xpressionVideo.setVideoURI(selectedVideoUri);
                xpressionVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        // Seeking 100 ms in makes the VideoView draw a preview frame instead of
                        // staying blank before playback.
                        xpressionVideo.seekTo(100);
                    }
                });
                xpressionVideo.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                        // Returning true marks the error as handled, so MediaPlayer shows no error
                        // dialog and skips its completion listener.
                        return true;
                    }
                });
            } else if (mimeType != null && mimeType.startsWith("image/")) {
                selectedImageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
                selectedVideoUri = null;
                selectedGifUri = null;
                xpressionImage.setVisibility(View.VISIBLE);
                xpressionVideo.setVisibility(View.INVISIBLE);
                xpressionImage.setImageURI(selectedImageUri);
            } else if (mimeType != null && mimeType.startsWith("text/")) {
                String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
                selectedImageUri = null;
                selectedVideoUri = null;
                selectedGifUri = null;
                // Only non-empty shared text is written; the TextWatcher is attached later in
                // onStart, so this text does not open the suggestion panel.
                if (sharedText != null && !TextUtils.isEmpty(sharedText)) {
                    postEditText.setText(sharedText);
                }
            }
        }
    }

    // ================================================================
    // IMAGE / VIDEO UTILITIES
    // ================================================================

    /**
     * Save bitmap to MediaStore or fallback to the internal files directory.
     */
    final Uri saveImageToMediaStore(Bitmap bmap, String fName) {
        // Tries the shared MediaStore image collection first and falls back to app storage when
        // insertImage returns null or throws, so the result is null only when both fail.
        Uri uri = null;
        try {
            String title = "profile";
            // insertImage stores the bitmap as a gallery image titled "profile" and returns its
            // content URI as a string; fName is used only by the fallback file.
            String savedUrl = android.provider.MediaStore.Images.Media.insertImage(getContentResolver(), bmap, title, null);
            if (savedUrl != null) {
                uri = Uri.parse(savedUrl);
            } else {
                // A null return from insertImage means the insert did not happen, so the bitmap is
                // written to app storage instead.
                uri = saveBitmapToCache(bmap, fName);
            }
        } catch (Exception e) {
            uri = saveBitmapToCache(bmap, fName);
        }
        return uri;
    }

    /**
     * Fallback: save bitmap to the internal files directory and return file URI.
     */
    private Uri saveBitmapToCache(Bitmap bmp, String fileName) {
        Uri resultUri = null;
        try {
            File rootDir = getFilesDir();
            File cacheDir = new File(rootDir, "ximages");
            // mkdir creates only this one directory level; its parent is the app's files directory
            // returned by getFilesDir.
            if (!cacheDir.exists()) cacheDir.mkdir();
            // A later call with the same name overwrites the earlier file.
            File outputFile = new File(cacheDir, fileName + ".jpeg");
            FileOutputStream fos = new FileOutputStream(outputFile);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            resultUri = Uri.fromFile(new File(outputFile.getAbsolutePath()));
        } catch (Exception e) {
            // The exception is swallowed, so callers learn of a failure only through the null
            // return.
            e.getStackTrace();
        }
        return resultUri;
    }

    /**
     * Resolve a Documents API URI of a video to its file path.
     */
    private String getVideoPathFromDocument(Uri documentUri, Context context) {
        // Returns the MediaStore DATA path for a document URI, or null when the URI is not a
        // document URI, its id has no ':' or no video row matches.
        String resultPath = null;
        if (DocumentsContract.isDocumentUri(context, documentUri)) {
            String docId = DocumentsContract.getDocumentId(documentUri);
            // The document id has the form "type:rowId", e.g. "video:42", and the part after ':'
            // is the MediaStore _ID. An id without ':' returns null.
            String[] docIdParts = docId.split(":");
            if (docIdParts.length < 2) {
                return null;
            }
            String id = docIdParts[1];
            // Looks the id up in the external video table and reads its DATA column, the file path
            // on disk.
            String[] projection = {MediaStore.Video.Media.DATA};
            Uri externalUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            String selection = MediaStore.Video.Media._ID + "=?";
            String[] selectionArgs = {id};
            Cursor cursor = context.getContentResolver().query(externalUri, projection, selection, selectionArgs, null);
            int columnIndex = cursor.getColumnIndex(projection[0]);
            // moveToFirst is false when no row matches, so resultPath stays null and
            // resolveFilePath moves on to its next step.
            if (cursor.moveToFirst()) {
                resultPath = cursor.getString(columnIndex);
            }
            cursor.close();
        }
        return resultPath;
    }

    /**
     * Get last known location from fused client with permission check and location update fallback.
     */
    private void fetchLastLocation() {
        // Called from onStart through refreshLocation and again from onRequestPermissionsResult
        // once the location permission is granted.
        if (hasLocationPermission()) {
            locationClient.getLastLocation().addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<Location>() {
                @Override
                public void onComplete(Task<Location> task) {
                    // A failed task is treated like an empty cache, so both cases fall through to
                    // a fresh location request.
                    Location location = task.isSuccessful() ? task.getResult() : null;
                    if (location == null) {
                        // If last known location is null, request fresh updates
                        requestLocationUpdates();
                    } else {
                        latitude = location.getLatitude();
                        longitude = location.getLongitude();
                    }
                }
            });
        } else {
            // Without permission this only asks; the grant callback calls this method again.
            requestLocationPermission();
        }
    }

    /**
     * Save thumbnail bitmap to the internal files directory or MediaStore.
     */
    private Uri saveThumbnail(Bitmap bitmap, String postKey) {
        // Stores the frame as files/xthumbnail/<postKey>.jpeg; if any step of the file write
        // throws, it tries inserting the bitmap into MediaStore instead.
        Uri resultUri = null;
        try {
            File rootDir = getFilesDir();
            File cacheDir = new File(rootDir, "xthumbnail");
            if (!cacheDir.exists()) cacheDir.mkdir();
            // Naming the file after the post key gives each post its own thumbnail file, so
            // uploads do not overwrite one another's thumbnails.
            File outputFile = new File(cacheDir, postKey + ".jpeg");
            FileOutputStream fos = new FileOutputStream(outputFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            resultUri = Uri.fromFile(new File(outputFile.getAbsolutePath()));
        } catch (Exception e) {
            // A null result from insertImage leaves resultUri null, which uploadVideoPost treats
            // as a failed thumbnail.
            String savedUrl = android.provider.MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "title", null);
            if (savedUrl != null) {
                resultUri = Uri.parse(savedUrl);
            }
        }
        return resultUri;
    }

    // ================================================================
    // FILE PATH RESOLUTION (REUSABLE)
    // ================================================================

    /**
     * Resolve a content URI to an absolute file path.
     * Tries the Documents API first, then the "_data" column, then the URI path.
     * Used for thumbnail extraction.
     */
    private String resolveFilePath(Context context, Uri contentUri) {
        // Step one: a Documents API URI resolves through the video table by its document id.
        String resultPath = getVideoPathFromDocument(contentUri, context);
        if (resultPath != null) {
            return resultPath;
        }
        // Step two: any other content URI is queried for its _data column; a null cursor or an
        // empty result skips this step.
        Cursor cursor = context.getContentResolver().query(contentUri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws if the provider returned no _data column.
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                resultPath = cursor.getString(columnIndex);
            }
            cursor.close();
        }
        if (resultPath == null) {
            resultPath = contentUri.getPath();
        }
        return resultPath;
    }

    // ================================================================
    // TAGGING & SUGGESTION UI
    // ================================================================

    /**
     * Hide the tag/user picker panel and reset flags.
     */
    private void hideTagPanel() {
        // Clearing both flags makes Back and the tag button stop treating the panel as open.
        tagsLayout.setVisibility(View.GONE);
        userTagButtonTapped = false;
        tagButtonTapped = false;
    }

    /**
     * Insert a selected hashtag into the post text with blue highlight.
     */
    private void insertHashtagText(String tagWord) {
        // Built only to measure the tag's length for the span end.
        Spannable spannableTag = new SpannableString(tagWord);
        // Taken before appending, so it is the index where the inserted text's leading space
        // lands.
        int insertPosition = postEditText.getText().length();
        // Appends " #tag " in lower case; for label "Love" and text length 10, " #love " fills
        // indexes 10 to 16.
        postEditText.append(" #" + tagWord.toLowerCase() + " ");
        // Re-read after the append so the span is set on the field's current buffer.
        textSpannable = postEditText.getText();
        postEditText.setSelection(postEditText.getText().length());
        // The span end is insertPosition + length + 2; in the example 10 + 4 + 2 = 16, covering "
        // #love" but not the trailing space. The span is set only when that end is below 599.
        if (spannableTag.length() + insertPosition + 2 < 599) {
            textSpannable.setSpan(
                    new ForegroundColorSpan(getResources().getColor(R.color.blue_light)),
                    insertPosition,
                    spannableTag.length() + insertPosition + 2,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
        }
    }

    /**
     * Show a list of users for @mention tagging.
     */
    private void showFollowersList(Query followingQuery) {
        // The query decides who is listed: the user's followings from showFollowingPicker or a
        // buddy-id prefix search from the tag button.
        FirestoreRecyclerOptions<Xpressions_follow_java> followerOptions = new FirestoreRecyclerOptions.Builder<Xpressions_follow_java>()
                .setQuery(followingQuery, Xpressions_follow_java.class)
                .build();
        followingAdapter = new FirestoreRecyclerAdapter<Xpressions_follow_java, BuddyViewHolder>(followerOptions) {
            @Override
            protected void onBindViewHolder(BuddyViewHolder buddyHolder, final int position, final Xpressions_follow_java followItem) {
                // Binds the row text to "@" plus the buddy id through the view holder.
                buddyHolder.setBuddyid(followItem.getBuddyid());
                // Rows reuse the hashtag row layout; a tap on its txt_tag view inserts the
                // mention.
                TextView tagTextView = buddyHolder.itemView.findViewById(R.id.txt_tag);
                tagTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Spannable spannableMention = new SpannableString(followItem.getBuddyid());
                        int insertPosition = postEditText.getText().length();
                        // Appends " @id "; for id "sam" at text length 5 it fills indexes 5 to 11,
                        // and the span below covers 5 to 10, which is " @sam".
                        postEditText.append(" @" + followItem.getBuddyid() + " ");
                        textSpannable = postEditText.getText();
                        postEditText.setSelection(postEditText.getText().length());
                        // Same 599 limit on the span end as insertHashtagText.
                        if (spannableMention.length() + insertPosition + 2 < 599) {
                            textSpannable.setSpan(
                                    new ForegroundColorSpan(getResources().getColor(R.color.blue_light)),
                                    insertPosition,
                                    spannableMention.length() + insertPosition + 2,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            );
                        }
                        // Closes the panel and clears both mode flags after one mention is added,
                        // so each mention needs a new search or picker tap.
                        hideTagPanel();
                    }
                });
            }

            @Override
            public BuddyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.get_hashtags_layout, parent, false);
                return new BuddyViewHolder(itemView);
            }
        };
        // Shows the panel before the list fills, since data arrives only after listening starts.
        tagsLayout.setVisibility(View.VISIBLE);
        hashtagRecyclerView.setAdapter(followingAdapter);
        followingAdapter.notifyDataSetChanged();
        // startListening attaches the Firestore snapshot listener; rows appear as results arrive
        // and keep updating until onStop calls stopListening.
        followingAdapter.startListening();
    }

    /**
     * Request location updates when lastLocation is null.
     */
    private void requestLocationUpdates() {
        // Asks for one fresh fix as soon as possible: the zero intervals and setNumUpdates(1) end
        // the request after the first result reaches locationCallback.
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setPriority(100);
        locationRequest.setInterval(0L);
        locationRequest.setFastestInterval(0L);
        locationRequest.setNumUpdates(1);
        // Re-creates the client before requesting, replacing the one made in onCreate.
        locationClient = com.google.android.gms.location.LocationServices.getFusedLocationProviderClient(this);
        // Looper.myLooper() delivers the callback on the calling thread's looper; this method runs
        // from the getLastLocation completion listener, which Play services runs on the main
        // thread by default.
        locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
    }

    /**
     * Add the post key to the wall of each mentioned user.
     */
    final void tagUsersWall(final String postKey) {
        // Tag mention1
        if (!TextUtils.isEmpty(mention1)) {
            // Each non-empty mention gets its own single read of buddyid/<mention>/<mention>; a
            // non-null value becomes the users_wall document id, and a missing value skips that
            // mention without affecting the others.
            regionDb.child("buddyid").child(mention1).child(mention1).addListenerForSingleValueEvent(new com.google.firebase.database.ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.getValue() != null) {
                        Map<String, Object> wallData = new HashMap<>();
                        // arrayUnion adds postKey only if it is not already in the array, so
                        // repeat calls do not duplicate it.
                        wallData.put("postkey", FieldValue.arrayUnion(postKey));
                        // Merging writes only the postkey field, keeping other fields of an
                        // existing wall document and creating the document if it is missing.
                        firestoreDb.collection("users_wall").document(dataSnapshot.getValue().toString()).set(wallData, SetOptions.merge());
                    }
                }

                @Override
                public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {
                }
            });
        }
        // Tag mention2
        if (!TextUtils.isEmpty(mention2)) {
            // Same lookup and wall update for the second mention, independent of the first one's
            // outcome.
            regionDb.child("buddyid").child(mention2).child(mention2).addListenerForSingleValueEvent(new com.google.firebase.database.ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.getValue() != null) {
                        Map<String, Object> wallData = new HashMap<>();
                        wallData.put("postkey", FieldValue.arrayUnion(postKey));
                        firestoreDb.collection("users_wall").document(dataSnapshot.getValue().toString()).set(wallData, SetOptions.merge());
                    }
                }

                @Override
                public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {
                }
            });
        }
        // Tag mention3
        if (!TextUtils.isEmpty(mention3)) {
            // Same lookup and wall update for the third mention.
            regionDb.child("buddyid").child(mention3).child(mention3).addListenerForSingleValueEvent(new com.google.firebase.database.ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.getValue() != null) {
                        Map<String, Object> wallData = new HashMap<>();
                        wallData.put("postkey", FieldValue.arrayUnion(postKey));
                        firestoreDb.collection("users_wall").document(dataSnapshot.getValue().toString()).set(wallData, SetOptions.merge());
                    }
                }

                @Override
                public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {
                }
            });
        }
        // Tag mention4
        if (!TextUtils.isEmpty(mention4)) {
            // Same lookup and wall update for the fourth mention.
            regionDb.child("buddyid").child(mention4).child(mention4).addListenerForSingleValueEvent(new com.google.firebase.database.ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.getValue() != null) {
                        Map<String, Object> wallData = new HashMap<>();
                        wallData.put("postkey", FieldValue.arrayUnion(postKey));
                        firestoreDb.collection("users_wall").document(dataSnapshot.getValue().toString()).set(wallData, SetOptions.merge());
                    }
                }

                @Override
                public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {
                }
            });
        }
        // Tag mention5
        if (!TextUtils.isEmpty(mention5)) {
            // Same lookup and wall update for the fifth and last mention the Post handler keeps.
            regionDb.child("buddyid").child(mention5).child(mention5).addListenerForSingleValueEvent(new com.google.firebase.database.ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.getValue() != null) {
                        Map<String, Object> wallData = new HashMap<>();
                        wallData.put("postkey", FieldValue.arrayUnion(postKey));
                        firestoreDb.collection("users_wall").document(dataSnapshot.getValue().toString()).set(wallData, SetOptions.merge());
                    }
                }

                @Override
                public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {
                }
            });
        }
    }

    /**
     * Show the following list of users for tagging as @mention.
     */
    private void showFollowingPicker() {
        // Opens the panel in user mode: userTagButtonTapped makes the next tag-button tap search
        // users by id.
        tagsLayout.setVisibility(View.VISIBLE);
        userTagButtonTapped = true;
        // Lists up to 50 documents from the user's own followings subcollection whose uid differs
        // from the user's.
        Query followingCollection = firestoreDb.collection("followings").document(userId).collection("user_followings")
                .whereNotEqualTo("uid", userId).limit(50);
        // The hint tells the user the box now takes an id rather than a hashtag.
        tagInput.setHint("Type Id");
        showFollowersList(followingCollection);
    }

    /**
     * Load hashtag suggestions from Firestore based on user input prefix.
     */
    private void loadHashtagSuggestions(String tagPrefix) {
        // The key joins the year, month + 1 and day - 1 without zero padding, so month 3, day 15
        // gives the year followed by "314"; on the first of a month the day part is 0.
        Calendar calendar = Calendar.getInstance();
        String dateDoc = calendar.get(Calendar.YEAR) + "" + (calendar.get(Calendar.MONTH) + 1) + "" + (calendar.get(Calendar.DAY_OF_MONTH) - 1);
        Query hashtagQuery;
        // A prefix search runs when text follows the '#'; right after the '#' the prefix is empty
        // and the list is instead ordered by the previous day's field, highest first.
        if (!TextUtils.isEmpty(tagPrefix)) {
            hashtagQuery = firestoreDb.collection("hashtags").document(selectedLanguage).collection("famous")
                    .orderBy("cat").startAt(tagPrefix.trim()).endAt(tagPrefix.trim() + "\uf8ff")
                    .limit(10);
        } else {
            // Order by the previous day's field
            hashtagQuery = firestoreDb.collection("hashtags").document(selectedLanguage).collection("famous")
                    .orderBy(dateDoc, Query.Direction.DESCENDING)
                    .limit(10);
        }
        // Called from the TextWatcher on every keystroke of a hashtag, so the panel reopens even
        // if Back had closed it.
        tagsLayout.setVisibility(View.VISIBLE);
        // Hashtag mode lets Back close the panel and makes a tag-button tap search the typed box.
        tagButtonTapped = true;
        tagInput.setHint("Type Hashtag");
        FirestoreRecyclerOptions<hashtags_java> hashtagOptions = new FirestoreRecyclerOptions.Builder<hashtags_java>()
                .setQuery(hashtagQuery, hashtags_java.class)
                .build();
        // Each call builds a new adapter, so every keystroke after a '#' issues a fresh query.
        hashtagAdapter = new FirestoreRecyclerAdapter<hashtags_java, holder_get_hashtags>(hashtagOptions) {
            @Override
            protected void onBindViewHolder(final holder_get_hashtags tagHolder, final int position, final hashtags_java tagItem) {
                // Tap handlers are set per bind, and each captures the tagItem for that row.
                final TextView tagTextView = tagHolder.mview.findViewById(R.id.txt_tag);
                tagHolder.setCat(tagItem.getCat());
                tagTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Used only for the tag's length.
                        Spannable spannableTag = new SpannableString(tagItem.getCat());
                        // Appends the tag at the end first, then cuts out the typed prefix lying
                        // between the '#' and the appended tag.
                        postEditText.append(tagItem.getCat());
                        // Replace the typed prefix with the chosen tag
                        if (cursorPosition + 1 < (postEditText.getText().length()) - spannableTag.length()) {
                            // setText replaces the field's whole content, which is why
                            // textSpannable is read again before the span is set.
                            postEditText.setText(postEditText.getText().delete(cursorPosition + 1,
                                    postEditText.getText().length() - spannableTag.length()));
                            // Removing and re-adding leaves the watcher registered once on the
                            // field.
                            postEditText.removeTextChangedListener(textWatcher);
                            postEditText.addTextChangedListener(textWatcher);
                            textSpannable = postEditText.getText();
                            // Set selection at end of entire text
                            postEditText.setSelection(postEditText.getText().length());
                            // The span starts at the '#' and runs for the tag's length; it is set
                            // only when its end is below 599.
                            if (cursorPosition + spannableTag.length() < 599) {
                                textSpannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue_light)),
                                        cursorPosition, spannableTag.length() + cursorPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }
                        // The panel closes whether or not the prefix was replaced.
                        hideTagPanel();
                    }
                });
            }

            @Override
            public holder_get_hashtags onCreateViewHolder(ViewGroup parent, int viewType) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.get_hashtags_layout, parent, false);
                return new holder_get_hashtags(itemView);
            }
        };
        tagsLayout.setVisibility(View.VISIBLE);
        // Attaching this adapter replaces whatever list the shared RecyclerView showed before.
        hashtagRecyclerView.setAdapter(hashtagAdapter);
        hashtagAdapter.notifyDataSetChanged();
        hashtagAdapter.startListening();
    }

    // ================================================================
    // SPEECH RECOGNIZER
    // ================================================================

    /**
     * Initialize SpeechRecognizer with UI callback and language config.
     */
    private void initSpeechRecognizer() {
        // Must run after selectedLanguage is read, because the intent is built once with that
        // language and reused for every listen.
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
        voiceRecognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        // The free-form model suits dictation of arbitrary text.
        voiceRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        voiceRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, selectedLanguage);
        speechRecognizer.setRecognitionListener(new RecognitionListener() {
            @Override
            public void onReadyForSpeech(Bundle params) {
                // Shown when the recognizer is ready, which tells the user recording has begun.
                Toast.makeText(Xpression_add.this, "Listening ..", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onBeginningOfSpeech() {
            }

            @Override
            public void onRmsChanged(float rmsdB) {
            }

            @Override
            public void onBufferReceived(byte[] buffer) {
            }

            @Override
            public void onEndOfSpeech() {
            }

            @Override
            public void onError(int error) {
                // Any error resets the toggle and icon so the next mic tap starts listening again.
                isListening = false;
                btnSpeechToText.setImageResource(R.drawable.mic);
            }

            @Override
            public void onResults(Bundle bundle) {
                // Final results append the first and best-ranked match after a space and reset the
                // toggle.
                btnSpeechToText.setImageResource(R.drawable.mic);
                List<String> matches = bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                postEditText.append(" " + matches.get(0));
                isListening = false;
            }

            @Override
            public void onPartialResults(Bundle partialResults) {
                // Partial hypotheses are appended without a leading space and also reset the
                // toggle and icon.
                btnSpeechToText.setImageResource(R.drawable.mic);
                List<String> partialMatches = partialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                postEditText.append(partialMatches.get(0));
                isListening = false;
            }

            @Override
            public void onEvent(int eventType, Bundle params) {
            }
        });
    }

    // ================================================================
    // UPLOAD (Pure Java Thread)
    // ================================================================

    /**
     * Upload text-only post in background thread then navigate to main screen.
     */
    private void uploadTextPost(String postText) {
        // The upload runs on a plain thread with this activity passed in, and this method does not
        // wait for it.
        Thread textUploadThread = new Thread(new PostUploadTask(Xpression_add.this, postText));
        textUploadThread.start();
        Intent mainIntent = new Intent(Xpression_add.this, Tab_xpressions_main.class);
        // FLAG_ACTIVITY_SINGLE_TOP reuses the main tab if it is already on top of the stack
        // instead of creating another.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // finish comes before startActivity; both take effect after this click handler returns, so
        // the main tab opens and this screen closes while the upload thread keeps running.
        finish();
        startActivity(mainIntent);
    }

    /**
     * Upload image post using pure Java Thread.
     */
    private void uploadImagePost(Uri imageUri) {
        // A null URI or no network returns early and leaves the activity open so the user can
        // retry.
        if (imageUri == null) return;
        if (!isConnectedtoInternet(this)) {
            Toast.makeText(this, getResources().getString(R.string.internet), Toast.LENGTH_SHORT).show();
            return;
        }
        // document().getId() generates a new random id locally without a network call; it names
        // the post and is handed to the upload thread.
        final String postKey = firestoreDb.collection("xpression").document().getId();
        Thread imageUploadThread = new Thread(new ImageUploadRunnable(Xpression_add.this, imageUri, postKey));
        imageUploadThread.start();
        // The toast only reports that the upload started; the thread outlives this screen.
        Toast.makeText(Xpression_add.this, getResources().getString(R.string.uploading), Toast.LENGTH_SHORT).show();
        Intent mainIntent = new Intent(Xpression_add.this, Tab_xpressions_main.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        finish();
        startActivity(mainIntent);
    }

    /**
     * Upload video post.
     * Creates a thumbnail from the video, then starts the upload in a background thread.
     */
    private void uploadVideoPost(Uri videoUri) {
        // Same early exits as the image path: a null URI or no network leaves the screen open.
        if (videoUri == null) return;
        if (!isConnectedtoInternet(this)) {
            Toast.makeText(this, getResources().getString(R.string.internet), Toast.LENGTH_SHORT).show();
            return;
        }
        // The post key is made before the thumbnail so the thumbnail file can be named after it.
        final String postKey = firestoreDb.collection("xpression").document().getId();
        Bitmap thumbnail;
        Uri thumbnailUri;
        // Thumbnail work runs on the calling thread before the upload starts.
        String videoFilePath = resolveFilePath(this, videoUri);
        // MINI_KIND decoding from the resolved path returns null when the path cannot be read,
        // which triggers the URI-based fallback below.
        thumbnail = ThumbnailUtils.createVideoThumbnail(new File(videoFilePath).getAbsolutePath(), MediaStore.Video.Thumbnails.MINI_KIND);
        // The fallback reads a frame from the URI itself, which works for content URIs that
        // resolveFilePath could not map to a file.
        if (thumbnail == null) {
            // Fallback: extract frame using MediaMetadataRetriever
            thumbnail = extractVideoFrame(Xpression_add.this, videoUri);
        }
        // The saved URI goes to the upload thread with the video URI and post key.
        thumbnailUri = saveThumbnail(thumbnail, postKey);
        if (thumbnailUri == null) {
            Toast.makeText(Xpression_add.this, getResources().getString(R.string.xa), Toast.LENGTH_SHORT).show();
            // Log error to Firebase
            Map<String, Object> errorData = new HashMap<>();
            // The entry records a fixed message and the current epoch time in milliseconds.
            errorData.put("error", "thumbnail seems to be null");
            long timestamp = Calendar.getInstance().getTimeInMillis();
            errorData.put("time", Long.valueOf(timestamp));
            // setValue replaces the single nullThumbnail entry under this user, so only the latest
            // failure is kept; the method then returns without uploading.
            errorLogsDb.child("xthumbnail_upload").child(userId).child("nullThumbnail").setValue(errorData);
            return;
        }
        // Start video upload via pure Java Thread
        Thread videoUploadThread = new Thread(new VideoPostUploadRunnable(Xpression_add.this, postKey, thumbnailUri, videoUri));
        // The video upload runs on its own thread; the activity is passed in and the screen closes
        // right after.
        videoUploadThread.start();
        Toast.makeText(Xpression_add.this, getResources().getString(R.string.uploading), Toast.LENGTH_SHORT).show();
        // Navigate to main screen immediately; upload runs in background
        Intent mainIntent = new Intent(Xpression_add.this, Tab_xpressions_main.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        finish();
        startActivity(mainIntent);
    }

    // ================================================================
    // UTILITY
    // ================================================================

    /**
     * Check if device has an active network connection.
     */
    private boolean isConnectedtoInternet(Context context) {
        // Counts only Wi-Fi and mobile as connected; other network types and having no active
        // network give false. It checks that a network is active, not that it reaches the
        // internet.
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager != null) {
            NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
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

    // ================================================================
    // ACTIVITY RESULT HANDLING
    // ================================================================

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The literal 2 is IMAGE_PICK_REQUEST. The picked image opens in the cropper and is shown
        // and selected at once, so a cancelled crop still leaves the uncropped image selected.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK && data != null) {
            Uri imageUri = data.getData();
            // Guidelines are drawn in the crop view; start(this) returns the result to this
            // activity under CROP_REQUEST_CODE.
            com.theartofdev.edmodo.cropper.CropImage.activity(imageUri).setGuidelines(CropImageView.Guidelines.ON).start(this);
            xpressionImage.setImageURI(imageUri);
            selectedImageUri = imageUri;
        }
        if (requestCode == CROP_REQUEST_CODE) {
            // The cropped URI replaces the picked one only on RESULT_OK.
            CropImageView.CropResult cropResult = com.theartofdev.edmodo.cropper.CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                // This local shadows the field, which is why the assignment below goes through
                // this.
                Uri selectedImageUri = cropResult.getUri();
                xpressionImage.setImageURI(selectedImageUri);
                this.selectedImageUri = selectedImageUri;
            }
        }
        // The picker branch already showed the video view and hid the image view, so only the URI
        // and preview are set here.
        if (resultCode == Activity.RESULT_OK && requestCode == VIDEO_PICK_REQUEST && data != null) {
            selectedVideoUri = data.getData();
            xpressionVideo.requestFocus();
            xpressionVideo.setVideoURI(selectedVideoUri);
            // Same preview seek and error suppression as for a shared video.
            xpressionVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    xpressionVideo.seekTo(100);
                }
            });
            xpressionVideo.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    return true;
                }
            });
        }
        if (resultCode == Activity.RESULT_OK && requestCode == GIF_PICK_REQUEST && data != null) {
            final Uri gifUri = data.getData();
            // Glide refuses loads for an activity that is being destroyed, so none is started
            // while finishing.
            if (!isFinishing()) {
                com.bumptech.glide.Glide.with(Xpression_add.this)
                        .asGif()
                        .load(gifUri)
                        .listener(new com.bumptech.glide.request.RequestListener<com.bumptech.glide.load.resource.gif.GifDrawable>() {
                            @Override
                            public boolean onResourceReady(com.bumptech.glide.load.resource.gif.GifDrawable resource, Object model, com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.gif.GifDrawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                                // A GIF is stored in selectedImageUri, so Post uploads it through
                                // the image path; it is set only after Glide has decoded the file
                                // as a GIF.
                                Xpression_add.this.selectedImageUri = gifUri;
                                // Returning false lets Glide put the drawable into xpressionImage
                                // as usual.
                                return false;
                            }

                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.gif.GifDrawable> target, boolean isFirstResource) {
                                Toast.makeText(Xpression_add.this,
                                        getResources().getString(R.string.xa_gif), Toast.LENGTH_SHORT).show();
                                // Returning false keeps Glide's normal failure handling;
                                // selectedImageUri stays null because the GIF button cleared it
                                // before picking.
                                return false;
                            }
                        })
                        .into(xpressionImage);
            }
        }
    }

    // ================================================================
    // BACK BUTTON & CLICK HANDLING
    // ================================================================

    @Override
    public void onBackPressed() {
        // Back closes the innermost open panel first, the tag panel, then the more-tags panel, and
        // only then leaves the activity.
        if (tagButtonTapped || userTagButtonTapped) {
            hideTagPanel();
        } else if (moreTagsButtonTapped) {
            moreTagsLayout.setVisibility(View.GONE);
            moreTagsButtonTapped = false;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // --- Tag button ---
        if (v == btnTag) {
            // Hashtag mode: searches the famous hashtags for the typed text, trimmed and
            // lower-cased; an empty box only shows a toast.
            if (tagButtonTapped) {
                if (TextUtils.isEmpty(tagInput.getText())) {
                    Toast.makeText(Xpression_add.this, getResources().getString(R.string.enterhashtag), Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    if (isConnectedtoInternet(Xpression_add.this)) {
                        String searchPrefix = tagInput.getText().toString().trim().toLowerCase();
                        // Same prefix range and 10-row limit as loadHashtagSuggestions.
                        Query tagQuery = firestoreDb.collection("hashtags").document(selectedLanguage).collection("famous")
                                .orderBy("cat").startAt(searchPrefix).endAt(searchPrefix + "\uf8ff").limit(10);
                        FirestoreRecyclerOptions<hashtags_java> hashtagOptions = new FirestoreRecyclerOptions.Builder<hashtags_java>()
                                .setQuery(tagQuery, hashtags_java.class)
                                .build();
                        // Builds a fresh adapter for this search, replacing the one held in
                        // hashtagAdapter.
                        hashtagAdapter = new FirestoreRecyclerAdapter<hashtags_java, holder_get_hashtags>(hashtagOptions) {
                            @Override
                            protected void onBindViewHolder(final holder_get_hashtags tagHolder, final int position, final hashtags_java tagItem) {
                                final TextView tagTextView = tagHolder.mview.findViewById(R.id.txt_tag);
                                tagHolder.setCat(tagItem.getCat());
                                tagTextView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Spannable spannableTag = new SpannableString(tagItem.getCat());
                                        postEditText.append(tagItem.getCat());
                                        // Same prefix-replacement step and 599 span limit as in
                                        // loadHashtagSuggestions, using the '#' index saved by the
                                        // TextWatcher.
                                        if (cursorPosition + 1 < (postEditText.getText().length()) - spannableTag.length()) {
                                            postEditText.setText(postEditText.getText().delete(cursorPosition + 1,
                                                    postEditText.getText().length() - spannableTag.length()));
                                            postEditText.removeTextChangedListener(textWatcher);
                                            postEditText.addTextChangedListener(textWatcher);
                                            textSpannable = postEditText.getText();
                                            postEditText.setSelection(postEditText.getText().length());
                                            if (cursorPosition + spannableTag.length() < 599) {
                                                textSpannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue_light)),
                                                        cursorPosition, spannableTag.length() + cursorPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                            }
                                        }
                                        hideTagPanel();
                                    }
                                });
                            }

                            @Override
                            public holder_get_hashtags onCreateViewHolder(ViewGroup parent, int viewType) {
                                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.get_hashtags_layout, parent, false);
                                return new holder_get_hashtags(itemView);
                            }
                        };
                        hashtagRecyclerView.setAdapter(hashtagAdapter);
                        hashtagAdapter.notifyDataSetChanged();
                        hashtagAdapter.startListening();
                    } else {
                        Toast.makeText(Xpression_add.this, getResources().getString(R.string.internet), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            }
            // User mode: searches all users by buddyid prefix and lists them with the mention
            // adapter; the input is trimmed but not lower-cased, so the match is case-sensitive.
            if (userTagButtonTapped) {
                if (TextUtils.isEmpty(tagInput.getText())) {
                    Toast.makeText(Xpression_add.this, "Enter desired username / id", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    if (isConnectedtoInternet(Xpression_add.this)) {
                        tagInput.setHint("Enter desired username /id");
                        // Up to 10 users whose buddyid starts with the typed text.
                        Query userQuery = firestoreDb.collection("users").orderBy("buddyid")
                                .startAt(tagInput.getText().toString().trim())
                                .endAt(tagInput.getText().toString().trim() + "\uf8ff").limit(10);
                        showFollowersList(userQuery);
                    } else {
                        Toast.makeText(Xpression_add.this, getResources().getString(R.string.internet), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            }
        }
        // --- Tag friends button ---
        if (v == btnTagFriends) {
            // Opens the tag panel on the user's followings for @mention tagging.
            showFollowingPicker();
        }
        // --- Image pick button ---
        if (v == btnImagePick) {
            // On API 23 to 28 without storage permission this tap only asks, and nothing is
            // picked.
            if (requestStoragePermission()) {
                xpressionImage.setVisibility(View.VISIBLE);
                xpressionVideo.setVisibility(View.INVISIBLE);
                // Clearing the other URIs keeps a single media type selected.
                selectedVideoUri = null;
                selectedGifUri = null;
                Intent imagePickIntent = new Intent(Intent.ACTION_PICK);
                imagePickIntent.setType("image/*");
                imagePickIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                startActivityForResult(imagePickIntent, IMAGE_PICK_REQUEST);
            }
        }
        // --- Video pick button ---
        if (v == btnVideoPick) {
            if (requestStoragePermission()) {
                xpressionImage.setVisibility(View.INVISIBLE);
                xpressionVideo.setVisibility(View.VISIBLE);
                // Clearing the image and GIF URIs keeps a single media type selected.
                selectedImageUri = null;
                selectedGifUri = null;
                Intent videoPickIntent = new Intent();
                videoPickIntent.setType("video/*");
                videoPickIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                // ACTION_GET_CONTENT through a chooser titled from a string resource; the result
                // returns under VIDEO_PICK_REQUEST.
                videoPickIntent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(videoPickIntent,
                        getResources().getString(R.string.ftbcsv)), VIDEO_PICK_REQUEST);
            }
        }
        // --- GIF pick button ---
        if (v == btnGifPick) {
            if (requestStoragePermission()) {
                xpressionImage.setVisibility(View.VISIBLE);
                xpressionVideo.setVisibility(View.INVISIBLE);
                selectedImageUri = null;
                selectedVideoUri = null;
                // GET_CONTENT limited to image/gif; the chosen file returns under GIF_PICK_REQUEST
                // and is decoded by Glide before it is selected.
                Intent gifPickIntent = new Intent(Intent.ACTION_GET_CONTENT);
                gifPickIntent.setType("image/gif");
                gifPickIntent.putExtra(Intent.EXTRA_MIME_TYPES, "image/gif");
                gifPickIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                startActivityForResult(Intent.createChooser(gifPickIntent, "gif"), GIF_PICK_REQUEST);
            }
        }
        // --- Speech-to-text button ---
        if (v == btnSpeechToText) {
            // Needs network and RECORD_AUDIO; each tap toggles listening and swaps the mic icon.
            if (isConnectedtoInternet(this)) {
                if (requestRecordAudioPermission()) {
                    // The recognizer callbacks also reset isListening, so after a result or error
                    // the next tap starts a new session.
                    if (isListening) {
                        speechRecognizer.stopListening();
                        btnSpeechToText.setImageResource(R.drawable.mic);
                        isListening = false;
                    } else {
                        btnSpeechToText.setImageResource(R.drawable.mic_on);
                        speechRecognizer.startListening(voiceRecognizerIntent);
                        isListening = true;
                    }
                }
            } else {
                Toast.makeText(this, getResources().getString(R.string.internet), Toast.LENGTH_SHORT).show();
            }
        }
        // --- Post button ---
        if (v == btnPost) {
            // Posting needs a buddy id; without one it reloads the profile when signed in,
            // otherwise it closes the screen.
            if (!TextUtils.isEmpty(buddyId)) {
                // Empty text: a post needs an image or video plus a category; category gets a
                // random default in onCreate, so it is normally present.
                if (TextUtils.isEmpty(postEditText.getText().toString().trim())) {
                    if (selectedImageUri == null && selectedVideoUri == null) {
                        Toast.makeText(Xpression_add.this, getResources().getString(R.string.xpress_add_hint), Toast.LENGTH_SHORT).show();
                    } else {
                        // This branch skips hashtag and mention parsing, so an empty-text media
                        // post keeps the default category and single-entry hashtagArray.
                        if (TextUtils.isEmpty(category)) {
                            Toast.makeText(Xpression_add.this, getResources().getString(R.string.xa_cat_msg), Toast.LENGTH_SHORT).show();
                        } else {
                            // If image is selected, upload immediately
                            if (selectedImageUri != null && selectedVideoUri == null) {
                                uploadImagePost(selectedImageUri);
                            }
                            if (selectedVideoUri != null && selectedImageUri == null) {
                                uploadVideoPost(selectedVideoUri);
                            }
                        }
                    }
                }
                // Text present: parse tags and mentions, then upload as text, image or video
                // depending on which media URI is set.
                if (!TextUtils.isEmpty(postEditText.getText().toString().trim())) {
                    String postContent = postEditText.getText().toString().trim();
                    // Parse hashtags and mentions using Pattern/Matcher
                    List<String> hashtags = new ArrayList<>();
                    List<String> mentions = new ArrayList<>();
                    // \w is ASCII letters, digits and underscore by default, so "#Good_day2"
                    // matches whole, while a '#' followed by non-ASCII letters matches nothing.
                    Pattern hashtagPattern = Pattern.compile("#\\w+");
                    Pattern mentionPattern = Pattern.compile("@\\w+");
                    Matcher hashtagMatcher = hashtagPattern.matcher(postContent);
                    Matcher mentionMatcher = mentionPattern.matcher(postContent);
                    // Matches are collected in text order with the leading '#' included.
                    while (hashtagMatcher.find()) {
                        hashtags.add(hashtagMatcher.group());
                    }
                    while (mentionMatcher.find()) {
                        mentions.add(mentionMatcher.group());
                    }
                    // Populate hashtag array from parsed hashtags
                    if (hashtagArray.length < 2) {
                        // Parsing runs only while hashtagArray still holds the single default from
                        // onCreate; once it holds two or more tags, a later tap keeps them.
                        if (!hashtags.isEmpty()) {
                            if (((String) hashtags.get(0)).length() > 1) {
                                // The first tag, without '#' and lower-cased, replaces the random
                                // default category.
                                category = ((String) hashtags.get(0)).substring(1).toLowerCase();
                                hashtagArray = new String[1];
                                hashtagArray[0] = category;
                            }
                            // Each further block rebuilds the array one entry longer, so it ends
                            // with as many tags as were found, up to eight. Example: "Sunny #Beach
                            // #sea" gives category "beach", hashtag2 "sea" and hashtagArray
                            // ["beach", "sea"].
                            if (hashtags.size() > 1 && ((String) hashtags.get(1)).length() > 1) {
                                hashtag2 = ((String) hashtags.get(1)).substring(1).toLowerCase();
                                hashtagArray = new String[2];
                                hashtagArray[0] = category;
                                hashtagArray[1] = hashtag2;
                            }
                            if (hashtags.size() > 2 && ((String) hashtags.get(2)).length() > 1) {
                                hashtag3 = ((String) hashtags.get(2)).substring(1).toLowerCase();
                                hashtagArray = new String[3];
                                hashtagArray[0] = category;
                                hashtagArray[1] = hashtag2;
                                hashtagArray[2] = hashtag3;
                            }
                            if (hashtags.size() > 3 && ((String) hashtags.get(3)).length() > 1) {
                                hashtag4 = ((String) hashtags.get(3)).substring(1).toLowerCase();
                                hashtagArray = new String[4];
                                hashtagArray[0] = category;
                                hashtagArray[1] = hashtag2;
                                hashtagArray[2] = hashtag3;
                                hashtagArray[3] = hashtag4;
                            }
                            if (hashtags.size() > 4 && ((String) hashtags.get(4)).length() > 1) {
                                hashtag5 = ((String) hashtags.get(4)).substring(1).toLowerCase();
                                hashtagArray = new String[5];
                                hashtagArray[0] = category;
                                hashtagArray[1] = hashtag2;
                                hashtagArray[2] = hashtag3;
                                hashtagArray[3] = hashtag4;
                                hashtagArray[4] = hashtag5;
                            }
                            if (hashtags.size() > 5 && ((String) hashtags.get(5)).length() > 1) {
                                hashtag6 = ((String) hashtags.get(5)).substring(1).toLowerCase();
                                hashtagArray = new String[6];
                                hashtagArray[0] = category;
                                hashtagArray[1] = hashtag2;
                                hashtagArray[2] = hashtag3;
                                hashtagArray[3] = hashtag4;
                                hashtagArray[4] = hashtag5;
                                hashtagArray[5] = hashtag6;
                            }
                            if (hashtags.size() > 6 && ((String) hashtags.get(6)).length() > 1) {
                                hashtag7 = ((String) hashtags.get(6)).substring(1).toLowerCase();
                                hashtagArray = new String[7];
                                hashtagArray[0] = category;
                                hashtagArray[1] = hashtag2;
                                hashtagArray[2] = hashtag3;
                                hashtagArray[3] = hashtag4;
                                hashtagArray[4] = hashtag5;
                                hashtagArray[5] = hashtag6;
                                hashtagArray[6] = hashtag7;
                            }
                            // Tags after the eighth are ignored.
                            if (hashtags.size() > 7 && ((String) hashtags.get(7)).length() > 1) {
                                hashtag8 = ((String) hashtags.get(7)).substring(1).toLowerCase();
                                hashtagArray = new String[8];
                                hashtagArray[0] = category;
                                hashtagArray[1] = hashtag2;
                                hashtagArray[2] = hashtag3;
                                hashtagArray[3] = hashtag4;
                                hashtagArray[4] = hashtag5;
                                hashtagArray[5] = hashtag6;
                                hashtagArray[6] = hashtag7;
                                hashtagArray[7] = hashtag8;
                            }
                        }
                    }
                    // Up to five mentions are kept, with '@' removed and lower-cased; later ones
                    // are ignored.
                    if (!mentions.isEmpty()) {
                        if (mentions.size() > 0 && ((String) mentions.get(0)).length() > 1) {
                            // tagUsersWall reads these fields to add the post key to each
                            // mentioned user's wall.
                            mention1 = ((String) mentions.get(0)).substring(1).toLowerCase();
                        }
                        if (mentions.size() > 1 && ((String) mentions.get(1)).length() > 1) {
                            mention2 = ((String) mentions.get(1)).substring(1).toLowerCase();
                        }
                        if (mentions.size() > 2 && ((String) mentions.get(2)).length() > 1) {
                            mention3 = ((String) mentions.get(2)).substring(1).toLowerCase();
                        }
                        if (mentions.size() > 3 && ((String) mentions.get(3)).length() > 1) {
                            mention4 = ((String) mentions.get(3)).substring(1).toLowerCase();
                        }
                        if (mentions.size() > 4 && ((String) mentions.get(4)).length() > 1) {
                            mention5 = ((String) mentions.get(4)).substring(1).toLowerCase();
                        }
                    }
                    // The trimmed text is stored in postText for the upload.
                    postText = postEditText.getText().toString().trim();
                    if (selectedImageUri == null && selectedVideoUri == null) {
                        // Disabling Post stops a second tap from starting another text upload
                        // before the activity finishes.
                        btnPost.setEnabled(false);
                        uploadTextPost(postText);
                    }
                    if (selectedImageUri != null && selectedVideoUri == null) {
                        uploadImagePost(selectedImageUri);
                    }
                    if (selectedVideoUri != null && selectedImageUri == null) {
                        uploadVideoPost(selectedVideoUri);
                    }
                }
            } else if (!TextUtils.isEmpty(userId)) {
                // loadBuddyProfile answers asynchronously, so a user without a loaded buddy id has
                // to tap Post again after it arrives.
                loadBuddyProfile(userId);
            } else {
                finish();
            }
        }
        // --- More tags button ---
        if (v == btnMoreTags) {
            // The panel opens only with media or at least 50 characters of text; for example 49
            // characters and no media show the toast.
            if (selectedImageUri == null && selectedVideoUri == null
                    && (TextUtils.isEmpty(postEditText.getText()) || postEditText.getText().length() < 50)) {
                Toast.makeText(Xpression_add.this, "Write something OR add image OR Video !!", Toast.LENGTH_SHORT).show();
            } else {
                moreTagsLayout.setVisibility(View.VISIBLE);
                moreTagsButtonTapped = true;
            }
        }
        // Every preset and trending tag button follows one flow: refuse when the limit is reached,
        // strip spaces from the label, mark the button green, count it, disable it and insert the
        // tag.
        if (v == tag1) {
            // selectedTagCount > 7 refuses the ninth tap; the count is only ever incremented in
            // this code, so a used button stays used.
            if (selectedTagCount > MAX_HASHTAGS - 1) {
                Toast.makeText(Xpression_add.this, "Only 8 tags can be selected!", Toast.LENGTH_SHORT).show();
            } else {
                // Removing spaces turns a multi-word label into one tag, so "Good Vibes" is
                // inserted as " #goodvibes ".
                String tagText = tag1.getText().toString().trim().replace(" ", "");
                tag1.setBackgroundResource(R.drawable.mybuttons_green);
                selectedTagCount++;
                tag1.setEnabled(false);
                // insertHashtagText lower-cases the tag and highlights it in the text.
                insertHashtagText(tagText);
            }
        }
        if (v == tag11) {
            if (selectedTagCount > MAX_HASHTAGS - 1) {
                Toast.makeText(Xpression_add.this, "Only 8 tags can be selected!", Toast.LENGTH_SHORT).show();
            } else {
                String tagText = tag11.getText().toString().trim().replace(" ", "");
                tag11.setBackgroundResource(R.drawable.mybuttons_green);
                selectedTagCount++;
                tag11.setEnabled(false);
                insertHashtagText(tagText);
            }
        }
        if (v == tag12) {
            if (selectedTagCount > MAX_HASHTAGS - 1) {
                Toast.makeText(Xpression_add.this, "Only 8 tags can be selected!", Toast.LENGTH_SHORT).show();
            } else {
                String tagText = tag12.getText().toString().trim().replace(" ", "");
                tag12.setBackgroundResource(R.drawable.mybuttons_green);
                selectedTagCount++;
                tag12.setEnabled(false);
                insertHashtagText(tagText);
            }
        }
        if (v == tag13) {
            if (selectedTagCount > MAX_HASHTAGS - 1) {
                Toast.makeText(Xpression_add.this, "Only 8 tags can be selected!", Toast.LENGTH_SHORT).show();
            } else {
                String tagText = tag13.getText().toString().trim().replace(" ", "");
                tag13.setBackgroundResource(R.drawable.mybuttons_green);
                selectedTagCount++;
                tag13.setEnabled(false);
                insertHashtagText(tagText);
            }
        }
        if (v == tag14) {
            if (selectedTagCount > MAX_HASHTAGS - 1) {
                Toast.makeText(Xpression_add.this, "Only 8 tags can be selected!", Toast.LENGTH_SHORT).show();
            } else {
                String tagText = tag14.getText().toString().trim().replace(" ", "");
                tag14.setBackgroundResource(R.drawable.mybuttons_green);
                selectedTagCount++;
                tag14.setEnabled(false);
                insertHashtagText(tagText);
            }
        }
        if (v == tag2) {
            if (selectedTagCount > MAX_HASHTAGS - 1) {
                Toast.makeText(Xpression_add.this, "Only 8 tags can be selected!", Toast.LENGTH_SHORT).show();
            } else {
                String tagText = tag2.getText().toString().trim().replace(" ", "");
                tag2.setBackgroundResource(R.drawable.mybuttons_green);
                selectedTagCount++;
                tag2.setEnabled(false);
                insertHashtagText(tagText);
            }
        }
        if (v == tag21) {
            if (selectedTagCount > MAX_HASHTAGS - 1) {
                Toast.makeText(Xpression_add.this, "Only 8 tags can be selected!", Toast.LENGTH_SHORT).show();
            } else {
                String tagText = tag21.getText().toString().trim().replace(" ", "");
                tag21.setBackgroundResource(R.drawable.mybuttons_green);
                selectedTagCount++;
                tag21.setEnabled(false);
                insertHashtagText(tagText);
            }
        }
        if (v == tag22) {
            if (selectedTagCount > MAX_HASHTAGS - 1) {
                Toast.makeText(Xpression_add.this, "Only 8 tags can be selected!", Toast.LENGTH_SHORT).show();
            } else {
                String tagText = tag22.getText().toString().trim().replace(" ", "");
                tag22.setBackgroundResource(R.drawable.mybuttons_green);
                selectedTagCount++;
                tag22.setEnabled(false);
                insertHashtagText(tagText);
            }
        }
        if (v == tag23) {
            if (selectedTagCount > MAX_HASHTAGS - 1) {
                Toast.makeText(Xpression_add.this, "Only 8 tags can be selected!", Toast.LENGTH_SHORT).show();
            } else {
                String tagText = tag23.getText().toString().trim().replace(" ", "");
                tag23.setBackgroundResource(R.drawable.mybuttons_green);
                selectedTagCount++;
                tag23.setEnabled(false);
                insertHashtagText(tagText);
            }
        }
        if (v == tag3) {
            if (selectedTagCount > MAX_HASHTAGS - 1) {
                Toast.makeText(Xpression_add.this, "Only 8 tags can be selected!", Toast.LENGTH_SHORT).show();
            } else {
                String tagText = tag3.getText().toString().trim().replace(" ", "");
                tag3.setBackgroundResource(R.drawable.mybuttons_green);
                selectedTagCount++;
                tag3.setEnabled(false);
                insertHashtagText(tagText);
            }
        }
        if (v == tag31) {
            if (selectedTagCount > MAX_HASHTAGS - 1) {
                Toast.makeText(Xpression_add.this, "Only 8 tags can be selected!", Toast.LENGTH_SHORT).show();
            } else {
                String tagText = tag31.getText().toString().trim().replace(" ", "");
                tag31.setBackgroundResource(R.drawable.mybuttons_green);
                selectedTagCount++;
                tag31.setEnabled(false);
                insertHashtagText(tagText);
            }
        }
        if (v == tag32) {
            if (selectedTagCount > MAX_HASHTAGS - 1) {
                Toast.makeText(Xpression_add.this, "Only 8 tags can be selected!", Toast.LENGTH_SHORT).show();
            } else {
                String tagText = tag32.getText().toString().trim().replace(" ", "");
                tag32.setBackgroundResource(R.drawable.mybuttons_green);
                selectedTagCount++;
                tag32.setEnabled(false);
                insertHashtagText(tagText);
            }
        }
        if (v == tag33) {
            if (selectedTagCount > MAX_HASHTAGS - 1) {
                Toast.makeText(Xpression_add.this, "Only 8 tags can be selected!", Toast.LENGTH_SHORT).show();
            } else {
                String tagText = tag33.getText().toString().trim().replace(" ", "");
                tag33.setBackgroundResource(R.drawable.mybuttons_green);
                selectedTagCount++;
                tag33.setEnabled(false);
                insertHashtagText(tagText);
            }
        }
        if (v == tag4) {
            if (selectedTagCount > MAX_HASHTAGS - 1) {
                Toast.makeText(Xpression_add.this, "Only 8 tags can be selected!", Toast.LENGTH_SHORT).show();
            } else {
                String tagText = tag4.getText().toString().trim().replace(" ", "");
                tag4.setBackgroundResource(R.drawable.mybuttons_green);
                selectedTagCount++;
                tag4.setEnabled(false);
                insertHashtagText(tagText);
            }
        }
        if (v == tag41) {
            if (selectedTagCount > MAX_HASHTAGS - 1) {
                Toast.makeText(Xpression_add.this, "Only 8 tags can be selected!", Toast.LENGTH_SHORT).show();
            } else {
                String tagText = tag41.getText().toString().trim().replace(" ", "");
                tag41.setBackgroundResource(R.drawable.mybuttons_green);
                selectedTagCount++;
                tag41.setEnabled(false);
                insertHashtagText(tagText);
            }
        }
        if (v == tag42) {
            if (selectedTagCount > MAX_HASHTAGS - 1) {
                Toast.makeText(Xpression_add.this, "Only 8 tags can be selected!", Toast.LENGTH_SHORT).show();
            } else {
                String tagText = tag42.getText().toString().trim().replace(" ", "");
                tag42.setBackgroundResource(R.drawable.mybuttons_green);
                selectedTagCount++;
                tag42.setEnabled(false);
                insertHashtagText(tagText);
            }
        }
        if (v == tag43) {
            if (selectedTagCount > MAX_HASHTAGS - 1) {
                Toast.makeText(Xpression_add.this, "Only 8 tags can be selected!", Toast.LENGTH_SHORT).show();
            } else {
                String tagText = tag43.getText().toString().trim().replace(" ", "");
                tag43.setBackgroundResource(R.drawable.mybuttons_green);
                selectedTagCount++;
                tag43.setEnabled(false);
                insertHashtagText(tagText);
            }
        }
        if (v == tag5) {
            if (selectedTagCount > MAX_HASHTAGS - 1) {
                Toast.makeText(Xpression_add.this, "Only 8 tags can be selected!", Toast.LENGTH_SHORT).show();
            } else {
                String tagText = tag5.getText().toString().trim().replace(" ", "");
                tag5.setBackgroundResource(R.drawable.mybuttons_green);
                selectedTagCount++;
                tag5.setEnabled(false);
                insertHashtagText(tagText);
            }
        }
        if (v == tag51) {
            if (selectedTagCount > MAX_HASHTAGS - 1) {
                Toast.makeText(Xpression_add.this, "Only 8 tags can be selected!", Toast.LENGTH_SHORT).show();
            } else {
                String tagText = tag51.getText().toString().trim().replace(" ", "");
                tag51.setBackgroundResource(R.drawable.mybuttons_green);
                selectedTagCount++;
                tag51.setEnabled(false);
                insertHashtagText(tagText);
            }
        }
        if (v == tag52) {
            if (selectedTagCount > MAX_HASHTAGS - 1) {
                Toast.makeText(Xpression_add.this, "Only 8 tags can be selected!", Toast.LENGTH_SHORT).show();
            } else {
                String tagText = tag52.getText().toString().trim().replace(" ", "");
                tag52.setBackgroundResource(R.drawable.mybuttons_green);
                selectedTagCount++;
                tag52.setEnabled(false);
                insertHashtagText(tagText);
            }
        }
        if (v == tag53) {
            if (selectedTagCount > MAX_HASHTAGS - 1) {
                Toast.makeText(Xpression_add.this, "Only 8 tags can be selected!", Toast.LENGTH_SHORT).show();
            } else {
                String tagText = tag53.getText().toString().trim().replace(" ", "");
                tag53.setBackgroundResource(R.drawable.mybuttons_green);
                selectedTagCount++;
                tag53.setEnabled(false);
                insertHashtagText(tagText);
            }
        }
        if (v == tag54) {
            if (selectedTagCount > MAX_HASHTAGS - 1) {
                Toast.makeText(Xpression_add.this, "Only 8 tags can be selected!", Toast.LENGTH_SHORT).show();
            } else {
                String tagText = tag54.getText().toString().trim().replace(" ", "");
                tag54.setBackgroundResource(R.drawable.mybuttons_green);
                selectedTagCount++;
                tag54.setEnabled(false);
                insertHashtagText(tagText);
            }
        }
        if (v == tag55) {
            if (selectedTagCount > MAX_HASHTAGS - 1) {
                Toast.makeText(Xpression_add.this, "Only 8 tags can be selected!", Toast.LENGTH_SHORT).show();
            } else {
                String tagText = tag55.getText().toString().trim().replace(" ", "");
                tag55.setBackgroundResource(R.drawable.mybuttons_green);
                selectedTagCount++;
                tag55.setEnabled(false);
                insertHashtagText(tagText);
            }
        }
        if (v == tag6) {
            if (selectedTagCount > MAX_HASHTAGS - 1) {
                Toast.makeText(Xpression_add.this, "Only 8 tags can be selected!", Toast.LENGTH_SHORT).show();
            } else {
                String tagText = tag6.getText().toString().trim().replace(" ", "");
                tag6.setBackgroundResource(R.drawable.mybuttons_green);
                selectedTagCount++;
                tag6.setEnabled(false);
                insertHashtagText(tagText);
            }
        }
        if (v == tag61) {
            if (selectedTagCount > MAX_HASHTAGS - 1) {
                Toast.makeText(Xpression_add.this, "Only 8 tags can be selected!", Toast.LENGTH_SHORT).show();
            } else {
                String tagText = tag61.getText().toString().trim().replace(" ", "");
                tag61.setBackgroundResource(R.drawable.mybuttons_green);
                selectedTagCount++;
                tag61.setEnabled(false);
                insertHashtagText(tagText);
            }
        }
        if (v == tag62) {
            if (selectedTagCount > MAX_HASHTAGS - 1) {
                Toast.makeText(Xpression_add.this, "Only 8 tags can be selected!", Toast.LENGTH_SHORT).show();
            } else {
                String tagText = tag62.getText().toString().trim().replace(" ", "");
                tag62.setBackgroundResource(R.drawable.mybuttons_green);
                selectedTagCount++;
                tag62.setEnabled(false);
                insertHashtagText(tagText);
            }
        }
        if (v == tag63) {
            if (selectedTagCount > MAX_HASHTAGS - 1) {
                Toast.makeText(Xpression_add.this, "Only 8 tags can be selected!", Toast.LENGTH_SHORT).show();
            } else {
                String tagText = tag63.getText().toString().trim().replace(" ", "");
                tag63.setBackgroundResource(R.drawable.mybuttons_green);
                selectedTagCount++;
                tag63.setEnabled(false);
                insertHashtagText(tagText);
            }
        }
        if (v == tag7) {
            if (selectedTagCount > MAX_HASHTAGS - 1) {
                Toast.makeText(Xpression_add.this, "Only 8 tags can be selected!", Toast.LENGTH_SHORT).show();
            } else {
                String tagText = tag7.getText().toString().trim().replace(" ", "");
                tag7.setBackgroundResource(R.drawable.mybuttons_green);
                selectedTagCount++;
                tag7.setEnabled(false);
                insertHashtagText(tagText);
            }
        }
        if (v == tag71) {
            if (selectedTagCount > MAX_HASHTAGS - 1) {
                Toast.makeText(Xpression_add.this, "Only 8 tags can be selected!", Toast.LENGTH_SHORT).show();
            } else {
                String tagText = tag71.getText().toString().trim().replace(" ", "");
                tag71.setBackgroundResource(R.drawable.mybuttons_green);
                selectedTagCount++;
                tag71.setEnabled(false);
                insertHashtagText(tagText);
            }
        }
        if (v == tag72) {
            if (selectedTagCount > MAX_HASHTAGS - 1) {
                Toast.makeText(Xpression_add.this, "Only 8 tags can be selected!", Toast.LENGTH_SHORT).show();
            } else {
                String tagText = tag72.getText().toString().trim().replace(" ", "");
                tag72.setBackgroundResource(R.drawable.mybuttons_green);
                selectedTagCount++;
                tag72.setEnabled(false);
                insertHashtagText(tagText);
            }
        }
        if (v == tag73) {
            if (selectedTagCount > MAX_HASHTAGS - 1) {
                Toast.makeText(Xpression_add.this, "Only 8 tags can be selected!", Toast.LENGTH_SHORT).show();
            } else {
                String tagText = tag73.getText().toString().trim().replace(" ", "");
                tag73.setBackgroundResource(R.drawable.mybuttons_green);
                selectedTagCount++;
                tag73.setEnabled(false);
                insertHashtagText(tagText);
            }
        }
        if (v == tag8) {
            if (selectedTagCount > MAX_HASHTAGS - 1) {
                Toast.makeText(Xpression_add.this, "Only 8 tags can be selected!", Toast.LENGTH_SHORT).show();
            } else {
                String tagText = tag8.getText().toString().trim().replace(" ", "");
                tag8.setBackgroundResource(R.drawable.mybuttons_green);
                selectedTagCount++;
                tag8.setEnabled(false);
                insertHashtagText(tagText);
            }
        }
        if (v == tag81) {
            if (selectedTagCount > MAX_HASHTAGS - 1) {
                Toast.makeText(Xpression_add.this, "Only 8 tags can be selected!", Toast.LENGTH_SHORT).show();
            } else {
                String tagText = tag81.getText().toString().trim().replace(" ", "");
                tag81.setBackgroundResource(R.drawable.mybuttons_green);
                selectedTagCount++;
                tag81.setEnabled(false);
                insertHashtagText(tagText);
            }
        }
        if (v == tag82) {
            if (selectedTagCount > MAX_HASHTAGS - 1) {
                Toast.makeText(Xpression_add.this, "Only 8 tags can be selected!", Toast.LENGTH_SHORT).show();
            } else {
                String tagText = tag82.getText().toString().trim().replace(" ", "");
                tag82.setBackgroundResource(R.drawable.mybuttons_green);
                selectedTagCount++;
                tag82.setEnabled(false);
                insertHashtagText(tagText);
            }
        }
        if (v == tag83) {
            if (selectedTagCount > MAX_HASHTAGS - 1) {
                Toast.makeText(Xpression_add.this, "Only 8 tags can be selected!", Toast.LENGTH_SHORT).show();
            } else {
                String tagText = tag83.getText().toString().trim().replace(" ", "");
                tag83.setBackgroundResource(R.drawable.mybuttons_green);
                selectedTagCount++;
                tag83.setEnabled(false);
                insertHashtagText(tagText);
            }
        }
        if (v == tag9) {
            if (selectedTagCount > MAX_HASHTAGS - 1) {
                Toast.makeText(Xpression_add.this, "Only 8 tags can be selected!", Toast.LENGTH_SHORT).show();
            } else {
                String tagText = tag9.getText().toString().trim().replace(" ", "");
                tag9.setBackgroundResource(R.drawable.mybuttons_green);
                selectedTagCount++;
                tag9.setEnabled(false);
                insertHashtagText(tagText);
            }
        }
        if (v == tag91) {
            if (selectedTagCount > MAX_HASHTAGS - 1) {
                Toast.makeText(Xpression_add.this, "Only 8 tags can be selected!", Toast.LENGTH_SHORT).show();
            } else {
                String tagText = tag91.getText().toString().trim().replace(" ", "");
                tag91.setBackgroundResource(R.drawable.mybuttons_green);
                selectedTagCount++;
                tag91.setEnabled(false);
                insertHashtagText(tagText);
            }
        }
        if (v == tag92) {
            if (selectedTagCount > MAX_HASHTAGS - 1) {
                Toast.makeText(Xpression_add.this, "Only 8 tags can be selected!", Toast.LENGTH_SHORT).show();
            } else {
                String tagText = tag92.getText().toString().trim().replace(" ", "");
                tag92.setBackgroundResource(R.drawable.mybuttons_green);
                selectedTagCount++;
                tag92.setEnabled(false);
                insertHashtagText(tagText);
            }
        }
        if (v == tag10) {
            if (selectedTagCount > MAX_HASHTAGS - 1) {
                Toast.makeText(Xpression_add.this, "Only 8 tags can be selected!", Toast.LENGTH_SHORT).show();
            } else {
                String tagText = tag10.getText().toString().trim().replace(" ", "");
                tag10.setBackgroundResource(R.drawable.mybuttons_green);
                selectedTagCount++;
                tag10.setEnabled(false);
                insertHashtagText(tagText);
            }
        }
        if (v == tag101) {
            if (selectedTagCount > MAX_HASHTAGS - 1) {
                Toast.makeText(Xpression_add.this, "Only 8 tags can be selected!", Toast.LENGTH_SHORT).show();
            } else {
                String tagText = tag101.getText().toString().trim().replace(" ", "");
                tag101.setBackgroundResource(R.drawable.mybuttons_green);
                selectedTagCount++;
                tag101.setEnabled(false);
                insertHashtagText(tagText);
            }
        }
        if (v == tag102) {
            if (selectedTagCount > MAX_HASHTAGS - 1) {
                Toast.makeText(Xpression_add.this, "Only 8 tags can be selected!", Toast.LENGTH_SHORT).show();
            } else {
                String tagText = tag102.getText().toString().trim().replace(" ", "");
                tag102.setBackgroundResource(R.drawable.mybuttons_green);
                selectedTagCount++;
                tag102.setEnabled(false);
                insertHashtagText(tagText);
            }
        }
        if (v == tag103) {
            if (selectedTagCount > MAX_HASHTAGS - 1) {
                Toast.makeText(Xpression_add.this, "Only 8 tags can be selected!", Toast.LENGTH_SHORT).show();
            } else {
                String tagText = tag103.getText().toString().trim().replace(" ", "");
                tag103.setBackgroundResource(R.drawable.mybuttons_green);
                selectedTagCount++;
                tag103.setEnabled(false);
                insertHashtagText(tagText);
            }
        }
        // Trending buttons use the same flow; their labels come from loadTrendingTags.
        if (v == cat01) {
            if (selectedTagCount > MAX_HASHTAGS - 1) {
                Toast.makeText(Xpression_add.this, "Only 8 tags can be selected!", Toast.LENGTH_SHORT).show();
            } else {
                String tagText = cat01.getText().toString().trim().replace(" ", "");
                cat01.setBackgroundResource(R.drawable.mybuttons_green);
                selectedTagCount++;
                cat01.setEnabled(false);
                insertHashtagText(tagText);
            }
        }
        if (v == cat02) {
            if (selectedTagCount > MAX_HASHTAGS - 1) {
                Toast.makeText(Xpression_add.this, "Only 8 tags can be selected!", Toast.LENGTH_SHORT).show();
            } else {
                String tagText = cat02.getText().toString().trim().replace(" ", "");
                cat02.setBackgroundResource(R.drawable.mybuttons_green);
                selectedTagCount++;
                cat02.setEnabled(false);
                insertHashtagText(tagText);
            }
        }
        // --- Close more tags button ---
        if (v == btnClose) {
            moreTagsLayout.setVisibility(View.GONE);
            moreTagsButtonTapped = false;
        }
        // --- Visibility selector ---
        if (v == visibilityView) {
            // Bottom sheet with three visibility options; each sets the label, its icon and the
            // visibility value stored for the post.
            final com.google.android.material.bottomsheet.BottomSheetDialog visibilityDialog =
                    new com.google.android.material.bottomsheet.BottomSheetDialog(Xpression_add.this);
            View sheetView = LayoutInflater.from(Xpression_add.this)
                    .inflate(R.layout.bottom_sheet_xpress_add, null);
            visibilityDialog.setContentView(sheetView);
            LinearLayout allOption = sheetView.findViewById(R.id.lay_share_all);
            LinearLayout followersOption = sheetView.findViewById(R.id.lay_share_followers);
            LinearLayout taggedOption = sheetView.findViewById(R.id.lay_share_tagged);
            allOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    visibilityView.setText("Visible to all");
                    android.graphics.drawable.Drawable globeIcon =
                            getResources().getDrawable(R.drawable.global);
                    // setCompoundDrawables draws with the drawable's own bounds, so they are set
                    // to 30 by 30 first.
                    globeIcon.setBounds(0, 0, 30, 30);
                    visibilityView.setCompoundDrawables(globeIcon, null, null, null);
                    // "Visible to " is 11 characters, so substring(11) of "Visible to all" gives
                    // "all".
                    visibility = visibilityView.getText().toString().substring(11);
                }
            });
            followersOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    visibilityView.setText("Visible to followers only");
                    android.graphics.drawable.Drawable followIcon =
                            getResources().getDrawable(R.drawable.you_follow);
                    followIcon.setBounds(0, 0, 40, 40);
                    visibilityView.setCompoundDrawables(followIcon, null, null, null);
                    // "Visible to followers only" becomes "followers only" and, with spaces
                    // removed, "followersonly".
                    visibility = visibilityView.getText().toString().substring(11).replaceAll(" ", "");
                }
            });
            taggedOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    visibilityView.setText("Visible to tagged only");
                    android.graphics.drawable.Drawable tagIcon =
                            getResources().getDrawable(R.drawable.addbuddy);
                    tagIcon.setBounds(0, 0, 40, 40);
                    visibilityView.setCompoundDrawables(tagIcon, null, null, null);
                    // The same slicing turns "Visible to tagged only" into "taggedonly".
                    visibility = visibilityView.getText().toString().substring(11).replaceAll(" ", "");
                }
            });
            // The sheet stays open after a choice until the user dismisses it.
            visibilityDialog.show();
        }
    }

    // ================================================================
    // LIFECYCLE
    // ================================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xpression_add);
        // Eleven localized category strings; one is drawn at random as the default category and
        // first hashtag.
        String[] categoryOptions = new String[]{getResources().getString(R.string.awasome), getResources().getString(R.string.hi_cat2),
                getResources().getString(R.string.hi_cat3), getResources().getString(R.string.hi_cat4), getResources().getString(R.string.hi_cat5),
                getResources().getString(R.string.hi_cat6), getResources().getString(R.string.hi_cat7), getResources().getString(R.string.hi_cat8),
                getResources().getString(R.string.peace), getResources().getString(R.string.nature), getResources().getString(R.string.happiness)};
        // nextInt(11) returns 0 to 10, matching the array's 11 entries.
        String defaultCategory = categoryOptions[new Random().nextInt(11)];
        category = defaultCategory;
        // A single-entry array marks the tags as not yet parsed; the Post handler fills it only
        // while its length is below 2.
        hashtagArray = new String[1];
        hashtagArray[0] = defaultCategory;
        toolbar = findViewById(R.id.toolbar_xpression_add);
        setSupportActionBar(toolbar);
        // Shows the up arrow; its tap is wired to finish() near the end of onCreate.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        firebaseAuth = FirebaseAuth.getInstance();
        database = FirebaseDatabase.getInstance().getReference();
        // Separate database instances for buddy-id lookups and error logs, addressed by their own
        // database URLs.
        regionDb = FirebaseDatabase.getInstance("https://buddyid-db.example/").getReference();
        firestoreDb = FirebaseFirestore.getInstance();
        errorLogsDb = FirebaseDatabase.getInstance("https://errorlogs-db.example/").getReference();
        followingQuery = new org.imperiumlabs.geofirestore.GeoFirestore(firestoreDb.collection("xpression"));
        // The client is created up front so onStart can fetch a location on first start.
        locationClient = com.google.android.gms.location.LocationServices.getFusedLocationProviderClient(this);
        // A signed-in user's uid is stored and the profile load may set buddyId and the title
        // later; without a user, userId stays null and Post can only close the screen.
        if (firebaseAuth.getCurrentUser() != null) {
            userId = firebaseAuth.getCurrentUser().getUid();
            loadBuddyProfile(userId);
            if (firebaseAuth.getCurrentUser().getDisplayName() != null) {
                userName = firebaseAuth.getCurrentUser().getDisplayName();
            }
        }
        // Each bucket gets its own FirebaseStorage instance, addressed by its bucket name.
        ximagesRef = FirebaseStorage.getInstance("gs://ximages-bucket.example").getReference();
        xvideosRef = FirebaseStorage.getInstance("gs://xvideos-bucket.example").getReference();
        btnImagePick = findViewById(R.id.btn_xpress_image_add);
        btnVideoPick = findViewById(R.id.btn_xpress_video_add);
        btnSpeechToText = findViewById(R.id.mic);
        btnSpeechToText.setOnClickListener(this);
        btnGifPick = findViewById(R.id.btn_xpress_gif_add);
        btnGifPick.setOnClickListener(this);
        postEditText = findViewById(R.id.txt_add_text);
        xpressionImage = findViewById(R.id.xpress_image_add);
        xpressionVideo = findViewById(R.id.xpress_video_add);
        btnPost = findViewById(R.id.btn_xpres_post);
        hashtagRecyclerView = findViewById(R.id.recycle_find_hashtag_x_add);
        // Fixed size lets RecyclerView skip re-measuring itself when its content changes.
        hashtagRecyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        hashtagRecyclerView.setLayoutManager(layoutManager);
        // tagInput and btnTag belong to the tag panel that shows suggestions and buddy lists.
        tagInput = findViewById(R.id.txt_tag);
        btnTag = findViewById(R.id.btn_tag);
        btnTag.setOnClickListener(this);
        tagsLayout = findViewById(R.id.rel_layout);
        btnTagFriends = findViewById(R.id.btn_tagfriends);
        btnTagFriends.setOnClickListener(this);
        btnClose = findViewById(R.id.btn_close);
        btnClose.setOnClickListener(this);
        visibilityView = findViewById(R.id.txt_visibility);
        visibilityView.setOnClickListener(this);
        // The initial state shows the globe icon and derives visibility from the label with the
        // same 11-character slicing as the bottom sheet.
        android.graphics.drawable.Drawable globeIcon = getResources().getDrawable(R.drawable.global);
        globeIcon.setBounds(0, 0, 30, 30);
        visibilityView.setCompoundDrawables(globeIcon, null, null, null);
        visibility = visibilityView.getText().toString().substring(11);
        btnImagePick.setOnClickListener(this);
        btnVideoPick.setOnClickListener(this);
        btnPost.setOnClickListener(this);
        btnMoreTags = findViewById(R.id.btn_moretags);
        btnMoreTags.setOnClickListener(this);
        moreTagsLayout = findViewById(R.id.scroll_moretags);
        cat01 = findViewById(R.id.cat01);
        cat01.setOnClickListener(this);
        cat02 = findViewById(R.id.cat02);
        cat02.setOnClickListener(this);
        tag1 = findViewById(R.id.btn_moretag1);
        tag1.setOnClickListener(this);
        tag11 = findViewById(R.id.btn_moretag11);
        tag11.setOnClickListener(this);
        tag12 = findViewById(R.id.btn_moretag12);
        tag12.setOnClickListener(this);
        tag13 = findViewById(R.id.btn_moretag13);
        tag13.setOnClickListener(this);
        tag14 = findViewById(R.id.btn_moretag14);
        tag14.setOnClickListener(this);
        tag2 = findViewById(R.id.btn_moretag2);
        tag2.setOnClickListener(this);
        tag21 = findViewById(R.id.btn_moretag21);
        tag21.setOnClickListener(this);
        tag22 = findViewById(R.id.btn_moretag22);
        tag22.setOnClickListener(this);
        tag23 = findViewById(R.id.btn_moretag23);
        tag23.setOnClickListener(this);
        tag3 = findViewById(R.id.btn_moretag3);
        tag3.setOnClickListener(this);
        tag31 = findViewById(R.id.btn_moretag31);
        tag31.setOnClickListener(this);
        tag32 = findViewById(R.id.btn_moretag32);
        tag32.setOnClickListener(this);
        tag33 = findViewById(R.id.btn_moretag33);
        tag33.setOnClickListener(this);
        tag4 = findViewById(R.id.btn_moretag4);
        tag4.setOnClickListener(this);
        tag41 = findViewById(R.id.btn_moretag41);
        tag41.setOnClickListener(this);
        tag42 = findViewById(R.id.btn_moretag42);
        tag42.setOnClickListener(this);
        tag43 = findViewById(R.id.btn_moretag43);
        tag43.setOnClickListener(this);
        tag5 = findViewById(R.id.btn_moretag5);
        tag5.setOnClickListener(this);
        tag51 = findViewById(R.id.btn_moretag51);
        tag51.setOnClickListener(this);
        tag52 = findViewById(R.id.btn_moretag52);
        tag52.setOnClickListener(this);
        tag53 = findViewById(R.id.btn_moretag53);
        tag53.setOnClickListener(this);
        tag54 = findViewById(R.id.btn_moretag54);
        tag54.setOnClickListener(this);
        tag55 = findViewById(R.id.btn_moretag55);
        tag55.setOnClickListener(this);
        tag6 = findViewById(R.id.btn_moretag6);
        tag6.setOnClickListener(this);
        tag61 = findViewById(R.id.btn_moretag61);
        tag61.setOnClickListener(this);
        tag62 = findViewById(R.id.btn_moretag62);
        tag62.setOnClickListener(this);
        tag63 = findViewById(R.id.btn_moretag63);
        tag63.setOnClickListener(this);
        tag7 = findViewById(R.id.btn_moretag7);
        tag7.setOnClickListener(this);
        tag71 = findViewById(R.id.btn_moretag71);
        tag71.setOnClickListener(this);
        tag72 = findViewById(R.id.btn_moretag72);
        tag72.setOnClickListener(this);
        tag73 = findViewById(R.id.btn_moretag73);
        tag73.setOnClickListener(this);
        tag8 = findViewById(R.id.btn_moretag8);
        tag8.setOnClickListener(this);
        tag81 = findViewById(R.id.btn_moretag81);
        tag81.setOnClickListener(this);
        tag82 = findViewById(R.id.btn_moretag82);
        tag82.setOnClickListener(this);
        tag83 = findViewById(R.id.btn_moretag83);
        tag83.setOnClickListener(this);
        tag9 = findViewById(R.id.btn_moretag9);
        tag9.setOnClickListener(this);
        tag91 = findViewById(R.id.btn_moretag91);
        tag91.setOnClickListener(this);
        tag92 = findViewById(R.id.btn_moretag92);
        tag92.setOnClickListener(this);
        tag10 = findViewById(R.id.btn_moretag10);
        tag10.setOnClickListener(this);
        tag101 = findViewById(R.id.btn_moretag101);
        tag101.setOnClickListener(this);
        tag102 = findViewById(R.id.btn_moretag102);
        tag102.setOnClickListener(this);
        tag103 = findViewById(R.id.btn_moretag103);
        tag103.setOnClickListener(this);
        // The basicinfo preferences supply the buddy id and the language code.
        preferences = getSharedPreferences("basicinfo", Context.MODE_PRIVATE);
        // This local shadows the field, so it is copied with this.buddyId below.
        String buddyId = preferences.getString("buddyid", null);
        selectedLanguage = preferences.getString("language", "hi");
        Locale locale = new Locale(selectedLanguage);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        // Applies the chosen language to this activity's resources so later getString calls return
        // that language.
        conf.locale = locale;
        res.updateConfiguration(conf, dm);
        // A saved buddy id shows at once in the title; loadBuddyProfile may overwrite the title
        // when Firestore answers.
        if (buddyId != null) {
            toolbar.setTitle("@" + buddyId);
            this.buddyId = buddyId;
        }

        if (getIntent() != null) {
            String action = getIntent().getAction();
            // A share intent fills the media or text; it relies on buddyId and the views set
            // above.
            if (Intent.ACTION_SEND.equals(action)) {
                handleSharedContent();
            }
            // An ACTION_MAIN launch reads a "htagfrom" extra and prefills the text as "#tag "; the
            // TextWatcher is attached later in onStart, so this prefill opens no suggestions.
            if (Intent.ACTION_MAIN.equals(action)) {
                Bundle bundle = getIntent().getExtras();
                htagFrom = bundle.getString("htagfrom");
                postEditText.setText("#" + htagFrom + " ");
            }
        }


        // The up arrow closes this screen directly, without the panel handling in onBackPressed.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Xpression_add.this.finish();
            }
        });
        // Built last, once selectedLanguage is known.
        initSpeechRecognizer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Releases the recognizer's connection to its service; an IllegalArgumentException
            // from destroy is caught so teardown continues.
            speechRecognizer.destroy();
        } catch (IllegalArgumentException iae) {
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1 && grantResults.length > 0) {
            int result = grantResults[0];
        }
        // The location code retries fetchLastLocation when the first requested permission, coarse
        // location, is granted.
        if (requestCode == LOCATION_REQUEST_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            fetchLastLocation();
        }
        if (requestCode == 2 && grantResults.length > 0) {
            int result = grantResults[0];
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Focuses the text field each time the screen becomes visible.
        postEditText.requestFocus();
        // Runs on every start, so each return to the screen asks for a location again.
        refreshLocation();
        if (firebaseAuth.getCurrentUser() != null) {
            userId = firebaseAuth.getCurrentUser().getUid();
        }
        // A one-element array lets the anonymous TextWatcher change the count; it is non-zero
        // while a hashtag is being typed and resets with each onStart.
        final int[] counter = {0};
        textSpannable = postEditText.getText();
        // Removing the previous watcher keeps a single one attached after the activity stops and
        // starts again.
        if (textWatcher != null) {
            postEditText.removeTextChangedListener(textWatcher);
        }
        textWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String charAtSelection = "";
                try {
                    // charAt(start) is the first changed character; a deletion at the end makes
                    // start equal the text length, so it throws and the empty string is used.
                    charAtSelection = Character.toString(s.charAt(start));
                } catch (Exception exception) {
                }
                // A typed '#' highlights from there, records its index and enters hashtag mode.
                if (charAtSelection.equals("#")) {
                    applySpan(s.toString().substring(start), start, count + start);
                    cursorPosition = start;
                    counter[0] = counter[0] + 1;
                }
                // A separator, or the empty string from a deletion, ends hashtag mode and closes
                // the panel.
                if (charAtSelection.equals(" ") || charAtSelection.equals(".") || charAtSelection.equals("$") || charAtSelection.equals("[") || charAtSelection.equals("]") || charAtSelection.equals("/") || charAtSelection.equals("@") || charAtSelection.equals("%")
                        || charAtSelection.equals("(") || charAtSelection.equals(")") || charAtSelection.equals("<") || charAtSelection.equals(">")
                        || charAtSelection.equals("-") || charAtSelection.equals("^") || charAtSelection.equals("+") || charAtSelection.equals("")
                        || charAtSelection.equals(",") || charAtSelection.equals(";") || charAtSelection.equals(":") || charAtSelection.equals("!")
                        || charAtSelection.equals("~") || charAtSelection.equals("=") || charAtSelection.equals("&")) {
                    counter[0] = 0;
                    hideTagPanel();
                }
                // While in hashtag mode the text after the '#' is the lower-cased search prefix.
                // Typing "hi #" gives an empty prefix and the previous day's list; typing 'l' next
                // gives the prefix "l".
                if (counter[0] != 0) {
                    applySpan(s.toString().substring(start), start, s.length());
                    try {
                        // If cursorPosition + 1 lies beyond the text, substring throws; the
                        // exception is caught and no query runs for that keystroke.
                        String keyword = s.toString().substring(cursorPosition + 1, s.length());
                        String lowercasekeyword = keyword.toLowerCase();
                        loadHashtagSuggestions(lowercasekeyword);
                    } catch (StringIndexOutOfBoundsException sie) {
                    }
                    counter[0] = counter[0] + 1;
                }
            }

            // Colors the given range in blue_light; out-of-range indexes are caught so a bad range
            // never interrupts typing.
            private void applySpan(String s, int start, int s_length) {
                try {
                    textSpannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue_light)), start, s_length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (IndexOutOfBoundsException iob) {
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int after, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        // Attached here rather than in onCreate, so text set during onCreate never triggers
        // suggestions.
        postEditText.addTextChangedListener(this.textWatcher);
        // Registers the trending-tag listener, which updates cat01 and cat02.
        loadTrendingTags();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the Firestore listeners while the screen is not visible.
        if (followingAdapter != null) {
            followingAdapter.stopListening();
        }
        if (hashtagAdapter != null) {
            hashtagAdapter.stopListening();
        }
        // Local broadcast on "vupload" with progress 102
        Intent stopIntent = new Intent("vupload");
        // The broadcast reaches only receivers registered in this process with
        // LocalBroadcastManager for the "vupload" action.
        stopIntent.putExtra("progress", 102);
        stopIntent.putExtra("progressuri", "");
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).sendBroadcast(stopIntent);
    }

    private void refreshLocation() {
        // Delegates to fetchLastLocation, which asks for permission when needed.
        fetchLastLocation();
    }

    /**
     * Load buddy profile data from Firestore.
     * Sets buddy ID on toolbar; redirects to main if not found.
     */
    private void loadBuddyProfile(String uid) {
        // Reads users/<uid> once. With a buddyid field it sets buddyId, the title and, if present,
        // userName; a document without buddyid sends the user to the main tab. A missing document
        // or failed read changes nothing.
        firestoreDb.collection("users").document(uid).get().addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    DocumentSnapshot profileSnapshot = task.getResult();
                    if (profileSnapshot.exists()) {
                        if (profileSnapshot.get("buddyid") != null) {
                            String fetchedBuddyId = profileSnapshot.get("buddyid").toString();
                            buddyId = fetchedBuddyId;
                            toolbar.setTitle(getResources().getString(R.string.xa_postsomething) + " @" + fetchedBuddyId);
                            if (profileSnapshot.get("name") != null) {
                                userName = profileSnapshot.get("name").toString();
                            }
                        } else {
                            // Buddy profile not found, redirect to main screen
                            Intent backToMain = new Intent(Xpression_add.this, Tab_xpressions_main.class);
                            // Without a buddy id the user cannot post, so the screen is replaced
                            // by the main tab.
                            startActivity(backToMain);
                            finish();
                        }
                    }
                }
            }
        });
    }

    /**
     * Request location permissions from the user.
     */
    private void requestLocationPermission() {
        // Asks for both; granting either one satisfies hasLocationPermission.
        String[] locationPermissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        ActivityCompat.requestPermissions(this, locationPermissions, LOCATION_REQUEST_CODE);
    }

    /**
     * Load trending tags from Realtime DB (trend2, trend3 for user's language).
     * Populates cat01, cat02 buttons with dynamic trending categories.
     */
    private void loadTrendingTags() {
        // Load trending categories from database for user's language
        database.child("khaas").addValueEventListener(new com.google.firebase.database.ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Load trend2 for user's language
                if (dataSnapshot.child("trend2").child(selectedLanguage).exists()) {
                    // The value listener fires now and on every later change, so the buttons
                    // follow the current trend2 and trend3 entries for the language.
                    if (!TextUtils.isEmpty(dataSnapshot.child("trend2").child(selectedLanguage).getValue().toString())) {
                        String trendCategory = dataSnapshot.child("trend2").child(selectedLanguage).getValue().toString();
                        // A button is shown only when its entry exists and is non-empty; otherwise
                        // it keeps its layout visibility and text.
                        cat01.setVisibility(View.VISIBLE);
                        cat01.setText(trendCategory);
                    }
                }
                // Load trend3 for user's language
                if (dataSnapshot.child("trend3").child(selectedLanguage).exists()) {
                    if (!TextUtils.isEmpty(dataSnapshot.child("trend3").child(selectedLanguage).getValue().toString())) {
                        String trendCategory = dataSnapshot.child("trend3").child(selectedLanguage).getValue().toString();
                        cat02.setVisibility(View.VISIBLE);
                        cat02.setText(trendCategory);
                    }
                }
            }

            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {
            }
        });
    }

    // ================================================================
    // TAG PICKER FIELDS
    // ================================================================

    EditText tagInput;
    /**
     * btnTag searches with the text in tagInput, and tagsLayout wraps the whole panel.
     */
    Button btnTag;
    private RelativeLayout tagsLayout;
    /**
     * Hashtag passed in by an ACTION_MAIN launch and used to prefill the text.
     */
    private String htagFrom;


    // ================================================================
    // INNER CLASSES
    // ================================================================

    /**
     * ViewHolder for buddy list items in the mention-tag RecyclerView.
     */

    public static class BuddyViewHolder extends RecyclerView.ViewHolder {

        /**
         * The buddy id last bound to this row.
         */
        String buddyId;
        /**
         * Shadows ViewHolder's own itemView field and holds the same view.
         */
        View itemView;
        TextView tagText;

        /**
         * Looks up the row's text view once per holder instead of on every bind.
         */
        public BuddyViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            tagText = itemView.findViewById(R.id.txt_tag);
        }

        /**
         * Shows the id with an '@' prefix and stores it on the holder.
         */
        public void setBuddyid(String buddyId) {
            tagText.setText("@" + buddyId);
            this.buddyId = buddyId;
        }
    }

}
