package subscription.internal;

import java.util.concurrent.atomic.AtomicInteger;

import fusion.FusedQueue;
import org.reactivestreams.Subscriber;

/**
 * Internal helper class for providing a directly consumable queue subscription
 * for a scalar, known and immutable constant.
 * <p>
 * State: 0 = value available, 1 = value emitted or taken, 2 = cancelled.
 *
 * @param <T> the value type
 */
public final class ScalarSubscription<T> extends AtomicInteger implements FusedQueue<T> {

    /** The downstream subscriber. */
    final Subscriber<? super T> subscriber;
    /** The value to be forwarded on requests only once. */
    final T value;

    /**
     * Constructs a ScalarSubscription that will only emit the given value
     * once emission is requested and unless the subscription has been cancelled
     * concurrently.
     *
     * @param subscriber the subscriber that will receive the value and a completion
     * @param value      the value to emit
     */
    public ScalarSubscription(Subscriber<? super T> subscriber, T value) {
        this.subscriber = subscriber;
        this.value = value;
    }

    @Override
    public void request(long n) {
        if (!SubscriptionHelper.validate(n)) {
            return;
        }

        // Only the first valid request moves 0 to 1 and emits; a cancel beforehand (state 2)
        // blocks emission.
        if (compareAndSet(0, 1)) {
            Subscriber<? super T> subscriber = this.subscriber;
            subscriber.onNext(value);
            // A cancel from inside onNext suppresses onComplete.
            if (get() != 2) {
                subscriber.onComplete();
            }
        }
    }

    @Override
    public T poll() {
        // poll hands out the value once; afterwards and after cancel it returns null.
        if (get() == 0) {
            lazySet(1);
            return value;
        }
        return null;
    }

    @Override
    public void cancel() {
        lazySet(2);
    }

    @Override
    public void clear() {
        lazySet(1);
    }

    @Override
    public boolean isEmpty() {
        return get() != 0;
    }

    @Override
    public int requestFusion(int requestMode) {
        // only the fusion mode bit 1 is supported
        return requestMode & 1;
    }

    @Override
    public boolean offer(T value1) {
        // The single value comes only from the constructor, so offering is not part of this
        // queue's use.
        throw new UnsupportedOperationException("Should not be called!");
    }

}
