/*
 * Plays a video streamed from the URL in the video extra. The thumbnail extra and a wait text are
 * shown until the player is prepared; then the VideoView is shown and started. When both the video
 * and filename extras are given, a worker thread meanwhile downloads the same file from Firebase
 * Storage into Hibuddy/videos on external storage as <filename>.mp4. Playback does not use the
 * downloaded copy.
 */
package xyz.evdezo.hibuddy;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.io.IOException;

public class Xpress_video_play extends AppCompatActivity {

    private VideoView videoView;
    private ImageView thumbnailView;
    TextView waitText;

    //download video from url
    private void downloadVideo(String videoUrl, final String filename) {
        // getReferenceFromUrl maps the URL to a Storage object, so videoUrl must be a Firebase
        // Storage URL.
        StorageReference storageRef = FirebaseStorage.getInstance().getReferenceFromUrl(videoUrl);
        File rootPath = new File(Environment.getExternalStorageDirectory(), "/Hibuddy/videos/");
        // mkdirs also creates any missing parent folders.
        if (!rootPath.exists()) {
            rootPath.mkdirs();
        }
        final File localFile = new File(rootPath, filename + ".mp4");
        // Canonical paths resolve .. and links, so a filename such as ../x, which would land
        // outside videos/, ends the method with no download. The trailing separator keeps a
        // sibling folder such as videos2 from passing the prefix test.
        try {
            String basePath = rootPath.getCanonicalPath() + File.separator;
            if (!localFile.getCanonicalPath().startsWith(basePath)) {
                return;
            }
        } catch (IOException e) {
            return;
        }
        // getFile writes into localFile in the background. Both listeners are empty, so neither
        // success nor failure has any visible effect.
        storageRef.getFile(localFile)
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {

                    }
                })
                .addOnCompleteListener(new OnCompleteListener<FileDownloadTask.TaskSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<FileDownloadTask.TaskSnapshot> task) {
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xpress_video_play);
        videoView = findViewById(R.id.xpress_video);
        waitText = findViewById(R.id.txt_wait);
        thumbnailView = findViewById(R.id.img_thumbnail);
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.requestFocus();
        videoView.setMediaController(mediaController);
        // Any of the three extras may be absent, so each use below checks for null and empty
        // first.
        final String videoUrl = getIntent().getStringExtra("video");
        final String thumbnailUrl = getIntent().getStringExtra("thumbnail");
        final String filename = getIntent().getStringExtra("filename");
        //bind image(thumbnail) to view (imageview)

        if (thumbnailUrl != null && !thumbnailUrl.isEmpty()) {
            // Glide is not started for an activity that is already finishing.
            if (!this.isFinishing()) {
                // Asks for a 600 by 600 image fitted inside the view, caches both the original and
                // the resized data, and shows the placeholder until the image loads.
                // thumbnail(0.01f) first shows a copy at 1 percent of that size.
                RequestOptions options = ((RequestOptions) RequestOptions.overrideOf(600, 600).fitCenter().diskCacheStrategy(DiskCacheStrategy.ALL)).placeholder(R.mipmap.placeholder);
                Glide.with(this).load(thumbnailUrl).apply(options).thumbnail(0.01f).into(thumbnailView);
            }
        }
        //set video to video view
        if (videoUrl != null && !videoUrl.isEmpty()) {
            videoView.setVideoURI(Uri.parse(videoUrl));
        }
        // Until the stream is ready to play, the wait text and thumbnail stay in view.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                waitText.setVisibility(View.INVISIBLE);
                thumbnailView.setVisibility(View.INVISIBLE);
                videoView.setVisibility(View.VISIBLE);
                videoView.start();
            }
        });

        if (videoUrl != null && !videoUrl.isEmpty() && filename != null && !filename.isEmpty()) {
            // The download runs on its own thread alongside streaming, so it does not hold up
            // onCreate.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    downloadVideo(videoUrl, filename);
                }
            });
            thread.start();
        }
    }
}
