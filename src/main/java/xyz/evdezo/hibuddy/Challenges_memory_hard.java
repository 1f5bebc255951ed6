/*
 * Plays the letter-only memory game. A random code of capitals is flashed for a timed period and
 * must then be typed back. Each correct answer lengthens the code by one letter and may extend the
 * viewing time. Start opens the first round, the countdown's end shows submit, a correct answer
 * shows next, and a wrong answer passes the displayed score with "hardlevel" 2 to
 * Challenge_memory_score. Progress lives in level, score and timeLimit and is never reset on this
 * screen.
 */
package xyz.evdezo.hibuddy;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Random;

public class Challenges_memory_hard extends AppCompatActivity implements View.OnClickListener{

    private Button startButton,submitButton,nextButton;
    private ProgressBar progressBar;

    private TextView questionText,warningText,scoreText;

    private EditText answerInput;

    /**
     * level is the length of the next code, and timeLimit is how many milliseconds it stays
     * visible.
     */
    private int level=1,score=0,timeLimit=3000;

    String answer="";

    CountDownTimer countDownTimer;



    private String generateCode(int n) {
        String AB = "ABCDEFGHJKLMNPQRSTUVWXYZ";
        Random rnd = new Random();
        StringBuilder sb = new StringBuilder(n);
        for (int i = 0; i < n; i++)
            sb.append(AB.charAt(rnd.nextInt(24)));
        return sb.toString();
    }


    private void startTimer(int timelimit)
    {
        progressBar.setProgress(100);


        countDownTimer= new CountDownTimer(timelimit, 100) {

            public void onTick(long millisUntilFinished) {

                // 30 ms per unit makes 3000 ms read as 100; at a 9000 ms limit the first tick asks
                // for about 300.
                progressBar.setProgress((int)(millisUntilFinished/30));
            }

            // Submit appears only after the code is blanked, so the player answers from memory.
            public void onFinish() {
                progressBar.setProgress(0);
                countDownTimer.cancel();
                questionText.setText("");
                submitButton.setVisibility(View.VISIBLE);


            }
        }.start();


    }


    @Override
    public void onClick(View v) {



        if (v == startButton)

        {

            answer=generateCode(level);
            questionText.setText(answer);
            startTimer(timeLimit);
            startButton.setVisibility(View.INVISIBLE);
        }


        if(v == submitButton)

        {
            if(TextUtils.isEmpty(answerInput.getText())){

                warningText.setText("Type Your Answer !");
                return;
            }

            // All code letters are capitals, so upper-casing lets an answer typed in lowercase
            // still match.
            if(answer.equals(answerInput.getText().toString().toUpperCase())){

                warningText.setText("Corrrrrect !!");
                warningText.setTextColor(Color.WHITE);

                level++;


                nextButton.setVisibility(View.VISIBLE);
                submitButton.setVisibility(View.INVISIBLE);

                // Triangular number of the new level: two correct answers reach level 3 and score
                // 6.
                score= level*(level+1)/2;



                // Same rising thresholds as the easy version, with a top limit of 9000 ms: level 8
                // gives 36 and 5000 ms, level 10 gives 55 and 7000 ms, level 12 gives 78 and 9000
                // ms.
                if(score>20)
                {
                    timeLimit=4000;

                }
                if(score>30) {

                    timeLimit=5000;

                }

                if(score>40) {

                    timeLimit=6000;

                }

                if(score>50) {

                    timeLimit=7000;

                }

                if(score>70) {

                    timeLimit=9000;

                }

                // Prefixes "0", so a score of 36 shows as "036", and that label text is what gets
                // forwarded.
                String sco="0"+score;
                scoreText.setText(sco);



            }
            else{
                warningText.setText("Wrong Try Again !");
                warningText.setTextColor(Color.WHITE);

                nextButton.setVisibility(View.INVISIBLE);

                String scoreString= scoreText.getText().toString();
                Intent intent=new Intent(this,Challenge_memory_score.class);
                intent.putExtra("fscore",scoreString);
                // Marks this run with "hardlevel" 2 next to the score text.
                intent.putExtra("hardlevel",2);
                startActivity(intent);
                finish();
            }

        }

        if(v == nextButton)
        {
            warningText.setText("");
            answerInput.setText("");
            answer="";

            questionText.setText("");
            // The old countdown is already over, because next only shows after the timer revealed
            // submit and the answer was right.
            answer=generateCode(level);
            questionText.setText(answer);
            startTimer(timeLimit);

        }

    }

  @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_challenges_memory_hard);

        startButton=findViewById(R.id.btn_start);
        startButton.setOnClickListener(this);

        submitButton=findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);

        nextButton=findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);

        // Starts with submit and next hidden, so pressing start is the only way in.
        nextButton.setVisibility(View.INVISIBLE);

        submitButton.setVisibility(View.INVISIBLE);

        progressBar=findViewById(R.id.progres);
        questionText=findViewById(R.id.txt_string);
        warningText=findViewById(R.id.txt_warn);

        answerInput=findViewById(R.id.txt_ans);

        scoreText=findViewById(R.id.txt_scoreno);

        progressBar.setProgress(100);

    }
}
