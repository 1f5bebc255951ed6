/*
 * Drives the challenge screens under Robolectric. Each test opens Challenges_type with a plain
 * intent, clicks a view, takes the intent that screen started and opens it through the Screens
 * rule, so every hop also checks which class was started. The time quiz is played by evaluating
 * each shown equation with holds and pressing the matching or the opposite button. Scores, high
 * scores and unlocked stages are then read back from shared preferences. Timed screens are moved
 * on by advancing the main looper's clock instead of waiting in real time.
 */
package xyz.evdezo.hibuddy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static xyz.evdezo.hibuddy.Screens.text;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

/** Job 24: the challenges, opened on Challenges_type as the device opens it, then through the app's own starts. */
@RunWith(RobolectricTestRunner.class)
public class ChallengeJobsTest {
    /**
     * The application whose shared preferences the tests read scores and stages from.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built with signingOut; tests that need a named player sign in themselves through SignIn.
     */
    @Rule
    public final Screens screens = new Screens().signingOut();

    /** Clicks a view of the screen and opens the screen it starts, checking its class. */
    private <T extends Activity> T follow(Activity from, int viewId, Class<T> next) {
        // The click has to come first so the screen has a started intent queued for follow to
        // take.
        from.findViewById(viewId).performClick();
        return follow(from, next);
    }

    private <T extends Activity> T follow(Activity from, Class<T> next) {
        // This takes the oldest started intent not yet taken; if the screen started nothing it is
        // null and getComponent throws, which fails the test.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(next.getName(), intent.getComponent().getClassName());
        // The started screen is opened with the very intent it was given, so its extras reach it.
        return screens.open(next, intent);
    }

    private Challenges_type challengesMenu() {
        return screens.open(Challenges_type.class, new Intent(app, Challenges_type.class));
    }

