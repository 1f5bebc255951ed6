/*
 * Shows the hint for one mind-challenge stage, chosen by the "labelno" integer extra that the
 * puzzle screen passes. onCreate inflates the layout and routes the back button through
 * onBackPressed. It sets the heading to a resource string followed by the number, then picks the
 * hint text through a chain of equality checks on that number. A number outside 1 to 24 leaves the
 * hint view with the text the layout gives it.
 */
package xyz.evdezo.hibuddy;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

public class Challenges_mind_hint extends AppCompatActivity implements View.OnClickListener{
    /**
     * labelText shows the heading and hintText the chosen hint. labelNumber is the stage number
     * taken from the intent.
     */
    private TextView labelText, hintText;
    private Button backButton;
    private List<String> hints;
    private int labelNumber;

    @Override
    public void onBackPressed() {
        // Closes the hint screen so back returns to the puzzle screen that started it.
        super.onBackPressed();
        this.finish();
    }
    @Override
    public void onClick(View view) {
        // The back button goes through onBackPressed, so it and the system back key close the
        // screen the same way.
        if(view==backButton){
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_challenges_mind_hint);
        backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        labelText = findViewById(R.id.txt_label);
        hintText = findViewById(R.id.txt_hint);
        hints = new ArrayList<>();
        hints.add("5 X 6 = 30; 6 X 7 = 42");
        hints.add("Cost of pen = Rs 5");
        hints.add("5 X 5 - 6 -7 = 12; 6 X 6 - 7 - 8 = 21");
        hints.add("5 X 5 - 6 -7 = 12; 6 X 6 - 7 - 8 = 21");
        hints.add("1+8=9;9+8=17;17+16=33;33+16=49;49+24=73");
        hints.add("s=5,r=3,u=6,h=8");
        hints.add("A is husband of E. A and B are bother. F is son of A. so total male = 4");
        // The two equations are joined with the platform line separator so they display on two
        // lines. The same string is also the text shown for label 8.
        String eightPuzzle = "12*12 - (8*9) =72" + System.getProperty("line.separator") + "16*16 -(7*8) = 200";
        hints.add(eightPuzzle);
        hints.add("Total 05 Mondays");
        hints.add("Total 29 matches !");
        hints.add("Total 8 zeros !");
        hints.add("10");
        hints.add("888 * 888 = 788544");
        hints.add("120 days. Logic == 40 * 40 = 1600 but 60 * 30 = 1800. Actual grass = 1200 cows-days. It also means in 20 days grass grows equal to 200 grass-cow days.It means daily grass grows for 10 cows. It means 10 cows can graze forever.");
        hints.add("80 -9-7 = 64; 70-8-9 = 53; 90-8-7=75");
        hints.add("446+447+548=1441");
        hints.add("25");
        hints.add("10*1 + 10 = 20; 20*1.5 + 15 = 45; 45*2 + 20 = 110");
        hints.add("When Ram finishes the race, Robin will be 36 Mtrs behind him !");
        hints.add("For any combination, minimum 07 different person will be required");
        hints.add("In each row, add together the numerical values of the 3 central letters to give a 2 digit sum, and put this 2 digit sum in the left and right hand boxes at the end of the rows.");
        hints.add("4");
        hints.add("99");

        if(getIntent().getExtras()!=null){
            // Defaults to 1 when extras exist but lack "labelno". The puzzle screen sends the
            // value it parsed from its label, so stage 5 arrives as 5.
            labelNumber = getIntent().getIntExtra("labelno",1);
            // The heading has no leading zero, unlike the puzzle screen's label. For example,
            // labelno 5 gives the cmh string followed directly by "5".
            labelText.setText(getResources().getString(R.string.cmh)+labelNumber);
            // The checks are separate ifs, not else-ifs, but the compared values are all distinct,
            // so at most one of them sets the hint text.
            if(labelNumber == 1){
                hintText.setText("5 X 6 = 30; 6 X 7 = 42");
            }
            if(labelNumber == 2){
                hintText.setText("Cost of pen = Rs 5");
            }
            if(labelNumber == 3){
                hintText.setText("5 X 5 - 6 -7 = 12; 6 X 6 - 7 - 8 = 21");
            }
            if(labelNumber == 4){
                hintText.setText("Hens = 17; Pigs = 13");
            }
            if(labelNumber == 5){
                hintText.setText("1+8=9;9+8=17;17+16=33;33+16=49;49+24=73");
            }
            if(labelNumber == 6){
                hintText.setText("s=5,r=3,u=6,h=8");
            }
            if(labelNumber == 7){
                hintText.setText("A is husband of E. A and B are bother. F is son of A. so total male = 4");
            }
            if(labelNumber == 8){
                hintText.setText(eightPuzzle);
            }
            if(labelNumber == 9){
                hintText.setText("Total 05 Mondays");
            }
            if(labelNumber == 10){
                hintText.setText("Total 29 matches !");
            }
            if(labelNumber == 11){
                hintText.setText("Total 8 zeros !");
            }
            if(labelNumber == 12){
                hintText.setText("10");
            }
            if(labelNumber == 13){
                hintText.setText("888 * 888 = 788544");
            }
            if(labelNumber == 14){
                hintText.setText("120 days. Logic == 40 * 40 = 1600 but 60 * 30 = 1800. Actual grass = 1200 cows-days. It also means in 20 days grass grows equal to 200 grass-cow days.It means daily grass grows for 10 cows. It means 10 cows can graze forever.");
            }
            if(labelNumber == 15){
                hintText.setText("80 -9-7 = 64; 70-8-9 = 53; 90-8-7=75");
            }
            if(labelNumber == 16){
                hintText.setText("446+447+548=1441");
            }
            if(labelNumber == 17){
                hintText.setText("25");
            }
            if(labelNumber == 18){
                hintText.setText("10*1 + 10 = 20; 20*1.5 + 15 = 45; 45*2 + 20 = 110");
            }
            if(labelNumber == 19){
                hintText.setText("When Ram finishes the race, Robin will be 36 Mtrs behind him !");
            }
            if(labelNumber == 20){
                hintText.setText("For any combination, minimum 07 different person will be required");
            }
            if(labelNumber == 21){
                // The hint for label 21 works by elimination: answers 1 and 2 would each make a
                // second answer true, which leaves only answer 3.
                hintText.setText("If answer 1 would be correct, then answer 2 (Answer 1 or 2) would also be correct. If answer 2 would be correct, then answer 3 (Answer 2 or 3) would also be correct. This leads to the conclusion that if either answer 1 or answer 2 would be the correct answer, there are at least two correct answers. This contradicts with the statement there is only one correct answer to this question. If answer 3 would be correct, then there are no contradictions.Therefore, the solution is answer 3.");
            }
            if(labelNumber == 22){
                // This hint describes the letter rule for label 22 in words and does not give the
                // number.
                hintText.setText("In each row, add together the numerical values of the 3 central letters to give a 2 digit sum, and put this 2 digit sum in the left and right hand boxes at the end of the rows.");
            }
            if(labelNumber == 23){
                hintText.setText("4");
            }
            if(labelNumber == 24){
                hintText.setText("99");
            }

        }

    }
    @Override
    public void onStart() {
        super.onStart();
    }
}
