/*
 * Emits at most one value to a subscriber once both a request and the value have arrived, in
 * either order. An atomic int holds the state: 1 marks a stored value, 2 a request, 4
 * cancellation, and 8, 16 and 32 track fused mode, where the consumer polls the value. complete
 * and request race through compare-and-set loops so only one side emits.
 */
package unnamed;

import io.reactivex.annotations.Nullable;
import io.reactivex.internal.subscriptions.SubscriptionHelper;

/**
 * A subscription that signals a single value eventually.
 *
 * @param <T> the value type to emit
 */
public class DeferredScalarSubscription<T> extends AtomicQueueSubscription<T> {
    /**
     * The value to be emitted to the downstream if the downstream requests.
     */
    public T value;

    /**
     * The set of state flags.
     */
    static final int SDS_NO_REQUEST_NO_VALUE = 0;
    /**
     * The low bits combine, so 3 means both have arrived and emission is claimed.
     */
    static final int SDS_HAS_REQUEST_NO_VALUE = 2;
    static final int SDS_HAS_VALUE_NO_REQUEST = 1;
    static final int SDS_HAS_REQUEST_HAS_VALUE = SDS_HAS_REQUEST_NO_VALUE | SDS_HAS_VALUE_NO_REQUEST;
    static final int SDS_TERMINATED = 4;
    static final int SDS_FUSED_NO_VALUE = 8;
    static final int SDS_FUSED_READY = 16;
    static final int SDS_FUSED_CONSUMED = 32;
    /**
     * The downstream consumer.
     */
    public final Subscriber<? super T> downstream;

    public DeferredScalarSubscription(Subscriber<? super T> downstream) {
        this.downstream = downstream;
    }


    /**
     * Signal the value to the downstream if the downstream hasn't cancelled yet.
     *
     * @param value the value to signal
     */
    public final void complete(T value) {
        for (; ; ) {
            int state = get();
            // Fused mode stores the value for poll, marks it ready and still signals onNext, then
            // onComplete unless cancelled meanwhile.
            if (state == SDS_FUSED_NO_VALUE) {
                this.value = value;
                lazySet(SDS_FUSED_READY);
                Subscriber<? super T> subscriber = downstream;
                subscriber.onNext(value);
                if (get() != SDS_TERMINATED) {
                    subscriber.onComplete();
                }
                return;
            }
            // Only states 0 and 2 pass, so a stored value, cancellation or other fused state makes
            // this call a no-op.
            if ((state & ~SDS_HAS_REQUEST_NO_VALUE) != 0) {
                return;
            }
            // request ignores state 3, so a plain lazySet is enough to claim emission.
            if (state == SDS_HAS_REQUEST_NO_VALUE) {
                lazySet(SDS_HAS_REQUEST_HAS_VALUE);
                Subscriber<? super T> subscriber = downstream;
                subscriber.onNext(value);
                if (get() != SDS_TERMINATED) {
                    subscriber.onComplete();
                }
                return;
            }
            this.value = value;

            if (compareAndSet(SDS_NO_REQUEST_NO_VALUE, SDS_HAS_VALUE_NO_REQUEST)) {
                return;
            }
            // The CAS lost to a concurrent request or cancel; on cancel the value is dropped,
            // otherwise the loop retries the request path.
            state = get();
            if (state == SDS_TERMINATED) {
                this.value = null;
                return;
            }
        }
    }

    /**
     * Setting the terminal state blocks later emission and makes in-flight emitters skip
     * onComplete.
     */
    @Override
    public void cancel() {
        set(SDS_TERMINATED);
        value = null;
    }

    @Override
    public final void clear() {
        lazySet(SDS_FUSED_CONSUMED);
        value = null;
    }

    @Override
    public final boolean isEmpty() {
        return get() != SDS_FUSED_READY;
    }

    @Nullable
    @Override
    public final T poll() {
        if (get() == SDS_FUSED_READY) {
            lazySet(SDS_FUSED_CONSUMED);
            T v = value;
            value = null;
            return v;
        }
        return null;
    }

    @Override
    public final void request(long n) {
        if (SubscriptionHelper.validate(n)) {
            for (; ; ) {
                int s = get();
                // Only states 0 and 1 proceed; repeat requests, cancellation and fused states are
                // ignored.
                if ((s & ~SDS_HAS_VALUE_NO_REQUEST) != 0) {
                    return;
                }
                if (s == SDS_HAS_VALUE_NO_REQUEST) {
                    if (compareAndSet(SDS_HAS_VALUE_NO_REQUEST, SDS_HAS_REQUEST_HAS_VALUE)) {
                        T v = value;
                        if (v != null) {
                            value = null;
                            Subscriber<? super T> subscriber = downstream;
                            subscriber.onNext(v);
                            if (get() != SDS_TERMINATED) {
                                subscriber.onComplete();
                            }
                        }
                    }
                    return;
                }
                // Records the request so a later complete emits; if the CAS fails, the loop
                // re-reads the state.
                if (compareAndSet(SDS_NO_REQUEST_NO_VALUE, SDS_HAS_REQUEST_NO_VALUE)) {
                    return;
                }
            }
        }
    }
}
