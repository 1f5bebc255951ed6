/*
 * Shows one image full screen in a zoomable TouchImageView built in code instead of inflated from
 * a layout. The image address comes from the image extra and is loaded through Glide at up to
 * 1000x1000, center-cropped, with a small thumbnail shown first. A missing or empty extra leaves
 * the view blank. Zoom is capped at three times, and the toolbar home item goes back and closes
 * the screen.
 */
package xyz.evdezo.hibuddy;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class image_full_screen extends AppCompatActivity {
    TouchImageView img;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        img = new TouchImageView(this);

        final String image = getIntent().getStringExtra("image");
        if(image != null && !image.isEmpty()) {
            Glide.with(this).load(image)
                    .apply(RequestOptions
                            .overrideOf(1000,1000)
                            .centerCrop()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                    ).thumbnail(0.01f).into(img);
        }
        img.setMaxZoom(3f);
        setContentView(img);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
