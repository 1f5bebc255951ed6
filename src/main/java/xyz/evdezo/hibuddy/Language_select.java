/*
 * Lets the user pick one of eight interface languages, switches the app's resources to it, and
 * sends a signed-in user past this screen. Each language tap goes through onClick to
 * applyLanguage. That call stores the choice and a random rank in the "basicinfo" preferences,
 * starts a Firestore query for the language, and starts Service_LoadDataAdvance1 with action
 * "popu". When the query finishes, startMainService starts the same service with action "main",
 * passing a list of document ids held in the static cachedLanguages. onCreate must run first,
 * because it sets up prefs, firestore and every view the click handler touches; onStart and onStop
 * attach and detach the sign-in redirect.
 */
package xyz.evdezo.hibuddy;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreSettings;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * For language selection and flow diversion
 */

public class Language_select extends AppCompatActivity implements View.OnClickListener{

    /**
     * Only moves on once selected is true; onClick rewrites its label for each language.
     */
    private Button nextButton;
    private TextView langMessage;
    /**
     * Independent radio buttons; every language tap sets all eight explicitly, so exactly one
     * stays checked.
     */
    RadioButton radioEnglish, radioHindi, radioBengali, radioTelugu, radioMarathi,
                radioTamil, radioPunjabi, radioGujarati;
    /**
     * Tappable labels beside the radio buttons; tapping one has the same effect as tapping its
     * radio button.
     */
    TextView imgEnglish, imgHindi, imgBengali, imgTelugu, imgMarathi, imgTamil, imgPunjabi,
            imgGujarati;
    /**
     * The 36 seed ids; they are the first contents of cachedLanguages and the base list that short
     * query results are merged into.
     */
    static String keyStrings[] = {
            "ZD1yVMnPF6XpQxHJV3Dz",
            "KFHXVb459Yw5la7UBZv3",
            "xNx7SSj8dbl3Ky4WIYww",
            "Dbm1LjY3H8q5xMc3bTpf",
            "-Lh6RfKDeJ-5r0F-mpE2",
            "ifLCQenVXfTmFsoxNQRM",
            "194yroZ1BqRkcf74CWH4",
            "nW6IUyZwxSIcRI4cl51f",
            "AIzAL9U8KYG1mnhFTRmV",
            "i9kK6HjLI45kY7Jy8IMO",
            "WE1YKegQcpmg3PQ6UBvw",
            "IgRnxsc0QP6RVGKxgGe6",
            "ZWWpfamNKUqznc0DqJjU",
            "-Ldx2lb51hh1yYq132pZ",
            "mnOOxewQSpp1VCsXK30h",
            "2Z91Lt1kwnfY4H4Myvw6",
            "2KWGOsHlXHchk8FTqMwm",
            "RUornzxPwAa0mTdbXt24",
            "POxOF1UWhkSHkS0ErMN1",
            "2nj3jzr6mvc0vABRU4u2",
            "IcH128ee7g7Mu7jRVNng",
            "tMwcpja1qs5QeiQhY1Az",
            "GOoJii0dEYJWLiAyTNaH",
            "BFYMee1Idqru8vZhQtMU",
            "q4HmAOLJdEWr6mOGDieX",
            "H0oNH8txOgWd3tAUqqF6",
            "Dh26jXHADde9drOTQLlD",
            "eVuUEjeFOOaj8o3APKKD",
            "eaQ3cqCXMpKcoAz8uajw",
            "gCootsy8e8PpoNmOShkV",
            "E1aoH7QX6xpiT3qBIaLj",
            "AFOIDSsHMoywEwiZFBOw",
            "XGb25UPuKSMxMkWkXxQl",
            "vPR2CanvvBzf7Wo4ZYsg",
            "0qur6IscRh5jhyp8XTVx",
            "JQt9pnniNO2h1026wprw"
    };
    /**
     * Static, so the last list outlives this activity and is shared by every instance. Each
     * successful query replaces it with a new ArrayList; startMainService casts it to ArrayList.
     */
    public static List cachedLanguages = new ArrayList(Arrays.asList(keyStrings));


