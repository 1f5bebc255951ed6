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
private DatabaseReference database;
SharedPreferences prefs;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_khaas);
        String language;
        prefs=getSharedPreferences("basicinfo",MODE_PRIVATE);
        language=prefs.getString("language","en");

        database = FirebaseDatabase.c().g();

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
                if(!TextUtils.isEmpty(trend1Text.getText()))
                    database.t("khaas").t("trend1").t(language).y(trend1Text.getText().toString());
                else
                    database.t("khaas").t("trend1").t(language).y("");

            }
        });
        trend2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!TextUtils.isEmpty(trend2Text.getText()))
                    database.t("khaas").t("trend2").t(language).y(trend2Text.getText().toString());
                else
                    database.t("khaas").t("trend2").t(language).y("");

            }
        });
        trend3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!TextUtils.isEmpty(trend3Text.getText()))
                    database.t("khaas").t("trend3").t(language).y(trend3Text.getText().toString());
                else
                    database.t("khaas").t("trend3").t(language).y("");

            }
        });
        cat8Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!TextUtils.isEmpty(cat8EnText.getText()) && !TextUtils.isEmpty(cat8HiText.getText())&& !TextUtils.isEmpty(cat8GuText.getText())&& !TextUtils.isEmpty(cat8MrText.getText())&& !TextUtils.isEmpty(cat8BnText.getText())&& !TextUtils.isEmpty(cat8PaText.getText())&& !TextUtils.isEmpty(cat8TaText.getText())&& !TextUtils.isEmpty(cat8TeText.getText()))
                {
                    database.t("khaas").t("trend_cat8").t("en").y(cat8EnText.getText().toString());
                    database.t("khaas").t("trend_cat8").t("hi").y(cat8HiText.getText().toString());
                    database.t("khaas").t("trend_cat8").t("bn").y(cat8BnText.getText().toString());
                    database.t("khaas").t("trend_cat8").t("gu").y(cat8GuText.getText().toString());
                    database.t("khaas").t("trend_cat8").t("mr").y(cat8MrText.getText().toString());
                    database.t("khaas").t("trend_cat8").t("pa").y(cat8PaText.getText().toString());
                    database.t("khaas").t("trend_cat8").t("ta").y(cat8TaText.getText().toString());
                    database.t("khaas").t("trend_cat8").t("te").y(cat8TeText.getText().toString());
                }
                else
                {
                    Toast.makeText(Khaas.this,"try again",Toast.LENGTH_SHORT).show();
                }
            }
        });

    }
}
