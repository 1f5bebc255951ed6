/*
 * Validates request amounts and reports protocol errors by printing them; neither public helper
 * throws.
 */
package subscription.internal;

/**
 * Checks on request amounts shared by the subscriptions of this package.
 */
public final class SubscriptionHelper {

    private SubscriptionHelper() {
    }

    /**
     * Validates a request amount: it must be positive. A non-positive amount is reported as an
     * IllegalArgumentException and ignored.
     *
     * @param n the request amount
     * @return true if n is valid
     */
    public static boolean validate(long n) {
        // Zero and negative values, such as 0 or -5, are reported and give false. The caller gets
        // no exception and must act on the result itself.
        if (n <= 0) {
            report(new IllegalArgumentException("n > 0 required but it was " + n));
            return false;
        }
        return true;
    }

    /**
     * Reports that more was produced than requested.
     *
     * @param n the amount the request count went below zero
     */
    public static void reportMoreProduced(long n) {
        report(new IllegalStateException("More produced than requested: " + n));
    }

    /** The error hook: the error is printed, the caller carries on. */
    private static void report(Throwable error) {
        error.printStackTrace();
    }
}
