/*
 * Shows the outcome of a memory challenge game and keeps one high score per level in the "user"
 * shared preferences. onCreate reads the score from the "fscore" string extra and the level from
 * the "hardlevel" int extra; level 1 uses key hscore_cm_easy, 2 uses hscore_cm_hard and 3 uses
 * hscore_cm. onCreate stores the score when a level's stored value is still 0, and onStart picks a
 * message from the score's band and raises the stored score when it is beaten. The buttons return
 * to the level's game, go to the challenge types screen, or open CoinstoRupees.
 */
package xyz.evdezo.hibuddy;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class Challenge_memory_score extends AppCompatActivity implements View.OnClickListener{
    Button backButton, exitButton, buyProButton;
    TextView finalScoreText, congratsText, highScoreText;
    int score, level;
    String prefsName = "user";

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            // Level 1 returns to Challenges_memory_easy, level 2 to Challenges_memory_hard, and
            // any other level, 0 included, to Challenges_memory.
            if (level == 1) {
                Intent back = new Intent(Challenge_memory_score.this, Challenges_memory_easy.class);
                startActivity(back);
                finish();
            } else if (level == 2) {
                Intent back = new Intent(Challenge_memory_score.this, Challenges_memory_hard.class);
                startActivity(back);
                finish();
            } else {
                Intent back = new Intent(Challenge_memory_score.this, Challenges_memory.class);
                startActivity(back);
                finish();
            }
        }
        if (v == exitButton) {
            startActivity(new Intent(Challenge_memory_score.this, Challenges_type.class));
            finish();
        }
        if(v == buyProButton) {
            // Unlike the other buttons this one does not finish, so pressing back returns to this
            // score screen.
            startActivity(new Intent(Challenge_memory_score.this, CoinstoRupees.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_challenge_memory_score);
        backButton = (Button) findViewById(R.id.btn_back);
        exitButton = (Button) findViewById(R.id.btn_exit);
        finalScoreText = (TextView) findViewById(R.id.txt_fscore);
        buyProButton = (Button) findViewById(R.id.btn_buypro);
        buyProButton.setOnClickListener(this);
        congratsText = (TextView) findViewById(R.id.txt_congr);
        highScoreText = (TextView) findViewById(R.id.txt_high);
        exitButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        // With no extras, score and level stay 0; no key matches level 0, so nothing is stored.
        // Integer.parseInt throws when "fscore" is missing or not a whole number.
        if (getIntent().getExtras() != null) {

            String strScore = getIntent().getExtras().getString("fscore");
            finalScoreText.setText(getResources().getString(R.string.cts) + strScore);
            score = Integer.parseInt(strScore);
            level = getIntent().getIntExtra("hardlevel", 0);
        }
        SharedPreferences settings1 = getSharedPreferences(prefsName, MODE_PRIVATE);
        int highscore_easy = settings1.getInt("hscore_cm_easy", 0);
        int highscore_hard = settings1.getInt("hscore_cm_hard", 0);
        int highscore = settings1.getInt("hscore_cm", 0);
        // A stored 0 counts as no score yet; for example the first easy game scoring 30 stores 30
        // under hscore_cm_easy.
        if (level == 1 && highscore_easy == 0) {
            SharedPreferences settings = getSharedPreferences(prefsName, MODE_PRIVATE);
            SharedPreferences.Editor hs = settings.edit();
            hs.putInt("hscore_cm_easy", score);
            hs.commit();
        }
        if (level == 2 && highscore_hard == 0) {
            SharedPreferences settings = getSharedPreferences(prefsName, MODE_PRIVATE);
            SharedPreferences.Editor hs = settings.edit();
            hs.putInt("hscore_cm_hard", score);
            hs.commit();
        }
        if (level == 3 && highscore == 0) {
            SharedPreferences settings = getSharedPreferences(prefsName, MODE_PRIVATE);
            SharedPreferences.Editor hs = settings.edit();
            hs.putInt("hscore_cm", score);
            hs.commit();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Score bands: below 10, 10 to 49, 50 to 99, 100 to 199, and 200 or more; for example 75
        // shows the congratulations string.
        if (score < 10) {
            congratsText.setText("Ooops !!");
        } else if (score > 9 && score < 50) {
            congratsText.setText("Good going !!");
        } else if (score > 49 && score < 100) {
            congratsText.setText(R.string.congratulations);
        } else if (score > 99 && score < 200) {
            congratsText.setText("Great !!");
        } else {
            congratsText.setText("Superb !!");
        }

        SharedPreferences settings1 = this.getSharedPreferences(prefsName, MODE_PRIVATE);
        int highscore = settings1.getInt("hscore_cm", 0);
        int highscore_hard = settings1.getInt("hscore_cm_hard", 0);
        int highscore_easy = settings1.getInt("hscore_cm_easy", 0);
        // On a level's first game onCreate has already stored the score, so it equals the stored
        // value here and the high-score text is not shown; a later game scoring 40 against a
        // stored 30 shows it and stores 40.
        if (level == 3 && highscore < score) {
            highScoreText.setText(R.string.cts1);
            SharedPreferences settings = this.getSharedPreferences(prefsName, MODE_PRIVATE);
            SharedPreferences.Editor hs = settings.edit();
            hs.putInt("hscore_cm", score);
            hs.commit();
        }
        if (level == 2 && highscore_hard < score) {
            highScoreText.setText(R.string.cts1);
            SharedPreferences settings = this.getSharedPreferences(prefsName, MODE_PRIVATE);
            SharedPreferences.Editor hs = settings.edit();
            hs.putInt("hscore_cm_hard", score);
            hs.commit();
        }
        if (level == 1 && highscore_easy < score) {
            highScoreText.setText(R.string.cts1);
            SharedPreferences settings = this.getSharedPreferences(prefsName, MODE_PRIVATE);
            SharedPreferences.Editor hs = settings.edit();
            hs.putInt("hscore_cm_easy", score);
            hs.commit();
        }

    }
}
