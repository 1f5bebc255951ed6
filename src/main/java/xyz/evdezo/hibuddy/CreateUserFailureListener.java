package xyz.evdezo.hibuddy;

/**
 * The type Create user failure listener.
 */
class CreateUserFailureListener implements com.google.android.gms.tasks.OnFailureListener {
    final AccountCreator accountCreator;

    /**
     * Instantiates a new Create user failure listener.
     *
     * @param accountCreator the account creator
     */
    CreateUserFailureListener(AccountCreator accountCreator) {
        this.accountCreator = accountCreator;
    }

    /**
     * Failure is ignored: no retry and no navigation, so the user remains on the login screen.
     */
    @Override
    public void onFailure(Exception e) {
    }
}
