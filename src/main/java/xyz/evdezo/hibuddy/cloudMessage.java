/*
 * Receives Firebase Cloud Messaging callbacks, and on a token refresh records the device's new
 * token for the signed-in user. onNewToken reads the user's saved language from SharedPreferences.
 * It then writes the token under fcm/tokens/<language>/<uid> in the Realtime Database, and as the
 * token field of fcm_tokens/<uid> in Firestore.
 */
package xyz.evdezo.hibuddy;

import android.content.SharedPreferences;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

public class cloudMessage extends FirebaseMessagingService {

    /**
     * These handles are obtained once, when the service instance is constructed.
     */
    DatabaseReference database = FirebaseDatabase.getInstance("https://app-database.example").getReference();
    FirebaseAuth auth =FirebaseAuth.getInstance();
    FirebaseFirestore firestore =FirebaseFirestore.getInstance();
    SharedPreferences prefs;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (remoteMessage.getData().size() > 0)
        {

        }

        if (remoteMessage.getNotification()!= null)
        {

        }


    }

    // stores a new token under the user's language and id
    @Override
    public void onNewToken(String s) {


        // When no user is signed in, this method does not store the new token.
        if (auth.getCurrentUser()!= null)
        {

            String myuid = auth.getCurrentUser().getUid();

            prefs = getSharedPreferences("basicinfo", MODE_PRIVATE);
            String defaultLang = "hi";

            // Falls back to "hi" when no language has been saved, and the token then lands under
            // fcm/tokens/hi.
            String userLanguage = prefs.getString("language",defaultLang );


            String fcm_token = s;

            database
                    .child("fcm")
                    .child("tokens")
                    .child(userLanguage)
                    .child(myuid)
                    .setValue(fcm_token);

            Map<String, Object> fcm_map = new HashMap<>();
            fcm_map.put("token",fcm_token);

            // set without merge options replaces the whole document, so token ends up as its only
            // field.
            firestore.collection("fcm_tokens").document(myuid).set(fcm_map);


        }
    }
}
