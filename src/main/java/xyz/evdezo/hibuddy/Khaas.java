/*
 * Writes text typed into edit fields to the Firebase Realtime Database under the "khaas" node.
 * Three buttons each save one trend field under the language code read from the "basicinfo"
 * preferences. A fourth button saves a "trend_cat8" entry in eight languages at once. Every write
 * goes through the root reference taken in onCreate and is fire-and-forget: no success or failure
 * callback is attached.
 */
package xyz.evdezo.hibuddy;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

public class Khaas extends AppCompatActivity {
Button trend1Button,trend2Button,trend3Button,cat8Button;
EditText trend1Text,trend2Text,trend3Text,cat8EnText,cat8BnText,cat8GuText,cat8HiText,cat8MrText,cat8TaText,cat8PaText,cat8TeText;
/**
 * Root reference of the Realtime Database; each click builds its own child path from here.
 */
private DatabaseReference database;
SharedPreferences prefs;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_khaas);
        String language;
        prefs=getSharedPreferences("basicinfo",MODE_PRIVATE);
        // Read only once, so a later language change is not picked up until the activity is
        // recreated, and "en" is used when nothing was saved. For example, with "hi" stored, the
        // first button writes the t1 text to khaas/trend1/hi.
        language=prefs.getString("language","en");

        database = FirebaseDatabase.getInstance().getReference();

        trend1Text=(EditText)findViewById(R.id.t1);
        trend2Text=(EditText)findViewById(R.id.t2);
        trend3Text=(EditText)findViewById(R.id.t3);

        trend1Button=(Button)findViewById(R.id.b1);
        trend2Button=(Button)findViewById(R.id.b2);
        trend3Button=(Button)findViewById(R.id.b3);

        cat8Button=(Button) findViewById(R.id.cat8);
        cat8EnText=(EditText)findViewById(R.id.cat8_en);
        cat8HiText=(EditText)findViewById(R.id.cat8_hi);
        cat8BnText=(EditText)findViewById(R.id.cat8_bn);
        cat8GuText=(EditText)findViewById(R.id.cat8_gu);
        cat8MrText=(EditText)findViewById(R.id.cat8_mr);
        cat8TaText=(EditText)findViewById(R.id.cat8_ta);
        cat8PaText=(EditText)findViewById(R.id.cat8_pa);
        cat8TeText=(EditText)findViewById(R.id.cat8_te);

        trend1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field writes "" instead of removing the node, so the key remains with
                // an empty value; in effect, both branches store whatever the field currently
                // holds.
                if(!TextUtils.isEmpty(trend1Text.getText()))
                    database.child("khaas").child("trend1").child(language).setValue(trend1Text.getText().toString());
                else
                    database.child("khaas").child("trend1").child(language).setValue("");

            }
        });
        // Same pattern as trend1, writing the t2 text to khaas/trend2/<language>.
        trend2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!TextUtils.isEmpty(trend2Text.getText()))
                    database.child("khaas").child("trend2").child(language).setValue(trend2Text.getText().toString());
                else
                    database.child("khaas").child("trend2").child(language).setValue("");

            }
        });
        // Same pattern again, writing the t3 text to khaas/trend3/<language>.
        trend3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!TextUtils.isEmpty(trend3Text.getText()))
                    database.child("khaas").child("trend3").child(language).setValue(trend3Text.getText().toString());
                else
                    database.child("khaas").child("trend3").child(language).setValue("");

            }
        });
        cat8Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All eight fields must be non-empty. If even one is blank, nothing is written and
                // a toast is shown, so this button never stores a partial set.
                if(!TextUtils.isEmpty(cat8EnText.getText()) && !TextUtils.isEmpty(cat8HiText.getText())&& !TextUtils.isEmpty(cat8GuText.getText())&& !TextUtils.isEmpty(cat8MrText.getText())&& !TextUtils.isEmpty(cat8BnText.getText())&& !TextUtils.isEmpty(cat8PaText.getText())&& !TextUtils.isEmpty(cat8TaText.getText())&& !TextUtils.isEmpty(cat8TeText.getText()))
                {
                    // Eight separate setValue calls, not one atomic write, and the keys are fixed
                    // language codes that do not depend on the stored language preference.
                    database.child("khaas").child("trend_cat8").child("en").setValue(cat8EnText.getText().toString());
                    database.child("khaas").child("trend_cat8").child("hi").setValue(cat8HiText.getText().toString());
                    database.child("khaas").child("trend_cat8").child("bn").setValue(cat8BnText.getText().toString());
                    database.child("khaas").child("trend_cat8").child("gu").setValue(cat8GuText.getText().toString());
                    database.child("khaas").child("trend_cat8").child("mr").setValue(cat8MrText.getText().toString());
                    database.child("khaas").child("trend_cat8").child("pa").setValue(cat8PaText.getText().toString());
                    database.child("khaas").child("trend_cat8").child("ta").setValue(cat8TaText.getText().toString());
                    database.child("khaas").child("trend_cat8").child("te").setValue(cat8TeText.getText().toString());
                }
                else
                {
                    // Shown when any of the eight fields is empty; the typed text is kept so the
                    // user can fill the gaps and press again.
                    Toast.makeText(Khaas.this,"try again",Toast.LENGTH_SHORT).show();
                }
            }
        });

    }
}
