package xyz.evdezo.hibuddy;

/**
 * The type Create user failure listener.
 */
class CreateUserFailureListener implements m6.g_2 {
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
