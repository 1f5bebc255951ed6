/*
 * Shows the registration help screen and closes itself whenever it is paused, so it does not stay
 * in the back stack once left.
 */
package xyz.evdezo.hibuddy;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class Help_register extends AppCompatActivity {
    TextView help1Text,help2Text;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_register);
        help1Text=(TextView) findViewById(R.id.help1);
        help2Text=(TextView) findViewById(R.id.help2);

    }

    @Override
    public void onPause() {
        super.onPause();
        finish();
    }
}
