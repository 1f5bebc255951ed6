/*
 * Shows the challenge menu, where tapping one of three layouts opens the timed, mind or memory
 * challenge, and back returns to the main tabs screen. onCreate applies any stored language, sends
 * all three layouts to one shared onClick, and fetches the Firestore instance and the signed-in
 * user's id.
 */
package xyz.evdezo.hibuddy;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.Locale;

public class Challenges_type extends AppCompatActivity  implements View.OnClickListener{

    RelativeLayout timeChallengeLayout,mindChallengeLayout,memoryChallengeLayout;
    SharedPreferences preferences;

    @Override
    public void onBackPressed() {
        // Back closes this menu and opens the main tabs screen in its place.
        super.onBackPressed();
        startActivity(new Intent(Challenges_type.this,Tab_xpressions_main.class));
        finish();
    }

    @Override
    public void onClick(View v) {
        // Each check compares the tapped view by reference; the menu is not finished, so it stays
        // beneath the chosen challenge.
        if(v == timeChallengeLayout){
            startActivity(new Intent(Challenges_type.this,Challenges_time.class));
        }
        if(v == mindChallengeLayout){
            startActivity(new Intent(Challenges_type.this,Challenges_mind_menu.class));
        }
        if(v == memoryChallengeLayout){
            startActivity(new Intent(Challenges_type.this,challenge_memory_levels.class));
        }
    }

    FirebaseFirestore firestore;
    String userId,language;
    /**
     * Field initialisers run when the activity object is constructed, before onCreate.
     */
    DatabaseReference databaseRef = FirebaseDatabase.getInstance().getReference();
    String greeting = "hi";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_challenges_type);
        preferences = getSharedPreferences("basicinfo", Context.MODE_PRIVATE);
        language = preferences.getString("language", null);


        // A saved language code replaces the resource locale; with none stored the device locale
        // stays.
        if (language != null) {
            Locale locale = new Locale(language);
            Resources res = getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            conf.locale = locale;
            res.updateConfiguration(conf, dm);
        }
        timeChallengeLayout = findViewById(R.id.lay_time_challenge);
        mindChallengeLayout = findViewById(R.id.lay_mind_challenge);
        memoryChallengeLayout= findViewById(R.id.lay_memory_challenge);

        memoryChallengeLayout.setOnClickListener(this);
        mindChallengeLayout.setOnClickListener(this);
        timeChallengeLayout.setOnClickListener(this);

        firestore = FirebaseFirestore.getInstance();
        // getUid returns null when no user is signed in.
        userId = FirebaseAuth.getInstance().getUid();
    }

    @Override
    public void onStart() {
        super.onStart();

    }
}
