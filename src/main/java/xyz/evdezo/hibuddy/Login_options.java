/*
 * Shows the sign-in choices and applies the saved language to the app's resources. onCreate builds
 * the buttons, the click handling and the auth state listener. onStart and onStop attach and
 * detach that listener, so redirection happens only while this screen is started. The email and
 * mobile buttons each open their own sign-in activity, and the privacy button hands a web page to
 * any app that can view it.
 */
package xyz.evdezo.hibuddy;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.Locale;

/**
 * Sign-in entry screen offering email-link or mobile-number login and a privacy policy link.
 * Whenever the auth listener sees firebaseAuth.getCurrentUser() non-null, the user is sent on to
 * Tab_xpressions_main.
 */
public class Login_options extends AppCompatActivity implements View.OnClickListener{

    Button emailLoginButton,mobileLoginButton,privacyPolicyButton;
    private FirebaseAuth.AuthStateListener authStateListener;
    private FirebaseAuth auth;
    FirebaseFirestore firestore;
    SharedPreferences preferences;
    String language;

    @Override
    public void onClick(View view) {
        // Each check compares the clicked view by identity with a button found in onCreate; a view
        // matching none of them does nothing.
        if(view == emailLoginButton){
            startActivity(new Intent(this,Login_email_link.class));
        }
        if(view == mobileLoginButton){
            startActivity(new Intent(this,Login_mobile_no.class));
        }
        if(view == privacyPolicyButton){
            // An implicit VIEW intent in the BROWSABLE category lets a browser or other
            // link-handling app open the page; startActivity throws ActivityNotFoundException if
            // no installed app can handle it.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setData(Uri.parse("https://app.example/Privacy_Policy"));
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_options);

        preferences = getSharedPreferences("basicinfo", Context.MODE_PRIVATE);
        // With no saved choice the language falls back to "hi", so this screen always overrides
        // the locale, unlike screens that skip the change when nothing is saved.
        language = preferences.getString("language", "hi");

        //language change
        Locale myLocale =new Locale(language);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        // This runs after setContentView, so text already inflated from the layout keeps the
        // previous language; only later string lookups use the new locale.
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);

        emailLoginButton = (Button)findViewById(R.id.btn_email_login);
        mobileLoginButton = (Button)findViewById(R.id.btn_mobile_login);
        privacyPolicyButton = (Button)findViewById(R.id.btn_priv_policy);

        //creating firebase authentication object
        auth = FirebaseAuth.getInstance();
        firestore = FirebaseFirestore.getInstance();

        emailLoginButton.setOnClickListener(this);
        mobileLoginButton.setOnClickListener(this);
        privacyPolicyButton.setOnClickListener(this);
        preferences = getSharedPreferences("basicinfo", Context.MODE_PRIVATE);

        //creating authstate listener object to check login status!
        authStateListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
                if (firebaseAuth.getCurrentUser() != null) {

                    //This below code is used to clear back stack in the activity
                    Intent intent = new Intent(getApplicationContext(), Tab_xpressions_main.class);
                    // NEW_TASK together with CLEAR_TASK empties the task before the main screen
                    // starts, so Back cannot return to this login screen.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);

                }
            }
        };
    }
    @Override
    public void onStart() {
        super.onStart();
        // Firebase calls a newly added listener once with the current state, so a user who is
        // already signed in is redirected right after the screen starts.
        auth.addAuthStateListener(authStateListener);
    }
    @Override
    public void onStop() {
        super.onStop();
        auth.removeAuthStateListener(authStateListener);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
