package xyz.evdezo.hibuddy;

import android.content.Intent;

/**
 * The type Navigate to profile runnable.
 */
class NavigateToProfileRunnable implements Runnable {
    final AccountCreator accountCreator;

    /**
     * Instantiates a new Navigate to profile runnable.
     *
     * @param accountCreator the account creator
     */
    NavigateToProfileRunnable(AccountCreator accountCreator) {
        this.accountCreator = accountCreator;
    }

    /**
     * Must run on the UI thread. It uses the same target and flags as UserWriteSuccessListener, so
     * either path leaves Tellusaboutyou as the only screen in the task.
     */
    @Override
    public void run() {
        this.accountCreator.signInListener.loginActivity.finish();
        Intent tellusSetupIntent = new Intent(this.accountCreator.signInListener.loginActivity, Tellusaboutyou.class);
        tellusSetupIntent.putExtra("userid", this.accountCreator.uid);
        tellusSetupIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        this.accountCreator.signInListener.loginActivity.startActivity(tellusSetupIntent);
    }
}
