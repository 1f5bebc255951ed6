/*
 * Screen that lets a signed-in user delete their account once it is more than seven whole days
 * old. onCreate wires the buttons and records the uid and the account age. A delete tap checks the
 * age and opens a confirmation dialog. Its yes branch deletes the auth user, then starts removing
 * the user's Firestore documents through deleteUserData, signs out, restarts at Language_select
 * with a cleared task and wipes the cache directory. Failures re-enable the button and show the
 * error, and a tap on the error text leaves the screen.
 */
package xyz.evdezo.hibuddy;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.io.File;

public class Account_delete extends AppCompatActivity implements View.OnClickListener {
    Button cancelButton,deleteButton,backButton;
    FirebaseAuth auth = FirebaseAuth.getInstance();
    String userId;
    FirebaseFirestore firestore = FirebaseFirestore.getInstance();
    private ProgressBar progressBar;
    TextView errorView;
    /**
     * Absolute milliseconds between the account's creation timestamp and the moment onCreate ran;
     * only the delete-button age check reads it.
     */
    Long accountAgeMillis;

    /**
     * Deletes the app cache directory and its contents, printing rather than throwing any
     * exception; the result of deleteRecursive is ignored.
     */
    public static void clearCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteRecursive(dir);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Depth-first delete: children are removed before their directory, and the first child that
     * fails stops the walk with false, leaving the rest in place. Returns false for null or for a
     * path that is neither a directory nor a file.
     */
    public static boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory != null && fileOrDirectory.isDirectory()) {
            String[] children = fileOrDirectory.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteRecursive(new File(fileOrDirectory, children[i]));
                if (!success) {
                    return false;
                }
            }
            // Only reached when every child was deleted, so the directory is empty by now.
            return fileOrDirectory.delete();
        } else if (fileOrDirectory != null && fileOrDirectory.isFile()) {
            return fileOrDirectory.delete();
        } else {
            return false;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_delete);

        //button
        cancelButton = findViewById(R.id.btncancel);
        cancelButton.setOnClickListener(this);
        deleteButton = findViewById(R.id.btndelete);
        deleteButton.setOnClickListener(this);
        progressBar = findViewById(R.id.pbar);
        // Needs a signed-in user here. The uid is kept in a field so the data cleanup that runs
        // after signOut still knows whose documents to remove.
        userId = auth.getCurrentUser().getUid();
        backButton = findViewById(R.id.btnback);
        backButton.setOnClickListener(this);
        errorView = findViewById(R.id.txterror);
        errorView.setOnClickListener(this);
        // Example: an account created 8 days ago gives about 691,200,000 ms; abs keeps the value
        // positive even if the device clock is behind the creation time.
        accountAgeMillis = Math.abs( Long.valueOf(auth.getCurrentUser().getMetadata().getCreationTimestamp()) - System.currentTimeMillis());
    }




    private void showDeleteDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Want to delete your account from Bandhoo ?");
        builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                deleteButton.setEnabled(false);
                progressBar.setVisibility(View.VISIBLE);

                // Without a current user nothing is deleted; the screen resets its controls and
                // closes.
                if (auth.getCurrentUser() != null) {
                    auth.getCurrentUser().delete().addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (task.isSuccessful()) {
                                // Runs only after the auth account is gone. The Firestore deletes
                                // are started but not awaited before signOut and the restart.
                                firestore.collection("users").document(userId).delete();
                                deleteUserData(userId);
                                FirebaseAuth.getInstance().signOut();
                                //finish the activity and return to the language selection page
                                Intent intent = new Intent(Account_delete.this, Language_select.class);
                                // Clearing the task means Back cannot return to this screen or to
                                // any screen opened as this user.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.putExtra("signout", "yes");
                                startActivity(intent);
                                finish();
                                // Runs after finish() has been requested; it only touches files,
                                // not the activity's views.
                                clearCache(getApplicationContext());
                            } else {
                                //handle firebase auth exception
                                deleteButton.setEnabled(true);
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(Account_delete.this, getResources().getString(R.string.add_gp2), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        // On failure the button is re-enabled and the error text is shown with a
                        // sign-out prompt; tapping that text calls onBackPressed through onClick.
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            //handle firebase auth exception
                            deleteButton.setEnabled(true);
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(Account_delete.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                            errorView.setVisibility(View.VISIBLE);
                            errorView.setText(e.getMessage()+"\n PROCEED TO SIGN OUT ->");
                        }
                    });
                } else {
                    deleteButton.setEnabled(true);
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(Account_delete.this, getResources().getString(R.string.add_gp2), Toast.LENGTH_SHORT).show();
                    // After the toast, leaves this screen as if Back were pressed.
                    onBackPressed();
                }
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel in the dialog also leaves this screen, not just the dialog.
                onBackPressed();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Removes the user's social data on a new thread. Each Firestore call only starts an
     * asynchronous task, so the thread ends once the calls are issued. Completion and failure are
     * not checked, except that each follow loop runs only when its query succeeds.
     */
    private void deleteUserData(String userId){
        //delete all user data from firestore
        Thread thread = new Thread(new Runnable() {
            public void run() {

                //delete user wall posts
                firestore.collection("users_wall").document(userId).delete();
                // loop through all follow and remove its followers instance

                firestore.collection("followings").document(userId).collection("user_followings").get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {

                        // Only a successful query result is walked; if the query fails, neither
                        // the follower links nor the followings document is removed.
                        if(task.isSuccessful()){
                            for(QueryDocumentSnapshot snapshot : task.getResult()){

                                // For each user this user follows, removes this user's entry from
                                // that user's followers subcollection, then deletes the following
                                // entry itself; the parent followings document is deleted after
                                // the loop.
                                firestore.collection("followers").document(snapshot.getId()).collection("user_followers").document(userId).delete();
                                snapshot.getReference().delete();

                            }
                            //delete user followings
                            firestore.collection("followings").document(userId).delete();
                        }
                    }
                });

                //delete follower doc
                firestore.collection("followers").document(userId).collection("user_followers").get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    // Deletes each document in this user's own followers subcollection; other
                    // users' following lists are not touched here.
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if(task.isSuccessful()){
                            for(QueryDocumentSnapshot snapshot : task.getResult()){
                                snapshot.getReference().delete();
                            }
                        }
                    }
                });
                // Issued right after the query above starts, without waiting for the subcollection
                // documents to be deleted.
                firestore.collection("followers").document(userId).delete();
            }
        });
        thread.start();
    }

    @Override
    public void onClick(View v) {
        if(v == cancelButton){
            onBackPressed();
        }
        if(v ==deleteButton){

            // Integer division already floors the result. Example: 7.5 days is 648,000,000 ms, and
            // 648,000,000 / 86,400,000 = 7, which is not greater than 7, so the toast shows. The
            // dialog therefore needs at least 8 whole days.
            double days = Math.floor(accountAgeMillis / (24 * 60 * 60 * 1000));
            if(days > 7){
            showDeleteDialog();
            }else{
                Toast.makeText(this, "Account can be deleted after 7 days of account creation.", Toast.LENGTH_LONG).show();
            }
        }
        // The error text only appears after a failed delete; tapping it leaves the screen.
        if(v == errorView){
            onBackPressed();
        }
        if(v == backButton){
            // The back button finishes the activity directly instead of going through
            // onBackPressed.
            finish();
        }
    }
}
