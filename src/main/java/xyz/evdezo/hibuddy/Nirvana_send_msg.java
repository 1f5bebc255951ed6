/*
 * Activity that sends one message to a buddy. onCreate reads the uid from the intent and wires the
 * send button. onClick trims and checks the text, disables the button and writes one document; on
 * success it shows a toast and closes, and on failure it re-enables the button.
 */
package xyz.evdezo.hibuddy;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.HashMap;
import java.util.Map;

/**
 * Writes one message for the buddy whose uid comes in the extra "useruid" (sent by
 * Nirvana_buddy_list) to "nirvana_msg", that uid, "nirvana" and a new key, with the fields
 * nirvana_java maps: nir_msg, time and key. The sender is not stored.
 */
public class Nirvana_send_msg extends AppCompatActivity implements View.OnClickListener {

    EditText messageInput;
    Button sendButton;
    FirebaseFirestore firestore;
    String userUid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nirvana_send_msg);

        userUid = getIntent().getStringExtra("useruid");
        firestore = FirebaseFirestore.getInstance();

        messageInput = (EditText) findViewById(R.id.edit_nirvana_msg);
        sendButton = (Button) findViewById(R.id.btn_nirvana_send);
        sendButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == sendButton) {
            String message = messageInput.getText().toString().trim();
            // Nothing is written for an empty message or a missing buddy uid.
            if (TextUtils.isEmpty(message) || TextUtils.isEmpty(userUid)) {
                return;
            }
            // Disabled while the write is pending so repeated taps cannot create several
            // documents; only the failure callback turns it back on.
            sendButton.setEnabled(false);
            // document() with no argument generates a fresh id locally, so the key field stored
            // below equals the document's own id.
            DocumentReference msgRef = firestore.collection("nirvana_msg").document(userUid).collection("nirvana").document();
            Map<String, Object> msg = new HashMap<>();
            msg.put("nir_msg", message);
            // Milliseconds from the device clock, not a server timestamp.
            msg.put("time", System.currentTimeMillis());
            msg.put("key", msgRef.getId());
            msgRef.set(msg).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    Toast.makeText(Nirvana_send_msg.this, getResources().getString(R.string.e2_nirvana_sent), Toast.LENGTH_SHORT).show();
                    finish();
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    // The typed text stays in the box, so the user can tap again to retry.
                    sendButton.setEnabled(true);
                }
            });
        }
    }
}
