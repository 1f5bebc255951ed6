/*
 * Ends a timed challenge by showing the score from the "finalscore" extra, a message picked by
 * score band, and a best score kept under the key "hscore_ct". onCreate reads the score, chooses
 * the preferences file from the signed-in Firebase account and seeds the key when it holds 0.
 * onStart then grades the score and writes it back when it beats the stored best. Back reopens
 * Challenges_time and exit opens Challenges_type, and both finish this screen.
 */
package xyz.evdezo.hibuddy;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;

public class Challenge_time_score extends AppCompatActivity implements View.OnClickListener {

    TextView finalScoreText;
    TextView congratsText;
    TextView highScoreText;
    /**
     * Parsed in onCreate before onStart reads it; stays 0 when the intent has no extras.
     */
    int score;



    Button backButton;
    Button exitButton;

    FirebaseAuth auth;
    /**
     * Preferences file name. It stays "user" unless auth.getCurrentUser() returns non-null.
     */
    String prefsName="user";


    @Override
    public void onClick(View v) {



        if(v == backButton)
        {
            Intent intent=new Intent(this,Challenges_time.class);
            startActivity(intent);
            finish();
        }


        if(v == exitButton)
        {
            Intent intent=new Intent(this,Challenges_type.class);
            startActivity(intent);
            finish();
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_challenge_time_score);




        backButton=findViewById(R.id.btn_back);
        exitButton=findViewById(R.id.btn_exit);
        finalScoreText=findViewById(R.id.txt_fscore);
        congratsText=findViewById(R.id.txt_congr);
        highScoreText=findViewById(R.id.txt_high);


        backButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);

        //retrieving score from previous activity(the game activities)

        if(getIntent().getExtras()!=null){
            // Integer.parseInt below throws if this extra is absent or not a whole number; a
            // padded value such as "015" still parses to 15.
            String getscore= getIntent().getExtras().getString("finalscore");
            finalScoreText.setText(getResources().getString(R.string.cts)+getscore);
            score=Integer.parseInt(getscore);
        }

        //sharedpreferences for highscore
        auth=FirebaseAuth.getInstance();
        // The file name comes from auth.getCurrentUser().getDisplayName(), so each distinct value keeps its own high score.
        // A name holding "/" cannot name a file, so the uid names it instead.
        if(auth.getCurrentUser()!=null){
            prefsName=auth.getCurrentUser().getDisplayName();
            if(prefsName!=null && prefsName.contains("/")){
                prefsName=auth.getCurrentUser().getUid();
            }

        }
        // Opened only after the name is settled, so onStart reopens the same file.
        SharedPreferences prefs= getSharedPreferences(prefsName, MODE_PRIVATE);

        int hscoreA= prefs.getInt("hscore_ct",0);


        // A stored 0 counts as empty, so the score is written now; onStart then finds an equal
        // value, not a smaller one, and skips the new-best text on this visit.
        if(hscoreA==0) //no high score stored yet
        {
            SharedPreferences.Editor editor=prefs.edit();
            editor.putInt("hscore_ct",score);
            editor.commit();
        }
    }

    @Override
    public void onStart(){

        super.onStart();




        // Bands run low to high: 7 gives "Ooops !", 49 "Good Going !", 150 "Great !", and 200 or
        // more "Superb !".
        if(score<10)
        {
            congratsText.setText("Ooops !");
        }
        else if(score>9 && score<50)
        {
            congratsText.setText("Good Going !");
        }
        else if(score>49 && score<100)
        {
            congratsText.setText("Congragulation !");
        }
        else if(score>99 && score<200)
        {
            congratsText.setText("Great !");
        }
        else{
            congratsText.setText("Superb !");
        }



        SharedPreferences prefs= getSharedPreferences(prefsName, MODE_PRIVATE);

        //getting highscore and setting on screen and saving in shared preferences if new ones
        if(prefs.getInt("hscore_ct",0) < score)
        {

            // The strict less-than means an equal score neither rewrites the key nor shows this
            // text.
            highScoreText.setText(getResources().getString(R.string.cts1));


            SharedPreferences.Editor editor=prefs.edit();
            editor.putInt("hscore_ct",score);
            editor.commit();
        }

    }
}
