/*
 * Shows one user's profile and lets the viewer block or unblock that user. onCreate reads the
 * useruid and uid extras, loads users/{useruid} once and fills the text and image views, and
 * onStart listens to the block document blocked_bandhoo/{uid}/block/{useruid}. That listener alone
 * sets blocked and the button label; onClick reads blocked to either delete the document or
 * confirm and create it. The details button, revealed once a buddyid is known, opens
 * Xpress_buddy_info.
 */
package xyz.evdezo.hibuddy;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.HashMap;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.bumptech.glide.request.RequestOptions;

public class buddy_info_screen
        extends AppCompatActivity
        implements View.OnClickListener {
    /**
     * Mirrors whether the block document exists; false until the first snapshot arrives, so an
     * early click takes the block path.
     */
    private Boolean blocked;
    private Button blockButton;
    private Button backButton;
    private Button detailsButton;
    private String userUid;
    private String buddyUid;
    private String buddyId;
    private TextView nameText;
    private TextView hobbyText;
    private ImageView photoView;
    private TextView emailText;
    private TextView mobileNoText;
    private TextView buddyIdText;
    private TextView mailText;
    private TextView mobileText;
    private FirebaseFirestore firestore;

    /**
     * userUid is only a placeholder until onCreate reads the extras.
     */
    public buddy_info_screen() {
        this.userUid = "";
        this.blocked = false;
    }

    /**
     * Writes {block: true} to the block document only after the user confirms; the button label
     * changes through the onStart listener, not here.
     */
    private void showBlockDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(this.getResources().getString(R.string.block_user));
        builder.setPositiveButton(this.getResources().getString(R.string.yes), (dialog, which) -> {
            HashMap<String, Boolean> hashMap = new HashMap<String, Boolean>();
            hashMap.put("block", true);
            // set replaces any existing document at this path, so blocking twice still leaves one
            // document.
            this.firestore.collection("blocked_bandhoo").document(this.buddyUid).collection("block").document(this.userUid).set(hashMap).addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    dialog.dismiss();
                    Toast.makeText(this, this.getResources().getString(R.string.blocked), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, this.getResources().getString(R.string.add_gp2), Toast.LENGTH_SHORT).show();
                }
            });
        });
        // Cancel only closes the dialog; no Firestore call is made.
        builder.setNegativeButton(this.getResources().getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
        builder.create().show();
    }

    @Override
    public void onClick(View view) {
        // Unblocking deletes the document with no confirmation step.
        if (view == this.blockButton) {
            if (this.blocked) {
                this.firestore.collection("blocked_bandhoo").document(this.buddyUid).collection("block").document(this.userUid).delete().addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        Toast.makeText(this, this.getResources().getString(R.string.unblocked), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, this.getResources().getString(R.string.add_gp2), Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                this.showBlockDialog();
            }
        }
        // Checked separately from the block button, so back only finishes the activity.
        if (view == this.backButton) {
            this.finish();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_buddy_info_screen);
        // Both extras must be supplied; getExtras returns null when the intent carries none, and
        // this line then throws.
        this.userUid = this.getIntent().getExtras().getString("useruid");
        this.buddyUid = this.getIntent().getExtras().getString("uid");
        this.nameText = (TextView)this.findViewById(R.id.txt_buddy_name);
        this.buddyIdText = (TextView)this.findViewById(R.id.txt_buddy_id);
        this.hobbyText = (TextView)this.findViewById(R.id.txt_buddy_hobby);
        this.photoView = (ImageView)this.findViewById(R.id.img_buddy_foto);
        this.emailText = (TextView)this.findViewById(R.id.txt_buddy_email);
        this.mobileNoText = (TextView)this.findViewById(R.id.txt_buddy_mobileno);
        this.blockButton = (Button)this.findViewById(R.id.btnblock);
        this.blockButton.setOnClickListener(this);
        this.backButton = (Button)this.findViewById(R.id.btnback);
        this.backButton.setOnClickListener(this);
        // Shown only by the profile callback when a non-empty buddyid is found; until then buddyId
        // is null.
        this.detailsButton = (Button)this.findViewById(R.id.btndetails);
        this.mailText = (TextView)this.findViewById(R.id.maill);
        this.mobileText = (TextView)this.findViewById(R.id.mobilee);
        this.firestore = FirebaseFirestore.getInstance();
        // A single read, not a live listener: the callback runs after onCreate returns, and a
        // failed read or absent document leaves the views as the layout defines them.
        this.firestore.collection("users").document(this.userUid).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>(){

            @Override
            public void onComplete(Task<DocumentSnapshot> task) {
                DocumentSnapshot document;
                if (task.isSuccessful() && (document = task.getResult()).exists()) {
                    if (document.get("name") != null) {
                        String name = (String)document.get("name");
                        buddy_info_screen.this.nameText.setText(name);
                    } else {
                        buddy_info_screen.this.nameText.setText("");
                    }
                    if (document.get("buddyid") != null) {
                        String buddyIdValue = (String)document.get("buddyid");
                        buddy_info_screen.this.buddyIdText.setText("@" + buddyIdValue);
                    } else {
                        buddy_info_screen.this.buddyIdText.setText("");
                    }
                    // A null or empty email also clears the mailText label beside it.
                    if (document.get("email") == null || "".equals(document.get("email"))) {
                        buddy_info_screen.this.emailText.setText("");
                        buddy_info_screen.this.mailText.setText("");
                    } else {
                        String email = (String)document.get("email");
                        buddy_info_screen.this.emailText.setText(email);
                    }
                    // hidemobile true masks the number whatever mobileno holds; false or absent
                    // both fall back to mobileno, and a missing mobileno clears the number and its
                    // label. Example: hidemobile false with mobileno set shows the number.
                    if (document.get("hidemobile") != null) {
                        if (document.getBoolean("hidemobile")) {
                            buddy_info_screen.this.mobileNoText.setText("**********");
                        } else if (document.get("mobileno") != null) {
                            String mobileNo = (String)document.get("mobileno");
                            buddy_info_screen.this.mobileNoText.setText(mobileNo);
                        } else {
                            buddy_info_screen.this.mobileNoText.setText("");
                            buddy_info_screen.this.mobileText.setText("");
                        }
                    } else if (document.get("mobileno") != null) {
                        String mobileNo = (String)document.get("mobileno");
                        buddy_info_screen.this.mobileNoText.setText(mobileNo);
                    } else {
                        buddy_info_screen.this.mobileNoText.setText("");
                        buddy_info_screen.this.mobileText.setText("");
                    }
                    if (document.get("hobby") == null || "".equals(document.get("hobby"))) {
                        buddy_info_screen.this.hobbyText.setText("");
                    } else {
                        String hobby = (String)document.get("hobby");
                        buddy_info_screen.this.hobbyText.setText(hobby);
                    }
                    if (document.get("image") != null && !"".equals(document.get("image"))) {
                        String image = (String)document.get("image");
                        if (!TextUtils.isEmpty(image)) {
                            // The callback can arrive after the user has left, and Glide rejects
                            // loads into a destroyed activity.
                            if (!buddy_info_screen.this.isFinishing()) {
                                // Loads at 150 by 150 pixels, caching both source and result on
                                // disk, and first shows a thumbnail of the same image at 1 percent
                                // of that size.
                                Glide.with(buddy_info_screen.this).load(image).apply(RequestOptions.overrideOf(150, 150).fitCenter().clone().diskCacheStrategy(DiskCacheStrategy.ALL)).thumbnail(0.01f).into(buddy_info_screen.this.photoView);
                            }
                        } else {
                            buddy_info_screen.this.photoView.setImageResource(R.mipmap.placeholder);
                        }
                    } else {
                        buddy_info_screen.this.photoView.setImageResource(R.mipmap.placeholder);
                    }
                    // Stores buddyid for the details click; an empty value keeps the button in its
                    // layout state.
                    if (document.get("buddyid") != null && !"".equals(document.get("buddyid"))) {
                        buddy_info_screen.this.buddyId = document.get("buddyid").toString();
                        buddy_info_screen.this.detailsButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        this.detailsButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(buddy_info_screen.this, Xpress_buddy_info.class);
                // The profile's uid travels under the buddy_uid key, next to the stored buddyid.
                intent.putExtra("buddy_uid", buddy_info_screen.this.userUid);
                intent.putExtra("buddyid", buddy_info_screen.this.buddyId);
                buddy_info_screen.this.startActivity(intent);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Passing the activity scopes the listener: Firestore removes it in onStop, so each
        // onStart registers a fresh one.
        this.firestore.collection("blocked_bandhoo").document(this.buddyUid).collection("block").document(this.userUid).addSnapshotListener(this, new EventListener<DocumentSnapshot>(){

            @Override
            public void onEvent(DocumentSnapshot documentSnapshot, FirebaseFirestoreException firebaseFirestoreException) {
                // A null snapshot, as on a listener error, counts as not blocked.
                if (documentSnapshot != null && documentSnapshot.exists()) {
                    buddy_info_screen.this.blockButton.setText(buddy_info_screen.this.getResources().getString(R.string.unblock));
                    buddy_info_screen.this.blocked = true;
                } else {
                    buddy_info_screen.this.blockButton.setText("X " + buddy_info_screen.this.getResources().getString(R.string.block) + " X");
                    buddy_info_screen.this.blocked = false;
                }
            }
        });
    }
}
