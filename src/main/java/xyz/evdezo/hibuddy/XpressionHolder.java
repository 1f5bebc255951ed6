/*
 * Binds one feed post to a RecyclerView row and handles the taps on that row's buttons, links and
 * bottom-sheet actions. An adapter calls the public setters to fill fields such as postKey,
 * buddyId, timeStamp, imageUrl and the counts. The click handler, the view counter, the rank
 * update and the download-and-share helpers all read those same fields. Counts and ranks go to
 * Firestore's xpression collection; likes, view markers, reports and saved posts go to the
 * Realtime Database; media comes from Firebase Storage. Several setters read fields set by others,
 * so setBuddyid, setTime and setPostKey need to run before setImage, setThumbnail and setMsg.
 */
package xyz.evdezo.hibuddy;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class XpressionHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * Views looked up once in the constructor. The holder itself is the click listener for most of
     * them, and onClick tells them apart by object reference rather than by id.
     */
    ImageButton likeButton, playButton, deleteButton, waButton, repostButton;
    ImageView xpressImage, profilePicView;
    TextView messageText, repostText, timeText, waCountText, likeText, latestComment, waPercent, buddyText, latestBy, allComments, viewsText;
    TextView commentInput;
    Button commentButton, followButton;
    View itemView;
    CardView card;
    /**
     * category starts empty, so the like handler and the intents never see null before setCat
     * runs. setCat ignores empty input and keeps whatever value was there before.
     */
    String category = "", userName = "";
    /**
     * currentUid is the signed-in user, while uid and buddyId identify the post's author. myName,
     * myImage and myBuddyId hold the signed-in user's own profile once loadUserInfo returns.
     */
    String uid, buddyId, currentUid, displayTime, postKey, myName, myImage, myBuddyId;
    String profilePic;
    private String msg, imageUrl, videoUrl, thumbnail, userKey;
    private Long videoSize;
    private Long timeMillis;
    /**
     * Holds postKey joined with the ddMMyyyy day of the last view this holder counted. countView
     * compares against it so repeated calls in one bind do not add a second view before the
     * database marker can be read back.
     */
    private String countedView;
    FirebaseAuth auth;
    /**
     * Firestore handle shared by every count, rank, follow and delete call in this holder.
     */
    FirebaseFirestore firestore = FirebaseFirestore.getInstance();
    /**
     * Last counts bound by the setters. updateRank and addComment read them. viewCount starts at 1
     * and the others at 0 until a setter replaces them, and a null argument to a setter leaves the
     * old value in place.
     */
    Long viewCount = 1L, likeCount = 0L, waCount = 0L, commentCount = 0L, repostCount = 0L;
    /**
     * Root of the default Realtime Database. Likes, view markers, reports and saved posts are all
     * written under it.
     */
    DatabaseReference realtimeRef;
    DatabaseReference otherRealtimeRef;
    /**
     * Static, so every holder shares the size last measured by any constructor. The 600 by 800
     * defaults apply only if reading the display metrics throws.
     */
    static int screenWidth = 600, screenHeight = 800;
    private ProgressBar progressBar;
    /**
     * Serves three purposes: it is the fallback value of userKey, the document id under the
     * hashtags collection, and an argument to addComment.
     */
    String defaultTag = "hi";
    /**
     * timeStamp is the post time as yyyyMMddHHmmss, set by setTime, and it names cached image
     * files. fileTimeStamp is a copy of it and names cached video files.
     */
    String timeStamp, fileTimeStamp;

    /**
     * Looks up every child view once, wires the click listener, measures the screen and starts
     * loading the signed-in user's profile. It needs a signed-in user, because the result of
     * getCurrentUser() is dereferenced directly.
     */
    public XpressionHolder(View itemView) {
        super(itemView);
        realtimeRef = FirebaseDatabase.getInstance().getReference();
        auth = FirebaseAuth.getInstance();
        this.itemView = itemView;
        likeButton = itemView.findViewById(R.id.btn_xpress_like);
        playButton = itemView.findViewById(R.id.btn_play);
        deleteButton = itemView.findViewById(R.id.btn_delete);
        xpressImage = itemView.findViewById(R.id.img_xpress_image);
        waButton = itemView.findViewById(R.id.btn_xpress_wa);
        waPercent = itemView.findViewById(R.id.txt_wa_perc);
        waCountText = itemView.findViewById(R.id.txt_wa_no);
        viewsText = itemView.findViewById(R.id.views);
        otherRealtimeRef = FirebaseDatabase.getInstance("https://app-database.example").getReference();
        messageText = itemView.findViewById(R.id.txt_xpress_text);
        repostText = itemView.findViewById(R.id.txt_repost_no);
        buddyText = itemView.findViewById(R.id.txt_buddyid);
        buddyText.setOnClickListener(this);
        timeText = itemView.findViewById(R.id.txt_time);
        likeText = itemView.findViewById(R.id.txt_xpress_like);
        latestComment = itemView.findViewById(R.id.txt_latest_com);
        latestBy = itemView.findViewById(R.id.txt_latest_by);
        allComments = itemView.findViewById(R.id.txt_all_comments);
        allComments.setOnClickListener(this);
        profilePicView = itemView.findViewById(R.id.img_prof_pic);
        card = itemView.findViewById(R.id.card_xpression_main);
        progressBar = itemView.findViewById(R.id.vbar);
        // The bar stays visible until a media load in setImage or setThumbnail hides it, or until
        // setThumbnail finds no media at all.
        progressBar.setVisibility(View.VISIBLE);
        repostButton = itemView.findViewById(R.id.btn_xpress_repost);
        repostButton.setOnClickListener(this);
        commentInput = itemView.findViewById(R.id.txt_comment_now);
        commentButton = itemView.findViewById(R.id.btn_comment_now);
        commentButton.setOnClickListener(this);
        followButton = itemView.findViewById(R.id.btn_follow);
        followButton.setOnClickListener(this);
        likeButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        xpressImage.setOnClickListener(this);
        playButton.setOnClickListener(this);
        profilePicView.setOnClickListener(this);
        waButton.setOnClickListener(this);
        currentUid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        try {
            // Resources.getSystem() gives the whole display's metrics without needing an activity
            // context.
            DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
            screenWidth = metrics.widthPixels;
            // Height is a 3:4 frame derived from the width. For a 1080-pixel-wide screen, 1080 ×
            // 1.33 = 1436.4, which rounds to 1436. setImage uses these sizes as its Glide
            // override.
            screenHeight = (int) Math.round(screenWidth * 1.33);
        } catch (Exception ignore) {

        }
        // loadUserInfo fills myBuddyId, myName and myImage asynchronously. A comment sent before
        // that read returns goes to the toast branch in onClick.
        if (currentUid != null) {
            loadUserInfo(currentUid);
        }
    }

    /**
     * Chooses which copy of an image to share. If the withLogo/<postKey> object yields a download
     * URL, downloadAndShareImage fetches that copy. If the lookup fails for any reason, including
     * a missing object, downloadAndShareStoredImage fetches the post's original imageUrl instead.
     */
    private void downloadLogoImage(String imLink, String senBuddy, String time) {
        StorageReference storageReference;
        try {
            // getInstance with a bucket URL can throw, and the catch then uses the app's default
            // bucket with the same path. The same fallback appears before each storage access in
            // this class.
            storageReference = FirebaseStorage.getInstance("gs://images-bucket.example").getReference().child("withLogo/" + postKey);
        } catch (Exception e) {
            storageReference = FirebaseStorage.getInstance().getReference().child("withLogo/" + postKey);
        }
        storageReference.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri uri) {
                downloadAndShareImage(senBuddy, time);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                downloadAndShareStoredImage(senBuddy, time);
            }
        });
    }

    /**
     * Video counterpart of downloadLogoImage. It probes xpress_video/<sender>/changed/<postKey>.
     * On failure it downloads from videoLink, the post's original video URL, through
     * downloadAndShareStoredVideo.
     */
    private void downloadChangedVideo(String videoLink, String senBuddyD, String time) {
        StorageReference storageReference;
        try {
            storageReference = FirebaseStorage.getInstance("gs://videos-bucket.example").getReference().child("xpress_video/" + senBuddyD + "/changed/" + postKey);
        } catch (Exception e) {
            storageReference = FirebaseStorage.getInstance().getReference().child("xpress_video/" + senBuddyD + "/changed/" + postKey);
        }
        storageReference.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri uri) {
                downloadAndShareVideo(senBuddyD, time);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                downloadAndShareStoredVideo(videoLink, senBuddyD, time);
            }
        });
    }

    /**
     * Adds one to the post's wacount field with a server-side increment, so taps from many users
     * at once are all counted rather than overwriting each other. It does nothing until setUserKey
     * has run, because userKey is null before that.
     */
    private void incrementWaCount(String key) {
        if (userKey != null) {
            DocumentReference documentReference = firestore.collection("xpression").document(key);
            documentReference.update("wacount", FieldValue.increment(1));
        }
    }

    /**
     * Same pattern as incrementWaCount for the repostno field, with the same dependency on
     * setUserKey having been called.
     */
    private void incrementRepostCount(String key) {
        if (userKey != null) {
            DocumentReference documentReference = firestore.collection("xpression").document(key);
            documentReference.update("repostno", FieldValue.increment(1));
        }
    }

    /**
     * Returns true only when the active network is Wi-Fi or mobile. Any other network type, no
     * active network, or a missing ConnectivityManager returns false, so the callers show the
     * no-internet toast instead.
     */
    private boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                if (networkInfo.getType() == android.net.ConnectivityManager.TYPE_WIFI) {
                    return true;
                } else if (networkInfo.getType() == android.net.ConnectivityManager.TYPE_MOBILE) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Downloads withLogo/<postKey> into files/ximages_withlogo and shares it. Metadata is fetched
     * first only to choose the extension: image/gif gives <sender>_<time>.gif, and anything else
     * gives .jpeg. If the metadata read fails, the same download runs with the .jpeg name.
     */
    private void downloadAndShareImage(String senBuddy, String time) {
        StorageReference storageReference;
        try {
            storageReference = FirebaseStorage.getInstance("gs://images-bucket.example").getReference().child("withLogo/" + postKey);
        } catch (Exception e) {
            storageReference = FirebaseStorage.getInstance().getReference().child("withLogo/" + postKey);
        }
        // getFilesDir is app-private storage. Other apps can reach the file only through the
        // FileProvider URI that shareImage builds.
        File cacheDir = itemView.getContext().getFilesDir();
        File ximages = new File(cacheDir, "ximages_withlogo");
        // The folder is created on first use so the target file has an existing parent directory.
        if (!ximages.exists()) {
            ximages.mkdirs();
        }
        // Copied into a final local so the anonymous listeners below can capture the reference
        // chosen by the try/catch.
        final StorageReference logoReference = storageReference;
        storageReference.getMetadata().addOnSuccessListener(new OnSuccessListener<StorageMetadata>() {
            @Override
            public void onSuccess(StorageMetadata storageMetadata) {
                File localFile;
                if (storageMetadata.getContentType().equals("image/gif")) {
                    localFile = new File(ximages, senBuddy + "_" + time + ".gif");
                } else {
                    localFile = new File(ximages, senBuddy + "_" + time + ".jpeg");
                }
                final File fileToShare = localFile;
                // Failure only shows a toast. Completion fires on success and on failure alike, so
                // the share decision rests on the file holding any bytes, not on the task result.
                logoReference.getFile(localFile).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull final Exception exception) {
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(itemView.getContext(), itemView.getResources().getString(R.string.add_gp2), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }).addOnCompleteListener(new OnCompleteListener<FileDownloadTask.TaskSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<FileDownloadTask.TaskSnapshot> task) {
                        if (fileToShare.length() > 0) {
                            shareImage(fileToShare);
                        }
                    }
                }).addOnProgressListener(new OnProgressListener<FileDownloadTask.TaskSnapshot>() {
                    @Override
                    public void onProgress(@NonNull FileDownloadTask.TaskSnapshot snapshot) {
                        // Percent of bytes received. For 512,000 of 2,048,000 bytes this gives
                        // 25.0, shown as "25%" after truncation to int.
                        double progress = (100.0 * snapshot.getBytesTransferred()) / snapshot.getTotalByteCount();

                        final double finalProgress = progress;
                        // Task listeners run on the main thread by default, so a Handler created
                        // here posts to the main looper and the label update happens on the UI
                        // thread.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                waPercent.setText(String.valueOf((int) finalProgress) + "%");
                            }
                        });
                    }
                });
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull final Exception exception) {
                // Without metadata the extension cannot be chosen, so the .jpeg name is used. That
                // is also the name the waButton branch of onClick checks for a cached copy.
                final File localFile = new File(ximages, senBuddy + "_" + time + ".jpeg");
                logoReference.getFile(localFile).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull final Exception exception) {
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(itemView.getContext(), itemView.getResources().getString(R.string.add_gp2), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }).addOnCompleteListener(new OnCompleteListener<FileDownloadTask.TaskSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<FileDownloadTask.TaskSnapshot> task) {
                        if (localFile.length() > 0) {
                            shareImage(localFile);
                        }
                    }
                }).addOnProgressListener(new OnProgressListener<FileDownloadTask.TaskSnapshot>() {
                    @Override
                    public void onProgress(@NonNull FileDownloadTask.TaskSnapshot snapshot) {
                        double progress = (100.0 * snapshot.getBytesTransferred()) / snapshot.getTotalByteCount();

                        final double finalProgress = progress;
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                waPercent.setText(String.valueOf((int) finalProgress) + "%");
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Downloads xpress_video/<sender>/changed/<postKey> into files/videos as
     * vid_<sender>_<time>.mp4. That is the exact name the waButton branch of onClick checks before
     * starting another download.
     */
    private void downloadAndShareVideo(String senBuddy, String time) {
        StorageReference storageReference;
        try {
            storageReference = FirebaseStorage.getInstance("gs://videos-bucket.example").getReference().child("xpress_video/" + senBuddy + "/" + "changed/" + postKey);
        } catch (Exception e) {
            storageReference = FirebaseStorage.getInstance().getReference().child("xpress_video/" + senBuddy + "/" + "changed/" + postKey);
        }
        File filedir = itemView.getContext().getFilesDir();
        File videos = new File(filedir, "videos");
        if (!videos.exists()) {
            videos.mkdirs();
        }
        // Created up front so the completion listener can share the file or delete it by the same
        // path.
        final File fileToShare = new File(videos, "vid_" + senBuddy + "_" + time + ".mp4");
        storageReference.getFile(fileToShare).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(itemView.getContext(), itemView.getResources().getString(R.string.add_gp2), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).addOnCompleteListener(new OnCompleteListener<FileDownloadTask.TaskSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<FileDownloadTask.TaskSnapshot> task) {
                // A failed download deletes the file, so a partial file never passes the length
                // check in onClick and gets shared on a later tap.
                if (task.isSuccessful())
                    shareVideo(fileToShare);
                else
                    fileToShare.delete();
            }
        }).addOnProgressListener(new OnProgressListener<FileDownloadTask.TaskSnapshot>() {
            @Override
            public void onProgress(@NonNull FileDownloadTask.TaskSnapshot snapshot) {
                // Same percentage as in the image download. Both operands are cast to double, so
                // the division is not integer division.
                double progress = (100.0 * (double) snapshot.getBytesTransferred()) / (double) snapshot.getTotalByteCount();

                final double xprogress = progress;
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        waPercent.setText(String.valueOf((int) xprogress) + "%");

                    }
                });
            }
        });
    }

    /**
     * Shares the post's original image. It resolves imageUrl to a storage reference, then follows
     * the same metadata, extension and download steps as downloadAndShareImage, using the same
     * folder and file names. If neither storage instance accepts the URL, the method returns and
     * nothing is shared or reported.
     */
    private void downloadAndShareStoredImage(String senBuddy, String time) {
        StorageReference httpsReference;
        try {
            httpsReference = FirebaseStorage.getInstance("gs://images-bucket.example").getReferenceFromUrl(imageUrl);
        } catch (Exception e) {
            try {
                httpsReference = FirebaseStorage.getInstance().getReferenceFromUrl(imageUrl);
            } catch (Exception e2) {
                return;
                // now image will not get downloaded in this case
            }
        }
        File cacheDir = itemView.getContext().getFilesDir();
        File ximages = new File(cacheDir, "ximages_withlogo");
        if (!ximages.exists()) {
            ximages.mkdirs();
        }
        // A final copy is needed because httpsReference is assigned in a try/catch and the
        // listeners must capture a value that cannot change.
        final StorageReference storedReference = httpsReference;
        httpsReference.getMetadata().addOnSuccessListener(new OnSuccessListener<StorageMetadata>() {
            @Override
            public void onSuccess(StorageMetadata storageMetadata) {
                File localFile;
                // Only the exact content type image/gif keeps the .gif extension; every other type
                // is saved with .jpeg.
                if (storageMetadata.getContentType().equals("image/gif")) {
                    localFile = new File(ximages, senBuddy + "_" + time + ".gif");
                } else {
                    localFile = new File(ximages, senBuddy + "_" + time + ".jpeg");
                }
                final File fileToShare = localFile;
                storedReference.getFile(localFile).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull final Exception exception) {
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(itemView.getContext(), itemView.getResources().getString(R.string.add_gp2), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }).addOnCompleteListener(new OnCompleteListener<FileDownloadTask.TaskSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<FileDownloadTask.TaskSnapshot> task) {
                        if (fileToShare.length() > 0) {
                            shareImage(fileToShare);
                        }
                    }
                }).addOnProgressListener(new OnProgressListener<FileDownloadTask.TaskSnapshot>() {
                    @Override
                    public void onProgress(@NonNull FileDownloadTask.TaskSnapshot snapshot) {
                        double progress = (100.0 * snapshot.getBytesTransferred()) / snapshot.getTotalByteCount();

                        final double finalProgress = progress;
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                waPercent.setText(String.valueOf((int) finalProgress) + "%");
                            }
                        });
                    }
                });
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull final Exception exception) {
                // The fallback after a failed metadata read assumes .jpeg, just as
                // downloadAndShareImage does.
                final File localFile = new File(ximages, senBuddy + "_" + time + ".jpeg");
                storedReference.getFile(localFile).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull final Exception exception) {
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(itemView.getContext(), itemView.getResources().getString(R.string.add_gp2), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }).addOnCompleteListener(new OnCompleteListener<FileDownloadTask.TaskSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<FileDownloadTask.TaskSnapshot> task) {
                        if (localFile.length() > 0) {
                            shareImage(localFile);
                        }
                    }
                }).addOnProgressListener(new OnProgressListener<FileDownloadTask.TaskSnapshot>() {
                    @Override
                    public void onProgress(@NonNull FileDownloadTask.TaskSnapshot snapshot) {
                        double progress = (100.0 * snapshot.getBytesTransferred()) / snapshot.getTotalByteCount();

                        final double finalProgress = progress;
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                waPercent.setText(String.valueOf((int) finalProgress) + "%");
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Same flow as downloadAndShareVideo, except the source is the storage URL passed as
     * senBuddyD; downloadChangedVideo passes the post's video URL there. senBuddy only names the
     * local file. A URL neither storage instance resolves ends the method with no feedback.
     */
    private void downloadAndShareStoredVideo(String senBuddyD, String senBuddy, String time) {
        StorageReference httpsReference;
        try {
            httpsReference = FirebaseStorage.getInstance("gs://videos-bucket.example").getReferenceFromUrl(senBuddyD);
        } catch (Exception e) {
            try {
                httpsReference = FirebaseStorage.getInstance().getReferenceFromUrl(senBuddyD);
            } catch (Exception e2) {
                return;
            }
        }
        File filesDir = itemView.getContext().getFilesDir();
        File videos = new File(filesDir, "videos");
        if (!videos.exists()) {
            videos.mkdirs();
        }
        final File fileToShare = new File(videos, "vid_" + senBuddy + "_" + time + ".mp4");
        httpsReference.getFile(fileToShare).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(itemView.getContext(), itemView.getResources().getString(R.string.add_gp2), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).addOnCompleteListener(new OnCompleteListener<FileDownloadTask.TaskSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<FileDownloadTask.TaskSnapshot> task) {
                // On failure the file is removed, so the cache check in onClick only finds
                // complete downloads.
                if (task.isSuccessful())
                    shareVideo(fileToShare);
                else
                    fileToShare.delete();
            }
        }).addOnProgressListener(new OnProgressListener<FileDownloadTask.TaskSnapshot>() {
            @Override
            public void onProgress(@NonNull FileDownloadTask.TaskSnapshot snapshot) {
                double progress = (100.0 * (double) snapshot.getBytesTransferred()) / (double) snapshot.getTotalByteCount();

                final double xprogress = progress;
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        waPercent.setText(String.valueOf((int) xprogress) + "%");
                    }
                });
            }
        });
    }

    /**
     * Copies the post image into files/ximages as <sender>_<time>.jpeg. That is the path setImage
     * checks, so later binds of the same post load from disk. setImage schedules this 20 seconds
     * after a network load. The work runs on a new thread, and every exception, including a failed
     * reference lookup, is dropped.
     */
    private void cacheImage(final String senBuddy, final String time, final Context context) {
        try {
            if (imageUrl != null && !imageUrl.isEmpty()) {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        StorageReference httpsReference;
                        try {
                            httpsReference = FirebaseStorage.getInstance("gs://images-bucket.example").getReferenceFromUrl(imageUrl);
                        } catch (Exception e) {
                            try {
                                httpsReference = FirebaseStorage.getInstance().getReferenceFromUrl(imageUrl);
                            } catch (Exception e2) {
                                return;
                            }
                        }
                        File filesDir = context.getFilesDir();
                        File ximages = new File(filesDir, "ximages");
                        File localFile = new File(ximages, senBuddy + "_" + time + ".jpeg");
                        // The success listener is empty. The file on disk is the only result, and
                        // a failed download is not reported.
                        httpsReference.getFile(localFile).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                            @Override
                            public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                            }
                        });
                    }
                });
                thread.start();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Thumbnail counterpart of cacheImage. It stores files/xthumbnail/<postKey>.jpeg, which is the
     * path setThumbnail checks before loading from the network. The postKey parameter comes from
     * setThumbnail's delayed task.
     */
    private void cacheThumbnail(final String postKey, final Context context) {
        try {
            if (thumbnail != null && !thumbnail.isEmpty()) {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        StorageReference httpsReference;
                        try {
                            httpsReference = FirebaseStorage.getInstance("gs://videos-bucket.example").getReferenceFromUrl(thumbnail);
                        } catch (Exception e) {
                            try {
                                httpsReference = FirebaseStorage.getInstance().getReferenceFromUrl(thumbnail);
                            } catch (Exception e2) {
                                return;
                            }
                        }
                        try {
                            File filesDir = context.getFilesDir();
                            File xthumbnail = new File(filesDir, "xthumbnail");
                            File localFile = new File(xthumbnail, postKey + ".jpeg");
                            httpsReference.getFile(localFile).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                                @Override
                                public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                                }
                            });
                        } catch (Exception e) {

                        }
                    }
                });
                thread.start();
            }
        } catch (Exception e) {

        }
    }

    private void updateRank(String postKey) {
        // Each term is integer division on the counts last bound to this holder. With 400 views, 8
        // likes, 3 comments, 5 reposts and a waCount of 0, rank = 1 + 2 + 2 + 1 + 1 + 0 = 7. The
        // leading 1 keeps every rank at 1 or more.
        Long rank = 1 + (viewCount / 200) + (likeCount / 4) + (commentCount / 2) + (repostCount / 4) + (waCount / 4);
        Map<String, Object> map = new HashMap<>();
        map.put("rank", rank);
        // merge writes only the rank field and leaves the rest of the xpression document as it is.
        firestore.collection("xpression").document(postKey).set(map, SetOptions.merge());
    }

    /**
     * Counts at most one view per user per post per calendar day, with the day as ddMMyyyy in the
     * default locale. The marker node is xpress_views/<key>/<uid>/<day>. setImage, setMsg and the
     * play button all call this, so the marker and countedView keep a single bind from counting twice.
     */
    private void countView(final String key) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The day key uses the ddMMyyyy pattern and becomes a child name under the user's
                // marker node, so each new calendar day allows one more counted view.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("ddMMyyyy", Locale.getDefault());
                final String today = simpleDateFormat.format(new Date());
                try {
                    // Reads the user's whole marker node for this post once. No listener stays
                    // attached afterwards.
                    realtimeRef.child("xpress_views").child(key).child(currentUid).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {

                            // The node exists when the user has viewed this post on an earlier
                            // day. Then both the stored day marker and countedView must be absent,
                            // and userKey must be set, before the count goes up.
                            if (dataSnapshot.exists()) {
                                if (!dataSnapshot.child(today).exists() && !(key + today).equals(countedView)) {
                                    if (userKey != null) {
                                        // countedView is set before the writes, so a second call
                                        // arriving while they are in flight already sees this day
                                        // as counted.
                                        countedView = key + today;
                                        DocumentReference documentReference = firestore.collection("xpression").document(key);
                                        documentReference.update("views", FieldValue.increment(1));
                                        realtimeRef.child("xpress_views").child(key).child(currentUid).child(today).setValue(true);
                                    }
                                }
                            } else if (!(key + today).equals(countedView)) {
                                countedView = key + today;
                                DocumentReference documentReference = firestore.collection("xpression").document(key);
                                documentReference.update("views", FieldValue.increment(1));
                                realtimeRef.child("xpress_views").child(key).child(currentUid).child(today).setValue(true);
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });
                } catch (Exception e) {

                }
            }
        });
        thread.start();
    }

    /**
     * Shares an image file through a FileProvider content URI, with the post message as extra
     * text. The authority string must match a provider declared in the app manifest, or
     * getUriForFile throws. setPackage limits the intent to one named package. If starting the
     * chooser throws ActivityNotFoundException, a toast is shown instead.
     */
    private void shareImage(File file) {
        Uri uri = FileProvider.getUriForFile(itemView.getContext(), "xyz.evdezo.hibuddy.fileProvider", file);
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, msg);
        sharingIntent.setType("text/plain");
        sharingIntent.setType("image/*");
        // The grant flag lets the receiving app read the content URI, since the file itself sits
        // in app-private storage.
        sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        sharingIntent.setPackage("com.whatsapp");
        try {
            itemView.getContext().startActivity(Intent.createChooser(sharingIntent, "share image with .."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(itemView.getContext(), itemView.getResources().getString(R.string.ftxmp2), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same as shareImage but for an mp4 file. The extra text joins the message, the app name, an
     * invite string and a store listing link.
     */
    private void shareVideo(File file) {
        Uri uri = FileProvider.getUriForFile(itemView.getContext(), "xyz.evdezo.hibuddy.fileProvider", file);
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);

        sharingIntent.putExtra(Intent.EXTRA_TEXT, msg + "\nFriendHub\n" + itemView.getResources().getString(R.string.invite_friends_message)
                + "\nhttps://play.google.com/store/apps/details?id=xyz.evdezo.hibuddy");
        sharingIntent.setType("text/plain");
        sharingIntent.setType("video/mp4");
        sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        sharingIntent.setPackage("com.whatsapp");
        try {
            itemView.getContext().startActivity(Intent.createChooser(sharingIntent, "share video with .."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(itemView.getContext(), itemView.getResources().getString(R.string.ftxmp2), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks for confirmation, then deletes on a background thread. It removes the xpression
     * document, the view markers under xpress_views/<postKey>, and the storage objects named
     * buddyId + postKey. Those objects sit under xpress_video/<buddyId> in the default and video
     * buckets, under xpress_thumbnail/<buddyId>, and under xpress_image/<buddyId> in the images
     * bucket.
     */
    private void confirmDelete() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(itemView.getContext());
        dialog.setMessage((itemView.getResources().getString(R.string.ftxmp5)));
        dialog.setPositiveButton(itemView.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Thread deleteThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        firestore.collection("xpression").document(postKey).delete();
                        realtimeRef.child("xpress_views").child(postKey).removeValue();
                        StorageReference storageReference = FirebaseStorage.getInstance("gs://videos-bucket.example").getReference();
                        StorageReference imageReference = FirebaseStorage.getInstance("gs://images-bucket.example").getReference();
                        StorageReference xvideoStorage = FirebaseStorage.getInstance().getReference();
                        StorageReference videoRef = xvideoStorage.child("xpress_video");
                        // The storage paths are built from buddyId and postKey, so setBuddyid and
                        // setPostKey must have run before the user confirms.
                        StorageReference subVideoRef = videoRef.child(buddyId);
                        StorageReference deleteVideoRef = subVideoRef.child(buddyId + postKey);
                        deleteVideoRef.delete();
                        StorageReference videoReference = storageReference.child("xpress_video");
                        StorageReference subReference = videoReference.child(buddyId);
                        StorageReference deleteReference = subReference.child(buddyId + postKey);
                        StorageReference thuReference = storageReference.child("xpress_thumbnail");
                        StorageReference subThuref = thuReference.child(buddyId);
                        StorageReference deleteThuref = subThuref.child(buddyId + postKey);
                        StorageReference imgReference = imageReference.child("xpress_image");
                        StorageReference subImgRef = imgReference.child(buddyId);
                        StorageReference deleteImgRef = subImgRef.child(buddyId + postKey);
                        deleteReference.delete();
                        deleteThuref.delete();
                        deleteImgRef.delete();
                    }
                });
                deleteThread.start();
            }
        });
        dialog.setNegativeButton(itemView.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        dialog.create().show();
    }

    /**
     * Shows five report reasons and writes the chosen label to reports/<date>/<key>/<uid>. A
     * second report by the same user on the same day replaces the first label. The date joins
     * year, month + 1 and day without padding, and is computed when the dialog opens.
     */
    private void showReportDialog(final String key) {
        Calendar calendar = Calendar.getInstance();
        final String date = "" + calendar.get(Calendar.YEAR) + (calendar.get(Calendar.MONTH) + 1) + calendar.get(Calendar.DATE);

        final String[] rtypes = {itemView.getResources().getString(R.string.report1),
                itemView.getResources().getString(R.string.report2), itemView.getResources().getString(R.string.report3),
                itemView.getResources().getString(R.string.report4), itemView.getResources().getString(R.string.report5)
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(itemView.getContext());
        // With cancelable set to false, back presses and outside taps do not close the dialog.
        // Only picking a reason or pressing Cancel does.
        builder.setCancelable(false);
        builder.setTitle(itemView.getResources().getString(R.string.selectreport));
        builder.setItems(rtypes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // rtypes[i] is the localized label the user picked, so the stored value is in the
                // user's language.
                realtimeRef.child("reports").child(date).child(key).child(currentUid).setValue(rtypes[i]);
                Toast.makeText(itemView.getContext(), itemView.getResources().getString(R.string.reportsuccess), Toast.LENGTH_SHORT).show();
            }
        });
        builder.setNegativeButton(itemView.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Formats the gap between time and now as "Nd Nh Nm", "Nh Nm" or "Nm", dropping the larger
     * units when they are zero. Math.abs makes a future time read the same as a past one. For
     * 90,061,000 ms: 1 day leaves 3,661,000 ms, 1 hour leaves 61,000 ms, and 1 minute gives "1d 1h
     * 1m". Seconds are discarded, so gaps under a minute show "0m".
     */
    private String formatElapsed(Long time) {
        final long now = System.currentTimeMillis();
        long diff = Math.abs(time - now);
        // diff is a long, so the division is already integer division and floor leaves it
        // unchanged. The int product 86,400,000 fits in an int.
        Long days = (long) Math.floor(diff / (1000 * 60 * 60 * 24));
        diff -= days * 1000 * 60 * 60 * 24;
        Long hours = (long) Math.floor(diff / (60 * 60 * 1000));
        diff -= hours * 60 * 60 * 1000;
        Long minutes = (long) Math.floor(diff / (60 * 1000));
        String elapsed = "";
        if (days >= 1) {
            elapsed = days + "d " + hours + "h " + minutes + "m";
        } else if (hours >= 1) {
            elapsed = hours + "h " + minutes + "m";
        } else {
            elapsed = minutes + "m";

        }
        return elapsed;
    }

    /**
     * A null count hides the link and keeps the previous commentCount. A count below two also
     * hides it. For 5, the link reads "View all 5 comments". The stored count feeds updateRank and
     * addComment.
     */
    public void setCommentCount(Long count) {
        try {
            if (count == null) {
                allComments.setVisibility(View.GONE);
            } else if (count < 2) {
                commentCount = count;
                allComments.setVisibility(View.GONE);
            } else {
                commentCount = count;
                allComments.setVisibility(View.VISIBLE);
                allComments.setText("View all " + commentCount + " comments");
            }
        } catch (Exception e) {

        }
    }

    /**
     * Shows the post image, first from the files/ximages cache named by buddyId and timeStamp and
     * otherwise from the network. A network load also counts a view and schedules caching.
     * setBuddyid and setTime must run first, because those fields name the cache file.
     */
    public void setImage(final Context context, String image) {
        File filesDir = context.getFilesDir();
        File ximages = new File(filesDir, "ximages");
        final File localFile = new File(ximages, buddyId + "_" + timeStamp + ".jpeg");
        // An empty or null image clears the view and sets imageUrl to "". setThumbnail relies on
        // that, since it calls equals on imageUrl.
        if (image == null || image.equals("")) {
            xpressImage.setImageResource(0);
            imageUrl = "";
        } else {
            // Requiring more than one byte skips an empty cached file, so the code falls through
            // to the network load.
            if (localFile.exists() && localFile.length() > 1) {
                imageUrl = image;
                // circleCrop crops the image to a circle, overrideOf sizes it to the shared screen
                // dimensions, and thumbnail(0.01f) first shows a copy at 1% of the full size.
                Glide.with(context).load(localFile)
                        .apply(RequestOptions.overrideOf(screenWidth, screenHeight)
                                .circleCrop())
                        .thumbnail(0.01f)
                        .into(xpressImage);
                progressBar.setVisibility(View.GONE);
            } else {
                imageUrl = image;
                xpressImage.setVisibility(View.VISIBLE);
                if (itemView.getContext() != null) {
                    Glide.with(context)
                            .load(image)
                            .apply(RequestOptions.overrideOf(screenWidth, screenHeight)
                                    .circleCrop())
                            .thumbnail(0.01f)
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(GlideException glideException, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    progressBar.setVisibility(View.GONE);
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    progressBar.setVisibility(View.GONE);
                                    return false;
                                }
                            })
                            .into(xpressImage);
                }
                // Views are counted only on this network path. The cached-file branch above does
                // not call countView.
                if (postKey != null) {
                    countView(postKey);
                }
                Handler handleScreenImage = new Handler();
                // After 20,000 ms the image is copied into the cache that the branch above reads.
                // buddyId and timeStamp are read from the fields when the task runs, not when it
                // is posted.
                handleScreenImage.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        cacheImage(buddyId, timeStamp, context);
                    }
                }, 20000);
            }
        }
    }

    /**
     * A null key falls back to defaultTag, so after any call userKey is non-null. The userKey
     * checks in incrementWaCount, incrementRepostCount and countView then pass.
     */
    public void setUserKey(String theKey) {
        if (theKey != null) {
            this.userKey = theKey;
        } else {
            this.userKey = defaultTag;
        }
    }

    /**
     * A null comment hides the line. Any other string, even an empty one, shows it.
     */
    public void setLatestComment(String latestCom) {
        try {
            if (latestCom == null) {
                latestComment.setVisibility(View.GONE);
            } else {
                latestComment.setVisibility(View.VISIBLE);
                latestComment.setText(latestCom);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Same rule as setLatestComment: only null hides the sender line.
     */
    public void setLatestBy(String latestSender) {
        try {
            if (latestSender == null) {
                latestBy.setVisibility(View.GONE);
            } else {
                latestBy.setVisibility(View.VISIBLE);
                latestBy.setText(latestSender);
            }
        } catch (Exception e) {

        }

    }

    /**
     * A null count shows 0 but leaves likeCount at its previous value. A tap on the like button
     * displays likeCount + 1, so a post bound with 7 shows "8" after the tap.
     */
    public void setLikeCount(Long like) {
        try {
            if (like == null) {
                likeText.setText(String.valueOf(0));
            } else {
                likeText.setText(String.valueOf(like));
                likeCount = like;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Loads the author's picture at 100 by 100 with fitCenter and Glide's RESOURCE disk cache,
     * showing the placeholder while it loads. Empty or null input shows the placeholder
     * circle-cropped instead. profilePic is stored only for non-empty input and goes with the
     * comment, profile and follow actions.
     */
    public void setProfilePic(final Context context, String pro) {
        if (pro != null && !pro.equals("")) {
            profilePic = pro;
            if (itemView.getContext() != null) {
                Glide.with(context).load(pro).apply(RequestOptions.overrideOf(100, 100).fitCenter()
                        .clone().diskCacheStrategy(DiskCacheStrategy.RESOURCE).placeholder(R.mipmap.placeholder)).thumbnail(0.01f).into(profilePicView);
            }
        } else {
            Glide.with(context).load(R.mipmap.placeholder).apply(RequestOptions.circleCropTransform()).into(profilePicView);
        }
    }

    /**
     * A null count shows 0 and keeps the previous repostCount for updateRank.
     */
    public void setRepostCount(Long rep) {
        try {
            if (rep == null) {
                repostText.setText(String.valueOf(0));
            } else {
                repostText.setText(String.valueOf(rep));
                repostCount = rep;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Shows the video thumbnail in the same image view as setImage, from
     * files/xthumbnail/<postKey>.jpeg when cached and otherwise from the network. setPostKey must
     * run first for the cache name. setImage must run first as well, because the empty-thumbnail
     * branch calls imageUrl.equals.
     */
    public void setThumbnail(final Context context, String thumb) {
        File filesDir = context.getFilesDir();
        File xthumbnail = new File(filesDir, "xthumbnail");
        final File localFile = new File(xthumbnail, postKey + ".jpeg");
        // With no thumbnail, the view is cleared only when there is no image either. A text post
        // gets a blank view and a hidden progress bar, while a photo post keeps what setImage
        // drew.
        if (thumb == null || thumb.equals("")) {
            if (imageUrl.equals("")) {
                xpressImage.setImageResource(0);
                thumbnail = "";
                progressBar.setVisibility(View.GONE);
            } else {
                thumbnail = "";
            }
        } else {
            if (localFile.exists() && localFile.length() > 1) {
                // A non-empty thumbnail is what makes onClick treat the post as a video for
                // comments and sharing.
                thumbnail = thumb;
                Glide.with(context).load(localFile)
                        .apply(RequestOptions.overrideOf(450, 225).centerCrop())
                        .thumbnail(0.01f)
                        .into(xpressImage);
                progressBar.setVisibility(View.GONE);
            } else {
                thumbnail = thumb;
                if (itemView.getContext() != null) {
                    Glide.with(context)
                            .load(thumb)
                            .apply(RequestOptions.overrideOf(450, 225)
                                    .centerCrop().diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                            .thumbnail(0.01f)
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(GlideException glideException, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    progressBar.setVisibility(View.GONE);
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    progressBar.setVisibility(View.GONE);
                                    return false;
                                }
                            })
                            .into(xpressImage);
                }
                Handler handleThImage = new Handler();
                // Twenty seconds after a network load, cacheThumbnail copies the thumbnail to the
                // path the branch above checks.
                handleThImage.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        cacheThumbnail(postKey, context);
                    }
                }, 20000);

            }
        }
    }

    /**
     * Counts above 999 are shown in thousands with one truncated decimal. 1234 / 100 = 12 by long
     * division, and 12 / 10 = 1.2, so the label reads "1.2k"; 1999 shows "1.9k". Counts of 999 and
     * below print as they are. Null shows 0 and keeps viewCount.
     */
    public void setViewCount(Long view) {
        try {
            if (view == null) {
                viewsText.setText(itemView.getResources().getString(R.string.views) + " " + String.valueOf(0));
            } else {
                if (view > 999) {
                    double count = (double) (Math.floor(view / 100)) / 10;
                    viewsText.setText(itemView.getResources().getString(R.string.views) + " " + count + "k");
                } else {
                    viewsText.setText(itemView.getResources().getString(R.string.views) + " " + view);
                }
                viewCount = view;
            }
        } catch (Exception e) {

        }
    }

    /**
     * A null count shows 0 and keeps the previous waCount for updateRank and addComment.
     */
    public void setWaCount(Long wa) {
        try {
            if (wa == null) {
                waCountText.setText(String.valueOf(0));

            } else {
                waCountText.setText(String.valueOf(wa));
                waCount = wa;
            }
        } catch (Exception e) {

        }
    }

    /**
     * The URL is only stored here. The waButton, repost and treasure actions read it later.
     */
    public void setVideoUrl(String vurl) {
        this.videoUrl = vurl;
    }

    public void resetVideo(String vurl) {
    }

    /**
     * Each block below compares the clicked view by reference. Only the follow, waButton and
     * comment branches can return early.
     */
    @Override
    public void onClick(View view) {
        // The screen updates before any write. The icon changes, the button is disabled so a
        // second tap in this bind cannot like again, and the label shows likeCount + 1.
        if (view == likeButton) {
            likeButton.setImageDrawable(itemView.getResources().getDrawable(R.drawable.liked));
            likeButton.setEnabled(false);
            likeText.setText(String.valueOf(likeCount + 1));
            if (postKey != null && currentUid != null) {
                // The marker xpress_likes/<postKey>/<uid> stores the uid itself, so repeat writes
                // by the same user land on the same node.
                realtimeRef.child("xpress_likes").child(postKey).child(currentUid).setValue(currentUid);
                DocumentReference documentReference = firestore.collection("xpression").document(postKey);
                documentReference.update("likes", FieldValue.increment(1));
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        //set count in hashtags
                        Calendar calendar = Calendar.getInstance();
                        // tdate joins year, month + 1 and day without padding, and yscate does the
                        // same with day − 1. Each string is used as a field name whose counter
                        // goes up by one.
                        String tdate = "" + calendar.get(Calendar.YEAR) + (calendar.get(Calendar.MONTH) + 1) + calendar.get(Calendar.DATE);
                        String yscate = "" + calendar.get(Calendar.YEAR) + (calendar.get(Calendar.MONTH) + 1) + (calendar.get(Calendar.DATE) - 1);
                        Map<String, Object> map = new HashMap<>();
                        map.put("time", Calendar.getInstance().getTimeInMillis());
                        map.put("cat", category);
                        map.put(tdate, FieldValue.increment(1));
                        map.put(yscate, FieldValue.increment(1));
                        map.put("counter", FieldValue.increment(1));
                        // merge keeps the counters for other days. FieldValue.increment creates a
                        // missing field with the increment as its value.
                        firestore.collection("hashtags").document(defaultTag).collection("famous").document(category).set(map, SetOptions.merge());
                    }
                });
                thread.start();

                Thread thread1 = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The rank is computed from the counts as last bound. likeCount is not
                        // raised locally by this tap.
                        updateRank(postKey);
                    }
                });
                thread1.start();
            }
        }
        // Opens the comment screen with the post details. Exactly one of image and thumbnail is
        // passed non-empty, so the screen can tell a video post (thumbnail set) from an image or
        // text post.
        if (view == allComments) {
            if (thumbnail == null || thumbnail.equals("")) {
                Intent intent = new Intent(itemView.getContext(), Xpress_comment.class);
                intent.putExtra("buddyid", buddyId);
                intent.putExtra("profile_pic", profilePic);
                intent.putExtra("time", displayTime);
                intent.putExtra("msg", msg);
                intent.putExtra("image", imageUrl);
                intent.putExtra("thumbnail", "");
                intent.putExtra("key", postKey);
                intent.putExtra("cat", category);
                view.getContext().startActivity(intent);
            } else {
                if (thumbnail != null && !thumbnail.equals("")) {
                    Intent intent = new Intent(itemView.getContext(), Xpress_comment.class);
                    intent.putExtra("buddyid", buddyId);
                    intent.putExtra("profile_pic", profilePic);
                    intent.putExtra("time", displayTime);
                    intent.putExtra("msg", msg);
                    intent.putExtra("image", "");
                    intent.putExtra("thumbnail", thumbnail);
                    intent.putExtra("key", postKey);
                    intent.putExtra("cat", category);
                    view.getContext().startActivity(intent);
                }
            }

        }
        if (view == xpressImage) {
            if (imageUrl != null) {
                if (!imageUrl.isEmpty()) {

                }
            }

        }
        // Playing counts a view, just as binding does. countView's day marker and countedView keep
        // this to one view per user per day.
        if (view == playButton) {
            if (postKey != null) {
                countView(postKey);
            }
        }

        // Offline, the button stays visible and the return ends onClick. Online, it hides at once
        // and XpressionService does the follow.
        if (view == followButton) {
            if (isNetworkAvailable(itemView.getContext())) {
                followButton.setVisibility(View.GONE);
                XpressionService xpressionService = new XpressionService();
                xpressionService.followUser(buddyId, profilePic, uid, currentUid);
                Toast.makeText(itemView.getContext(), itemView.getResources().getString(R.string.xbi3) + " " + buddyId, Toast.LENGTH_SHORT).show();

            } else {
                Toast.makeText(itemView.getContext(), itemView.getResources().getString(R.string.internet), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // Opens a bottom sheet of post actions: follow, share link, forward, delete, report and
        // save. Each action dismisses the sheet before doing its work.
        if (view == deleteButton) {
            BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(itemView.getContext());
            View bottomSheet = LayoutInflater.from(itemView.getContext()).inflate(R.layout.bottom_sheet_dialog, null);

            bottomSheetDialog.setContentView(bottomSheet);

            LinearLayout delete = bottomSheet.findViewById(R.id.lay_delete);
            LinearLayout share = bottomSheet.findViewById(R.id.lay_share);
            LinearLayout shareBandhoo = bottomSheet.findViewById(R.id.lay_share_bandhoo);
            LinearLayout treasure = bottomSheet.findViewById(R.id.lay_treasure);
            LinearLayout reportPost = bottomSheet.findViewById(R.id.lay_report);
            LinearLayout followLayout = bottomSheet.findViewById(R.id.lay_follow);
            final TextView followText = bottomSheet.findViewById(R.id.txtfollow);
            // Reads followers/<uid>/user_followers/<currentUid> asynchronously. Until the read
            // returns, the label keeps its layout text. An existing document shows "following" and
            // disables the follow row. A failed read changes nothing.
            firestore.collection("followers").document(uid)
                    .collection("user_followers").document(currentUid).get()
                    .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                            if (task.isSuccessful()) {
                                if (task.getResult().exists()) {
                                    followText.setText(R.string.following);
                                    followLayout.setEnabled(false);
                                } else {
                                    followText.setText(itemView.getResources().getString(R.string.follow));
                                }
                            }
                        }
                    });

            followLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isNetworkAvailable(itemView.getContext())) {
                        // The check mark and the disabled row are set before the service call, so
                        // the row cannot start a second follow while the sheet stays open.
                        followText.setText("✔");
                        followLayout.setEnabled(false);
                        if (bottomSheetDialog.isShowing()) {
                            bottomSheetDialog.dismiss();
                        }
                        XpressionService xpressionService = new XpressionService();
                        xpressionService.followUser(buddyId, profilePic, uid, currentUid);
                        Toast.makeText(itemView.getContext(), itemView.getResources().getString(R.string.xbi3) + " " + buddyId, Toast.LENGTH_SHORT).show();

                    } else {
                        Toast.makeText(itemView.getContext(), itemView.getResources().getString(R.string.internet), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (bottomSheetDialog.isShowing()) {
                        bottomSheetDialog.dismiss();
                    }
                    // Assigns the field itself, so the link preview falls back to the thumbnail.
                    // Later actions in this holder, such as comments, repost and save, then also
                    // see the thumbnail in imageUrl.
                    if (TextUtils.isEmpty(imageUrl)) {
                        imageUrl = thumbnail;
                    }
                    // Builds a short dynamic link to the post's page keyed by postKey. The social
                    // meta tags give link previews the author's buddy id, the message and the
                    // image.
                    Task<ShortDynamicLink> shortLinkTask = FirebaseDynamicLinks.getInstance().createDynamicLink()
                            .setLink(Uri.parse("https://app-site.example/onepost/" + postKey))
                            .setDomainUriPrefix("https://app-links.example")
                            .setAndroidParameters(new DynamicLink.AndroidParameters.Builder("xyz.evdezo.hibuddy")
                                    .setFallbackUrl(Uri.parse("https://app-site.example/onepost/" + postKey))
                                    .build())
                            .setSocialMetaTagParameters(new DynamicLink.SocialMetaTagParameters.Builder()
                                    .setTitle(buddyId + " on FriendHub")
                                    .setDescription(msg)
                                    .setImageUrl(Uri.parse(imageUrl))
                                    .build()).buildShortDynamicLink();
                    shortLinkTask.addOnCompleteListener(new OnCompleteListener<ShortDynamicLink>() {
                        @Override
                        public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                            // A failed link build ends with no message. On success, the short link
                            // is sent as plain text through the system chooser.
                            if (!task.isSuccessful()) {
                                return;
                            }
                            Uri shortLink = task.getResult().getShortLink();
                            task.getResult().getPreviewLink();
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_SEND);
                            intent.putExtra(Intent.EXTRA_TEXT, shortLink.toString());
                            intent.setType("text/plain");
                            itemView.getContext().startActivity(Intent.createChooser(intent,
                                    itemView.getContext().getResources().getString(R.string.share)));
                        }
                    });
                }
            });

            shareBandhoo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Forwarding needs a postKey. Without one the tap does nothing and the sheet
                    // stays open.
                    if (!TextUtils.isEmpty(postKey)) {
                        if (bottomSheetDialog.isShowing()) {
                            bottomSheetDialog.dismiss();
                        }
                        Intent intent = new Intent(itemView.getContext(), fwd_post_screen.class);
                        intent.setAction(Intent.ACTION_MAIN);
                        intent.putExtra("from_xpression", "true");
                        intent.putExtra("key_post", postKey);
                        itemView.getContext().startActivity(intent);
                    }
                }
            });

            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (bottomSheetDialog.isShowing()) {
                        bottomSheetDialog.dismiss();
                    }
                    // Deletion is offered to the post's author, when currentUid equals uid, and to
                    // one fixed account id. Everyone else gets the cannot-delete toast. This check
                    // only decides whether the confirmation dialog appears.
                    boolean canDelete = false;
                    //allow deletion by deleting the post in firebase
                    if (!TextUtils.isEmpty(uid)) {
                        if (currentUid.equals(uid)) {
                            canDelete = true;
                        }
                    }
                    if (currentUid.equals("ivG52gvADbZhKkMG5xXY9s0ZYrA2")) {
                        canDelete = true;
                    }
                    if (canDelete) {
                        confirmDelete();
                    } else {
                        Toast.makeText(itemView.getContext(), itemView.getResources().getString(R.string.cannotdelete), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            reportPost.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bottomSheetDialog.isShowing()) {
                        bottomSheetDialog.dismiss();
                    }
                    // The report dialog writes under the key passed here, which is postKey at the
                    // time of the tap.
                    showReportDialog(postKey);
                }
            });

            treasure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (bottomSheetDialog.isShowing()) {
                        bottomSheetDialog.dismiss();
                    }
                    // Saving writes a snapshot of the post's fields to
                    // xtreasure/<currentUid>/<postKey>, so a repeat save updates the same node.
                    // The completion then adds postKey to the postkey array of
                    // users_treasure/<currentUid>. arrayUnion skips a key that is already present,
                    // so the array holds it only once.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // msg, image, video, buddyid, time, postkey, thumbnail, vid_size,  cat
                            final DatabaseReference treasureRef = realtimeRef.child("xtreasure").child(currentUid);
                            Map<String, Object> treasureMap = new HashMap<>();
                            treasureMap.put("msg", msg);
                            treasureMap.put("image", imageUrl);
                            treasureMap.put("video", videoUrl);
                            treasureMap.put("buddyid", buddyId);
                            treasureMap.put("time", timeMillis);
                            treasureMap.put("postkey", postKey);
                            treasureMap.put("thumbnail", thumbnail);
                            treasureMap.put("vid_size", videoSize);
                            treasureMap.put("cat", category);
                            treasureMap.put("uid", uid);
                            treasureRef.child(postKey).updateChildren(treasureMap, new DatabaseReference.CompletionListener() {
                                @Override
                                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                    Map<String, Object> map = new HashMap<>();
                                    map.put("postkey", FieldValue.arrayUnion(postKey));
                                    firestore.collection("users_treasure").document(currentUid).set(map, SetOptions.merge());
                                    // Realtime Database callbacks arrive on the main thread, so
                                    // the toast can be shown here even though the write started on
                                    // a worker thread.
                                    Toast.makeText(itemView.getContext(), itemView.getResources().getString(R.string.savedtotreasure), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    });
                    thread.start();
                }
            });

            bottomSheetDialog.show();
        }


        // The profile picture and the buddy id label open the same profile screen. Both need a
        // non-empty uid, which setUid provides.
        if (view == profilePicView) {
            if (!TextUtils.isEmpty(uid)) {
                Intent i = new Intent(itemView.getContext(), Xpress_buddy_info.class);
                i.putExtra("buddy_uid", uid);
                i.putExtra("buddyid", buddyId);
                itemView.getContext().startActivity(i);
            }
        }

        if (view == buddyText) {
            if (!TextUtils.isEmpty(uid)) {
                Intent i = new Intent(itemView.getContext(), Xpress_buddy_info.class);
                i.putExtra("buddy_uid", uid);
                i.putExtra("buddyid", buddyId);
                itemView.getContext().startActivity(i);
            }
        }

        // The share count goes up on a background thread before the share is tried, even if the
        // share later fails. One of three paths follows: video, image, or text only.
        if (view == waButton) {
            Thread whatsappThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    incrementWaCount(postKey);
                }
            });
            whatsappThread.start();

            // A post counts as video only when both videoUrl and thumbnail are non-empty. The name
            // vid_<buddyId>_<fileTimeStamp>.mp4 matches what downloadAndShareVideo writes, so a
            // second tap shares the local copy without downloading again.
            if (videoUrl != null && thumbnail != null && !videoUrl.isEmpty() && !thumbnail.isEmpty()) {
                File filedir = itemView.getContext().getFilesDir();
                File videos = new File(filedir, "videos");
                File video = new File(videos, "vid_" + buddyId + "_" + fileTimeStamp + ".mp4");
                if ((video.length()) > 0) {
                    shareVideo(video);
                } else {
                    if (isNetworkAvailable(itemView.getContext())) {
                        Toast.makeText(itemView.getContext(), itemView.getResources().getString(R.string.ftxmp), Toast.LENGTH_LONG).show();
                        // The download chain starts on a new thread. Its storage listeners still
                        // run on the main thread, where the progress text and the share happen.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                downloadChangedVideo(videoUrl, buddyId, fileTimeStamp);
                            }
                        }).start();
                    } else {
                        Toast.makeText(itemView.getContext(), itemView.getResources().getString(R.string.internet), Toast.LENGTH_SHORT).show();
                        // Returning here skips the updateRank call at the end of this branch, so
                        // an offline tap does not recompute the rank.
                        return;
                    }
                }
            } else {
                if (imageUrl != null && !imageUrl.isEmpty()) {
                    File filedir = itemView.getContext().getFilesDir();
                    File ximages = new File(filedir, "ximages_withlogo");
                    // The name matches the .jpeg file the download helpers write for a non-GIF
                    // image, so a completed earlier download is shared directly.
                    File localFile = new File(ximages, buddyId + "_" + timeStamp + ".jpeg");
                    if ((localFile.length()) > 0) {
                        shareImage(localFile);
                    } else {
                        if (isNetworkAvailable(itemView.getContext())) {
                            Toast.makeText(itemView.getContext(), itemView.getResources().getString(R.string.ftxmp1), Toast.LENGTH_SHORT).show();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    downloadLogoImage(imageUrl, buddyId, timeStamp);
                                }
                            }).start();
                        } else {
                            //inform no network available
                            Toast.makeText(itemView.getContext(), itemView.getResources().getString(R.string.internet), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                } else {
                    // Text-only posts are sent straight to the same single package without a
                    // chooser. An empty message does nothing.
                    if (msg != null && !msg.isEmpty()) {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
                        sendIntent.setType("text/plain");
                        sendIntent.setPackage("com.whatsapp");
                        try {
                            itemView.getContext().startActivity(sendIntent);
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(itemView.getContext(), itemView.getResources().getString(R.string.ftxmp2), Toast.LENGTH_SHORT).show();
                        }
                    }

                }
            }
            // The rank is recomputed from the bound waCount after every share tap that did not
            // return early.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    updateRank(postKey);
                }
            }).start();
        }

        // Repost counts the repost, then opens the Repost screen with the post's content. The
        // signed-in uid goes in as "uid" and the author's buddyId as sender_id, and then the rank
        // is recomputed.
        if (view == repostButton) {
            Thread whatsappThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    incrementRepostCount(postKey);
                }
            });
            whatsappThread.start();

            Intent intent = new Intent(itemView.getContext(), Repost.class);
            intent.putExtra("cat", category);
            intent.putExtra("msg", msg);
            intent.putExtra("image", imageUrl);
            intent.putExtra("video", videoUrl);
            intent.putExtra("uid", currentUid);
            intent.putExtra("thumbnail", thumbnail);
            intent.putExtra("vid_size", videoSize);
            intent.putExtra("cat", category);
            intent.putExtra("sender_id", buddyId);
            itemView.getContext().startActivity(intent);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    updateRank(postKey);
                }
            }).start();
        }

        if (view == commentButton) {
            // An empty comment shows a toast and ends onClick before anything is sent.
            if (TextUtils.isEmpty(commentInput.getText())) {
                Toast.makeText(itemView.getContext(), itemView.getResources().getString(R.string.ftbcs3), Toast.LENGTH_SHORT).show();
                return;
            }

            // myBuddyId comes from loadUserInfo. Without it the user gets a toast and the text
            // stays in the box. When it is set, the input is cleared before the service call and
            // the bound counts are passed along.
            if (!TextUtils.isEmpty(myBuddyId)) {
                String comment = commentInput.getText().toString();
                commentInput.setText("");
                XpressionService xpressionService = new XpressionService();
                xpressionService.addComment(myBuddyId, comment, myName, myImage, currentUid, postKey, category, defaultTag,
                        viewCount, likeCount, commentCount, waCount, repostCount);
            } else {
                Toast.makeText(itemView.getContext(), itemView.getResources().getString(R.string.xc), Toast.LENGTH_SHORT).show();
            }

        }

    }

    /**
     * buddyId also names the cached image and video files and the storage paths in confirmDelete,
     * so this setter must run before setImage.
     */
    public void setBuddyid(String bId) {
        this.buddyId = bId;
        buddyText.setText(bId);
    }

    /**
     * Stores the category in lowercase, so "Travel" becomes "travel". That value is the document
     * id under hashtags and the cat extra for the comment and repost screens.
     */
    public void setCat(String cat) {
        if (!TextUtils.isEmpty(cat)) {
            this.category = cat.toLowerCase();
        }
    }

    /**
     * Stores the raw message for sharing, renders it with clickable hashtags and mentions, and
     * counts a view when postKey is already set.
     */
    public void setMsg(final String msg) {
        this.msg = msg;
        if (!TextUtils.isEmpty(msg)) {
            String trimMessage = msg.trim();
            final Spannable spannable = new SpannableString(msg);
            // \w+ matches letters, digits and underscore, so "#road_trip" is one tag, while
            // "#road-trip" stops at the hyphen and only "#road" is linked.
            Pattern hashPattern = Pattern.compile("#\\w+");
            Pattern atPattern = Pattern.compile("@\\w+");
            final Matcher hashMatcher = hashPattern.matcher(trimMessage);
            final Matcher atMatcher = atPattern.matcher(trimMessage);

            while (hashMatcher.find()) {
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        // The span finds its own range in the view's text at click time, so one
                        // span class serves every tag. subSequence(start + 1, end) drops the
                        // leading #, and lowercasing turns "#Travel" into category "travel".
                        Spanned text = (Spanned) ((TextView) view).getText();
                        int start = text.getSpanStart(this);
                        int end = text.getSpanEnd(this);
                        Intent intent = new Intent(itemView.getContext(), Xpress_category.class);
                        intent.putExtra("cat", text.subSequence(start + 1, end).toString().toLowerCase());
                        itemView.getContext().startActivity(intent);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        // Drops the default link underline and draws tags in the app's light blue.
                        ds.setUnderlineText(false);
                        ds.setColor(itemView.getResources().getColor(R.color.blue_light));
                    }
                };
                int length = hashMatcher.end() - hashMatcher.start();
                if (length > 1) {
                    spannable.setSpan(clickableSpan, hashMatcher.start(), hashMatcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            while (atMatcher.find()) {
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        // Same range lookup as for hashtags. "@Sam" opens the profile screen with
                        // buddyid "sam".
                        Spanned text = (Spanned) ((TextView) view).getText();
                        int start = text.getSpanStart(this);
                        int end = text.getSpanEnd(this);
                        Intent intent = new Intent(itemView.getContext(), Xpress_buddy_info.class);
                        intent.putExtra("buddyid", text.subSequence(start + 1, end).toString().toLowerCase());
                        itemView.getContext().startActivity(intent);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                        ds.setColor(itemView.getResources().getColor(R.color.blue_light));
                    }
                };
                int length = atMatcher.end() - atMatcher.start();
                if (length > 1) {
                    spannable.setSpan(clickableSpan, atMatcher.start(), atMatcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            messageText.setText(spannable);
            // LinkMovementMethod is what passes touches to ClickableSpan. Without it the spans
            // would be drawn but would not respond.
            messageText.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            // An empty message clears the text, so a reused holder does not keep the previous
            // post's spans.
            messageText.setText("");
        }
        // setPostKey has to run before setMsg for this view to be counted.
        if (postKey != null) {
            countView(postKey);
        }
    }

    /**
     * Empty or null input becomes "", so userName is never null after a call.
     */
    public void setName(String userName) {
        if (!TextUtils.isEmpty(userName)) {
            this.userName = userName;
        } else {
            this.userName = "";
        }
    }

    /**
     * A null time leaves timeStamp, displayTime and the time label as they were. Locale.US keeps
     * the digits ASCII for file names. The Date is formatted in the device's default time zone.
     */
    public void setTime(Context context, Long time) {
        if (time != null) {
            SimpleDateFormat originalFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
            timeStamp = originalFormat.format(new Date(time));
            // The same value names the video cache file that the waButton branch looks for.
            fileTimeStamp = timeStamp;
            SimpleDateFormat requiredFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);
            // displayTime is passed to the comment screen as the post's full time.
            displayTime = requiredFormat.format(new Date(time));
            String elapsedTime = formatElapsed(time);
            // The label shows elapsed time, for example "2h 5m", as of the moment the row is
            // bound.
            timeText.setText(elapsedTime);
            timeMillis = time;
        }
    }

    /**
     * Stores the author's uid and sets the follow button from the followers document. The button
     * shows only when the signed-in user has no document under followers/<uid>/user_followers. A
     * failed read leaves the button as it was.
     */
    public void setUid(String uid) {
        this.uid = uid;

        firestore.collection("followers").document(this.uid)
                .collection("user_followers").document(this.currentUid).get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()) {
                            if (task.getResult().exists()) {
                                followButton.setVisibility(View.GONE);
                            } else {
                                followButton.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
    }

    /**
     * Reads users/<uid> once. The comment field and button become visible only when that profile
     * has a buddyid. myImage may stay null, and myName changes only when a name is present.
     */
    private void loadUserInfo(String uid) {
        DocumentReference docRef = firestore.collection("users").document(uid);
        docRef.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    DocumentSnapshot document = task.getResult();
                    if (document.exists()) {
                        if (document.get("buddyid") != null) {
                            myBuddyId = (String) document.get("buddyid");
                            commentInput.setVisibility(View.VISIBLE);
                            commentButton.setVisibility(View.VISIBLE);
                            myImage = (String) document.get("image");

                            if ((String) document.get("name") != null) {
                                myName = (String) document.get("name");
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * setMsg, setImage, setThumbnail and every click action read postKey, so this setter needs to
     * run before them.
     */
    public void setPostKey(String postKey) {
        this.postKey = postKey;
    }

    /**
     * Stored only for the repost intent and the saved-post snapshot.
     */
    public void setVideoSize(Long vSize) {
        this.videoSize = vSize;
    }

}
