package subscription.internal;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import objects.ObjectHelper;
import org.reactivestreams.Subscription;
import util.RequestMath;

/**
 * Allows replacing the main Subscription but keeps the outstanding per Subscriber
 * request amount as well as the produced (via {@link #produced(long)}) count intact.
 */
public class SubscriptionArbiter extends AtomicInteger implements Subscription {

    /** Set once the requested amount reached {@link Long#MAX_VALUE}. */
    protected boolean unbounded;

    /** A subscription waiting to be switched in by the drain loop. */
    final AtomicReference<Subscription> pendingSubscription = new AtomicReference<Subscription>();

    /** Requests collected while another call was draining. */
    final AtomicLong pendingRequests = new AtomicLong();

    /** Produced counts collected while another call was draining. */
    final AtomicLong pendingProduced = new AtomicLong();

    /**
     * Once true, every later setSubscription cancels its argument and the drain loop cancels the
     * current and pending ones.
     */
    volatile boolean cancelled;

    /** The current subscription. */
    Subscription subscription;
    /** The outstanding requested amount. */
    long requested;

    /**
     * This method needs to be called by the subclasses whenever an onNext was emitted
     * with the given number.
     * <p>
     * Calling this method same time with {@link #request(long)} might result non-serialized calls
     * to request.
     *
     * @param n
     *            the produced item count
     */
    public final void produced(long n) {
        if (unbounded) {
            return;
        }

        // The counter in this AtomicInteger serializes access: the caller moving it from 0 to 1
        // updates fields directly, others queue into the pending fields and call drain.
        if (get() == 0 && compareAndSet(0, 1)) {
            // decrement current subscription's outstanding request count
            long r = requested;
            if (r != Long.MAX_VALUE) {
                // Example: requested 5, produced 7 gives -2, which is reported and clamped to 0.
                r -= n;
                if (r < 0) {
                    SubscriptionHelper.reportMoreProduced(r);
                    r = 0;
                }
                requested = r;
            }

            // A non-zero result means other calls queued work meanwhile, which drainLoop applies.
            if (decrementAndGet() == 0) {
                return;
            }

            drainLoop();
            return;
        }
        RequestMath.add(pendingProduced, n);

        drain();
    }

    /**
     * Sets the subscription to be the current one and requests its outstanding contents based on
     * the previous subscription's outstanding count.
     *
     * @param s the subscription to set
     */
    public final void setSubscription(Subscription s) {
        if (cancelled) {
            s.cancel();
            return;
        }

        ObjectHelper.requireNonNull(s, "s is null");

        if (get() == 0 && compareAndSet(0, 1)) {
            Subscription current = subscription;
            if (current != null) {
                // The replaced subscription is cancelled while the outstanding requested amount
                // carries over to s.
                current.cancel();
            }

            subscription = s;

            long r = requested;

            if (decrementAndGet() != 0) {
                drainLoop();
            }

            // The request runs after the counter is released, so a source emitting synchronously
            // can re-enter produced directly.
            if (r != 0L) {
                s.request(r);
            }

            return;
        }

        // Only the newest pending subscription is kept; one that was never switched in is
        // cancelled.
        Subscription previous = pendingSubscription.getAndSet(s);

        if (previous != null) {
            previous.cancel();
        }
        drain();
    }

    @Override
    public final void request(long n) {
        if (SubscriptionHelper.validate(n)) {
            if (unbounded) {
                return;
            }
            if (get() == 0 && compareAndSet(0, 1)) {

                long r = requested;

                if (r != Long.MAX_VALUE) {
                    // addCap saturates at Long.MAX_VALUE; from then on the arbiter stays unbounded
                    // and produced stops counting.
                    r = RequestMath.addCap(r, n);
                    requested = r;
                    if (r == Long.MAX_VALUE) {
                        unbounded = true;
                    }
                }

                Subscription current = subscription;

                if (decrementAndGet() != 0) {
                    drainLoop();
                }

                if (current != null) {
                    // Only the new amount n is forwarded; earlier amounts were already requested
                    // from current.
                    current.request(n);
                }

                return;
            }

            RequestMath.add(pendingRequests, n);

            drain();
        }
    }

    @Override
    public final void cancel() {
        if (!cancelled) {
            cancelled = true;
            drain();
        }
    }

    final void drain() {
        // Only the caller that moves the counter from 0 runs the loop; other increments make that
        // loop run again.
        if (getAndIncrement() != 0) {
            return;
        }
        drainLoop();
    }

    /** Applies the pending subscription, requests and produced counts until no call is missed. */
    final void drainLoop() {

        int missed = 1;

        long requestAmount = 0L;
        Subscription requestTarget = null;

        while (true) {

            // A plain get first avoids a write when nothing is pending.
            Subscription ps = pendingSubscription.get();
            if (ps != null) {
                ps = pendingSubscription.getAndSet(null);
            }

            long pr = pendingRequests.get();
            if (pr != 0L) {
                pr = pendingRequests.getAndSet(0L);
            }

            long pp = pendingProduced.get();
            if (pp != 0L) {
                pp = pendingProduced.getAndSet(0L);
            }

            Subscription current = subscription;

            if (cancelled) {
                if (current != null) {
                    current.cancel();
                    subscription = null;
                }
                if (ps != null) {
                    ps.cancel();
                }
            } else {

                // Example: requested 10, pending requests 5 and pending produced 3 give 12; a
                // saturated sum skips the subtraction.
                long r = requested;
                if (r != Long.MAX_VALUE) {
                    long u = RequestMath.addCap(r, pr);
                    if (u != Long.MAX_VALUE) {
                        long v = u - pp;
                        if (v < 0) {
                            SubscriptionHelper.reportMoreProduced(v);
                            v = 0;
                        }
                        r = v;
                    } else {
                        r = u;
                    }
                    requested = r;
                }

                if (ps != null) {

                    if (current != null) {
                        current.cancel();
                    }
                    subscription = ps;

                    // A newly switched subscription receives the whole outstanding amount, while
                    // the current one receives only the new requests pr.
                    if (r != 0L) {
                        requestAmount = RequestMath.addCap(requestAmount, r);
                        requestTarget = ps;
                    }
                } else {

                    if (current != null && pr != 0L) {
                        requestAmount = RequestMath.addCap(requestAmount, pr);
                        requestTarget = current;
                    }
                }
            }

            // missed counts the calls made during this pass; the loop repeats until none are left.
            missed = addAndGet(-missed);
            if (missed == 0) {
                break;
            }
        }

        // The request is issued once, after the loop and outside the serialized section.
        if (requestAmount != 0L) {
            requestTarget.request(requestAmount);
        }
    }

    /**
     * Returns true if the arbiter is unbounded meaning the downstream requested
     * {@link Long#MAX_VALUE} amount.
     *
     * @return true if the arbiter is unbounded
     */
    public final boolean isUnbounded() {
        return unbounded;
    }
}
