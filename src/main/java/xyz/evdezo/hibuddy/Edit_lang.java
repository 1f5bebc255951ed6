/*
 * Lets the user choose the app language from radio buttons. Each check calls setLanguage at once,
 * which switches the locale of this activity's Resources, stores the code in the basicinfo
 * preferences and merges it into the user's Firestore document as langg. The languageChanged flag,
 * set by any listed choice, gates the set button: without a choice it shows a toast, and with one
 * it restarts Tab_xpressions_main in a fresh task so screens are rebuilt under the new
 * configuration. The back button just finishes.
 */
package xyz.evdezo.hibuddy;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Edit_lang extends AppCompatActivity {

    Locale locale;
    SharedPreferences prefs;
    Button setButton,backButton;
    private RadioGroup languageGroup;
    /**
     * Boxed flag that starts false and is set to true only by the radio listener.
     */
    Boolean languageChanged=false;
    /**
     * Read when the activity object is constructed, so it holds whoever is signed in at that
     * moment.
     */
    String userId = FirebaseAuth.getInstance().getUid();
    FirebaseFirestore firestore = FirebaseFirestore.getInstance();

    private void setLanguage(String lang) {
        // Locale built from a bare language code such as "hi", with no region.
        locale = new Locale(lang);
        Resources resources = getResources();

        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        // Changes the Configuration taken from these Resources and pushes it back through
        // updateConfiguration, so later string lookups through them use the new locale.
        config.locale = locale;
        resources.updateConfiguration(config, dm);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("language", lang);
        // commit writes synchronously, so the stored language is saved before the restart that the
        // set button triggers.
        editor.commit();

        Map<String, Object> data = new HashMap<>();
        data.put("langg", lang);

        // Merge write of the langg field only. Its result is not observed.
        firestore.collection("users").document(userId).set(data, SetOptions.merge());
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_lang);

        setButton=(Button)findViewById(R.id.btn_set);

        languageGroup=(RadioGroup)findViewById(R.id.radios);
        // Clearing the check means no button starts selected, so the flag stays false until the
        // user picks.
        languageGroup.clearCheck();

        backButton=(Button)findViewById(R.id.btnback);
        prefs = getSharedPreferences("basicinfo", MODE_PRIVATE);

        languageGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each case pairs a radio id with a language code and a fixed label for the set
                // button. An id not listed changes neither the flag nor the locale.
                switch (checkedId) {
                    case R.id.radio_bn:
                        languageChanged=true;
                        setLanguage("bn");
                        setButton.setText("স্থাপন করা");
                        break;

                    case R.id.radio_en:
                        languageChanged=true;
                        setLanguage("en");
                        setButton.setText("Set");
                        break;

                    case R.id.radio_gu:
                        languageChanged=true;
                        setLanguage("gu");
                        setButton.setText("સેટ કરો");
                        break;

                    case R.id.radio_hi:
                        languageChanged=true;
                        setLanguage("hi");
                        setButton.setText("सेट करे");
                        break;

                    case R.id.radio_mr:
                        languageChanged=true;
                        setLanguage("mr");
                        setButton.setText("सेट करा");
                        break;

                    case R.id.radio_pa:
                        languageChanged=true;
                        setLanguage("pa");
                        setButton.setText("ਸੈੱਟ ਕਰੋ");
                        break;

                    case R.id.radio_te:
                        languageChanged=true;
                        setLanguage("te");
                        setButton.setText("సెట్");
                        break;

                    case R.id.radio_ta:
                        languageChanged=true;
                        setLanguage("ta");
                        setButton.setText("முடிந்ததாகக்");
                        break;
                }
            }
        });

        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!(languageChanged)){
                    Toast.makeText(Edit_lang.this, getResources().getString(R.string.edit_lang1), Toast.LENGTH_SHORT).show();
                }
                else{
                    Intent setupIntent = new Intent(Edit_lang.this, Tab_xpressions_main.class);
                    // NEW_TASK with CLEAR_TASK removes every existing activity, so nothing built
                    // under the old locale stays on the back stack.
                    setupIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(setupIntent);
                    finish();
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
