/*
 * Shows a grid of post-category buttons and, when one is tapped, opens Xpress_category with an
 * extra "cat" built from that button's label. onCreate applies the language saved in "basicinfo",
 * binds every button to this activity as its single click listener, and does a one-time Firebase
 * read of "khaas/trend_cat8" to relabel the eighth button. onStart attaches a live listener on
 * "khaas" that makes cat01 and cat02 visible and labels them from "trend2" and "trend3", and
 * onStop removes it, so that listener exists only between start and stop. The language field read
 * in onCreate is the child key both database callbacks look up.
 */
package xyz.evdezo.hibuddy;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.Locale;

public class X_post_category extends AppCompatActivity implements Button.OnClickListener  {

    /**
     * How a tap turns into a category depends on the group: cat1 to cat10 send their label with
     * spaces removed but case kept, while every other category button goes through openCategory
     * with the label also lowercased.
     */
    private Button cat1Button, cat2Button, cat3Button, cat4Button, cat5Button, cat6Button, cat7Button, cat8Button, cat9Button, cat10Button,
    cat01Button, cat02Button, cat11Button, cat12Button, cat13Button, cat14Button, cat21Button, cat22Button, cat23Button,
    cat31Button, cat32Button, cat33Button, cat41Button, cat42Button, cat43Button, cat51Button, cat52Button, cat53Button, cat54Button, cat55Button,
     cat61Button, cat62Button, cat63Button, cat71Button, cat72Button, cat73Button, cat81Button, cat82Button, cat83Button,
     cat91Button, cat92Button, cat101Button, cat102Button, cat103Button;
    /**
     * Root reference set in onCreate; the onStart and onStop lifecycle methods use it, so they
     * depend on onCreate having run first.
     */
    DatabaseReference databaseRef;
    Button backButton;
    SharedPreferences preferences;
    /**
     * Language code from preferences, null if none was saved; both Firebase callbacks use it as
     * the child key under each trend node.
     */
    String language;
    /**
     * Holds the exact listener instance added in onStart so onStop can remove that same one; null
     * whenever no listener is attached.
     */
    private ValueEventListener khaasListener;

    /**
     * Runs the default back handling and then finish(), so the screen closes; the layout's back
     * button routes here too.
     */
    public void onBackPressed()
    {
        super.onBackPressed();
        finish();
    }

    /**
     * Shared launcher for the lowercased categories; the normalised label travels under the extra
     * key "cat".
     */
    private void openCategory(String cat) {
        Intent intent = new Intent(this, Xpress_category.class);
        intent.putExtra("cat", cat);
        startActivity(intent);
    }

