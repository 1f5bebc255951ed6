/*
 * Builds a menu of six buttons, each opening one profile or account screen. onCreate inflates the
 * layout, looks up every button by id and makes the activity itself their click listener. onClick
 * then tells the buttons apart by comparing the clicked view with the stored fields. Each branch
 * starts one activity, and only the hide-mobile branch passes data: the signed-in user's uid as
 * the "uid" extra. The checks are separate ifs, but a click can match at most one field.
 */
package xyz.evdezo.hibuddy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;

/**
 * Settings screen of the own profile, leading to each profile and account setting.
 */
public class Profile_settings extends AppCompatActivity implements View.OnClickListener {
    /**
     * Kept as fields because onClick finds the pressed button by comparing references against
     * them.
     */
    Button editNameButton,editHobbyButton,editLangButton,changeIdButton,hideMobileButton,accountButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_settings);
        //button
        editNameButton = findViewById(R.id.btn_edit_name);
        editNameButton.setOnClickListener(this);
        editHobbyButton = findViewById(R.id.btn_edit_hobby);
        editHobbyButton.setOnClickListener(this);
        editLangButton = findViewById(R.id.btn_edit_lang);
        editLangButton.setOnClickListener(this);
        changeIdButton = findViewById(R.id.btn_change_id);
        changeIdButton.setOnClickListener(this);
        hideMobileButton = findViewById(R.id.btn_hide_mobile);
        hideMobileButton.setOnClickListener(this);
        accountButton = findViewById(R.id.btn_account_setting);
        accountButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v == editNameButton){
            startActivity(new Intent(this,Edit_name.class));
        }
        if(v == editHobbyButton){
            startActivity(new Intent(this,Edit_Hobby.class));
        }
        if(v == editLangButton){
            startActivity(new Intent(this,Edit_lang.class));
        }
        if(v == changeIdButton){
            startActivity(new Intent(this,Change_id.class));
        }
        if(v == hideMobileButton){
            Intent intent = new Intent(this,Hide_mobile.class);
            // The current user is read at click time, not in onCreate, so this branch needs a
            // signed-in user when the button is tapped.
            intent.putExtra("uid", FirebaseAuth.getInstance().getCurrentUser().getUid());
            startActivity(intent);
        }
        if(v == accountButton){
            startActivity(new Intent(this,Account_setting.class));
        }
    }
}
