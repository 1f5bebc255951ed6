// Stand-in for com.google.firebase.functions.FirebaseFunctions (Firebase is not served here): runs the one
// callable the app names, Changeid, on the Realtime Database and Firestore stand-ins.
package com.google.firebase.functions;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseFunctions {
    private static final FirebaseFunctions INSTANCE = new FirebaseFunctions();

    public static FirebaseFunctions getInstance() {
        return INSTANCE;
    }

    public HttpsCallableReference getHttpsCallable(String name) {
        return new HttpsCallableReference(this, name);
    }

    Task<HttpsCallableResult> call(final String name, final Object data) {
        final TaskCompletionSource<HttpsCallableResult> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Runs the named callable in-process on the main looper instead of sending an
                // HTTPS request as Firebase does; any name other than Changeid fails with
                // NOT_FOUND.
                if ("Changeid".equals(name)) {
                    changeId(data, source);
                } else {
                    source.setException(new FirebaseFunctionsException("NOT_FOUND", FirebaseFunctionsException.Code.NOT_FOUND, null));
                }
            }
        });
        return source.getTask();
    }

    /**
     * Changeid {newid, oldid}: gives the signed-in user the buddy id newid where the app looks it up
     * (buddyid/&lt;id&gt;/&lt;id&gt; = uid and buddyid/&lt;id&gt;/id in the database, users/&lt;uid&gt;/buddyid there and
     * in Firestore), frees oldid when it is the user's, and returns newid. A taken newid fails with
     * ALREADY_EXISTS.
     */
    private void changeId(Object data, final TaskCompletionSource<HttpsCallableResult> source) {
        final String uid = FirebaseAuth.getInstance().getUid();
        if (uid == null) {
            source.setException(new FirebaseFunctionsException("The function must be called while authenticated.",
                    FirebaseFunctionsException.Code.UNAUTHENTICATED, null));
            return;
        }
        Map<?, ?> args = data instanceof Map ? (Map<?, ?>) data : new HashMap<>();
        final String newId = args.get("newid") == null ? "" : args.get("newid").toString();
        final String oldId = args.get("oldid") == null ? null : args.get("oldid").toString();
        if (newId.isEmpty()) {
            source.setException(new FirebaseFunctionsException("newid is required.", FirebaseFunctionsException.Code.INVALID_ARGUMENT, null));
            return;
        }
        // the id registry and users' ids are kept in the URL'd databases (Change_id reads id-registry)
        final DatabaseReference root = FirebaseDatabase.getInstance("https://id-registry.example/").getReference();
        final DatabaseReference ids = root.child("buddyid");
        ids.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.child(newId).exists()) {
                    source.setException(new FirebaseFunctionsException("The id " + newId + " is taken.",
                            FirebaseFunctionsException.Code.ALREADY_EXISTS, newId));
                    return;
                }
                List<Task<?>> writes = new ArrayList<>();
                writes.add(ids.child(newId).child(newId).setValue(uid));
                writes.add(ids.child(newId).child("id").setValue(newId));
                if (oldId != null && !oldId.equals(newId)) {
                    DataSnapshot old = snapshot.child(oldId);
                    if (uid.equals(old.getValue()) || uid.equals(old.child(oldId).getValue())) {
                        writes.add(ids.child(oldId).setValue(null));
                    }
                }
                writes.add(root.child("users").child(uid).child("buddyid").setValue(newId));
                Map<String, Object> user = new HashMap<>();
                user.put("buddyid", newId);
                writes.add(FirebaseFirestore.getInstance().collection("users").document(uid).set(user, SetOptions.merge()));
                Tasks.whenAll(writes).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            source.setResult(new HttpsCallableResult(newId));
                        } else {
                            source.setException(new FirebaseFunctionsException("INTERNAL", FirebaseFunctionsException.Code.INTERNAL, null));
                        }
                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError error) {
                source.setException(new FirebaseFunctionsException(error.getMessage(), FirebaseFunctionsException.Code.INTERNAL, null));
            }
        });
    }
}
