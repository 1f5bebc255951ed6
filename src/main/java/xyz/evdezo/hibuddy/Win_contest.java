/*
 * Runs a contest screen with a main layout and three overlays: a rules overlay, a referral-rules
 * overlay and a prize overlay. Buttons swap the overlays in and out, and the two boolean flags
 * record which kind is open, so tapping the overlay text or pressing back closes it before the
 * activity itself. On creation it reads the signed-in user's post prize and referral prize once
 * from Firebase Realtime Database and shows them. The refer button builds a short Firebase Dynamic
 * Link carrying the user's uid and hands it to a share chooser.
 */
package xyz.evdezo.hibuddy;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

public class Win_contest extends AppCompatActivity {

    /**
     * userId is set only in onCreate when a user is signed in, and buddyId comes from the
     * "basicinfo" preferences.
     */
    String buddyId, userId;
    SharedPreferences prefs;
    Button rulesButton, rulesReferButton, prizeButton, prizeReferButton, referButton;
    TextView rulesText, rulesReferText, prizeText, prizeValue, referPrizeValue;
    RelativeLayout rulesLayout, mainLayout, rulesReferLayout, prizeLayout;
    // track which overlay is open so the back button can close it first
    Boolean rulesVisible = false, prizeVisible = false;
    Button sendButton, backButton;
    Button coinsButton;
    FirebaseAuth auth;
    /**
     * Built during field initialisation, before onCreate runs, and points at the root of that
     * database instance; the prize reads below descend from it by child path.
     */
    com.google.firebase.database.DatabaseReference database = FirebaseDatabase.getInstance("https://contest-db.example/").getReference();

