package fusion;

import org.reactivestreams.Subscription;

/**
 * A Subscription that is also a queue a fused consumer can poll directly.
 *
 * @param <T> the value type
 */
public interface FusedQueue<T> extends Subscription {

    /**
     * Takes the next value, or null when none is available.
     *
     * @return the next value or null
     */
    T poll();

    /** Drops any value held. */
    void clear();

    /**
     * @return true when poll would return null
     */
    boolean isEmpty();

    /**
     * Asks for a fusion mode.
     *
     * @param mode the requested mode bits
     * @return the mode granted, 0 when none
     */
    int requestFusion(int mode);

    /**
     * Adds a value to the queue.
     *
     * @param value the value to add
     * @return true if it was added
     */
    boolean offer(T value);
}
