/*
 * Runs a timed true-or-false arithmetic quiz in which the player judges each shown equation with
 * one of two buttons before a three-second countdown runs out. onCreate builds three parallel
 * lists (equation text, whether it is true, and an id equal to its position) and draws random
 * start and step values; onStart then shows the starting equation and starts the timer. The
 * current position is kept as text in a hidden view, which onClick parses back, checks against the
 * answer list and uses to jump ahead by the step tied to the pressed button. A wrong judgement, a
 * jump past the list or the timer ending each hand the displayed score to the score screen and
 * close this activity.
 */
package xyz.evdezo.hibuddy;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class Challenges_time extends AppCompatActivity implements View.OnClickListener {
    private TextView indexView,scoreView,questionView,levelCountView;
    private ImageButton correctButton,incorrectButton;
    /**
     * The three lists are parallel: entry i of each describes the same equation, so they must
     * always be filled together and stay the same length (81 entries, positions 0 to 80).
     */
    List<String> questionTexts;
    List<Boolean> questionAnswers;
    List<Integer> questionIds;
    CountDownTimer timer;
    private ProgressBar progressBar;
    /**
     * startIndex is the first equation shown (0 to 4); correctOffset (1 to 3) and incorrectOffset
     * (1 to 2) are how far a right judgement moves ahead when made with the correct or the
     * incorrect button.
     */
    int startIndex,correctOffset,incorrectOffset;

    SharedPreferences preferences;
    @Override
    public void onBackPressed() {
        // Cancelling first keeps the countdown from firing onFinish and opening the score screen
        // after the player has left.
        timer.cancel();
        super.onBackPressed();
        // Back returns to the challenge menu by starting it afresh and closing this quiz.
        startActivity(new Intent(Challenges_time.this,Challenges_type.class));
        finish();
    }

    @Override
    public void onClick(View v) {
        // Pressing the correct button is a right judgement only when the current equation's answer
        // entry is true.
        if(v == correctButton){
            // indexView is hidden and holds the current list position; because each id equals its
            // position, the parsed text indexes all three lists directly.
            int currentIndex = Integer.parseInt(indexView.getText().toString());
            int currentLevel = Integer.parseInt(levelCountView.getText().toString());
            // The jump target is checked before the answer: if it would pass position 80 the game
            // ends with the score earned so far, whether or not this last judgement was right.
            if(currentIndex + correctOffset < questionIds.size()){
                if(questionAnswers.get(currentIndex)){
                    questionView.setText(questionTexts.get(currentIndex+correctOffset));
                    indexView.setText(questionIds.get(currentIndex+correctOffset).toString());
                    // Score is the triangular number of the position just answered, not a running
                    // sum: answering position 3 gives 4*5/2 = 10, position 7 gives 8*9/2 = 36. For
                    // example, with startIndex 2 and correctOffset 3, a right tap on "12 - 6 = 6"
                    // moves to position 5, sets score 6 and level 2.
                    scoreView.setText(String.valueOf(((currentIndex + 1) * (currentIndex + 2))/2));
                    levelCountView.setText(String.valueOf(currentLevel+1));
                    // Cancel followed by start gives the new equation a full three-second window
                    // instead of the time left over.
                    timer.cancel();

                    timer.start();
                }else{
                    timer.cancel();
                    // The score passed on is whatever the view shows, so it is the value from the
                    // last right judgement, or "0" if there was none.
                    String finalscore = scoreView.getText().toString();
                    Intent intent = new Intent(Challenges_time.this,Challenge_time_score.class);
                    intent.putExtra("finalscore",finalscore);
                    startActivity(intent);
                    finish();
                }
            }else{
                timer.cancel();
                String finalscore = scoreView.getText().toString();
                Intent intent = new Intent(Challenges_time.this,Challenge_time_score.class);
                intent.putExtra("finalscore",finalscore);
                startActivity(intent);
                finish();
            }

        }
        // Mirror of the branch above for equations marked false, stepping by incorrectOffset
        // instead.
        if(v == incorrectButton){
            int currentIndex = Integer.parseInt(indexView.getText().toString());
            int currentLevel = Integer.parseInt(levelCountView.getText().toString());
            // With incorrectOffset at 2 this end is reached from position 79 or 80; with 1, only
            // from position 80.
            if(currentIndex + incorrectOffset < questionIds.size()){
                if(!questionAnswers.get(currentIndex)){
                    questionView.setText(questionTexts.get(currentIndex+incorrectOffset));
                    indexView.setText(questionIds.get(currentIndex+incorrectOffset).toString());
                    scoreView.setText(String.valueOf(((currentIndex + 1) * (currentIndex + 2))/2));
                    levelCountView.setText(String.valueOf(currentLevel+1));
                    timer.cancel();
                    timer.start();
                }else{
                    timer.cancel();
                    String finalscore = scoreView.getText().toString();
                    Intent intent = new Intent(Challenges_time.this,Challenge_time_score.class);
                    intent.putExtra("finalscore",finalscore);
                    startActivity(intent);
                    finish();
                }
            }else{
                timer.cancel();
                String finalscore = scoreView.getText().toString();
                Intent intent = new Intent(Challenges_time.this,Challenge_time_score.class);
                intent.putExtra("finalscore",finalscore);
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_challenges_time);

        // Reads the language code that other screens store under the same preferences name; null
        // when none has been saved.
        preferences = getSharedPreferences("basicinfo", Context.MODE_PRIVATE);
        String language = preferences.getString("language", null);


        // When a language code is stored it replaces the locale of this activity's resources; with
        // none saved the device locale is kept.
        if (language != null) {
            Locale locale = new Locale(language);
            Resources res = getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            conf.locale = locale;
            res.updateConfiguration(conf, dm);
        }
        scoreView =   findViewById(R.id.score);
        indexView = findViewById(R.id.level);
        questionView = findViewById(R.id.txt_sawal);
        levelCountView = findViewById(R.id.level_toshow);
        correctButton = findViewById(R.id.btn_correct);
        incorrectButton= findViewById(R.id.btn_incorrect);
        progressBar = findViewById(R.id.progres);

        correctButton.setOnClickListener(this);
        incorrectButton.setOnClickListener(this);

        questionTexts = new ArrayList<>();
        questionAnswers = new ArrayList<>();
        questionIds = new ArrayList<>();
        // Fills the bar before the first tick of the countdown lowers it.
        progressBar.setProgress(100);
        Random random = new Random();
        // Drawn once per activity creation, so every restart from onStart follows the same path
        // through the list until the activity is created again.
        startIndex = random.nextInt(5);
        correctOffset = random.nextInt(3) + 1;
        incorrectOffset = random.nextInt(2) + 1;
        // Each id passed to questionIds.add must equal the entry's position, because onClick reads
        // the id back as a list index; inserting or removing an equation means renumbering every
        // later id.
        questionTexts.add("2    +   3   =   5");
        questionAnswers.add(true);
        questionIds.add(0);

        questionTexts.add("2   +   6   =   8");
        questionAnswers.add(true);
        questionIds.add(1);

        questionTexts.add("12    -   6   =   6");
        questionAnswers.add(true);
        questionIds.add(2);

        questionTexts.add("9    +   1   =   8");
        questionAnswers.add(false);
        questionIds.add(3);

        questionTexts.add("6    +   9   =   15");
        questionAnswers.add(true);
        questionIds.add(4);

        questionTexts.add("2    +   13   =   15");
        questionAnswers.add(true);
        questionIds.add(5);

        questionTexts.add("21    -   12   =   10");
        questionAnswers.add(false);
        questionIds.add(6);

        questionTexts.add("9    +   8   =   18");
        questionAnswers.add(false);
        questionIds.add(7);


        questionTexts.add("2  +    8  +   3   =   13");
        questionAnswers.add(true);
        questionIds.add(8);

        questionTexts.add("26    /   12   =   2");
        questionAnswers.add(false);
        questionIds.add(9);

        questionTexts.add("72    /   12   =   6");
        questionAnswers.add(true);
        questionIds.add(10);

        questionTexts.add("55    +   49   =   106");
        questionAnswers.add(false);
        questionIds.add(11);

        questionTexts.add("96    -   9   =   87");
        questionAnswers.add(true);
        questionIds.add(12);

        questionTexts.add("1 + 1 + 1 + 1 + 1 = 5");
        questionAnswers.add(true);
        questionIds.add(13);

        questionTexts.add("15    X   9   =   125");
        questionAnswers.add(false);
        questionIds.add(14);

        questionTexts.add("7    X   1.2   =   8.4");
        questionAnswers.add(true);
        questionIds.add(15);

        questionTexts.add("1 + 2 + 3 + 4 + 5 = 16");
        questionAnswers.add(false);
        questionIds.add(16);

        questionTexts.add("21    -   1.2   =   19.8");
        questionAnswers.add(true);
        questionIds.add(17);

        questionTexts.add("2.1     -   1.2  =   1.1");
        questionAnswers.add(false);
        questionIds.add(18);

        questionTexts.add("21 + 5 + 6 + 1 = 34");
        questionAnswers.add(false);
        questionIds.add(19);

        questionTexts.add("8 + 9 + 10 - 11 = 16");
        questionAnswers.add(true);
        questionIds.add(20);

        questionTexts.add("37 - 12 - 1 - 15 = 18");
        questionAnswers.add(false);
        questionIds.add(21);

        questionTexts.add("9 + 9 + 9 - 9 + 9 = 27");
        questionAnswers.add(true);
        questionIds.add(22);

        questionTexts.add("9 + 10 + 11 - 12 = 18");
        questionAnswers.add(true);
        questionIds.add(23);

        questionTexts.add("2.5  +  3.5  +  4 = 11");
        questionAnswers.add(false);
        questionIds.add(24);

        questionTexts.add("19 - 8 -7 -6 = 2");
        questionAnswers.add(false);
        questionIds.add(25);

        questionTexts.add("19 - 9  -8  +6 = 8");
        questionAnswers.add(true);
        questionIds.add(26);

        questionTexts.add("26 - 10 -9 -6 = 2");
        questionAnswers.add(false);
        questionIds.add(27);

        questionTexts.add("26 - 8 -7 -6 = 5");
        questionAnswers.add(true);
        questionIds.add(28);

        questionTexts.add("26 - 9 -7 -5 = 5");
        questionAnswers.add(true);
        questionIds.add(29);

        questionTexts.add("19 + 8 +7 +6 = 41");
        questionAnswers.add(false);
        questionIds.add(30);

        questionTexts.add("33 - 9 -8 -7 = 9");
        questionAnswers.add(true);
        questionIds.add(31);

        questionTexts.add("33 + 8 +7 +6 = 55");
        questionAnswers.add(false);
        questionIds.add(32);

        questionTexts.add("1+1+1+1+1+1 = 6");
        questionAnswers.add(true);
        questionIds.add(33);

        questionTexts.add("1+1+1+1+1+1+1+1 = 8");
        questionAnswers.add(true);
        questionIds.add(34);

        questionTexts.add("1+1+1+1+1+1+1+1+1 = 9");
        questionAnswers.add(true);
        questionIds.add(35);

        questionTexts.add("1+1+1+1+1+1+1+1+1+1 = 11");
        questionAnswers.add(false);
        questionIds.add(36);

        questionTexts.add("1+1+1+1+1+1+1+1+1+1 = 9");
        questionAnswers.add(false);
        questionIds.add(37);

        questionTexts.add("1+1+1+1+1+1+1+1+1 = 8");
        questionAnswers.add(false);
        questionIds.add(38);

        questionTexts.add("1+1+1+1+1+1+1+1+1 = 9");
        questionAnswers.add(true);
        questionIds.add(39);

        questionTexts.add("1.2 + 1.3 + 1.4 = 3.9");
        questionAnswers.add(true);
        questionIds.add(40);

        questionTexts.add("1.2 + 1.4 + 1.6 = 4.4");
        questionAnswers.add(false);
        questionIds.add(41);

        questionTexts.add("1.2 + 1.6  + 1.8 = 4.6");
        questionAnswers.add(true);
        questionIds.add(42);

        questionTexts.add("2.1 + 2.3 + 2.5 = 6.9");
        questionAnswers.add(true);
        questionIds.add(43);

        questionTexts.add("2.1 + 2.5 + 2.9 = 7.6");
        questionAnswers.add(false);
        questionIds.add(44);

        questionTexts.add("2.1 + 3.1 + 4.1 = 9.1");
        questionAnswers.add(false);
        questionIds.add(45);

        questionTexts.add("2.1 + 2.2 + 2.3 = 6.6");
        questionAnswers.add(true);
        questionIds.add(46);

        questionTexts.add("2.1 + 1.2 + 5 = 8.3");
        questionAnswers.add(true);
        questionIds.add(47);

        questionTexts.add("2.1 + 7 + 4.3 = 13.3");
        questionAnswers.add(false);
        questionIds.add(48);

        questionTexts.add("2.1 + 3 + 2.3 = 6.4");
        questionAnswers.add(false);
        questionIds.add(49);

        questionTexts.add("5.6 + 6.7 + 4 = 16.6");
        questionAnswers.add(false);
        questionIds.add(50);

        questionTexts.add("5.6 + 11 + 2 = 17.6");
        questionAnswers.add(false);
        questionIds.add(51);

        questionTexts.add("6.5 + 5 + 6 = 17.5");
        questionAnswers.add(true);
        questionIds.add(52);

        questionTexts.add("1+1+1+1+1+1+1+1 = 7");
        questionAnswers.add(false);
        questionIds.add(53);

        questionTexts.add("3+3+3+3+3+3+3+3 = 21");
        questionAnswers.add(false);
        questionIds.add(54);

        questionTexts.add("3+3+3+3+3+3+3+3+3 = 27");
        questionAnswers.add(true);
        questionIds.add(55);

        questionTexts.add("3+3+3+3+3+3+3+3 = 24");
        questionAnswers.add(true);
        questionIds.add(56);

        questionTexts.add("7+7+7+7+7+7+7+7+7 = 70");
        questionAnswers.add(false);
        questionIds.add(57);

        questionTexts.add("7+7+7+7+7+7+7+7 = 63");
        questionAnswers.add(false);
        questionIds.add(58);

        questionTexts.add("7+7+7+7+7+7+7+7+7 = 63");
        questionAnswers.add(true);
        questionIds.add(59);

        questionTexts.add("2.5 + 3.5 + 4.5 = 11.5");
        questionAnswers.add(false);
        questionIds.add(60);

        questionTexts.add("2.5 + 4.5 + 6.5 = 12.5");
        questionAnswers.add(false);
        questionIds.add(61);

        questionTexts.add("2.5 + 5.5 + 8.5 = 16.5 ");
        questionAnswers.add(true);
        questionIds.add(62);

        questionTexts.add("3.5 + 4.5 + 5.5 = 13.5");
        questionAnswers.add(true);
        questionIds.add(63);

        questionTexts.add("3.5 + 5.5 + 7.5 = 16.5");
        questionAnswers.add(true);
        questionIds.add(64);

        questionTexts.add("3.5 + 6.5 + 9.5 = 20.5");
        questionAnswers.add(false);
        questionIds.add(65);

        questionTexts.add("4.5 + 5.5 + 6.5 = 17.5");
        questionAnswers.add(false);
        questionIds.add(66);

        questionTexts.add("11-1-2-3-4-5 = -4");
        questionAnswers.add(true);
        questionIds.add(67);

        questionTexts.add("11-2-3-4-5-6 = -9");
        questionAnswers.add(true);
        questionIds.add(68);

        questionTexts.add("11-3-4-5-6-7 = -14");
        questionAnswers.add(true);
        questionIds.add(69);

        questionTexts.add("22-1-2-3-4-5 = 8");
        questionAnswers.add(false);
        questionIds.add(70);

        questionTexts.add("22-2-3-4-5-6 = 1");
        questionAnswers.add(false);
        questionIds.add(71);

        questionTexts.add("22-3-4-5-6-7 = -4");
        questionAnswers.add(false);
        questionIds.add(72);

        questionTexts.add("33-1-2-3-4-5-6 = 12");
        questionAnswers.add(true);
        questionIds.add(73);

        questionTexts.add("11+1+2+3+4+5 = 27");
        questionAnswers.add(false);
        questionIds.add(74);

        questionTexts.add("11+2+3+4+5+6 = 31");
        questionAnswers.add(true);
        questionIds.add(75);

        questionTexts.add("11-3-4-5-6+7 = 1");
        questionAnswers.add(false);
        questionIds.add(76);

        questionTexts.add("22+1+2+3+4+5 = 38");
        questionAnswers.add(false);
        questionIds.add(77);

        questionTexts.add("22+2+3+4+5+6 = 42");
        questionAnswers.add(true);
        questionIds.add(78);

        questionTexts.add("2 X 3 X 4 X 5= 120");
        questionAnswers.add(true);
        questionIds.add(79);

        questionTexts.add("3 X 4 X 5 X 6= 240");
        questionAnswers.add(false);
        questionIds.add(80);

        // Three seconds per equation, with a tick every 300 ms to update the bar.
        timer = new CountDownTimer(3000, 300) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Progress is the milliseconds left divided by 100, so 2700 ms left sets 27 and
                // 300 ms left sets 3.
                progressBar.setProgress((int) (millisUntilFinished/100));
            }

            @Override
            public void onFinish() {
                progressBar.setProgress(0);
                timer.cancel();

                String finalscore = scoreView.getText().toString();
                Intent intent = new Intent(Challenges_time.this,Challenge_time_score.class);
                intent.putExtra("finalscore",finalscore);
                startActivity(intent);
                finish();
            }
        };

    }


    @Override
    public void onStart() {
        super.onStart();
        // onStart runs again each time the activity comes back to the foreground, so returning
        // resets the quiz to the starting equation with score 0 and level 1.
        questionView.setText(questionTexts.get(startIndex));
        indexView.setText(String.valueOf(startIndex));
        // Hidden because it only stores the position for onClick to parse.
        indexView.setVisibility(View.INVISIBLE);
        scoreView.setText("0");
        levelCountView.setText("1");
        timer.start();
    }

    @Override
    public void onStop() {
        // Stops the countdown while the screen is not visible so it cannot end the game in the
        // background; onStart restarts it.
        timer.cancel();
        super.onStop();
    }
}
