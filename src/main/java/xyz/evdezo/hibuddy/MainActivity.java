/*
 * Signs a user in with email and password, checks input and connectivity first, and offers routes
 * to registration and password recovery. The saved language, when one exists, is applied before
 * the views read their strings. Sign-in goes through attemptLogin, which shows a progress dialog
 * until Firebase answers, then opens Splash_screen on success. An auth state listener, attached in
 * onStart and detached in onStop, separately sends any signed-in user to Tab_xpressions_main with
 * the back stack cleared. The screen finishes itself on pause and on Back, so it does not stay
 * behind other activities.
 */
package xyz.evdezo.hibuddy;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

import java.util.Locale;

import com.google.android.gms.tasks.Task;

public class MainActivity extends AppCompatActivity implements View.OnClickListener  {
    //layout variables
    private Button registerButton, loginButton, forgetPasswordButton;
    private EditText emailField, passwordField;
    private ProgressDialog progressDialog;

    // Firebase variables
    private FirebaseAuth auth;
    private FirebaseAuth.AuthStateListener authStateListener;

    //sharedpreferences object
    SharedPreferences preferences;


    //Internet check function
    private boolean isConnectedtoInternet(Context context) {
        // The result depends only on the active network's type: WIFI or MOBILE gives true, while
        // any other type, such as ETHERNET, or no active network at all gives false. A connected
        // network is not checked for actual internet reachability.
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
            if (networkInfo != null) {
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    return true;
                } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    return true;
                }
            }
        }
        return false;
    }


    private void attemptLogin() {
        // Both fields are trimmed, so an entry of only spaces counts as empty, and spaces around
        // the password are dropped before sign-in.
        String email = emailField.getText().toString().trim();
        String password = passwordField.getText().toString().trim();

        // The checks run in order email, password, connectivity, and the first failure shows its
        // toast and returns, so at most one message appears per tap.
        if (TextUtils.isEmpty(email)) {
            Toast.makeText(this, getResources().getString(R.string.ma), Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(password)) {
            Toast.makeText(this,getResources().getString(R.string.ma1), Toast.LENGTH_SHORT).show();
            return;
        }

        if (!(isConnectedtoInternet(this))) {
            Toast.makeText(this, getResources().getString(R.string.internet), Toast.LENGTH_SHORT).show();
            return;
        }

        progressDialog.setMessage(getResources().getString(R.string.ma2));
        progressDialog.show();

        auth.signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(this, new com.google.android.gms.tasks.OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        // The dialog is dismissed before either outcome so it never stays on
                        // screen after Firebase replies.
                        progressDialog.dismiss();
                        if (task.isSuccessful()) {
                            // The auth state listener also reacts to a successful sign-in while
                            // this screen is started, so it may open Tab_xpressions_main as well.
                            startActivity(new Intent(MainActivity.this, Splash_screen.class));
                            finish();
                        } else {
                            Toast.makeText(MainActivity.this, getResources().getString(R.string.add_gp2), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }


    @Override
    public void onClick(View view) {
        if (view == registerButton) {
            // Calling finish() first only schedules this screen to close; the startActivity call
            // below still runs from this activity.
            finish();
            startActivity(new Intent(this, Login_options.class));
        }
        if (view == loginButton) {
            attemptLogin();
        }
        if (view == forgetPasswordButton) {
            startActivity(new Intent(this, forgot_pw.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        preferences = getSharedPreferences("basicinfo", Context.MODE_PRIVATE);
        String language = preferences.getString("language", null);

        // Unlike the login options screen there is no default, so with no saved value the device's
        // own locale stays in effect.
        if (language != null) {
            //language change
            Locale myLocale = new Locale(language);
            Resources res = getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            conf.locale = myLocale;
            res.updateConfiguration(conf, dm);
        }

        //Obtaining views
        registerButton = (Button) findViewById(R.id.btnregister);
        loginButton = (Button) findViewById(R.id.btnlogin);
        forgetPasswordButton = (Button) findViewById(R.id.btn_forget_pw);
        emailField = (EditText) findViewById(R.id.txtemail);
        passwordField = (EditText) findViewById(R.id.txtpw);
        progressDialog = new ProgressDialog(this);

        //creating firebase authentication object
        auth = FirebaseAuth.getInstance();


        registerButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        forgetPasswordButton.setOnClickListener(this);

        //creating authstate listener object to check login status!
        authStateListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
                if (firebaseAuth.getCurrentUser() != null) {

                    //This below code is used to clear back stack in the activity
                    Intent intent = new Intent(getApplicationContext(), Tab_xpressions_main.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);

                }
            }
        };
    }

    @Override
    public void onPause() {
        super.onPause();
        // Finishing on every pause removes this screen as soon as another activity covers it,
        // including the forgot-password screen and Splash_screen.
        finish();
    }

    @Override
    public void onStart() {
        super.onStart();
        auth.addAuthStateListener(authStateListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        auth.removeAuthStateListener(authStateListener);
    }
    @Override
    public void onBackPressed() {
        // Back finishes this activity directly, with no further handling of its own.
        finish();
    }
}
