/*
 * Lets the player choose a memory challenge level: each of the three buttons starts its own
 * activity, easy to Challenges_memory_easy, hard to Challenges_memory_hard and very hard to
 * Challenges_memory.
 */
package xyz.evdezo.hibuddy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

public class challenge_memory_levels extends AppCompatActivity implements View.OnClickListener{
    Button easyButton, hardButton, veryHardButton;
    @Override
    public void onClick(View view) {
        // Buttons are matched by identity against the fields set in onCreate, so those fields must
        // be assigned before any click arrives.
        if(view==easyButton){
            Intent intent = new Intent(this, Challenges_memory_easy.class);
            startActivity(intent);
        }
        if(view==hardButton){
            Intent intent = new Intent(this, Challenges_memory_hard.class);
            startActivity(intent);
        }
        if(view==veryHardButton){
            Intent intent = new Intent(this, Challenges_memory.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_challenge_memory_levels);

        // The same activity listens to all three buttons and tells them apart in onClick.
        easyButton =(Button) findViewById(R.id.btn_easy);
        easyButton.setOnClickListener(this);

        hardButton =(Button) findViewById(R.id.btn_hard);
        hardButton.setOnClickListener(this);

        veryHardButton =(Button) findViewById(R.id.btn_veryhard);
        veryHardButton.setOnClickListener(this);
    }
}
