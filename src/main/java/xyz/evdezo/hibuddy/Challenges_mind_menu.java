/*
 * Shows a menu of 24 stage buttons and lets the user open only the stages their saved progress
 * allows. onCreate first applies a language saved in the "basicinfo" preferences, then inflates
 * the layout, binds the buttons, routes every click to onClick and disables buttons 2 to 24.
 * unlockStages then reads the progress integer "mc_stage_done" from a preferences file named by
 * userId, and enables and colours the buttons that progress has reached. The Firebase sign-in
 * lookup sets userId only after the first unlockStages call, so the onResume call that follows
 * onCreate is the first one to read the signed-in user's file. A click starts Challenges_mind with
 * the chosen stage number in the "newstage" extra.
 */
package xyz.evdezo.hibuddy;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;

import java.util.Locale;

/**
 * The activity is its own click listener: every level button registers this object, and onClick
 * tells the buttons apart by reference. Clicking level 1 is the only case that also closes this
 * menu.
 */
public class Challenges_mind_menu extends AppCompatActivity implements View.OnClickListener{

    /**
     * The field levelNButton is bound in onCreate to view id btn_lblN and is passed to
     * Challenges_mind as stage N in onClick, so its number, its id and its stage must all agree.
     * The fields stay null until onCreate binds them, so unlockStages and onClick depend on
     * onCreate having run first.
     */
    Button level1Button,level2Button,level3Button,level4Button,level5Button,level6Button,level7Button
            ,level8Button,level9Button,level10Button,level11Button,level12Button,level13Button,level14Button,level15Button
            ,level16Button,level17Button,level18Button,level19Button,level20Button,level21Button,level22Button,level23Button
            ,level24Button;

    /**
     * Names the SharedPreferences file that unlockStages reads progress from. It starts as "user".
     * onCreate replaces it with the signed-in account's display name, or with the account's uid
     * when that name contains "/".
     */
    private String userId = "user";

    /**
     * After onCreate this refers to the "basicinfo" preferences file; this class reads only its
     * "language" key.
     */
    SharedPreferences prefs;


    /**
     * Set only in onCreate, and the current user is looked up only there, so signing in or out
     * while this screen stays alive does not change userId.
     */
    FirebaseAuth auth;


    /**
     * Builds an explicit Intent for Challenges_mind and starts it without finishing this activity.
     * The menu therefore stays on the back stack, and onResume refreshes it when the user comes
     * back. onClick uses this method for stages 2 to 24.
     */
    private void launchStage(int stage){
        // go to selected challenge
        Intent intent = new Intent(this, Challenges_mind.class);
        // The stage number travels under the key "newstage". The receiving activity has to read
        // that exact key to get the number, so renaming the key here alone would break the
        // hand-off.
        intent.putExtra("newstage", stage);
        startActivity(intent);
    }