    private static void idle(long ms) {
        // Runs every main-looper task due within ms of virtual time, so the app's delayed steps
        // fire without a real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Whether a quiz line such as "7 X 1.2 = 8.4" or "19 - 8 -7 -6 = 2" holds (left to right). */
    private static boolean holds(String question) {
        // Only the left side is computed. For "7 X 1.2 = 8.4" the left becomes "7X1.2": 7 is added
        // to 0, 'X' becomes the operator, 7 × 1.2 gives 8.4, which is compared with 8.4.
        String[] sides = question.split("=");
        String left = sides[0].replace(" ", "");
        // Starting at 0 with '+' makes the first number simply taken as the running value.
        double value = 0;
        char op = '+';
        int i = 0;
        while (i < left.length()) {
            int j = i;
            while (j < left.length() && (Character.isDigit(left.charAt(j)) || left.charAt(j) == '.')) j++;
            double n = Double.parseDouble(left.substring(i, j));
            // Operators apply strictly left to right with no precedence; any operator other than
            // '+', '-' or 'X' is treated as division.
            value = op == '+' ? value + n : op == '-' ? value - n : op == 'X' ? value * n : value / n;
            // The character right after a number is the next operator, and i = j + 1 steps over it
            // to the next number.
            if (j < left.length()) op = left.charAt(j);
            i = j + 1;
        }
        // The 1e-9 tolerance absorbs double rounding in products such as 7 × 1.2.
        return Math.abs(value - Double.parseDouble(sides[1].trim())) < 1e-9;
    }

    /** Answers `rights` questions rightly, then one wrongly; returns the score screen and the expected score. */
    private Challenge_time_score playTimeQuiz(int rights, int[] expected) {
        Challenges_time quiz = follow(challengesMenu(), R.id.lay_time_challenge, Challenges_time.class);
        expected[0] = 0;
        // Runs rights + 1 times: `rights` right answers, then the last pass (k == rights) is the
        // wrong one that ends the game.
        for (int k = 0; k <= rights; k++) {
            boolean truth = holds(text(quiz, R.id.txt_sawal));
            int index = Integer.parseInt(text(quiz, R.id.level));
            boolean right = k < rights;
            // truth == right picks the button. A line that holds, answered rightly, gets
            // btn_correct; a line that does not hold gets btn_incorrect when the answer should be
            // right, and btn_correct when it should be wrong.
            quiz.findViewById(truth == right ? R.id.btn_correct : R.id.btn_incorrect).performClick();
            // The expected score is the triangular number of the question's position. If the last
            // right question shows index 2, the score is 3 × 4 / 2 = 6.
            if (right) expected[0] = (index + 1) * (index + 2) / 2;
        }
        // The wrong answer is what makes the quiz start its score screen.
        return follow(quiz, Challenge_time_score.class);
    }

    @Test
    public void timeQuizScoresTheAnsweredQuestionsAndKeepsEachPlayersHighScore() {
        SignIn.throughEmailLink("challenges timea", "challenges1a@gmail.com");
        // The display name names the preferences file that holds this player's time-quiz high
        // score.
        String first = FirebaseAuth.getInstance().getCurrentUser().getDisplayName();
        int[] expected = new int[1];
        Challenge_time_score score = playTimeQuiz(3, expected);
        // A score of zero would make the later keeps-the-high-score checks pass trivially.
        assertTrue(expected[0] > 0);
        assertEquals("Your score: " + expected[0], text(score, R.id.txt_fscore));
        assertEquals(expected[0], app.getSharedPreferences(first, 0).getInt("hscore_ct", -1));

        // a worse game of the same player keeps the high score
        playTimeQuiz(0, new int[1]);
        // A zero-score replay must not lower the stored hscore_ct.
        assertEquals(expected[0], app.getSharedPreferences(first, 0).getInt("hscore_ct", -1));

        // A second player gets a separate preferences file, named by the display name given here.
        SignIn.throughEmailLink("challenges timeb", "challenges1b@gmail.com");
        Challenge_time_score other = playTimeQuiz(0, new int[1]);
        assertEquals("Your score: 0", text(other, R.id.txt_fscore));
        assertEquals(0, app.getSharedPreferences("challenges timeb", 0).getInt("hscore_ct", -1));
        // The first player's high score is untouched by the other player's game.
        assertEquals(expected[0], app.getSharedPreferences(first, 0).getInt("hscore_ct", -1));
    }

    @Test
    public void timeQuizLeftWithBackStartsNoScreenWhenItsTimeRunsOut() {
        SignIn.throughEmailLink("challenges timec", "challenges1c@gmail.com");
        Challenges_time quiz = follow(challengesMenu(), R.id.lay_time_challenge, Challenges_time.class);
        quiz.onBackPressed();
        // Back starts Challenges_type straight away.
        assertEquals(Challenges_type.class.getName(), shadowOf(quiz).getNextStartedActivity().getComponent().getClassName());
        // 3.5 s of scheduled tasks run; whatever the quiz had queued in that span must start no
        // further screen.
        idle(3500);
        assertNull(shadowOf(quiz).getNextStartedActivity());
    }

    @Test
    public void memoryGamesOfEachLevelScoreTheRememberedCodes() {
        // Three parallel arrays indexed by level: the level button, the game screen it starts, and
        // the preferences key of that game's high score.
        int[] buttons = {R.id.btn_easy, R.id.btn_hard, R.id.btn_veryhard};
        List<Class<? extends Activity>> games = List.of(Challenges_memory_easy.class, Challenges_memory_hard.class, Challenges_memory.class);
        String[] keys = {"hscore_cm_easy", "hscore_cm_hard", "hscore_cm"};
        for (int level = 0; level < 3; level++) {
            challenge_memory_levels levels = follow(challengesMenu(), R.id.lay_memory_challenge, challenge_memory_levels.class);
            Activity game = follow(levels, buttons[level], games.get(level));
            // Start shows a one-character code and keeps submit hidden.
            game.findViewById(R.id.btn_start).performClick();
            String code = text(game, R.id.txt_string);
            assertEquals(1, code.length());
            View submit = game.findViewById(R.id.btn_submit);
            assertEquals(View.INVISIBLE, submit.getVisibility());
            // After 3.1 s of looper time the code is cleared and submit is shown.
            idle(3100);
            assertEquals("", text(game, R.id.txt_string));
            assertEquals(View.VISIBLE, submit.getVisibility());
            ((TextView) game.findViewById(R.id.txt_ans)).setText(code.toLowerCase());
            // The answer is the lowercased code, so the check must not depend on letter case.
            submit.performClick();
            assertEquals("Corrrrrect !!", text(game, R.id.txt_warn));
            // One right round gives a score shown as "03".
            assertEquals("03", text(game, R.id.txt_scoreno));

            // The next round shows a code one character longer.
            game.findViewById(R.id.btn_next).performClick();
            assertEquals(2, text(game, R.id.txt_string).length());
            idle(3100);
            ((TextView) game.findViewById(R.id.txt_ans)).setText("0");
            // "0" is a wrong answer, so submitting ends the game and starts the score screen.
            game.findViewById(R.id.btn_submit).performClick();
            Challenge_memory_score score = follow(game, Challenge_memory_score.class);
            assertEquals("Your score: 03", text(score, R.id.txt_fscore));
            // Memory high scores go to the "user" preferences file, not to a per-player one.
            assertEquals(3, app.getSharedPreferences("user", 0).getInt(keys[level], -1));
        }
    }

    @Test
    public void mindPuzzleSolvedUnlocksTheNextStageAndShowsItsHint() {
        SignIn.throughEmailLink("challenges mind", "challenges3@gmail.com");
        Challenges_mind_menu menu = follow(challengesMenu(), R.id.lay_mind_challenge, Challenges_mind_menu.class);
        // Stage 2 is locked until stage 1 is solved.
        assertFalse(menu.findViewById(R.id.btn_lbl2).isEnabled());
        Challenges_mind stage = follow(menu, R.id.btn_lbl1, Challenges_mind.class);

        // Submitting with nothing typed shows the cm1 warning.
        stage.findViewById(R.id.btn_submit).performClick();
        assertEquals(app.getString(R.string.cm1), text(stage, R.id.txt_warn));
        Challenges_mind_hint hint = follow(stage, R.id.btn_hint, Challenges_mind_hint.class);
        assertEquals("Hint for stage 1", text(hint, R.id.txt_label));
        assertEquals("5 X 6 = 30; 6 X 7 = 42", text(hint, R.id.txt_hint));

        // The keypad digits are typed in order before submitting.
        stage.findViewById(R.id.btn_nine).performClick();
        stage.findViewById(R.id.btn_zero).performClick();
        stage.findViewById(R.id.btn_submit).performClick();
        assertEquals(app.getString(R.string.cm), text(stage, R.id.txt_warn));
        Challenges_mind_menu again = follow(stage, R.id.btn_menu, Challenges_mind_menu.class);
        // Solving stage 1 stores 2 as mc_stage_done in the player's preferences.
        assertEquals(2, app.getSharedPreferences("challenges mind", 0).getInt("mc_stage_done", -1));
        assertTrue(again.findViewById(R.id.btn_lbl2).isEnabled());
        // Only the next stage unlocks; stage 3 stays disabled.
        assertFalse(again.findViewById(R.id.btn_lbl3).isEnabled());
        // The stage button passes its stage to Challenges_mind as the "newstage" extra.
        assertEquals(2, follow(again, R.id.btn_lbl2, Challenges_mind.class).getIntent().getIntExtra("newstage", -1));
    }
}
