/*
 * Entry screen that waits SPLASH_DELAY_MILLIS on the main thread and then routes the user.
 * Firebase and its App Check provider are set up first. Signed-in users have the background
 * service started and the saved language applied. They are then sent to a post's comments, a
 * buddy's profile or the main tabs, depending on the launch intent's extras. The splash finishes
 * itself as soon as it pauses, and onDestroy drops the pending route.
 */
package xyz.evdezo.hibuddy;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.Locale;
import java.util.Random;

/**
 * Shows the splash layout for SPLASH_DELAY_MILLIS. It then sends users with a non-null auth.getCurrentUser() to
 * a comment, buddy or main screen, and everyone else to Language_select.
 */
public class Splash_screen extends AppCompatActivity
{
    private static int SPLASH_DELAY_MILLIS = 2000; // Delay for 2 seconds
    private FirebaseAuth auth;
    FirebaseFirestore firestore;
    Random random = new Random();
    int randomNumber = random.nextInt(4) + 1;
    SharedPreferences prefs;
    String language;
    /**
     * A Handler built with no argument binds to the looper of the thread creating the activity,
     * the main thread, so the delayed runnable runs on the UI thread and can start activities.
     */
    private final Handler handler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        com.google.firebase.FirebaseApp.initializeApp(Splash_screen.this);
        // App Check is installed right after initializeApp and before the auth and Firestore
        // instances are obtained.
        com.google.firebase.appcheck.FirebaseAppCheck.getInstance().installAppCheckProviderFactory(com.google.firebase.appcheck.playintegrity.PlayIntegrityAppCheckProviderFactory.getInstance());
        auth = FirebaseAuth.getInstance();
        firestore = FirebaseFirestore.getInstance();
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // Sign-in state is read when the delay ends, not in onCreate.
                if(auth.getCurrentUser() != null)
                {
                    // Started for every signed-in user, whichever screen follows; the current uid
                    // goes along as the "uid" extra.
                    Intent serviceIntent = new Intent(Splash_screen.this, Service_LoadDataAdvance1.class);
                    serviceIntent.setAction("stori");
                    serviceIntent.putExtra("uid", auth.getCurrentUser().getUid());
                    startService(serviceIntent);
                    prefs = getSharedPreferences("basicinfo", MODE_PRIVATE);
                    language = prefs.getString("language", null);
                    if(language != null)
                    {
                        // Sets the saved language on the app's resources before the next screen
                        // starts, so that screen's strings resolve in it. With no saved language,
                        // the device locale stays.
                        Locale locale = new Locale(language);
                        Resources resources = Splash_screen.this.getResources();
                        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
                        Configuration configuration = resources.getConfiguration();
                        configuration.locale = locale;
                        resources.updateConfiguration(configuration, displayMetrics);
                    }
                    // If the launch intent has both extras, "key" wins. Example: key=abc with
                    // uid=u1 opens Xpress_comment with key=abc, while uid=u1 alone opens
                    // Xpress_buddy_info with it passed as "buddy_uid".
                    if (getIntent() != null && getIntent().hasExtra("key"))
                    {
                        Intent intx = new Intent(getApplicationContext(), Xpress_comment.class);
                        intx.putExtra("key", getIntent().getStringExtra("key"));
                        startActivity(intx);
                    }
                    else if (getIntent() != null && getIntent().hasExtra("uid"))
                    {
                        Intent intx = new Intent(getApplicationContext(), Xpress_buddy_info.class);
                        intx.putExtra("buddy_uid", getIntent().getStringExtra("uid"));
                        startActivity(intx);
                    }
                    else
                    {
                        // Clearing the task keeps the back button from returning to the splash or
                        // to earlier screens.
                        Intent intent1 = new Intent(getApplicationContext(), Tab_xpressions_main.class);
                        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent1);
                    }
                }
                else
                {
                    Intent intent = new Intent(getApplicationContext(), Language_select.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            }
        }, SPLASH_DELAY_MILLIS);
    }
    @Override
    public void onPause()
    {
        super.onPause();
        // Finishing on pause removes the splash from the back stack once the next activity covers
        // it, and ends it if the user leaves during the delay.
        finish();
    }
    /**
     * A splash left within the delay starts no next screen.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }
    @Override
    public void onStart()
    {
        super.onStart();
    }
}