    // Enables and highlights every stage up to the last completed one
    private void unlockStages(){

        // The file name is taken from userId at the moment of the call, and MODE_PRIVATE limits
        // the file to this app. Any call made before onCreate replaces userId reads the file named
        // "user".
        SharedPreferences sp = getSharedPreferences(userId, MODE_PRIVATE);
        // When the key is missing, the default 1 applies. That matches the first block below and
        // turns button 1 green, so a player with no saved progress sees stage 1 as open.
        int level = sp.getInt("mc_stage_done", 1);

        // Each block but the last compares with ==, so at most one block runs per call. A value of N enables
        // and colours buttons 1 to N and leaves N+1 to 24 untouched. For example, 3 turns buttons
        // 1, 2 and 3 green and leaves buttons 4 to 24 as onCreate set them. Zero and negative values
        // match no block, so nothing changes. The last block (>= 24) also takes the 25 written after stage 24.
        if(level == 1){
            // onCreate never disables button 1, so for a stored 1 this block mainly adds the green
            // colour. The enable call changes something only if the button was disabled some other
            // way.
            level1Button.setEnabled(true);
            level1Button.setBackgroundColor(Color.GREEN);
        }

        // A stored 2 enables and colours buttons 1 and 2, while buttons 3 to 24 stay disabled from
        // onCreate. Adding a stage 25 would need a new == block listing all of its lower buttons,
        // plus a change to the threshold of the final >= block.
        if(level == 2){
            level1Button.setEnabled(true);
            level1Button.setBackgroundColor(Color.GREEN);

            level2Button.setEnabled(true);
            level2Button.setBackgroundColor(Color.GREEN);
        }

        if(level == 3){
            level1Button.setEnabled(true);
            level1Button.setBackgroundColor(Color.GREEN);

            level2Button.setEnabled(true);
            level2Button.setBackgroundColor(Color.GREEN);

            level3Button.setEnabled(true);
            level3Button.setBackgroundColor(Color.GREEN);
        }

        if(level == 4){
            level1Button.setEnabled(true);
            level1Button.setBackgroundColor(Color.GREEN);

            level2Button.setEnabled(true);
            level2Button.setBackgroundColor(Color.GREEN);

            level3Button.setEnabled(true);
            level3Button.setBackgroundColor(Color.GREEN);

            level4Button.setEnabled(true);
            level4Button.setBackgroundColor(Color.GREEN);
        }

        // A stored 5 opens button 5 itself as well as 1 to 4, so the stored value counts the
        // highest reachable stage. Button 6 stays disabled because nothing here enables it.
        if(level == 5){
            level1Button.setEnabled(true);
            level1Button.setBackgroundColor(Color.GREEN);

            level2Button.setEnabled(true);
            level2Button.setBackgroundColor(Color.GREEN);

            level3Button.setEnabled(true);
            level3Button.setBackgroundColor(Color.GREEN);

            level4Button.setEnabled(true);
            level4Button.setBackgroundColor(Color.GREEN);

            level5Button.setEnabled(true);
            level5Button.setBackgroundColor(Color.GREEN);
        }

        // Nothing in this method disables or recolours a button, so within one activity instance
        // the open set can only grow across onResume calls. If the stored value drops from 10 to
        // 6, buttons 7 to 10 stay green and enabled until the activity is recreated.
        if(level == 6){
            level1Button.setEnabled(true);
            level1Button.setBackgroundColor(Color.GREEN);

            level2Button.setEnabled(true);
            level2Button.setBackgroundColor(Color.GREEN);

            level3Button.setEnabled(true);
            level3Button.setBackgroundColor(Color.GREEN);

            level4Button.setEnabled(true);
            level4Button.setBackgroundColor(Color.GREEN);

            level5Button.setEnabled(true);
            level5Button.setBackgroundColor(Color.GREEN);

            level6Button.setEnabled(true);
            level6Button.setBackgroundColor(Color.GREEN);
        }

        if(level == 7){
            level1Button.setEnabled(true);
            level1Button.setBackgroundColor(Color.GREEN);

            level2Button.setEnabled(true);
            level2Button.setBackgroundColor(Color.GREEN);

            level3Button.setEnabled(true);
            level3Button.setBackgroundColor(Color.GREEN);

            level4Button.setEnabled(true);
            level4Button.setBackgroundColor(Color.GREEN);

            level5Button.setEnabled(true);
            level5Button.setBackgroundColor(Color.GREEN);

            level6Button.setEnabled(true);
            level6Button.setBackgroundColor(Color.GREEN);

            level7Button.setEnabled(true);
            level7Button.setBackgroundColor(Color.GREEN);
        }

        if(level == 8){
            level1Button.setEnabled(true);
            level1Button.setBackgroundColor(Color.GREEN);

            level2Button.setEnabled(true);
            level2Button.setBackgroundColor(Color.GREEN);

            level3Button.setEnabled(true);
            level3Button.setBackgroundColor(Color.GREEN);

            level4Button.setEnabled(true);
            level4Button.setBackgroundColor(Color.GREEN);

            level5Button.setEnabled(true);
            level5Button.setBackgroundColor(Color.GREEN);

            level6Button.setEnabled(true);
            level6Button.setBackgroundColor(Color.GREEN);

            level7Button.setEnabled(true);
            level7Button.setBackgroundColor(Color.GREEN);

            level8Button.setEnabled(true);
            level8Button.setBackgroundColor(Color.GREEN);
        }

        if(level == 9){
            level1Button.setEnabled(true);
            level1Button.setBackgroundColor(Color.GREEN);

            level2Button.setEnabled(true);
            level2Button.setBackgroundColor(Color.GREEN);

            level3Button.setEnabled(true);
            level3Button.setBackgroundColor(Color.GREEN);

            level4Button.setEnabled(true);
            level4Button.setBackgroundColor(Color.GREEN);

            level5Button.setEnabled(true);
            level5Button.setBackgroundColor(Color.GREEN);

            level6Button.setEnabled(true);
            level6Button.setBackgroundColor(Color.GREEN);

            level7Button.setEnabled(true);
            level7Button.setBackgroundColor(Color.GREEN);

            level8Button.setEnabled(true);
            level8Button.setBackgroundColor(Color.GREEN);

            level9Button.setEnabled(true);
            level9Button.setBackgroundColor(Color.GREEN);
        }

        // For a stored 10, buttons 1 to 10 are opened and 11 to 24 keep the disabled state from
        // onCreate. Each enable and colour pair is independent, so the order of the pairs inside a
        // block has no effect.
        if(level == 10){
            level1Button.setEnabled(true);
            level1Button.setBackgroundColor(Color.GREEN);

            level2Button.setEnabled(true);
            level2Button.setBackgroundColor(Color.GREEN);

            level3Button.setEnabled(true);
            level3Button.setBackgroundColor(Color.GREEN);

            level4Button.setEnabled(true);
            level4Button.setBackgroundColor(Color.GREEN);

            level5Button.setEnabled(true);
            level5Button.setBackgroundColor(Color.GREEN);

            level6Button.setEnabled(true);
            level6Button.setBackgroundColor(Color.GREEN);

            level7Button.setEnabled(true);
            level7Button.setBackgroundColor(Color.GREEN);

            level8Button.setEnabled(true);
            level8Button.setBackgroundColor(Color.GREEN);

            level9Button.setEnabled(true);
            level9Button.setBackgroundColor(Color.GREEN);

            level10Button.setEnabled(true);
            level10Button.setBackgroundColor(Color.GREEN);
        }

        if(level == 11){
            level1Button.setEnabled(true);
            level1Button.setBackgroundColor(Color.GREEN);

            level2Button.setEnabled(true);
            level2Button.setBackgroundColor(Color.GREEN);

            level3Button.setEnabled(true);
            level3Button.setBackgroundColor(Color.GREEN);

            level4Button.setEnabled(true);
            level4Button.setBackgroundColor(Color.GREEN);

            level5Button.setEnabled(true);
            level5Button.setBackgroundColor(Color.GREEN);

            level6Button.setEnabled(true);
            level6Button.setBackgroundColor(Color.GREEN);

            level7Button.setEnabled(true);
            level7Button.setBackgroundColor(Color.GREEN);

            level8Button.setEnabled(true);
            level8Button.setBackgroundColor(Color.GREEN);

            level9Button.setEnabled(true);
            level9Button.setBackgroundColor(Color.GREEN);

            level10Button.setEnabled(true);
            level10Button.setBackgroundColor(Color.GREEN);

            level11Button.setEnabled(true);
            level11Button.setBackgroundColor(Color.GREEN);
        }

        if(level == 12){
            level1Button.setEnabled(true);
            level1Button.setBackgroundColor(Color.GREEN);

            level2Button.setEnabled(true);
            level2Button.setBackgroundColor(Color.GREEN);

            level3Button.setEnabled(true);
            level3Button.setBackgroundColor(Color.GREEN);

            level4Button.setEnabled(true);
            level4Button.setBackgroundColor(Color.GREEN);

            level5Button.setEnabled(true);
            level5Button.setBackgroundColor(Color.GREEN);

            level6Button.setEnabled(true);
            level6Button.setBackgroundColor(Color.GREEN);

            level7Button.setEnabled(true);
            level7Button.setBackgroundColor(Color.GREEN);

            level8Button.setEnabled(true);
            level8Button.setBackgroundColor(Color.GREEN);

            level9Button.setEnabled(true);
            level9Button.setBackgroundColor(Color.GREEN);

            level10Button.setEnabled(true);
            level10Button.setBackgroundColor(Color.GREEN);

            level11Button.setEnabled(true);
            level11Button.setBackgroundColor(Color.GREEN);

            level12Button.setEnabled(true);
            level12Button.setBackgroundColor(Color.GREEN);
        }

        if(level == 13){
            level1Button.setEnabled(true);
            level1Button.setBackgroundColor(Color.GREEN);

            level2Button.setEnabled(true);
            level2Button.setBackgroundColor(Color.GREEN);

            level3Button.setEnabled(true);
            level3Button.setBackgroundColor(Color.GREEN);

            level4Button.setEnabled(true);
            level4Button.setBackgroundColor(Color.GREEN);

            level5Button.setEnabled(true);
            level5Button.setBackgroundColor(Color.GREEN);

            level6Button.setEnabled(true);
            level6Button.setBackgroundColor(Color.GREEN);

            level7Button.setEnabled(true);
            level7Button.setBackgroundColor(Color.GREEN);

            level8Button.setEnabled(true);
            level8Button.setBackgroundColor(Color.GREEN);

            level9Button.setEnabled(true);
            level9Button.setBackgroundColor(Color.GREEN);

            level10Button.setEnabled(true);
            level10Button.setBackgroundColor(Color.GREEN);

            level11Button.setEnabled(true);
            level11Button.setBackgroundColor(Color.GREEN);

            level12Button.setEnabled(true);
            level12Button.setBackgroundColor(Color.GREEN);

            level13Button.setEnabled(true);
            level13Button.setBackgroundColor(Color.GREEN);
        }

        if(level == 14){
            level1Button.setEnabled(true);
            level1Button.setBackgroundColor(Color.GREEN);

            level2Button.setEnabled(true);
            level2Button.setBackgroundColor(Color.GREEN);

            level3Button.setEnabled(true);
            level3Button.setBackgroundColor(Color.GREEN);

            level4Button.setEnabled(true);
            level4Button.setBackgroundColor(Color.GREEN);

            level5Button.setEnabled(true);
            level5Button.setBackgroundColor(Color.GREEN);

            level6Button.setEnabled(true);
            level6Button.setBackgroundColor(Color.GREEN);

            level7Button.setEnabled(true);
            level7Button.setBackgroundColor(Color.GREEN);

            level8Button.setEnabled(true);
            level8Button.setBackgroundColor(Color.GREEN);

            level9Button.setEnabled(true);
            level9Button.setBackgroundColor(Color.GREEN);

            level10Button.setEnabled(true);
            level10Button.setBackgroundColor(Color.GREEN);

            level11Button.setEnabled(true);
            level11Button.setBackgroundColor(Color.GREEN);

            level12Button.setEnabled(true);
            level12Button.setBackgroundColor(Color.GREEN);

            level13Button.setEnabled(true);
            level13Button.setBackgroundColor(Color.GREEN);

            level14Button.setEnabled(true);
            level14Button.setBackgroundColor(Color.GREEN);
        }

        if(level == 15){
            level1Button.setEnabled(true);
            level1Button.setBackgroundColor(Color.GREEN);

            level2Button.setEnabled(true);
            level2Button.setBackgroundColor(Color.GREEN);

            level3Button.setEnabled(true);
            level3Button.setBackgroundColor(Color.GREEN);

            level4Button.setEnabled(true);
            level4Button.setBackgroundColor(Color.GREEN);

            level5Button.setEnabled(true);
            level5Button.setBackgroundColor(Color.GREEN);

            level6Button.setEnabled(true);
            level6Button.setBackgroundColor(Color.GREEN);

            level7Button.setEnabled(true);
            level7Button.setBackgroundColor(Color.GREEN);

            level8Button.setEnabled(true);
            level8Button.setBackgroundColor(Color.GREEN);

            level9Button.setEnabled(true);
            level9Button.setBackgroundColor(Color.GREEN);

            level10Button.setEnabled(true);
            level10Button.setBackgroundColor(Color.GREEN);

            level11Button.setEnabled(true);
            level11Button.setBackgroundColor(Color.GREEN);

            level12Button.setEnabled(true);
            level12Button.setBackgroundColor(Color.GREEN);

            level13Button.setEnabled(true);
            level13Button.setBackgroundColor(Color.GREEN);

            level14Button.setEnabled(true);
            level14Button.setBackgroundColor(Color.GREEN);

            level15Button.setEnabled(true);
            level15Button.setBackgroundColor(Color.GREEN);
        }

        // A stored 16 opens buttons 1 to 16 and leaves the eight buttons 17 to 24 disabled.
        if(level == 16){
            level1Button.setEnabled(true);
            level1Button.setBackgroundColor(Color.GREEN);

            level2Button.setEnabled(true);
            level2Button.setBackgroundColor(Color.GREEN);

            level3Button.setEnabled(true);
            level3Button.setBackgroundColor(Color.GREEN);

            level4Button.setEnabled(true);
            level4Button.setBackgroundColor(Color.GREEN);

            level5Button.setEnabled(true);
            level5Button.setBackgroundColor(Color.GREEN);

            level6Button.setEnabled(true);
            level6Button.setBackgroundColor(Color.GREEN);

            level7Button.setEnabled(true);
            level7Button.setBackgroundColor(Color.GREEN);

            level8Button.setEnabled(true);
            level8Button.setBackgroundColor(Color.GREEN);

            level9Button.setEnabled(true);
            level9Button.setBackgroundColor(Color.GREEN);

            level10Button.setEnabled(true);
            level10Button.setBackgroundColor(Color.GREEN);

            level11Button.setEnabled(true);
            level11Button.setBackgroundColor(Color.GREEN);

            level12Button.setEnabled(true);
            level12Button.setBackgroundColor(Color.GREEN);

            level13Button.setEnabled(true);
            level13Button.setBackgroundColor(Color.GREEN);

            level14Button.setEnabled(true);
            level14Button.setBackgroundColor(Color.GREEN);

            level15Button.setEnabled(true);
            level15Button.setBackgroundColor(Color.GREEN);

            level16Button.setEnabled(true);
            level16Button.setBackgroundColor(Color.GREEN);
        }

        if(level == 17){
            level1Button.setEnabled(true);
            level1Button.setBackgroundColor(Color.GREEN);

            level2Button.setEnabled(true);
            level2Button.setBackgroundColor(Color.GREEN);

            level3Button.setEnabled(true);
            level3Button.setBackgroundColor(Color.GREEN);

            level4Button.setEnabled(true);
            level4Button.setBackgroundColor(Color.GREEN);

            level5Button.setEnabled(true);
            level5Button.setBackgroundColor(Color.GREEN);

            level6Button.setEnabled(true);
            level6Button.setBackgroundColor(Color.GREEN);

            level7Button.setEnabled(true);
            level7Button.setBackgroundColor(Color.GREEN);

            level8Button.setEnabled(true);
            level8Button.setBackgroundColor(Color.GREEN);

            level9Button.setEnabled(true);
            level9Button.setBackgroundColor(Color.GREEN);

            level10Button.setEnabled(true);
            level10Button.setBackgroundColor(Color.GREEN);

            level11Button.setEnabled(true);
            level11Button.setBackgroundColor(Color.GREEN);

            level12Button.setEnabled(true);
            level12Button.setBackgroundColor(Color.GREEN);

            level13Button.setEnabled(true);
            level13Button.setBackgroundColor(Color.GREEN);

            level14Button.setEnabled(true);
            level14Button.setBackgroundColor(Color.GREEN);

            level15Button.setEnabled(true);
            level15Button.setBackgroundColor(Color.GREEN);

            level16Button.setEnabled(true);
            level16Button.setBackgroundColor(Color.GREEN);

            level17Button.setEnabled(true);
            level17Button.setBackgroundColor(Color.GREEN);
        }

        if(level == 18){
            level1Button.setEnabled(true);
            level1Button.setBackgroundColor(Color.GREEN);

            level2Button.setEnabled(true);
            level2Button.setBackgroundColor(Color.GREEN);

            level3Button.setEnabled(true);
            level3Button.setBackgroundColor(Color.GREEN);

            level4Button.setEnabled(true);
            level4Button.setBackgroundColor(Color.GREEN);

            level5Button.setEnabled(true);
            level5Button.setBackgroundColor(Color.GREEN);

            level6Button.setEnabled(true);
            level6Button.setBackgroundColor(Color.GREEN);

            level7Button.setEnabled(true);
            level7Button.setBackgroundColor(Color.GREEN);

            level8Button.setEnabled(true);
            level8Button.setBackgroundColor(Color.GREEN);

            level9Button.setEnabled(true);
            level9Button.setBackgroundColor(Color.GREEN);

            level10Button.setEnabled(true);
            level10Button.setBackgroundColor(Color.GREEN);

            level11Button.setEnabled(true);
            level11Button.setBackgroundColor(Color.GREEN);

            level12Button.setEnabled(true);
            level12Button.setBackgroundColor(Color.GREEN);

            level13Button.setEnabled(true);
            level13Button.setBackgroundColor(Color.GREEN);

            level14Button.setEnabled(true);
            level14Button.setBackgroundColor(Color.GREEN);

            level15Button.setEnabled(true);
            level15Button.setBackgroundColor(Color.GREEN);

            level16Button.setEnabled(true);
            level16Button.setBackgroundColor(Color.GREEN);

            level17Button.setEnabled(true);
            level17Button.setBackgroundColor(Color.GREEN);

            level18Button.setEnabled(true);
            level18Button.setBackgroundColor(Color.GREEN);
        }

        if(level == 19){
            level1Button.setEnabled(true);
            level1Button.setBackgroundColor(Color.GREEN);

            level2Button.setEnabled(true);
            level2Button.setBackgroundColor(Color.GREEN);

            level3Button.setEnabled(true);
            level3Button.setBackgroundColor(Color.GREEN);

            level4Button.setEnabled(true);
            level4Button.setBackgroundColor(Color.GREEN);

            level5Button.setEnabled(true);
            level5Button.setBackgroundColor(Color.GREEN);

            level6Button.setEnabled(true);
            level6Button.setBackgroundColor(Color.GREEN);

            level7Button.setEnabled(true);
            level7Button.setBackgroundColor(Color.GREEN);

            level8Button.setEnabled(true);
            level8Button.setBackgroundColor(Color.GREEN);

            level9Button.setEnabled(true);
            level9Button.setBackgroundColor(Color.GREEN);

            level10Button.setEnabled(true);
            level10Button.setBackgroundColor(Color.GREEN);

            level11Button.setEnabled(true);
            level11Button.setBackgroundColor(Color.GREEN);

            level12Button.setEnabled(true);
            level12Button.setBackgroundColor(Color.GREEN);

            level13Button.setEnabled(true);
            level13Button.setBackgroundColor(Color.GREEN);

            level14Button.setEnabled(true);
            level14Button.setBackgroundColor(Color.GREEN);

            level15Button.setEnabled(true);
            level15Button.setBackgroundColor(Color.GREEN);

            level16Button.setEnabled(true);
            level16Button.setBackgroundColor(Color.GREEN);

            level17Button.setEnabled(true);
            level17Button.setBackgroundColor(Color.GREEN);

            level18Button.setEnabled(true);
            level18Button.setBackgroundColor(Color.GREEN);

            level19Button.setEnabled(true);
            level19Button.setBackgroundColor(Color.GREEN);
        }

        // setBackgroundColor gives the button a plain colour background. An opened button
        // therefore shows flat green, while a closed one keeps whatever background the layout gave
        // it.
        if(level == 20){
            level1Button.setEnabled(true);
            level1Button.setBackgroundColor(Color.GREEN);

            level2Button.setEnabled(true);
            level2Button.setBackgroundColor(Color.GREEN);

            level3Button.setEnabled(true);
            level3Button.setBackgroundColor(Color.GREEN);

            level4Button.setEnabled(true);
            level4Button.setBackgroundColor(Color.GREEN);

            level5Button.setEnabled(true);
            level5Button.setBackgroundColor(Color.GREEN);

            level6Button.setEnabled(true);
            level6Button.setBackgroundColor(Color.GREEN);

            level7Button.setEnabled(true);
            level7Button.setBackgroundColor(Color.GREEN);

            level8Button.setEnabled(true);
            level8Button.setBackgroundColor(Color.GREEN);

            level9Button.setEnabled(true);
            level9Button.setBackgroundColor(Color.GREEN);

            level10Button.setEnabled(true);
            level10Button.setBackgroundColor(Color.GREEN);

            level11Button.setEnabled(true);
            level11Button.setBackgroundColor(Color.GREEN);

            level12Button.setEnabled(true);
            level12Button.setBackgroundColor(Color.GREEN);

            level13Button.setEnabled(true);
            level13Button.setBackgroundColor(Color.GREEN);

            level14Button.setEnabled(true);
            level14Button.setBackgroundColor(Color.GREEN);

            level15Button.setEnabled(true);
            level15Button.setBackgroundColor(Color.GREEN);

            level16Button.setEnabled(true);
            level16Button.setBackgroundColor(Color.GREEN);

            level17Button.setEnabled(true);
            level17Button.setBackgroundColor(Color.GREEN);

            level18Button.setEnabled(true);
            level18Button.setBackgroundColor(Color.GREEN);

            level19Button.setEnabled(true);
            level19Button.setBackgroundColor(Color.GREEN);

            level20Button.setEnabled(true);
            level20Button.setBackgroundColor(Color.GREEN);
        }

        if(level == 21){
            level1Button.setEnabled(true);
            level1Button.setBackgroundColor(Color.GREEN);

            level2Button.setEnabled(true);
            level2Button.setBackgroundColor(Color.GREEN);

            level3Button.setEnabled(true);
            level3Button.setBackgroundColor(Color.GREEN);

            level4Button.setEnabled(true);
            level4Button.setBackgroundColor(Color.GREEN);

            level5Button.setEnabled(true);
            level5Button.setBackgroundColor(Color.GREEN);

            level6Button.setEnabled(true);
            level6Button.setBackgroundColor(Color.GREEN);

            level7Button.setEnabled(true);
            level7Button.setBackgroundColor(Color.GREEN);

            level8Button.setEnabled(true);
            level8Button.setBackgroundColor(Color.GREEN);

            level9Button.setEnabled(true);
            level9Button.setBackgroundColor(Color.GREEN);

            level10Button.setEnabled(true);
            level10Button.setBackgroundColor(Color.GREEN);

            level11Button.setEnabled(true);
            level11Button.setBackgroundColor(Color.GREEN);

            level12Button.setEnabled(true);
            level12Button.setBackgroundColor(Color.GREEN);

            level13Button.setEnabled(true);
            level13Button.setBackgroundColor(Color.GREEN);

            level14Button.setEnabled(true);
            level14Button.setBackgroundColor(Color.GREEN);

            level15Button.setEnabled(true);
            level15Button.setBackgroundColor(Color.GREEN);

            level16Button.setEnabled(true);
            level16Button.setBackgroundColor(Color.GREEN);

            level17Button.setEnabled(true);
            level17Button.setBackgroundColor(Color.GREEN);

            level18Button.setEnabled(true);
            level18Button.setBackgroundColor(Color.GREEN);

            level19Button.setEnabled(true);
            level19Button.setBackgroundColor(Color.GREEN);

            level20Button.setEnabled(true);
            level20Button.setBackgroundColor(Color.GREEN);

            level21Button.setEnabled(true);
            level21Button.setBackgroundColor(Color.GREEN);
        }

        if(level == 22){
            level1Button.setEnabled(true);
            level1Button.setBackgroundColor(Color.GREEN);

            level2Button.setEnabled(true);
            level2Button.setBackgroundColor(Color.GREEN);

            level3Button.setEnabled(true);
            level3Button.setBackgroundColor(Color.GREEN);

            level4Button.setEnabled(true);
            level4Button.setBackgroundColor(Color.GREEN);

            level5Button.setEnabled(true);
            level5Button.setBackgroundColor(Color.GREEN);

            level6Button.setEnabled(true);
            level6Button.setBackgroundColor(Color.GREEN);

            level7Button.setEnabled(true);
            level7Button.setBackgroundColor(Color.GREEN);

            level8Button.setEnabled(true);
            level8Button.setBackgroundColor(Color.GREEN);

            level9Button.setEnabled(true);
            level9Button.setBackgroundColor(Color.GREEN);

            level10Button.setEnabled(true);
            level10Button.setBackgroundColor(Color.GREEN);

            level11Button.setEnabled(true);
            level11Button.setBackgroundColor(Color.GREEN);

            level12Button.setEnabled(true);
            level12Button.setBackgroundColor(Color.GREEN);

            level13Button.setEnabled(true);
            level13Button.setBackgroundColor(Color.GREEN);

            level14Button.setEnabled(true);
            level14Button.setBackgroundColor(Color.GREEN);

            level15Button.setEnabled(true);
            level15Button.setBackgroundColor(Color.GREEN);

            level16Button.setEnabled(true);
            level16Button.setBackgroundColor(Color.GREEN);

            level17Button.setEnabled(true);
            level17Button.setBackgroundColor(Color.GREEN);

            level18Button.setEnabled(true);
            level18Button.setBackgroundColor(Color.GREEN);

            level19Button.setEnabled(true);
            level19Button.setBackgroundColor(Color.GREEN);

            level20Button.setEnabled(true);
            level20Button.setBackgroundColor(Color.GREEN);

            level21Button.setEnabled(true);
            level21Button.setBackgroundColor(Color.GREEN);

            level22Button.setEnabled(true);
            level22Button.setBackgroundColor(Color.GREEN);
        }

        // A stored 23 opens every button except level24Button, which only the final block below
        // can enable.
        if(level == 23){
            level1Button.setEnabled(true);
            level1Button.setBackgroundColor(Color.GREEN);

            level2Button.setEnabled(true);
            level2Button.setBackgroundColor(Color.GREEN);

            level3Button.setEnabled(true);
            level3Button.setBackgroundColor(Color.GREEN);

            level4Button.setEnabled(true);
            level4Button.setBackgroundColor(Color.GREEN);

            level5Button.setEnabled(true);
            level5Button.setBackgroundColor(Color.GREEN);

            level6Button.setEnabled(true);
            level6Button.setBackgroundColor(Color.GREEN);

            level7Button.setEnabled(true);
            level7Button.setBackgroundColor(Color.GREEN);

            level8Button.setEnabled(true);
            level8Button.setBackgroundColor(Color.GREEN);

            level9Button.setEnabled(true);
            level9Button.setBackgroundColor(Color.GREEN);

            level10Button.setEnabled(true);
            level10Button.setBackgroundColor(Color.GREEN);

            level11Button.setEnabled(true);
            level11Button.setBackgroundColor(Color.GREEN);

            level12Button.setEnabled(true);
            level12Button.setBackgroundColor(Color.GREEN);

            level13Button.setEnabled(true);
            level13Button.setBackgroundColor(Color.GREEN);

            level14Button.setEnabled(true);
            level14Button.setBackgroundColor(Color.GREEN);

            level15Button.setEnabled(true);
            level15Button.setBackgroundColor(Color.GREEN);

            level16Button.setEnabled(true);
            level16Button.setBackgroundColor(Color.GREEN);

            level17Button.setEnabled(true);
            level17Button.setBackgroundColor(Color.GREEN);

            level18Button.setEnabled(true);
            level18Button.setBackgroundColor(Color.GREEN);

            level19Button.setEnabled(true);
            level19Button.setBackgroundColor(Color.GREEN);

            level20Button.setEnabled(true);
            level20Button.setBackgroundColor(Color.GREEN);

            level21Button.setEnabled(true);
            level21Button.setBackgroundColor(Color.GREEN);

            level22Button.setEnabled(true);
            level22Button.setBackgroundColor(Color.GREEN);

            level23Button.setEnabled(true);
            level23Button.setBackgroundColor(Color.GREEN);
        }

        // 24 and above (stage 24 done writes 25) unlock every stage.
        if(level >= 24){
            level1Button.setEnabled(true);
            level1Button.setBackgroundColor(Color.GREEN);

            level2Button.setEnabled(true);
            level2Button.setBackgroundColor(Color.GREEN);

            level3Button.setEnabled(true);
            level3Button.setBackgroundColor(Color.GREEN);

            level4Button.setEnabled(true);
            level4Button.setBackgroundColor(Color.GREEN);

            level5Button.setEnabled(true);
            level5Button.setBackgroundColor(Color.GREEN);

            level6Button.setEnabled(true);
            level6Button.setBackgroundColor(Color.GREEN);

            level7Button.setEnabled(true);
            level7Button.setBackgroundColor(Color.GREEN);

            level8Button.setEnabled(true);
            level8Button.setBackgroundColor(Color.GREEN);

            level9Button.setEnabled(true);
            level9Button.setBackgroundColor(Color.GREEN);

            level10Button.setEnabled(true);
            level10Button.setBackgroundColor(Color.GREEN);

            level11Button.setEnabled(true);
            level11Button.setBackgroundColor(Color.GREEN);

            level12Button.setEnabled(true);
            level12Button.setBackgroundColor(Color.GREEN);

            level13Button.setEnabled(true);
            level13Button.setBackgroundColor(Color.GREEN);

            level14Button.setEnabled(true);
            level14Button.setBackgroundColor(Color.GREEN);

            level15Button.setEnabled(true);
            level15Button.setBackgroundColor(Color.GREEN);

            level16Button.setEnabled(true);
            level16Button.setBackgroundColor(Color.GREEN);

            level17Button.setEnabled(true);
            level17Button.setBackgroundColor(Color.GREEN);

            level18Button.setEnabled(true);
            level18Button.setBackgroundColor(Color.GREEN);

            level19Button.setEnabled(true);
            level19Button.setBackgroundColor(Color.GREEN);

            level20Button.setEnabled(true);
            level20Button.setBackgroundColor(Color.GREEN);

            level21Button.setEnabled(true);
            level21Button.setBackgroundColor(Color.GREEN);

            level22Button.setEnabled(true);
            level22Button.setBackgroundColor(Color.GREEN);

            level23Button.setEnabled(true);
            level23Button.setBackgroundColor(Color.GREEN);

            // Button 24 is the one button that no == block touches, so only a stored value of at
            // least 24 opens it.
            level24Button.setEnabled(true);
            level24Button.setBackgroundColor(Color.GREEN);

        }

    }

