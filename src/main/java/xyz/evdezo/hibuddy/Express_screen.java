/*
 * Shows the signed-in user's picture. It reads the user's Firestore document once and, if the
 * document has an image string, loads it with Glide into the user ImageView. A failed read, a null
 * result or a missing field leaves the view as the layout set it.
 */
package xyz.evdezo.hibuddy;

import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

public class Express_screen extends AppCompatActivity {

    ImageView userImage;
    Button expressButton;
    private FirebaseFirestore firestore;
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_express_screen);

        firestore=FirebaseFirestore.getInstance();
        userImage=(ImageView)findViewById(R.id.img_user);
        expressButton=(Button)findViewById(R.id.btn_xpres);
        // A signed-in user is required: getCurrentUser is dereferenced directly.
        userId=FirebaseAuth.getInstance().getCurrentUser().getUid();


        firestore.collection("users").document(userId).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(Task<DocumentSnapshot> task) {
                if (task.isSuccessful()){
                    if (task.getResult()!=null){
                        String user_thumbnail = (String) task.getResult().get("image");
                        if (user_thumbnail!=null){
                            // thumbnail(0.01f) first shows the image at one percent of its full
                            // size, then replaces it when the full load completes.
                            Glide.with(Express_screen.this)
                                    .load(user_thumbnail).thumbnail(0.01f)
                                    .into(userImage);
                        }
                    }
                }
            }
        });
    }
}
