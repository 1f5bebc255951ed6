/*
 * Screen that sends a password reset email through Firebase Authentication. onCreate binds the
 * email field and the send button and registers the activity as the button's click handler.
 * onClick checks the input and starts the asynchronous reset request. The completion callback
 * returns to MainActivity on success, or shows an error toast and leaves the screen open on
 * failure.
 */
package xyz.evdezo.hibuddy;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class forgot_pw extends AppCompatActivity implements View.OnClickListener {
    EditText emailText;
    Button sendButton;
    @Override
    public void onClick(View v) {
        if (v==sendButton)
        {
            // TextUtils.isEmpty rejects null or zero-length text; input made only of spaces still
            // passes and is left for Firebase to reject.
            if (!TextUtils.isEmpty(emailText.getText())&& emailText.getText().toString()!="")
            {
                FirebaseAuth.getInstance().sendPasswordResetEmail(emailText.getText().toString()).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()==true)
                        {
                            Toast.makeText(forgot_pw.this,getResources().getString(R.string.fp1),Toast.LENGTH_SHORT).show();
                            // On success the user is sent to MainActivity and this screen is
                            // finished, so Back does not return to it.
                            startActivity(new Intent(forgot_pw.this,MainActivity.class));
                            finish();
                        }
                        else
                        {
                            Toast.makeText(forgot_pw.this,getResources().getString(R.string.add_gp2),Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
            else
            {
                Toast.makeText(this,getResources().getString(R.string.fp),Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_pw);
        emailText=(EditText)findViewById(R.id.forgetpw_mailtext);
        sendButton=(Button)findViewById(R.id.forgetpw_sendmailbtn);
        sendButton.setOnClickListener(this);
    }
}
