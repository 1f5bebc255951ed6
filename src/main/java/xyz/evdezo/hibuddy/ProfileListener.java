package xyz.evdezo.hibuddy;

import android.view.View;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestoreException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Fills the profile header from the users/<uid> document. Its else branch starts the retry chain,
 * UserRetryListener first and then RetryCheckListener.
 */
class ProfileListener implements EventListener<DocumentSnapshot> {
    final Xpress_buddy_info owner;
    final String buddyUid;
    @Override
    public void onEvent(final DocumentSnapshot document, FirebaseFirestoreException e) {
        if ((document != null) && document.d()) {
            ///////NAme
            if (document.h("name") != null) {
                owner.buddyName = document.h("name").toString();
                owner.nameText.setText(owner.buddyName);
            }
            /////BuddyId
            if (document.h("buddyid") != null) {
                if (document.h("buddyid") != "") {
                    owner.buddyId = document.h("buddyid").toString();
                    owner.toolbar.setTitle(owner.buddyId);
                }
            }
            ///Hobby
            if (document.h("hobby") != null && document.h("hobby").toString() != "") {
                owner.aboutUserHobby = document.h("hobby").toString();
                // Same "text  hobby" format as the verified listener in loadBuddyProfile, so
                // whichever of the two arrives last shows both parts.
                owner.hobbyText.setText(owner.aboutUserText + "  " + owner.aboutUserHobby);
            } else {
                owner.hobbyText.setText(owner.aboutUserText);
            }
            //followersCount
            if (document.h("followers_count") != null) {
                owner.followersCountText.setText("" + document.h("followers_count"));
            }
            //Image
            if (document.h("image") != null && document.h("image") != "") {
                String profileImageUrl = (String) document.h("image");
                owner.profileImageUrl = profileImageUrl;
                if (!owner.isFinishing()) {
                    Glide.t(owner.getApplicationContext())
                            .y(profileImageUrl)
                            .a(RequestOptions.t0(150, 150).m().f().a0(R.mipmap.placeholder).i(DiskCacheStrategy.a).l(R.mipmap.placeholder)).P0(0.01f).C0(owner.avatarView);
                }
            } else {
                owner.avatarView.setImageResource(R.mipmap.placeholder);
            }
            ///PostCount
            if (document.h("posts_count") != null) {
                if (document.h("posts_count") != "") {
                    // posts_count and time must be stored as Long; any other type throws
                    // ClassCastException at these casts.
                    long postCount = ((Long) document.h("posts_count"));
                    owner.postCountText.setText("" + postCount);

                }
            }
            /////JOINED
            if (document.h("time") != null && document.h("time").toString() != "") {
                long time = ((Long) document.h("time"));
                // Formatted as dd/MM/yyyy in the device time zone.
                String dateText = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date(time));
                owner.joinedText.setText("Joined Palzone on  " + dateText);
            } else {
                owner.joinedText.setVisibility(View.GONE);
            }
        } else {
            // chatButton stays hidden until a retry listener's check passes.
            Toast.makeText(owner, "Please wait  !", Toast.LENGTH_SHORT).show();
            owner.chatButton.setVisibility(View.INVISIBLE);
            owner.firestore
                    .d("users")
                    .U(buddyUid)
                    .d(new UserRetryListener(this));
        }
    }

    ProfileListener(Xpress_buddy_info owner, String buddyUid) {
        this.owner = owner;
        this.buddyUid = buddyUid;
    }
}