    /**
     * The view is matched by reference against each button field in turn, and each match starts
     * its own activity. For example, a label " Health Tips " is sent as "HealthTips" from cat1 to
     * cat10 and as "healthtips" from the other category buttons. trim strips all leading and
     * trailing whitespace, but replaceAll removes only plain spaces, so inner tabs or line breaks
     * survive.
     */
    @Override
    public void onClick(View v) {

            if (v == cat1Button) {
                Intent intent = new Intent(this, Xpress_category.class);
                intent.putExtra("cat", cat1Button.getText().toString().trim().replaceAll(" ", ""));
                startActivity(intent);
            }

            if (v == cat2Button) {
                Intent intent = new Intent(this, Xpress_category.class);
                // Both putExtra calls use the key "cat", so the second one replaces the first and
                // the button's label is what Xpress_category receives.
                intent.putExtra("cat", getResources().getString(R.string.hi_cat2).substring(1).replaceAll(" ", ""));
                intent.putExtra("cat",cat2Button.getText().toString().trim().replaceAll(" ", ""));
                startActivity(intent);
            }

            if (v == cat3Button) {
                Intent intent = new Intent(this, Xpress_category.class);
                intent.putExtra("cat", getResources().getString(R.string.hi_cat3).substring(1).replaceAll(" ", ""));
                intent.putExtra("cat",cat3Button.getText().toString().trim().replaceAll(" ", ""));
                startActivity(intent);
            }

            if (v == cat4Button) {
                Intent intent = new Intent(this, Xpress_category.class);
                intent.putExtra("cat", getResources().getString(R.string.hi_cat4).substring(1).replaceAll(" ", ""));
                intent.putExtra("cat",cat4Button.getText().toString().trim().replaceAll(" ", ""));
                startActivity(intent);
            }

            if (v == cat5Button) {
                Intent intent = new Intent(this, Xpress_category.class);
                intent.putExtra("cat", getResources().getString(R.string.hi_cat5).substring(1).replaceAll(" ", ""));
                intent.putExtra("cat",cat5Button.getText().toString().trim().replaceAll(" ", ""));
                startActivity(intent);
            }

            if (v == cat6Button) {
                Intent intent = new Intent(this, Xpress_category.class);
                intent.putExtra("cat", getResources().getString(R.string.hi_cat6).substring(1).replaceAll(" ", ""));
                intent.putExtra("cat",cat6Button.getText().toString().trim().replaceAll(" ", ""));
                startActivity(intent);
            }

            if (v == cat7Button) {
                Intent intent = new Intent(this, Xpress_category.class);
                intent.putExtra("cat", getResources().getString(R.string.hi_cat7).substring(1).replaceAll(" ", ""));
                intent.putExtra("cat",cat7Button.getText().toString().trim().replaceAll(" ", ""));
                startActivity(intent);
            }

            if (v == cat8Button) {
                Intent intent = new Intent(this, Xpress_category.class);
                // The label read here can be the trending text set by the trend_cat8 read in
                // onCreate, so the category sent follows whatever that read wrote onto the button.
                intent.putExtra("cat", getResources().getString(R.string.hi_cat15).substring(1).replaceAll(" ", ""));
                intent.putExtra("cat",cat8Button.getText().toString().trim().replaceAll(" ", ""));
                startActivity(intent);
            }

        if (v == cat9Button) {
            Intent intent = new Intent(this, Xpress_category.class);
            intent.putExtra("cat", getResources().getString(R.string.hi_cat14).substring(1).replaceAll(" ", ""));
            intent.putExtra("cat",cat9Button.getText().toString().trim().replaceAll(" ", ""));
            startActivity(intent);
        }

        if (v == cat10Button) {
            Intent intent = new Intent(this, Xpress_category.class);
            intent.putExtra("cat", getResources().getString(R.string.hi_cat13).substring(1).replaceAll(" ", ""));
            intent.putExtra("cat",cat10Button.getText().toString().trim().replaceAll(" ", ""));
            startActivity(intent);
        }

        // Example: a label "Daily News" becomes "dailynews". toLowerCase() without an argument
        // uses the default locale, which can change how some letters are lowercased.
        if (v == cat11Button) {
            openCategory(cat11Button.getText().toString().trim().replaceAll(" ", "").toLowerCase());

        }
        if (v == cat12Button) {
            openCategory(cat12Button.getText().toString().trim().replaceAll(" ", "").toLowerCase());

        }
        if (v == cat13Button) {
            openCategory(cat13Button.getText().toString().trim().replaceAll(" ", "").toLowerCase());

        }
        if (v == cat14Button) {
            openCategory(cat14Button.getText().toString().trim().replaceAll(" ", "").toLowerCase());

        }
        if (v == cat21Button) {
            openCategory(cat21Button.getText().toString().trim().replaceAll(" ", "").toLowerCase());

        }
        if (v == cat22Button) {
            openCategory(cat22Button.getText().toString().trim().replaceAll(" ", "").toLowerCase());

        }
        if (v == cat23Button) {
            openCategory(cat23Button.getText().toString().trim().replaceAll(" ", "").toLowerCase());

        }
        if (v == cat31Button) {
            openCategory(cat31Button.getText().toString().trim().replaceAll(" ", "").toLowerCase());

        }
        if (v == cat32Button) {
            openCategory(cat32Button.getText().toString().trim().replaceAll(" ", "").toLowerCase());

        }
        if (v == cat33Button) {
            openCategory(cat33Button.getText().toString().trim().replaceAll(" ", "").toLowerCase());

        }
        if (v == cat41Button) {
            openCategory(cat41Button.getText().toString().trim().replaceAll(" ", "").toLowerCase());

        }
        if (v == cat42Button) {
            openCategory(cat42Button.getText().toString().trim().replaceAll(" ", "").toLowerCase());

        }
        if (v == cat43Button) {
            openCategory(cat43Button.getText().toString().trim().replaceAll(" ", "").toLowerCase());

        }
        if (v == cat51Button) {
            openCategory(cat51Button.getText().toString().trim().replaceAll(" ", "").toLowerCase());

        }
        if (v == cat52Button) {
            openCategory(cat52Button.getText().toString().trim().replaceAll(" ", "").toLowerCase());

        }
        if (v == cat53Button) {
            openCategory(cat53Button.getText().toString().trim().replaceAll(" ", "").toLowerCase());

        }
        if (v == cat54Button) {
            openCategory(cat54Button.getText().toString().trim().replaceAll(" ", "").toLowerCase());

        }
        if (v == cat55Button) {
            openCategory(cat55Button.getText().toString().trim().replaceAll(" ", "").toLowerCase());

        }
        if (v == cat61Button) {
            openCategory(cat61Button.getText().toString().trim().replaceAll(" ", "").toLowerCase());

        }
        if (v == cat62Button) {
            openCategory(cat62Button.getText().toString().trim().replaceAll(" ", "").toLowerCase());

        }
        if (v == cat63Button) {
            openCategory(cat63Button.getText().toString().trim().replaceAll(" ", "").toLowerCase());

        }
        if (v == cat71Button) {
            openCategory(cat71Button.getText().toString().trim().replaceAll(" ", "").toLowerCase());

        }
        if (v == cat72Button) {
            openCategory(cat72Button.getText().toString().trim().replaceAll(" ", "").toLowerCase());

        }
        if (v == cat73Button) {
            openCategory(cat73Button.getText().toString().trim().replaceAll(" ", "").toLowerCase());

        }
        if (v == cat81Button) {
            openCategory(cat81Button.getText().toString().trim().replaceAll(" ", "").toLowerCase());

        }
        if (v == cat82Button) {
            openCategory(cat82Button.getText().toString().trim().replaceAll(" ", "").toLowerCase());

        }
        if (v == cat83Button) {
            openCategory(cat83Button.getText().toString().trim().replaceAll(" ", "").toLowerCase());

        }
        if (v == cat91Button) {
            openCategory(cat91Button.getText().toString().trim().replaceAll(" ", "").toLowerCase());

        }
        if (v == cat92Button) {
            openCategory(cat92Button.getText().toString().trim().replaceAll(" ", "").toLowerCase());

        }
        if (v == cat101Button) {
            openCategory(cat101Button.getText().toString().trim().replaceAll(" ", "").toLowerCase());

        }
        if (v == cat102Button) {
            openCategory(cat102Button.getText().toString().trim().replaceAll(" ", "").toLowerCase());

        }
        if (v == cat103Button) {
            openCategory(cat103Button.getText().toString().trim().replaceAll(" ", "").toLowerCase());

        }

        // These two buttons take their labels from trend2 and trend3 in onStart, so the category
        // sent is the lowercased trending text once it has arrived.
        if (v == cat01Button) {
            openCategory(cat01Button.getText().toString().trim().replaceAll(" ", "").toLowerCase());

        }
        if (v == cat02Button) {
            openCategory(cat02Button.getText().toString().trim().replaceAll(" ", "").toLowerCase());

        }


        // Routed through onBackPressed so the hardware back key and this button close the screen
        // in the same way.
        if (v == backButton) {
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_x_post_category);

        // Reads the language stored under "language" in the private "basicinfo" file; getString
        // returns null when the key is absent, which skips the locale change below.
        preferences = getSharedPreferences("basicinfo", MODE_PRIVATE);
        language = preferences.getString("language", null);

        if (language != null){

            // Setting configuration.locale and calling updateConfiguration makes later resource
            // lookups, such as the getString calls in onClick, resolve against this language.
            Locale locale = new Locale(language);

            Resources resources = getResources();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            Configuration configuration = resources.getConfiguration();
            configuration.locale = locale;
            resources.updateConfiguration(configuration, displayMetrics);

        }

        // Every findViewById here must find a view in activity_x_post_category, because each field
        // is used unguarded by setOnClickListener below, and a missing id would throw there.
        cat01Button = findViewById(R.id.cat01);
        cat02Button = findViewById(R.id.cat02);
        cat11Button = findViewById(R.id.cat11);
        cat12Button = findViewById(R.id.cat12);
        cat13Button = findViewById(R.id.cat13);
        cat14Button = findViewById(R.id.cat14);
        cat21Button = findViewById(R.id.cat21);
        cat22Button = findViewById(R.id.cat22);
        cat23Button = findViewById(R.id.cat23);
        cat31Button = findViewById(R.id.cat31);
        cat32Button = findViewById(R.id.cat32);
        cat33Button = findViewById(R.id.cat33);
        cat41Button = findViewById(R.id.cat41);
        cat42Button = findViewById(R.id.cat42);
        cat43Button = findViewById(R.id.cat43);
        cat51Button = findViewById(R.id.cat51);
        cat52Button = findViewById(R.id.cat52);
        cat53Button = findViewById(R.id.cat53);
        cat54Button = findViewById(R.id.cat54);
        cat55Button = findViewById(R.id.cat55);
        cat61Button = findViewById(R.id.cat61);
        cat62Button = findViewById(R.id.cat62);
        cat63Button = findViewById(R.id.cat63);
        cat71Button = findViewById(R.id.cat71);
        cat72Button = findViewById(R.id.cat72);
        cat73Button = findViewById(R.id.cat73);
        cat81Button = findViewById(R.id.cat81);
        cat82Button = findViewById(R.id.cat82);
        cat83Button = findViewById(R.id.cat83);
        cat91Button = findViewById(R.id.cat91);
        cat92Button = findViewById(R.id.cat92);
        cat101Button = findViewById(R.id.cat101);
        cat102Button = findViewById(R.id.cat102);
        cat103Button = findViewById(R.id.cat103);


        cat1Button  = findViewById(R.id.cat1);
        cat2Button  = findViewById(R.id.cat2);
        cat3Button  = findViewById(R.id.cat3);
        cat4Button  = findViewById(R.id.cat4);
        cat5Button  = findViewById(R.id.cat5);
        cat6Button  = findViewById(R.id.cat6);
        cat7Button  = findViewById(R.id.cat7);
        cat8Button  = findViewById(R.id.cat8);
        cat9Button  = findViewById(R.id.cat9);
        cat10Button  = findViewById(R.id.cat10);
        backButton = findViewById(R.id.btnback);

        // All buttons share this activity as their listener, so onClick has to tell them apart by
        // comparing references.
        cat1Button.setOnClickListener(this);
        cat2Button.setOnClickListener(this);
        cat3Button.setOnClickListener(this);
        cat4Button.setOnClickListener(this);
        cat5Button.setOnClickListener(this);
        cat6Button.setOnClickListener(this);
        cat7Button.setOnClickListener(this);
        cat8Button.setOnClickListener(this);
        cat9Button.setOnClickListener(this);
        cat10Button.setOnClickListener(this);
        backButton.setOnClickListener(this);

        cat01Button.setOnClickListener(this);
        cat02Button.setOnClickListener(this);

        cat11Button.setOnClickListener(this);
        cat12Button.setOnClickListener(this);
        cat13Button.setOnClickListener(this);
        cat14Button.setOnClickListener(this);
        cat21Button.setOnClickListener(this);
        cat22Button.setOnClickListener(this);
        cat23Button.setOnClickListener(this);
        cat31Button.setOnClickListener(this);
        cat32Button.setOnClickListener(this);
        cat33Button.setOnClickListener(this);
        cat41Button.setOnClickListener(this);
        cat42Button.setOnClickListener(this);
        cat43Button.setOnClickListener(this);
        cat51Button.setOnClickListener(this);
        cat52Button.setOnClickListener(this);
        cat53Button.setOnClickListener(this);
        cat54Button.setOnClickListener(this);
        cat55Button.setOnClickListener(this);
        cat61Button.setOnClickListener(this);
        cat62Button.setOnClickListener(this);
        cat63Button.setOnClickListener(this);
        cat71Button.setOnClickListener(this);
        cat72Button.setOnClickListener(this);
        cat73Button.setOnClickListener(this);
        cat81Button.setOnClickListener(this);
        cat82Button.setOnClickListener(this);
        cat83Button.setOnClickListener(this);
        cat91Button.setOnClickListener(this);
        cat92Button.setOnClickListener(this);
        cat101Button.setOnClickListener(this);
        cat102Button.setOnClickListener(this);
        cat103Button.setOnClickListener(this);

        // Root of the default Firebase database; both reads below go through its "khaas" child.
        databaseRef = FirebaseDatabase.getInstance().getReference();

        // Replaces the eighth category's label with the trending one for the chosen language
        databaseRef.child("khaas").child("trend_cat8").addListenerForSingleValueEvent(new ValueEventListener() {
            // Runs once with the current value of khaas/trend_cat8; the button is not updated
            // again if that value changes later.
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // If the language child has no value, getValue() returns null and toString throws;
                // the empty catch absorbs that and any other lookup error, so the layout's label
                // stays as it is.
                try {

                    if(!TextUtils.isEmpty(dataSnapshot.child(language).getValue().toString()))
                    {
                        // Because onClick reads the label, taps on the eighth button now send this
                        // text as the category.
                        cat8Button.setText(dataSnapshot.child(language).getValue().toString());

                    }
                } catch (Exception e)
                {

                }


            }

            // A cancelled or denied read leaves the eighth button's label unchanged.
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Each onStart adds one listener, and onStop removes it, which keeps listeners from piling up
     * across repeated start and stop cycles.
     */
    @Override
    public void onStart() {
        super.onStart();

        // Shows the two trending category buttons when a label exists for the chosen language
        khaasListener = databaseRef.child("khaas").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // With no saved language there is no child key to look up, so neither trend button
                // is touched.
                if (language == null) {
                    return;
                }

                // The exists() check comes before getValue(), so toString is never called on a
                // missing value, and the isEmpty check keeps an empty string from showing a blank
                // button.
                if(dataSnapshot.child("trend2").child(language).exists()) {

                    if(!TextUtils.isEmpty(dataSnapshot.child("trend2").child(language).getValue().toString())) {
                                       String trend02 = dataSnapshot.child("trend2").child(language).getValue().toString();
                                        // Nothing in this listener hides the button again; if
                                        // trend2 is later emptied or removed, the last text and
                                        // visibility stay.
                                        cat01Button.setVisibility(View.VISIBLE);
                                        cat01Button.setText(trend02);
                    }
                }

                // Handled the same way as trend2, but for cat02: the node must exist and hold a
                // non-empty string for the language before the button is shown and relabelled.
                if(dataSnapshot.child("trend3").child(language).exists()) {

                    if(!TextUtils.isEmpty(dataSnapshot.child("trend3").child(language).getValue().toString())) {
                                        String trend03 = dataSnapshot.child("trend3").child(language).getValue().toString();
                                        cat02Button.setVisibility(View.VISIBLE);
                                        cat02Button.setText(trend03);
                    }
                }

            }

            // On cancellation the buttons keep whatever state earlier updates left them in.
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Clearing the field after removal makes a second onStop do nothing and lets the next onStart
     * store a fresh listener.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (khaasListener != null) {
            databaseRef.child("khaas").removeEventListener(khaasListener);
            khaasListener = null;
        }
    }
}
