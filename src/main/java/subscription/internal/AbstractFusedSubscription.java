/*
 * Base for fused subscriptions whose state lives in the inherited AtomicInteger. offer is final
 * and always throws, so subclasses implement only the polling and Subscription methods.
 */
package subscription.internal;

import java.util.concurrent.atomic.AtomicInteger;

import fusion.FusedQueue;

/**
 * Base class for fused subscriptions that keep their state in this AtomicInteger. Values come
 * from the source, never through offer.
 *
 * @param <T> the value type
 */
public abstract class AbstractFusedSubscription<T> extends AtomicInteger implements FusedQueue<T> {

    @Override
    public final boolean offer(T value) {
        throw new UnsupportedOperationException("Should not be called!");
    }
}
