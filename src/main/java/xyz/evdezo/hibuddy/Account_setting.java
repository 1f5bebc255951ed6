/*
 * Account settings screen that routes four buttons: sign out, delete account, verify and back.
 * Sign out asks for confirmation, then signs out of Firebase, restarts at Language_select with a
 * cleared task, wipes the cache directory and ends the process. Delete and verify open
 * Account_delete and Account_verification on top of this screen.
 */
package xyz.evdezo.hibuddy;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;

import java.io.File;

public class Account_setting extends AppCompatActivity implements View.OnClickListener {
    Button signOutButton,deleteAccountButton,backButton,verifyButton;

    /**
     * Wipes the cache directory, printing any exception instead of passing it on; the deletion
     * result is ignored.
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
     * Deletes children depth-first before their directory and stops with false at the first
     * failure. Returns false for null or for a path that is neither a directory nor a file.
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
        setContentView(R.layout.activity_account_setting);
        //button
        signOutButton = findViewById(R.id.btn_signout);
        signOutButton.setOnClickListener(this);
        deleteAccountButton = findViewById(R.id.btn_delete_account);
        deleteAccountButton.setOnClickListener(this);
        backButton = findViewById(R.id.btnback);
        backButton.setOnClickListener(this);
        verifyButton = findViewById(R.id.btn_verify);
        verifyButton.setOnClickListener(this);
    }

    private void showSignOutDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Want to sign out from Bandhoo ?");
        builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Signs out first, so the restarted flow begins with no signed-in user.
                FirebaseAuth.getInstance().signOut();
                //finish the activity and return to the language selection page
                Intent intent = new Intent(Account_setting.this, Language_select.class);
                // Clears the task so Back cannot reach screens from the signed-out session.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("signout", "yes");
                startActivity(intent);
                finish();
                clearCache(getApplicationContext());
                // Ends the process right after the cache is cleared; code after this call never
                // runs.
                System.exit(0);
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel leaves the settings screen instead of only closing the dialog.
                onBackPressed();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onClick(View v) {
        if(v == signOutButton){
            showSignOutDialog();
        }
        // Opens the delete screen, whose account-age check decides whether deletion can go ahead.
        if(v == deleteAccountButton){
            Intent intent = new Intent(this,Account_delete.class);
            startActivity(intent);
        }
        if(v == backButton){
           finish();
        }
        if(v == verifyButton){
            Intent intent = new Intent(this,Account_verification.class);
            startActivity(intent);
        }
    }
}
