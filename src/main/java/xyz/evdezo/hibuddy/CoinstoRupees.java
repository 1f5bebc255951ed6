/*
 * Shows a user's prize and referral coin balances read from a separate Realtime Database instance,
 * sums them into a total with its rupee value, and files an encashment request. onCreate starts
 * two one-shot reads, one under prizes_post and one under prizes_refer. Each callback writes its
 * own TextView and then recomputes the total from the text of both views, so whichever read
 * finishes last sets the final figures. onClick later parses that total back out of its TextView,
 * so the balances are kept only as view text, and a request is written as a map under
 * encash/userId/timestamp.
 */
package xyz.evdezo.hibuddy;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class CoinstoRupees extends AppCompatActivity implements View.OnClickListener {

    Button convertButton;
    TextView prizeCoins,referCoins,totalCoins,totalRupees;
    FirebaseAuth auth;
    EditText detailsInput;

    /**
     * Reference to the root of a separate database instance, built when the activity object is
     * constructed, before onCreate runs.
     */
    DatabaseReference database= FirebaseDatabase.getInstance("https://rewards-db.example/").getReference();
    /**
     * Set only in onCreate when a user is signed in, and used as a path segment by every read and
     * write.
     */
    String userId;

    /**
     * Returns true only when an active network exists and its type is Wi-Fi or mobile. Any other
     * type, no active network or no ConnectivityManager gives false.
     */
    private boolean isConnectedtoInternet(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
            if (netInfo != null) {
                if (netInfo.getType() == ConnectivityManager.TYPE_WIFI)
                    return true;
                else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE)
                    return true;
            }
        }
        return false;    }

    @Override
    public void onClick(View v) {
        if (v==convertButton){
            // The total is parsed back from its displayed text, so "1500" passes and "999" is
            // rejected. Text that is not an integer makes parseInt throw a NumberFormatException.
            if (Math.floor(Integer.parseInt(totalCoins.getText().toString().trim()))<1000){
                Toast.makeText(this, "Minimum 1000 coins are needed for encashment  ", Toast.LENGTH_SHORT).show();
                return;
            }
            // The details text must be non-empty. It is not trimmed, so text made only of spaces
            // counts as filled.
            if (TextUtils.isEmpty(detailsInput.getText())){
                Toast.makeText(this, "Plz fill up details for payments", Toast.LENGTH_SHORT).show();
                return;
            }
            boolean b = isConnectedtoInternet(this);
            if (!b){

                Toast.makeText(this, "Plz check internet connectivity", Toast.LENGTH_SHORT).show();
            }
            String details=detailsInput.getText().toString();
            // The current time in milliseconds becomes the child key, so each request from the
            // same user gets its own node instead of replacing an earlier one.
            String timems=String.valueOf(Calendar.getInstance().getTimeInMillis());

            // Coins are stored as the displayed string, not as a number.
            Map<String,Object> data=new HashMap<>();
            data.put("uid",userId);
            data.put("coins",totalCoins.getText().toString());
            data.put("details",details);

            // setValue replaces whatever sits at this timestamp path. Both listeners only show a
            // toast and leave the form as it is.
            database.child("encash").child(userId).child(timems).setValue(data).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    Toast.makeText(CoinstoRupees.this, "Request sent. You will recieve money in 07 days", Toast.LENGTH_SHORT).show();
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    Toast.makeText(CoinstoRupees.this, "Plz try again", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coinstorupees);
    convertButton=(Button)findViewById(R.id.btn_convert);
    prizeCoins=(TextView)findViewById(R.id.totalcoins1);
    referCoins=(TextView)findViewById(R.id.totalcoins2);
    totalCoins=(TextView)findViewById(R.id.totalcoins5);
    totalRupees=(TextView)findViewById(R.id.totalcoins6);
    detailsInput=(EditText)findViewById(R.id.txtdetails);
    convertButton.setOnClickListener(this);

    auth=FirebaseAuth.getInstance();
    // With no signed-in user, neither balance is read and userId stays null.
    if (auth.getCurrentUser()!=null){
        userId=auth.getUid();
    database.child("prizes_post").child(userId).child("prize").addListenerForSingleValueEvent(new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {

            // A missing prize node is shown as "0", so the sum below has a number to parse.
            if (dataSnapshot.getValue()!=null){
                prizeCoins.setText(dataSnapshot.getValue().toString());
            }
            else{
                prizeCoins.setText("0");

            }

            // 1000 coins are worth one rupee
            totalCoins.setText(String.valueOf(Integer.parseInt(prizeCoins.getText().toString().trim())+ Integer.parseInt(referCoins.getText().toString().trim())));
            // Dividing by the double 1000.00 keeps the fraction: 2500 coins shows "= Rs 2.5" and
            // 1000 shows "= Rs 1.0".
            totalRupees.setText("= Rs "+(Integer.parseInt(totalCoins.getText().toString().trim())/1000.00));
        }

        // A cancelled read is ignored, leaving the views with their layout text.
        @Override
        public void onCancelled(DatabaseError databaseError) {

        }
    });

    database.child("prizes_refer").child(userId).child("prize").addListenerForSingleValueEvent(new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // Unlike the prize callback, any exception here, such as a balance text that is not an
            // integer, is caught and dropped. The views keep whatever they held when it was
            // thrown.
            try{

                if (dataSnapshot.getValue()!=null){
                    referCoins.setText(dataSnapshot.getValue().toString());
                }
                else{
                    referCoins.setText("0");

                }

            // Same sum as in the prize callback: prize 700 and refer 500 give 1200 and "= Rs 1.2".
            totalCoins.setText(String.valueOf(Integer.parseInt(prizeCoins.getText().toString().trim())+ Integer.parseInt(referCoins.getText().toString().trim())));
            totalRupees.setText("= Rs "+(Integer.parseInt(totalCoins.getText().toString().trim())/1000.00));
            }
            catch (Exception e){}
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {

        }
    });
    }
    }
}
