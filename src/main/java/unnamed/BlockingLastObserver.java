package unnamed;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import java.util.concurrent.CountDownLatch;

/**
 * A latch of one that is released only by onComplete. The value and error stay as they were last
 * assigned.
 */
public abstract class BlockingLastObserver<T> extends CountDownLatch implements Observer<T>, Disposable {

    public T value;
    public Throwable error;
    public Disposable upstream;
    public volatile boolean done;

    /**
     * Starts with a count of 1, released by {@link #onComplete()}.
     */
    public BlockingLastObserver() {
        super(1);
    }

    @Override
    public final void onComplete() {
        countDown();
    }

    @Override
    public final void onSubscribe(Disposable d) {
        upstream = d;
        // If dispose() ran before the subscription arrived, the upstream is cancelled as soon as
        // it is received.
        if (done) {
            d.dispose();
        }
    }

    @Override
    public final boolean isDisposed() {
        return done;
    }

    @Override
    public final void dispose() {
        done = true;
        Disposable d = upstream;
        if (d != null) {
            d.dispose();
        }
    }

    /**
     * Block until the count reaches zero and return the stored value or throw the stored
     * exception.
     *
     * @return the stored value
     */
    public final T blockingGet() {
        // Waits only while the latch is still open, so after completion the stored result returns
        // at once. An interrupt disposes the upstream and rethrows the exception wrapped.
        if (getCount() != 0) {
            try {
                BlockingHelper.verifyNonBlocking();
                await();
            } catch (InterruptedException ex) {
                dispose();
                throw ExceptionHelper.wrapOrThrow(ex);
            }
        }

        Throwable ex = error;
        if (ex != null) {
            throw ExceptionHelper.wrapOrThrow(ex);
        }
        // May be null if no value was stored.
        return value;
    }
}
