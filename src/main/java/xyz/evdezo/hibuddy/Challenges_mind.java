/*
 * An Android screen that shows one numbered puzzle, chosen by the stage number in the launching
 * intent, and checks a typed numeric answer against it. onCreate applies the saved language, binds
 * every button to onClick, and picks the progress file name from the signed-in Firebase user. It
 * then fills two lists so that index i of the puzzles pairs with index i of the answers. onClick
 * dispatches on the pressed button: digits build the answer text, submit reports right or wrong,
 * menu records progress when the answer is right and returns to the stage menu, and hint opens the
 * hint screen for the shown stage. isAnswerCorrect serves both submit and menu, and depends on
 * stageNumber having been set in onCreate.
 */
package xyz.evdezo.hibuddy;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Challenges_mind extends AppCompatActivity implements View.OnClickListener {

    /**
     * Views bound in onCreate. answerText holds the typed digits that isAnswerCorrect parses, and
     * labelNumberText holds the stage label that the hint button parses back into a number.
     */
    TextView  labelText, puzzleText,warnText,answerText,labelNumberText;
    Button menuButton, hintButton, clearButton, submitButton, zeroButton, oneButton, twoButton, threeButton, fourButton, fiveButton, sixButton, sevenButton, eightButton, nineButton;
    /**
     * Parallel lists: stage n shows puzzles.get(n - 1) and is checked against answers.get(n - 1).
     * Both must therefore grow in the same order.
     */
    List<String> puzzles;
    List<Integer> answers;
    /**
     * One-based stage number, read from the intent and clamped to the puzzle count in onCreate.
     */
    Integer stageNumber;
    FirebaseAuth firebaseAuth;
    /**
     * Used as the SharedPreferences file name for stage progress. It stays "user" when nobody is
     * signed in, so all signed-out play shares one file.
     */
    private String userId = "user";
    /**
     * The "basicinfo" preferences, read only for the language setting.
     */
    SharedPreferences preferences;



    /**
     * Ends this screen when back is pressed, so it is not kept behind the screen the user returns
     * to.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }
    @Override
    public void onClick(View view) {

        // Clear resets to "0", not to an empty string, so the answer view is never blank after
        // clearing.
        if(view== clearButton){
            answerText.setText("0");
            warnText.setText("");
        }
        // Each digit button works the same way. An empty field takes the digit as its whole text;
        // otherwise the digit is appended, so 4 then 2 gives "42". After clear the text is "0", so
        // a following 7 gives "07", which Integer.valueOf still reads as 7.
        if(view== zeroButton){
            if(TextUtils.isEmpty(answerText.getText())){
                answerText.setText("0");
            }else {
                answerText.setText(answerText.getText().toString()+"0");
            }

        }
        if(view== oneButton){
            if(TextUtils.isEmpty(answerText.getText())){
                answerText.setText("1");
            }else {
                answerText.setText(answerText.getText().toString()+"1");
            }

        }
        if(view== twoButton){
            if(TextUtils.isEmpty(answerText.getText())){
                answerText.setText("2");
            }else {
                answerText.setText(answerText.getText().toString()+"2");
            }

        }
        if(view== threeButton){
            if(TextUtils.isEmpty(answerText.getText())){
                answerText.setText("3");
            }else {
                answerText.setText(answerText.getText().toString()+"3");
            }

        }
        if(view== fourButton){
            if(TextUtils.isEmpty(answerText.getText())){
                answerText.setText("4");
            }else {
                answerText.setText(answerText.getText().toString()+"4");
            }

        }
        if(view== fiveButton){
            if(TextUtils.isEmpty(answerText.getText())){
                answerText.setText("5");
            }else {
                answerText.setText(answerText.getText().toString()+"5");
            }

        }
        if(view== sixButton){
            if(TextUtils.isEmpty(answerText.getText())){
                answerText.setText("6");
            }else {
                answerText.setText(answerText.getText().toString()+"6");
            }

        }
        if(view== sevenButton){
            if(TextUtils.isEmpty(answerText.getText())){
                answerText.setText("7");
            }else {
                answerText.setText(answerText.getText().toString()+"7");
            }

        }
        if(view== eightButton){
            if(TextUtils.isEmpty(answerText.getText())){
                answerText.setText("8");
            }else {
                answerText.setText(answerText.getText().toString()+"8");
            }

        }
        if(view== nineButton){
            if(TextUtils.isEmpty(answerText.getText())){
                answerText.setText("9");
            }else {
                answerText.setText(answerText.getText().toString()+"9");
            }

        }
        if(view== submitButton){
            // Text that is empty or does not fit in an int counts as a wrong answer. The
            // == compares Integer objects, which match equal values only within the boxed cache
            // range -128 to 127. Every stored answer lies inside that range.
            if(isAnswerCorrect()){
                // The message strings come from resources, so they follow the locale set in
                // onCreate.
                warnText.setText(getResources().getString(R.string.cm));
                warnText.setTextColor(Color.GREEN);
            }else{
                warnText.setText(getResources().getString(R.string.cm1));
                warnText.setTextColor(Color.RED);
            }
        }
        // The answer is checked again here rather than relying on submit, so a correct entry
        // unlocks the next stage even if submit was never pressed.
        if(view==menuButton){
            if(isAnswerCorrect()){
                // Unlock the next stage for this user if it is not unlocked yet
                SharedPreferences recall = getSharedPreferences(userId,MODE_PRIVATE);
                // A missing key reads as 1, meaning only the first stage is open.
                int levelDone = recall.getInt("mc_stage_done",1);
                // Progress only moves forward. Solving stage 3 with a stored value of 2 writes 4,
                // while a stored value of 6 is left as it is, so replaying an early stage never
                // locks later ones.
                if(levelDone<(stageNumber+1)){
                    SharedPreferences.Editor editor = recall.edit();
                    editor.putInt("mc_stage_done",(stageNumber+1));
                    // commit writes synchronously, so the new value is on disk before the menu
                    // screen is started below.
                    editor.commit();
                }
                Intent intent = new Intent(this, Challenges_mind_menu.class);
                // Only this branch sets FLAG_ACTIVITY_SINGLE_TOP, which lets the system reuse a
                // menu instance already at the top of the stack; the wrong-answer branch always
                // starts a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                this.finish();
            }else{
                startActivity(new Intent(this, Challenges_mind_menu.class));
                this.finish();
            }
        }
        if(view==hintButton){
            Intent intent = new Intent(this, Challenges_mind_hint.class);
            // The label text is parsed back into a number, and Integer.valueOf drops the leading
            // zero. For example, "07" becomes 7 and "012" becomes 12, which is the number the hint
            // screen compares against.
            intent.putExtra("labelno",Integer.valueOf(labelNumberText.getText().toString()));
            startActivity(intent);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView runs before the locale change, so text already inflated from the layout
        // keeps the old locale. Only resources looked up later, such as the submit messages, use
        // the chosen language.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_challenges_mind);
        // Apply the language chosen by the user, if any
        preferences = getSharedPreferences("basicinfo", Context.MODE_PRIVATE);
        String language = preferences.getString("language",null);
        if (language != null){
            Locale locale = new Locale(language);
            Resources resources = getResources();
            DisplayMetrics dm = resources.getDisplayMetrics();
            Configuration conf = resources.getConfiguration();
            // Setting conf.locale and calling updateConfiguration changes the resources that this
            // activity uses from here on.
            conf.locale = locale;
            resources.updateConfiguration(conf,dm);
        }
        labelText = findViewById(R.id.txt_label);
        puzzleText = findViewById(R.id.txt_puzzle);
        warnText = findViewById(R.id.txt_warn);
        answerText = findViewById(R.id.txt_ans);
        labelNumberText = findViewById(R.id.txt_label_no);
        menuButton = findViewById(R.id.btn_menu);
        hintButton = findViewById(R.id.btn_hint);
        clearButton = findViewById(R.id.btn_x);
        submitButton =  findViewById(R.id.btn_submit);
        zeroButton = findViewById(R.id.btn_zero);
        oneButton = findViewById(R.id.btn_one);
        twoButton = findViewById(R.id.btn_two);
        threeButton = findViewById(R.id.btn_three);
        fourButton = findViewById(R.id.btn_four);
        fiveButton = findViewById(R.id.btn_five);
        sixButton = findViewById(R.id.btn_six);
        sevenButton = findViewById(R.id.btn_seven);
        eightButton = findViewById(R.id.btn_eight);
        nineButton = findViewById(R.id.btn_nine);


        menuButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        hintButton.setOnClickListener(this);
        zeroButton.setOnClickListener(this);
        oneButton.setOnClickListener(this);
        twoButton.setOnClickListener(this);
        threeButton.setOnClickListener(this);
        fourButton.setOnClickListener(this);
        fiveButton.setOnClickListener(this);
        sixButton.setOnClickListener(this);
        sevenButton.setOnClickListener(this);
        eightButton.setOnClickListener(this);
        nineButton.setOnClickListener(this);
        firebaseAuth = FirebaseAuth.getInstance();
        // Without a signed-in user, userId keeps its default "user".
        if (firebaseAuth.getCurrentUser() != null) {
            userId = firebaseAuth.getCurrentUser().getDisplayName();
            // A name holding "/" cannot name a file, so the uid names it instead.
            if (userId != null && userId.contains("/")) {
                userId = firebaseAuth.getCurrentUser().getUid();
            }
        }
        // The puzzles that span several lines join their rows with the platform line separator, so
        // each equation shows on its own line in puzzleText. There are 24 puzzle and answer pairs.
        puzzles = new ArrayList<>();
        answers = new ArrayList<>();
        String p1="5  =  30" + System.getProperty("line.separator") + "6  =  42" + System.getProperty("line.separator") + "7  =  56" + System.getProperty("line.separator") + "8  =  72"+ System.getProperty("line.separator") + "9  =  ?";
        puzzles.add(p1);
        answers.add(90);
        puzzles.add("I bought a diary and pen for Rs 110. The pen cost Rs 100 less then the diary. What is the cost of diary ?");
        answers.add(105);
        String p3= "5, 6, 7 =  12" + System.getProperty("line.separator") + "6, 7, 8 =  21" + System.getProperty("line.separator") + "7, 8, 9  =  32" + System.getProperty("line.separator") + "8, 9, 10  =  45" + System.getProperty("line.separator") + "9, 10, 11  =  ?";
        puzzles.add(p3);
        answers.add(60);
        puzzles.add("My farmhouse has only pigs and hens. There are total 60 eyes and 86 legs. How many hens are there ?");
        answers.add(17);
        puzzles.add("1, 9, 17, 33, 49, 73, ?");
        answers.add(97);
        String p6= "SHARP  =  58034" + System.getProperty("line.separator") + "PUSH   =  4658" + System.getProperty("line.separator") + "RU     =  ?" + System.getProperty("line.separator");
        puzzles.add(p6);
        answers.add(36);
        puzzles.add("A,B,C,D,E,F are six members of a family. C is sister of F. B is brother of E's husband. D is father of A and grandfatherof F. There are 2 fathers, 3 brothers and one mother in family. Total male members in the family are ....?");
        answers.add(4);
        String p8= "12   *   8    =    72" + System.getProperty("line.separator") + "16   *   7    =   200"+ System.getProperty("line.separator") + "25   *   21   =   163"+ System.getProperty("line.separator") + "10   *   5    =     ?" + System.getProperty("line.separator");
        puzzles.add(p8);
        answers.add(70);
        puzzles.add("If 25th of August in a year is thursday. The number of Mondays in that month will be ....?");
        answers.add(5);
        puzzles.add("In a Lawn Tennis tournament 30 players are participating. All matches are singles and knockout. How many total matches wil be played to determine the winner ?");
        answers.add(29);
        String p11="The result of following multipliation will yield how many zeros ?" + System.getProperty("line.separator") + "5 X 10 X 15 X 20 X 25 X 30 X 35 X 40 X 45 X 50 ";
        puzzles.add(p11);
        answers.add(8);
        puzzles.add("There are two whole numbers. Difference of their square is a cube and difference of their cube is a square. If one number is 6, them what is another no ?");
        answers.add(10);
        String p12= " AAA   *   AAA  =  7AA544"+ System.getProperty("line.separator") + "Then  A = ?";
        puzzles.add(p12);
        answers.add(8);
        puzzles.add("Grass of my farmouse grows at an even rate. It is learnt that 40 cows can graze on it for 40 days before the grass is exhausted, but 30 cows can graze for 60 days. For how many days 20 cows can graze on it ?");
        answers.add(120);
        String p14="987  +  0  = 64" + System.getProperty("line.separator") + "879  +  0  = 53" + System.getProperty("line.separator") + "798  +  0  = 75" + System.getProperty("line.separator") + "789  +  0  = ?" + System.getProperty("line.separator");
        puzzles.add(p14);
        answers.add(64);
        String p15="A   A   6"+ System.getProperty("line.separator") + "A   A   7"+ System.getProperty("line.separator") + "5   A   8"+ System.getProperty("line.separator") + "-----------" + System.getProperty("line.separator") + "1 A  A  1" + System.getProperty("line.separator") + "------------" + System.getProperty("line.separator") + "Then  A = ?";
        puzzles.add(p15);
        answers.add(4);
        puzzles.add("A fruit seller recovers the cost of 25 apples by selling 20 apples. What is his percentage profit ?");
        answers.add(25);
        String p17="Find the missing number in sequence :"+ System.getProperty("line.separator")+"?, 20, 45, 110, 300, 930, 3290";
        puzzles.add(p17);
        answers.add(10);
        puzzles.add("Ram, Shyam, and Robin race each other in a 100 meters race. All of them run at a constant speed throughout the race.Ram beats Shyam by 20 meters.Shyam beats Robin by 20 meters.How many meters does Ram beat Robin by ?");
        answers.add(36);
        puzzles.add("At a family party, a grandfather, a grandmother, two fathers, two mothers, four children, three grandchildren, one brother, two sisters, two sons, two daughters, one father-in-law, one mother-in-law, and one daughter-in-law, sit at a table. At least how many people are sitting at the table?");
        answers.add(7);
        String p20="Here are three answers:" + System.getProperty("line.separator") + "1. Answer 1" + System.getProperty("line.separator") + "2. Answer 1 OR 2" + System.getProperty("line.separator") + "3. Answer 2 OR 3" + System.getProperty("line.separator") + "There is only one correct answer to this question. Which answer is this?";
        puzzles.add(p20);
        answers.add(3);
        String p21="3 -  GNQ  - 8" + System.getProperty("line.separator") + "3 -  RBS  - 9" + System.getProperty("line.separator") + "4 -  TUA  - 2" + System.getProperty("line.separator") + "2 -  FPC  - ?" + System.getProperty("line.separator") + "Which no will replace question mark ?";
        puzzles.add(p21);
        answers.add(5);
        String p22="moolokarn means blue sky" + System.getProperty("line.separator") + "wilkospadi means bicycle race" + System.getProperty("line.separator") + "moolowilko means blue bicycle" + System.getProperty("line.separator") + "Which word could mean racecar?" + System.getProperty("line.separator") + "1. wilkozwet; 2. spadiwilko" + System.getProperty("line.separator") + "3. moolobreil; 4. spadivolo";
        puzzles.add(p22);
        answers.add(4);
        puzzles.add("One person has some money in his pocket. He visits five temple on the way. As soon as he enters a temple, his money gets double and he offers Rs. 101 in each temple. Thus his pocket is left with Rs 37 after he returns from the fifth temple.How much money he had initially ?");
        answers.add(99);

        // The stage is read only when the intent carries extras; "newstage" defaults to 1 if the
        // extras lack that key.
        if(getIntent().getExtras()!=null){
            stageNumber = getIntent().getIntExtra("newstage",1);
            // The label is always "0" plus the number, so stage 7 shows "07" and stage 15 shows
            // "015".
            labelNumberText.setText("0"+stageNumber);
            // Converts the one-based stage into a zero-based list index.
            Integer stage = stageNumber-1;
            // Stages beyond the last puzzle fall back to the last one
            if(stageNumber>puzzles.size()){
                // With 24 puzzles, a requested stage 30 gives index 23: the last puzzle is shown
                // and stageNumber becomes 24. Answer checks and progress then use stage 24, while
                // the label still reads "030".
                Integer newStage = puzzles.size()-1;
                stageNumber = puzzles.size();
                puzzleText.setText(puzzles.get(newStage));
            }else{
                puzzleText.setText(puzzles.get(stage));
            }
        }
    }
    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Compares the parsed answer with the entry at stageNumber - 1, the same index used to pick
     * the puzzle, so it always checks against the puzzle on screen.
     */
    private boolean isAnswerCorrect() {
        try {
            return Integer.valueOf(answerText.getText().toString())==answers.get(stageNumber-1);
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
