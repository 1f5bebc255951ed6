/*
 * Does saturating arithmetic on request counts, where Long.MAX_VALUE means unbounded. add applies
 * addCap to an AtomicLong inside a compare-and-set loop.
 */
package util;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Request amount arithmetic that saturates at Long.MAX_VALUE (unbounded).
 */
public final class RequestMath {

    private RequestMath() {
    }

    /**
     * Adds two non-negative amounts, capped at Long.MAX_VALUE.
     *
     * @param a the first amount
     * @param b the second amount
     * @return the sum or Long.MAX_VALUE on overflow
     */
    public static long addCap(long a, long b) {
        long u = a + b;
        // Two non-negative longs wrap to a negative sum on overflow, and that is caught here. For
        // example, Long.MAX_VALUE + 1 gives Long.MIN_VALUE.
        if (u < 0L) {
            return Long.MAX_VALUE;
        }
        return u;
    }

    /**
     * Atomically adds n to requested, capped at Long.MAX_VALUE; an unbounded value stays as it is.
     *
     * @param requested the current amount
     * @param n         the amount to add
     * @return the amount before the addition
     */
    public static long add(AtomicLong requested, long n) {
        for (;;) {
            long r = requested.get();
            if (r == Long.MAX_VALUE) {
                return Long.MAX_VALUE;
            }
            long u = addCap(r, n);
            // If another thread changed the value since get, the loop reads it again and retries.
            if (requested.compareAndSet(r, u)) {
                return r;
            }
        }
    }
}
