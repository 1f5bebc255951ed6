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
        if ((document != null) && document.exists()) {
            ///////NAme
            if (document.get("name") != null) {
                owner.buddyName = document.get("name").toString();
                owner.nameText.setText(owner.buddyName);
            }
            /////BuddyId
            if (document.get("buddyid") != null) {
                if (document.get("buddyid") != "") {
                    owner.buddyId = document.get("buddyid").toString();
                    owner.toolbar.setTitle(owner.buddyId);
                }
            }
            ///Hobby
            if (document.get("hobby") != null && document.get("hobby").toString() != "") {
                owner.aboutUserHobby = document.get("hobby").toString();
                // Same "text  hobby" format as the verified listener in loadBuddyProfile, so
                // whichever of the two arrives last shows both parts.
                owner.hobbyText.setText(owner.aboutUserText + "  " + owner.aboutUserHobby);
            } else {
                owner.hobbyText.setText(owner.aboutUserText);
            }
            //followersCount
            if (document.get("followers_count") != null) {
                owner.followersCountText.setText("" + document.get("followers_count"));
            }
            //Image
            if (document.get("image") != null && document.get("image") != "") {
                String profileImageUrl = (String) document.get("image");
                owner.profileImageUrl = profileImageUrl;
                if (!owner.isFinishing()) {
                    Glide.with(owner.getApplicationContext())
                            .load(profileImageUrl)
                            .apply(RequestOptions.overrideOf(150, 150).fitCenter().clone().placeholder(R.mipmap.placeholder).diskCacheStrategy(DiskCacheStrategy.ALL).error(R.mipmap.placeholder)).thumbnail(0.01f).into(owner.avatarView);
                }
            } else {
                owner.avatarView.setImageResource(R.mipmap.placeholder);
            }
            ///PostCount
            if (document.get("posts_count") != null) {
                if (document.get("posts_count") != "") {
                    // posts_count and time must be stored as Long; any other type throws
                    // ClassCastException at these casts.
                    long postCount = ((Long) document.get("posts_count"));
                    owner.postCountText.setText("" + postCount);

                }
            }
            /////JOINED
            if (document.get("time") != null && document.get("time").toString() != "") {
                long time = ((Long) document.get("time"));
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
            owner.snapshotRegistrations.add(owner.firestore
                    .collection("users")
                    .document(buddyUid)
                    .addSnapshotListener(new UserRetryListener(this)));
        }
    }

    ProfileListener(Xpress_buddy_info owner, String buddyUid) {
        this.owner = owner;
        this.buddyUid = buddyUid;
    }
}