    @Override
    public void onClick(View v) {

        // Each branch compares the clicked View by reference with one button field. The 24 fields
        // hold distinct views, so at most one branch runs per click. A disabled button delivers no
        // click, which is why the enabled states set in onCreate and unlockStages keep unreached
        // stages closed.
        if(v == level1Button){

            // Stage 1 builds its Intent inline instead of calling launchStage, using the same
            // target class and the same extra key.
            Intent intent = new Intent(this, Challenges_mind.class);
            intent.putExtra("newstage", 1);
            startActivity(intent);

            // finish() removes this menu instance from the back stack, so leaving stage 1 does not
            // return to it. Stages 2 to 24 leave the menu in place.
            finish();


        }
        if(v == level2Button){
            // Button N maps to launchStage(N) here. A mismatched number would open a different
            // stage from the one whose field was clicked.
            launchStage(2);
        }
        if(v == level3Button){
            launchStage(3);
        }
        if(v == level4Button){
            launchStage(4);
        }
        if(v == level5Button){
            launchStage(5);
        }
        if(v == level6Button){
            launchStage(6);
        }
        if(v == level7Button){
            launchStage(7);
        }
        if(v == level8Button){
            launchStage(8);
        }
        if(v == level9Button){
            launchStage(9);
        }
        if(v == level10Button){
            launchStage(10);
        }
        if(v == level11Button){
            launchStage(11);
        }
        if(v == level12Button){
            launchStage(12);
        }
        if(v == level13Button){
            launchStage(13);
        }
        if(v == level14Button){
            launchStage(14);
        }
        if(v == level15Button){
            launchStage(15);
        }
        if(v == level16Button){
            launchStage(16);
        }
        if(v == level17Button){
            launchStage(17);
        }
        if(v == level18Button){
            launchStage(18);
        }
        if(v == level19Button){
            launchStage(19);
        }
        if(v == level20Button){
            launchStage(20);
        }
        if(v == level21Button){
            launchStage(21);
        }
        if(v == level22Button){
            launchStage(22);
        }
        if(v == level23Button){
            launchStage(23);
        }
        if(v == level24Button){
            // Button 24 is the last one. A new stage needs a field, a binding and listener
            // registration in onCreate, a branch here, and blocks in unlockStages.
            launchStage(24);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The file name is fixed rather than taken from userId, so the saved language applies
        // whoever is signed in.
        prefs = getSharedPreferences("basicinfo", MODE_PRIVATE);
        String restoredLang = prefs.getString("language", null);
        // A null value means no language was saved, and the device configuration is then left
        // unchanged.
        if(restoredLang!=null) {

            Locale newLocale;
            // The stored string is passed straight to the Locale constructor as a language code.
            // For example, "es" would make the app's Spanish string resources the ones that are
            // looked up.
            newLocale = new Locale(restoredLang);
            Resources res = this.getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            // The locale is set on the Resources' own Configuration and then pushed back with
            // updateConfiguration. This changes which localized resources that Resources object
            // returns from then on.
            conf.locale = newLocale;
            res.updateConfiguration(conf, dm);
        }

        // Inflating after the locale change makes the layout's text resolve in the restored
        // language. Moving setContentView above the block would draw the device language instead.
        setContentView(R.layout.activity_challenges_mind_menu);

        // The bindings run in an interleaved order (1, 10, 2, 11, …), but each field still
        // receives the id carrying its own number, so the order has no effect.
        level1Button = (Button) findViewById(R.id.btn_lbl1);
        level10Button = (Button) findViewById(R.id.btn_lbl10);
        level2Button = (Button) findViewById(R.id.btn_lbl2);
        level11Button = (Button) findViewById(R.id.btn_lbl11);
        level3Button = (Button) findViewById(R.id.btn_lbl3);
        level12Button = (Button) findViewById(R.id.btn_lbl12);
        level4Button = (Button) findViewById(R.id.btn_lbl4);
        level13Button = (Button) findViewById(R.id.btn_lbl13);
        level5Button = (Button) findViewById(R.id.btn_lbl5);
        level14Button = (Button) findViewById(R.id.btn_lbl14);
        level6Button = (Button) findViewById(R.id.btn_lbl6);
        level15Button = (Button) findViewById(R.id.btn_lbl15);
        level7Button = (Button) findViewById(R.id.btn_lbl7);
        level16Button = (Button) findViewById(R.id.btn_lbl16);
        level8Button = (Button) findViewById(R.id.btn_lbl8);
        level17Button = (Button) findViewById(R.id.btn_lbl17);
        level9Button = (Button) findViewById(R.id.btn_lbl9);
        level18Button = (Button) findViewById(R.id.btn_lbl18);
        level19Button = (Button) findViewById(R.id.btn_lbl19);
        level20Button = (Button) findViewById(R.id.btn_lbl20);
        level21Button = (Button) findViewById(R.id.btn_lbl21);
        level22Button = (Button) findViewById(R.id.btn_lbl22);
        level23Button = (Button) findViewById(R.id.btn_lbl23);
        level24Button = (Button) findViewById(R.id.btn_lbl24);


        // All 24 buttons share this activity as their listener, which is why onClick has to branch
        // on the view it receives.
        level1Button.setOnClickListener(this);
        level10Button.setOnClickListener(this);
        level2Button.setOnClickListener(this);
        level11Button.setOnClickListener(this);
        level3Button.setOnClickListener(this);
        level12Button.setOnClickListener(this);
        level4Button.setOnClickListener(this);
        level13Button.setOnClickListener(this);
        level5Button.setOnClickListener(this);
        level14Button.setOnClickListener(this);
        level6Button.setOnClickListener(this);
        level15Button.setOnClickListener(this);
        level7Button.setOnClickListener(this);
        level16Button.setOnClickListener(this);
        level8Button.setOnClickListener(this);
        level17Button.setOnClickListener(this);
        level9Button.setOnClickListener(this);
        level18Button.setOnClickListener(this);
        level19Button.setOnClickListener(this);
        level20Button.setOnClickListener(this);
        level21Button.setOnClickListener(this);
        level22Button.setOnClickListener(this);
        level23Button.setOnClickListener(this);
        level24Button.setOnClickListener(this);


        // Stages 2 to 24 all start disabled, and button 1 is left out. Stage 1 therefore stays
        // clickable even when unlockStages matches no block, as happens for a stored 0. Colours
        // are not touched here, so closed buttons keep the layout's look.
        level2Button.setEnabled(false);
        level10Button.setEnabled(false);
        level3Button.setEnabled(false);
        level11Button.setEnabled(false);
        level4Button.setEnabled(false);
        level12Button.setEnabled(false);
        level5Button.setEnabled(false);
        level13Button.setEnabled(false);
        level6Button.setEnabled(false);
        level14Button.setEnabled(false);
        level7Button.setEnabled(false);
        level15Button.setEnabled(false);
        level8Button.setEnabled(false);
        level16Button.setEnabled(false);
        level9Button.setEnabled(false);
        level17Button.setEnabled(false);
        level18Button.setEnabled(false);
        level19Button.setEnabled(false);
        level20Button.setEnabled(false);
        level21Button.setEnabled(false);
        level22Button.setEnabled(false);
        level23Button.setEnabled(false);
        level24Button.setEnabled(false);





        // This call runs before the sign-in lookup below, so it reads the file named "user".
        // onResume runs after onCreate, repeats the work and picks up any name set below.
        unlockStages();

        // userId changes only when getCurrentUser() returns non-null. Otherwise it keeps its previous value,
        // and every later unlockStages call reads that same file.
        auth = FirebaseAuth.getInstance();
        // With no signed-in user, userId stays "user", so progress for signed-out play is kept in
        // that one file.
        if(auth.getCurrentUser() != null){
            // When the display name is null, the "/" check below is skipped and userId stays null.
            userId = auth.getCurrentUser().getDisplayName();
            // A name holding "/" cannot name a file, so the uid names it instead.
            if (userId != null && userId.contains("/")) {
                // For example, a display name "A/B" is replaced by the account's uid, which this
                // code uses as it stands.
                userId = auth.getCurrentUser().getUid();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Progress is re-read every time the screen comes to the front, for example after a stage
        // activity closes, so newly reached buttons turn green without recreating the menu. This
        // is also the first read to use the userId that onCreate set.
        unlockStages();

    }

    @Override
    public void onStart() {
        // Only forwards to the superclass and adds no behaviour of its own.
        super.onStart();
    }
}