    /**
     * Builds the invite link asynchronously, and the share sheet opens only when the link service
     * reports success. Without a signed-in user it returns at once with no message. The uid goes
     * into the "invitedby" query parameter, so the deep link identifies the inviter.
     */
    private void shareInvite() {
        final String uid, name;
        if (FirebaseAuth.getInstance().getCurrentUser() == null)
            return;
        uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        name = FirebaseAuth.getInstance().getCurrentUser().getDisplayName();
        // The Android parameters name this app's package, so the link targets this app on Android.
        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(Uri.parse("https://invite.app.example/?invitedby=" + uid))
                .setDomainUriPrefix("https://links.app.example")
                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder("xyz.evdezo.hibuddy").build())
                .buildShortDynamicLink()
                .addOnCompleteListener(new OnCompleteListener<ShortDynamicLink>() {
                    @Override
                    public void onComplete(Task<ShortDynamicLink> task) {
                        // On failure the user only sees a short "Try again" toast and nothing is
                        // retried automatically.
                        if (task.isSuccessful()) {

                            Uri shortLink = task.getResult().getShortLink();
                            task.getResult().getPreviewLink();
                            Intent shareIntent = new Intent();
                            shareIntent.setAction(Intent.ACTION_SEND);
                            // The share text is the display name, the invitation sentence, then
                            // the short link on its own line.
                            shareIntent.putExtra(Intent.EXTRA_TEXT, name + "  has invited you to join Palora \n" + shortLink);
                            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Palora - Indian Social Platform!");
                            shareIntent.setType("text/plain");
                            // Wrapping the intent in a chooser makes the user pick the target app
                            // each time instead of reusing a default.
                            startActivity(Intent.createChooser(shareIntent, "Invite via : "));
                        } else
                            Toast.makeText(Win_contest.this, "Try again", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Closes the open overlay rather than leaving the screen. rulesVisible is checked first and
     * covers both rules overlays, so both are hidden together whichever one was opened. The
     * activity is left only when no overlay flag is set.
     */
    @Override
    public void onBackPressed() {
        if (rulesVisible) {
            rulesVisible = false;
            // Hiding both rules layouts is needed because the flag does not say which of the two
            // was shown.
            rulesLayout.setVisibility(RelativeLayout.GONE);
            rulesReferLayout.setVisibility(RelativeLayout.GONE);
            mainLayout.setVisibility(RelativeLayout.VISIBLE);
        } else if (prizeVisible) {
            prizeVisible = false;
            prizeLayout.setVisibility(RelativeLayout.GONE);
            mainLayout.setVisibility(RelativeLayout.VISIBLE);
        } else {
            super.onBackPressed();
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_win_contest);
        rulesButton = (Button) findViewById(R.id.btnrules);
        rulesReferButton = (Button) findViewById(R.id.btnrulesr);
        sendButton = (Button) findViewById(R.id.btnsend);
        prizeButton = (Button) findViewById(R.id.btnseeprize);
        prizeReferButton = (Button) findViewById(R.id.btnseeprizer);
        rulesLayout = (RelativeLayout) findViewById(R.id.rules);
        rulesReferLayout = (RelativeLayout) findViewById(R.id.rulesr);
        mainLayout = (RelativeLayout) findViewById(R.id.r1);
        rulesText = (TextView) findViewById(R.id.txt2);
        prizeText = (TextView) findViewById(R.id.txt3);
        rulesReferText = (TextView) findViewById(R.id.txt4);
        prizeLayout = (RelativeLayout) findViewById(R.id.prize);
        prizeValue = (TextView) findViewById(R.id.txtprize);
        referPrizeValue = (TextView) findViewById(R.id.txtprizer);
        backButton = (Button) findViewById(R.id.btnback);
        referButton = (Button) findViewById(R.id.btnrefer);
        coinsButton = (Button) findViewById(R.id.cir);
        auth = FirebaseAuth.getInstance();
        prefs = getSharedPreferences("basicinfo", Context.MODE_PRIVATE);
        buddyId = prefs.getString("buddyid", null);
        // The rules and referral-rules buttons share the rulesVisible flag, which is why
        // onBackPressed hides both rules layouts.
        rulesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rulesLayout.setVisibility(RelativeLayout.VISIBLE);
                mainLayout.setVisibility(RelativeLayout.GONE);
                rulesVisible = true;
            }
        });

        rulesReferButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rulesReferLayout.setVisibility(RelativeLayout.VISIBLE);
                mainLayout.setVisibility(RelativeLayout.GONE);
                rulesVisible = true;
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Win_contest.this, Xpression_add.class));
            }
        });

        prizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prizeLayout.setVisibility(RelativeLayout.VISIBLE);
                mainLayout.setVisibility(RelativeLayout.GONE);
                prizeVisible = true;
            }
        });

        // Opens the same prize overlay as prizeButton and sets the same flag, so back and the
        // prize text close it identically.
        prizeReferButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prizeLayout.setVisibility(RelativeLayout.VISIBLE);
                mainLayout.setVisibility(RelativeLayout.GONE);
                prizeVisible = true;
            }
        });

        // Tapping the overlay's text is a second way to dismiss it. It must clear the same flag as
        // onBackPressed, or the next back press would try to close an overlay that is already
        // gone.
        rulesText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rulesVisible = false;
                rulesLayout.setVisibility(RelativeLayout.GONE);
                mainLayout.setVisibility(RelativeLayout.VISIBLE);
            }
        });

        // Clears the shared rulesVisible flag, so it also covers the plain rules overlay if that
        // were open.
        rulesReferText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rulesVisible = false;
                rulesReferLayout.setVisibility(RelativeLayout.GONE);
                mainLayout.setVisibility(RelativeLayout.VISIBLE);
            }
        });

        prizeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prizeVisible = false;
                prizeLayout.setVisibility(RelativeLayout.GONE);
                mainLayout.setVisibility(RelativeLayout.VISIBLE);
            }
        });

        coinsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Win_contest.this, CoinstoRupees.class));
            }
        });

        // Listeners are attached only when auth.getCurrentUser() is non-null. Otherwise both prize fields keep
        // the text from the layout.
        if (auth.getCurrentUser() != null) {
            // auth.getUid() is taken inside the null check, so the child paths below always
            // receive the signed-in uid.
            userId = auth.getUid();
            // Reads prizes_post/<uid>/prize once and does not listen for later changes. A missing
            // node shows "0", and any stored value is shown through toString, so a stored number
            // 150 displays as "150". If the read is cancelled, the field keeps its layout text.
            database.child("prizes_post").child(userId).child("prize").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.getValue() != null) {
                        prizeValue.setText(dataSnapshot.getValue().toString());
                    } else {
                        prizeValue.setText("0");
                    }
                }

                @Override
                public void onCancelled(DatabaseError error) {

                }
            });

            // Reads prizes_refer/<uid>/prize once, with the same rules: a missing node shows "0",
            // a stored value is shown through toString, and the field is left unchanged if the
            // read is cancelled.
            database.child("prizes_refer").child(userId).child("prize").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.getValue() != null) {
                        referPrizeValue.setText(dataSnapshot.getValue().toString());
                    } else {
                        referPrizeValue.setText("0");
                    }
                }

                @Override
                public void onCancelled(DatabaseError error) {

                }
            });
        }
        // The on-screen back button finishes the activity directly. Unlike the system back press,
        // it does not close an open overlay first.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Starts the dynamic-link invite flow, which does nothing if no user is signed in.
        referButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareInvite();
            }
        });
    }
}
