/*
 * Closes the code-entry activity and opens Tellusaboutyou with the uid as userid; UserProfileSaver
 * posts this task to the UI thread for returning users. The flags clear the task, so Back cannot
 * return to sign-in.
 */
package xyz.evdezo.hibuddy;

import android.content.Intent;

class OpenTellUsAboutYouTask implements Runnable {
    final UserProfileSaver userProfileSaver;

    public void run() {
        userProfileSaver.signInListener.activity.finish();
        Intent intent = new Intent(userProfileSaver.signInListener.activity, Tellusaboutyou.class);
        intent.putExtra("userid", userProfileSaver.uid);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        userProfileSaver.signInListener.activity.startActivity(intent);
    }

    OpenTellUsAboutYouTask(UserProfileSaver userProfileSaver) {
        this.userProfileSaver = userProfileSaver;
    }
}
