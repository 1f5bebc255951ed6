package subscription.internal;

import org.reactivestreams.Subscriber;

/**
 * A subscription implementation that arbitrates
 * a request amount between the source producing the scalar value
 * and the actual downstream and holds on to an optional value
 * if there is a request for it.
 * <p>
 * In fused mode the value can be taken once via {@link #poll()}.
 *
 * @param <T> the value type returned
 */
public class DeferredScalarSubscription<T> extends AbstractFusedSubscription<T> {

    /** Neither requested nor a value present. */
    private static final int NO_REQUEST_NO_VALUE = 0;
    /** A value is held but was not requested yet. */
    private static final int NO_REQUEST_HAS_VALUE = 1;
    /** Requested but no value present yet. */
    private static final int HAS_REQUEST_NO_VALUE = 2;
    /** Requested and the value was handed to the subscriber. */
    private static final int HAS_REQUEST_HAS_VALUE = 3;
    /** The subscription was cancelled. */
    private static final int CANCELLED = 4;
    /** Fusion is active, waiting for the value. */
    private static final int FUSED_EMPTY = 8;
    /** Fusion is active and the value can be polled. */
    private static final int FUSED_READY = 16;
    /** Fusion is active and the value was taken. */
    private static final int FUSED_CONSUMED = 32;

    /** The downstream subscriber. */
    protected final Subscriber<? super T> subscriber;
    /** The value to be emitted in a fusion scenario. */
    protected T value;

    /**
     * Constructs a DeferredScalarSubscription that will emit at most a single
     * value when requested to do so.
     *
     * @param subscriber
     *            the subscriber to emit to
     */
    public DeferredScalarSubscription(Subscriber<? super T> subscriber) {
        this.subscriber = subscriber;
    }

    @Override
    public void cancel() {
        set(CANCELLED);
        value = null;
    }

    @Override
    public final void clear() {
        // After clear, poll returns null and isEmpty reports true.
        lazySet(FUSED_CONSUMED);
        value = null;
    }

    /**
     * Emits the value if there is an outstanding request in non-fused mode
     * or emits the value to the fused value slot if fusion is requested and activated.
     *
     * @param value
     *            the value to emit
     */
    public final void emit(T value) {
        // The state is read once here and re-read only after a failed CAS, so a request or cancel
        // that races in is seen before the next attempt.
        int state = get();
        for (;;) {
            // The value is stored before onNext so that a consumer polling from inside onNext
            // finds it.
            if (state == FUSED_EMPTY) {
                this.value = value;
                lazySet(FUSED_READY);
                Subscriber<? super T> subscriber = this.subscriber;
                subscriber.onNext(value);
                // A cancel made from inside onNext suppresses onComplete.
                if (get() != CANCELLED) {
                    subscriber.onComplete();
                }
                return;
            }
            // Only NO_REQUEST_NO_VALUE (0) and HAS_REQUEST_NO_VALUE (2) clear this mask; any held,
            // delivered, cancelled or fused state ignores the new value.
            if ((state & ~HAS_REQUEST_NO_VALUE) != 0) {
                return;
            }
            if (state == HAS_REQUEST_NO_VALUE) {
                lazySet(HAS_REQUEST_HAS_VALUE);
                Subscriber<? super T> subscriber = this.subscriber;
                subscriber.onNext(value);
                if (get() != CANCELLED) {
                    subscriber.onComplete();
                }
                return;
            }
            // The value is stored before the CAS, so a request that sees NO_REQUEST_HAS_VALUE always
            // reads it.
            this.value = value;
            if (compareAndSet(NO_REQUEST_NO_VALUE, NO_REQUEST_HAS_VALUE)) {
                return;
            }
            // The CAS lost to a racing request or cancel; a cancel drops the value, anything else
            // retries with the new state.
            state = get();
            if (state == CANCELLED) {
                this.value = null;
                return;
            }
        }
    }

    @Override
    public final void request(long n) {
        if (SubscriptionHelper.validate(n)) {
            for (;;) {
                int state = get();
                // Only NO_REQUEST_NO_VALUE (0) and NO_REQUEST_HAS_VALUE (1) pass; repeated requests,
                // requests after cancel and requests in fused mode do nothing.
                if ((state & ~NO_REQUEST_HAS_VALUE) != 0) {
                    return;
                }
                if (state == NO_REQUEST_HAS_VALUE) {
                    // Only one request wins this CAS, so the value is delivered at most once, and
                    // a cancel that wins first suppresses it.
                    if (compareAndSet(NO_REQUEST_HAS_VALUE, HAS_REQUEST_HAS_VALUE)) {
                        T v = value;
                        if (v != null) {
                            this.value = null;
                            Subscriber<? super T> subscriber = this.subscriber;
                            subscriber.onNext(v);
                            if (get() != CANCELLED) {
                                subscriber.onComplete();
                            }
                        }
                    }
                    return;
                }
                // The request is recorded for emit to deliver later; a failed CAS means a value or
                // cancel arrived, so the loop runs again.
                if (compareAndSet(NO_REQUEST_NO_VALUE, HAS_REQUEST_NO_VALUE)) {
                    return;
                }
            }
        }
    }

    @Override
    public final T poll() {
        // Only the first poll after emit returns the value; earlier and later polls return null.
        if (get() == FUSED_READY) {
            lazySet(FUSED_CONSUMED);
            T v = value;
            this.value = null;
            return v;
        }
        return null;
    }

    @Override
    public final boolean isEmpty() {
        return get() != FUSED_READY;
    }

    @Override
    public final int requestFusion(int mode) {
        // only the fusion mode bit 2 is accepted
        if ((mode & 2) != 0) {
            // Fusion must be set before emit runs, or emit takes the non-fused path.
            lazySet(FUSED_EMPTY);
            return 2;
        }
        return 0;
    }

}