    /**
     * Set to true by the first language tap and never reset to false; it gates the Next button.
     */
    Boolean selected = false;
    /**
     * Assigned in onCreate; applyLanguage and the referral callback both write to it, so both
     * depend on onCreate having run.
     */
    SharedPreferences prefs;
    Locale locale;

    /**
     * Its settings are applied in onCreate before any query, because Firestore rejects settings
     * changes once the instance is in use.
     */
    FirebaseFirestore firestore;
    Random random
            = new Random();
    private final int baseRank = 1;
    /**
     * nextInt(5) yields 0 to 4 and baseRank + 1 is 2, so rank is one of 2 to 6; a draw of 3 gives
     * 5. It is fixed per activity instance. Field initializers run in declaration order, so random
     * exists before this line uses it.
     */
    int rank = random.nextInt(5) + (baseRank + 1);
    private FirebaseAuth auth;
    private FirebaseAuth.AuthStateListener authListener;

    /**
     * Queries "xpression" documents whose "langg" equals the language and whose "visibleto" equals
     * "all", sorted by rank ascending and then time descending. startAt(rank, cutoffTime) begins
     * at documents with this rank and time at or below cutoffTime, then continues into higher
     * ranks, collecting at most 20 ids. Listeners added without an executor run on the main
     * thread, even though this call is made from the thread in applyLanguage.
     */
    private void loadLanguages(final String language) {
        firestore.collection("xpression").whereEqualTo("langg", language)
                .whereEqualTo("visibleto", "all").orderBy("rank", Query.Direction.ASCENDING).
                orderBy("time", Query.Direction.DESCENDING)
                .startAt(rank, cutoffTime)
                .limit(20l)
                .get().addOnFailureListener(new OnFailureListener() {
            // On failure it falls back to whatever list cachedLanguages already holds.
            @Override
            public void onFailure(@NonNull Exception e) {
                startMainService(cachedLanguages);
            }
        }).addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (task.isSuccessful()) {
                    // The service receives document ids, not document contents.
                    List list = new ArrayList();
                    for (QueryDocumentSnapshot doc : task.getResult()) {
                        list.add(doc.getId());
                    }
                    // A full result of 20 entries replaces the list. Otherwise the results are
                    // appended to a fresh copy of the seed entries, which is reversed and then
                    // replaces the shared static list.
                    if (list.size() >= 20) {
                        cachedLanguages = list;
                    } else {
                        List merged = new ArrayList(Arrays.asList(keyStrings));
                        merged.addAll(list);
                        // Example: results a, b, c give the 36 seeds followed by a, b, c.
                        // Reversing puts c, b, a first and then the seeds in reverse order.
                        Collections.reverse(merged);
                        cachedLanguages = merged;
                    }
                    startMainService(cachedLanguages);
                } else {
                    // A task that completed without success still starts the service, with the
                    // previous list.
                    startMainService(cachedLanguages);
                }
            }
        });
    }
    /**
     * Computed once when the instance is constructed, as 10,000,000 ms (about 2.8 hours) before
     * that moment. Although it is declared after loadLanguages, it is a field initializer and is
     * set before any method runs.
     */
    private Long cutoffTime = Calendar.getInstance().getTimeInMillis() - 10000000l;

    /**
     * Reads the dynamic link that may have opened this activity and records who invited the user,
     * but only for someone not signed in.
     */
    private void handleReferral() {
        FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent()).addOnSuccessListener(new OnSuccessListener<PendingDynamicLinkData>() {
            @Override
            public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                // Get deep link from result (may be null if no link is found)
                if (pendingDynamicLinkData != null) {
                    Uri deepLink = pendingDynamicLinkData.getLink();
                    // For a signed-in user the link is ignored, since this branch is empty.
                    if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                    } else if (deepLink != null && deepLink.getBooleanQueryParameter("invitedby", false)) {

                        // getBooleanQueryParameter is false when "invitedby" is absent or equals
                        // "false" or "0". So invitedby=abc is stored as "abc" under "refer_by",
                        // while invitedby=0 is not stored.
                        String referredBy = deepLink.getQueryParameter("invitedby");

                        // apply writes to disk asynchronously, but later reads of "basicinfo" see
                        // the new value in memory at once.
                        SharedPreferences.Editor edit = prefs.edit();
                        edit.putString("refer_by", referredBy);
                        edit.apply();
                    }

                }

            }
        });
    }

    @Override
    public void onClick(final View v) {
        // The view checks are separate ifs rather than else-ifs, but each view matches at most one
        // of them.
        if (v == nextButton) {
            if (selected == false) {
                // Without a language tap the user sees a prompt in the current locale and stays
                // here.
                Toast.makeText(this, this.getResources().getString(R.string.edit_lang1), Toast.LENGTH_SHORT).show();
            } else {
                // Login_options opens on top of this activity, which is not finished, so Back
                // returns here.
                startActivity(new Intent(Language_select.this, Login_options.class));
            }
        }
        if (v == radioEnglish) {
            radioEnglish.setChecked(true);
            radioHindi.setChecked(false);
            radioBengali.setChecked(false);
            radioTelugu.setChecked(false);
            radioMarathi.setChecked(false);
            radioTamil.setChecked(false);
            radioPunjabi.setChecked(false);
            radioGujarati.setChecked(false);
            selected = true;
            // applyLanguage runs on every tap, even a repeat tap on the current language, and each
            // time writes prefs, restarts the query and starts the service again.
            applyLanguage("en");
            // Views already on screen are not reloaded after a locale change, so the message and
            // button label are set directly in the chosen language.
            langMessage.setText("Language can be changed anytime.");
            nextButton.setText("Next");
        }
        if (v == radioHindi) {
            radioEnglish.setChecked(false);
            radioHindi.setChecked(true);
            radioBengali.setChecked(false);
            radioTelugu.setChecked(false);
            radioMarathi.setChecked(false);
            radioTamil.setChecked(false);
            radioPunjabi.setChecked(false);
            radioGujarati.setChecked(false);
            selected = true;
            applyLanguage("hi");
            langMessage.setText("भाषा को किसी भी समय बदला जा सकता है।");
            nextButton.setText("आगे बढ़ो");
        }
        if (v == radioBengali) {
            radioEnglish.setChecked(false);
            radioHindi.setChecked(false);
            radioBengali.setChecked(true);
            radioTelugu.setChecked(false);
            radioMarathi.setChecked(false);
            radioTamil.setChecked(false);
            radioPunjabi.setChecked(false);
            radioGujarati.setChecked(false);
            selected = true;
            applyLanguage("bn");
            langMessage.setText("ভাষা যে কোনও সময়ে পরিবর্তন করা যায়");
            nextButton.setText("চলো এগোই");
        }

        if (v == radioTelugu) {
            radioEnglish.setChecked(false);
            radioHindi.setChecked(false);
            radioBengali.setChecked(false);
            radioTelugu.setChecked(true);
            radioMarathi.setChecked(false);
            radioTamil.setChecked(false);
            radioPunjabi.setChecked(false);
            radioGujarati.setChecked(false);
            selected = true;
            applyLanguage("te");
            langMessage.setText("భాష ఎప్పుడైనా మార్చవచ్చు.");
            nextButton.setText("కొనసాగండి");
        }

        if (v == radioMarathi) {
            radioEnglish.setChecked(false);
            radioHindi.setChecked(false);
            radioBengali.setChecked(false);
            radioTelugu.setChecked(false);
            radioMarathi.setChecked(true);
            radioTamil.setChecked(false);
            radioPunjabi.setChecked(false);
            radioGujarati.setChecked(false);
            selected = true;
            applyLanguage("mr");
            langMessage.setText("भाषा कधीही बदलता येऊ शकते.");
            nextButton.setText("पुढे जा");
        }

        if (v == radioTamil) {
            // This branch checks its own button first, but all eight states are written before
            // anything else runs, so the order has no effect.
            radioTamil.setChecked(true);
            radioEnglish.setChecked(false);
            radioHindi.setChecked(false);
            radioBengali.setChecked(false);
            radioTelugu.setChecked(false);
            radioMarathi.setChecked(false);
            radioPunjabi.setChecked(false);
            radioGujarati.setChecked(false);
            selected = true;
            applyLanguage("ta");
            langMessage.setText("மொழி எந்த நேரத்திலும் மாற்றப்படலாம்");
            nextButton.setText("அடுத்த");
        }

        if (v == radioPunjabi) {
            radioPunjabi.setChecked(true);
            radioEnglish.setChecked(false);
            radioHindi.setChecked(false);
            radioBengali.setChecked(false);
            radioTelugu.setChecked(false);
            radioMarathi.setChecked(false);
            radioTamil.setChecked(false);
            radioGujarati.setChecked(false);
            selected = true;
            applyLanguage("pa");
            langMessage.setText("ਕਿਸੇ ਵੀ ਸਮੇਂ ਭਾਸ਼ਾ ਨੂੰ ਬਦਲਿਆ ਜਾ ਸਕਦਾ ਹੈ");
            nextButton.setText("ਅਗਲਾ");
        }


        if (v == radioGujarati) {
            radioGujarati.setChecked(true);
            radioEnglish.setChecked(false);
            radioHindi.setChecked(false);
            radioBengali.setChecked(false);
            radioTelugu.setChecked(false);
            radioMarathi.setChecked(false);
            radioTamil.setChecked(false);
            radioPunjabi.setChecked(false);
            selected = true;
            applyLanguage("gu");
            langMessage.setText("ભાષા કોઈપણ સમયે બદલી શકાય છે");
            nextButton.setText("આગળ");
        }

        // The label taps repeat the matching radio branches; the English label alone differs,
        // writing "NEXT" instead of "Next".
        if (v == imgEnglish) {
            radioEnglish.setChecked(true);
            radioHindi.setChecked(false);
            radioBengali.setChecked(false);
            radioTelugu.setChecked(false);
            radioMarathi.setChecked(false);
            radioTamil.setChecked(false);
            radioPunjabi.setChecked(false);
            radioGujarati.setChecked(false);
            selected = true;
            applyLanguage("en");
            langMessage.setText("Language can be changed anytime.");
            nextButton.setText("NEXT");
        }
        if (v == imgHindi) {
            radioEnglish.setChecked(false);
            radioHindi.setChecked(true);
            radioBengali.setChecked(false);
            radioTelugu.setChecked(false);
            radioMarathi.setChecked(false);
            radioTamil.setChecked(false);
            radioPunjabi.setChecked(false);
            radioGujarati.setChecked(false);
            selected = true;
            applyLanguage("hi");
            langMessage.setText("भाषा को किसी भी समय बदला जा सकता है।");
            nextButton.setText("आगे बढ़ो");
        }
        if (v == imgBengali) {
            radioEnglish.setChecked(false);
            radioHindi.setChecked(false);
            radioBengali.setChecked(true);
            radioTelugu.setChecked(false);
            radioMarathi.setChecked(false);
            radioTamil.setChecked(false);
            radioPunjabi.setChecked(false);
            radioGujarati.setChecked(false);
            selected = true;
            applyLanguage("bn");
            langMessage.setText("ভাষা যে কোনও সময়ে পরিবর্তন করা যায়");
            nextButton.setText("চলো এগোই");
        }

        if (v == imgMarathi) {
            radioEnglish.setChecked(false);
            radioHindi.setChecked(false);
            radioBengali.setChecked(false);
            radioTelugu.setChecked(false);
            radioMarathi.setChecked(true);
            radioTamil.setChecked(false);
            radioPunjabi.setChecked(false);
            radioGujarati.setChecked(false);
            selected = true;
            applyLanguage("mr");
            langMessage.setText("भाषा कधीही बदलता येऊ शकते.");
            nextButton.setText("पुढे जा");
        }


        if (v == imgTamil) {
            radioTamil.setChecked(true);
            radioEnglish.setChecked(false);
            radioHindi.setChecked(false);
            radioBengali.setChecked(false);
            radioTelugu.setChecked(false);
            radioMarathi.setChecked(false);
            radioPunjabi.setChecked(false);
            radioGujarati.setChecked(false);
            selected = true;
            applyLanguage("ta");
            langMessage.setText("மொழி எந்த நேரத்திலும் மாற்றப்படலாம்");
            nextButton.setText("அடுத்த");
        }


        // Telugu comes after Tamil here, which does not matter because at most one branch matches.
        if (v == imgTelugu) {
            radioEnglish.setChecked(false);
            radioHindi.setChecked(false);
            radioBengali.setChecked(false);
            radioTelugu.setChecked(true);
            radioMarathi.setChecked(false);
            radioTamil.setChecked(false);
            radioPunjabi.setChecked(false);
            radioGujarati.setChecked(false);
            selected = true;
            applyLanguage("te");
            langMessage.setText("భాష ఎప్పుడైనా మార్చవచ్చు.");
            nextButton.setText("కొనసాగండి");
        }

        if (v == imgPunjabi) {
            radioPunjabi.setChecked(true);
            radioEnglish.setChecked(false);
            radioHindi.setChecked(false);
            radioBengali.setChecked(false);
            radioTelugu.setChecked(false);
            radioMarathi.setChecked(false);
            radioTamil.setChecked(false);
            radioGujarati.setChecked(false);
            selected = true;
            applyLanguage("pa");
            langMessage.setText("ਕਿਸੇ ਵੀ ਸਮੇਂ ਭਾਸ਼ਾ ਨੂੰ ਬਦਲਿਆ ਜਾ ਸਕਦਾ ਹੈ");
            nextButton.setText("ਅਗਲਾ");
        }


        if (v == imgGujarati) {
            radioGujarati.setChecked(true);
            radioEnglish.setChecked(false);
            radioHindi.setChecked(false);
            radioBengali.setChecked(false);
            radioTelugu.setChecked(false);
            radioMarathi.setChecked(false);
            radioTamil.setChecked(false);
            radioPunjabi.setChecked(false);
            selected = true;
            applyLanguage("gu");
            langMessage.setText("ભાષા કોઈપણ સમયે બદલી શકાય છે");
            nextButton.setText("આગળ");
        }
    }

    /**
     * The cast needs an ArrayList, and every assignment to cachedLanguages in this class stores
     * one. The list travels as the "list" string extra with action "main".
     */
    private void startMainService(final List list) {
        final Intent mainServiceIntent = new Intent(Language_select.this, Service_LoadDataAdvance1.class);
        mainServiceIntent.setAction("main");
        mainServiceIntent.putStringArrayListExtra("list", (ArrayList<String>) list);
        startService(mainServiceIntent);

    }



    /**
     * Sets the default Locale and the base context's resource configuration, so strings loaded
     * from resources after this call use the new language.
     */
    private void applyLanguage(final String language) {
        locale = new Locale(language);
        Locale.setDefault(locale);
        Resources resources =getBaseContext().getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration conf = resources.getConfiguration();
        conf.locale = locale;
        resources.updateConfiguration(conf, dm);

        // The rank written here is the same value sent in the "popu" intent, so the stored rank
        // and the requested rank agree.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("language", language);
        editor.putInt("rank", rank);
        editor.apply();

        // The thread only issues the query; the Firestore call itself is asynchronous, and its
        // results arrive through the task listeners.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                loadLanguages(language);
            }
        });
        thread.start();



        /*
        Start the service to populate data for the selected language and rank.
        */
        Intent popularServiceIntent = new Intent(Language_select.this, Service_LoadDataAdvance1.class);
        // Each selection starts Service_LoadDataAdvance1 twice: at once here with action "popu",
        // and later with action "main" when the query finishes.
        popularServiceIntent.setAction("popu");
        popularServiceIntent.putExtra("language", language);
        popularServiceIntent.putExtra("rank", rank);
        startService(popularServiceIntent);


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_select);

        firestore = FirebaseFirestore.getInstance();
        // The value -1 asks for an unlimited cache. If the shared instance was already in use,
        // setFirestoreSettings throws and the empty catch keeps the existing settings.
        try {
            FirebaseFirestoreSettings settings
                    = new FirebaseFirestoreSettings.Builder()
                    .setCacheSizeBytes(-1l)
                    .build();
            firestore.setFirestoreSettings(settings);

        } catch (Exception e) {
        }
        prefs = getSharedPreferences("basicinfo", MODE_PRIVATE);

        auth = FirebaseAuth.getInstance();
        if (getIntent() != null) {
            // Any non-null "signout" extra, even an empty string, leads to auth.signOut(), which runs
            // before the listener is attached.
            String sout = getIntent().getStringExtra("signout");
            if (sout != null) {
                auth.signOut();
            }

        }
        // FirebaseAuth calls this listener once on registration and again on each sign-in change.
        // So a signed-in user leaves this screen on every onStart.
        authListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                if (firebaseAuth.getCurrentUser() != null) { // if the user is signed in, go straight to the main screen
                    Intent i = new Intent(Language_select.this, Tab_xpressions_main.class);
                    // These flags clear the task, so Back from the main screen does not return
                    // here.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                }

            }
        };

        langMessage = (TextView) findViewById(R.id.lang_msg);
        nextButton = (Button) findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);
        radioEnglish = (RadioButton) findViewById(R.id.radio_en);
        radioEnglish.setOnClickListener(this);
        radioHindi = (RadioButton) findViewById(R.id.radio_hi);
        radioHindi.setOnClickListener(this);
        radioBengali = (RadioButton) findViewById(R.id.radio_bn);
        radioBengali.setOnClickListener(this);
        radioTelugu = (RadioButton) findViewById(R.id.radio_te);
        radioTelugu.setOnClickListener(this);
        radioMarathi = (RadioButton) findViewById(R.id.radio_mr);
        radioMarathi.setOnClickListener(this);
        radioTamil = (RadioButton) findViewById(R.id.radio_ta);
        radioTamil.setOnClickListener(this);
        radioPunjabi = (RadioButton) findViewById(R.id.radio_pa);
        radioPunjabi.setOnClickListener(this);
        radioGujarati = (RadioButton) findViewById(R.id.radio_gu);
        radioGujarati.setOnClickListener(this);

        // All eight start unchecked, which matches selected starting as false.
        radioEnglish.setChecked(false);
        radioHindi.setChecked(false);
        radioBengali.setChecked(false);
        radioTelugu.setChecked(false);
        radioMarathi.setChecked(false);
        radioTamil.setChecked(false);
        radioPunjabi.setChecked(false);
        radioGujarati.setChecked(false);
        imgTamil = (TextView) findViewById(R.id.img_ta);
        imgTamil.setOnClickListener(this);
        imgEnglish = (TextView) findViewById(R.id.img_en);
        imgEnglish.setOnClickListener(this);
        imgHindi = (TextView) findViewById(R.id.img_hi);
        imgHindi.setOnClickListener(this);
        imgBengali = (TextView) findViewById(R.id.img_bn);
        imgBengali.setOnClickListener(this);
        imgTelugu = (TextView) findViewById(R.id.img_te);
        imgTelugu.setOnClickListener(this);
        imgMarathi = (TextView) findViewById(R.id.img_mr);
        imgMarathi.setOnClickListener(this);
        imgPunjabi = (TextView) findViewById(R.id.img_pa);
        imgPunjabi.setOnClickListener(this);
        imgGujarati = (TextView) findViewById(R.id.img_gu);
        imgGujarati.setOnClickListener(this);
        // Called after prefs is assigned, because the success callback writes to it.
        handleReferral();

    }

    @Override
    public void onStart() {
        super.onStart();
        // The listener is attached here, after any sign-out done in onCreate, so a user signed out
        // through the "signout" extra is not redirected.
        auth.addAuthStateListener(authListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Detaching while stopped keeps the redirect from firing when this screen is not visible.
        auth.removeAuthStateListener(authListener);

    }

    /**
     * Only defers to the superclass; nothing is paused or saved here.
     */
    @Override
    public void onPause() {
        super.onPause();
    }
}
