package unnamed;

import io.reactivex.internal.disposables.DisposableHelper;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Wraps an ObservableSource and provides a blocking {@link Iterable} that streams
 * values in a blocking fashion.
 *
 * @param <T> the value type
 */
public final class BlockingIterable<T> implements Iterable<T> {

    public final ObservableSource<? extends T> source;

    /**
     * Passed unchanged to the queue of each new iterator.
     */
    public final int bufferSize;

    /**
     * Constructs a BlockingIterable that iterates over the source
     * in a blocking fashion, using the given bufferSize for
     * the underlying queue.
     * @param source the source ObservableSource
     * @param bufferSize the size passed to the underlying queue
     */
    public BlockingIterable(ObservableSource<? extends T> source, int bufferSize) {
        this.source = source;
        this.bufferSize = bufferSize;
    }

    @Override
    public Iterator<T> iterator() {
        // Each call makes a new subscription with its own queue, so iterators never share items.
        BlockingIterator<T> it = new BlockingIterator<>(bufferSize);
        source.subscribe(it);
        return it;
    }

    /**
     * Subscribes to an ObservableSource and provides a blocking
     * Iterator interface to its values.
     *
     * @param <T> the value type
     */
    public static final class BlockingIterator<T>
    extends AtomicReference<Disposable>
    implements Observer<T>, Iterator<T>, Disposable {

        /**
         * Filled by the observer callbacks and drained by the iterating thread. Each side must
         * stay on its own single thread.
         */
        public final SpscQueue<T> queue;

        public final Lock lock;

        public final Condition notEmpty;

        public volatile boolean done;
        public Throwable error;

        public BlockingIterator(int bufferSize) {
            this.queue = new SpscQueue<>(bufferSize);
            this.lock = new ReentrantLock();
            this.notEmpty = lock.newCondition();
        }

        @Override
        public void dispose() {
            DisposableHelper.dispose(this);
        }

        @Override
        public boolean isDisposed() {
            return DisposableHelper.isDisposed(get());
        }

        @Override
        public void onSubscribe(Disposable d) {
            DisposableHelper.setOnce(this, d);
        }

        @Override
        public void onNext(T t) {
            queue.offer(t);
            signalConsumer();
        }

        @Override
        public void onError(Throwable e) {
            // error is written before the volatile done, so a reader that sees done also sees
            // error.
            error = e;
            done = true;
            signalConsumer();
        }

        @Override
        public void onComplete() {
            done = true;
            signalConsumer();
        }

        /**
         * Signalling under the lock prevents a lost wake-up. The consumer rechecks done and the
         * queue while holding the same lock before it waits.
         */
        public void signalConsumer() {
            lock.lock();
            try {
                notEmpty.signalAll();
            } finally {
                lock.unlock();
            }
        }

        @Override
        public boolean hasNext() {
            for (;;) {
                // done is read before the queue, so items offered before completion still drain.
                // An error, however, is thrown at once even if items remain.
                boolean d = done;
                boolean empty = queue.isEmpty();
                if (d) {
                    Throwable e = error;
                    if (e != null) {
                        throw ExceptionHelper.wrapOrThrow(e);
                    } else
                    if (empty) {
                        return false;
                    }
                }
                if (empty) {
                    try {
                        BlockingHelper.verifyNonBlocking();
                        lock.lock();
                        try {
                            // The loop rechecks after every wake-up, including spurious ones.
                            while (!done && queue.isEmpty()) {
                                notEmpty.await();
                            }
                        } finally {
                            lock.unlock();
                        }
                    } catch (InterruptedException ex) {
                        // An interrupt cancels the upstream, wakes any other waiter and rethrows
                        // the exception wrapped.
                        DisposableHelper.dispose(this);
                        signalConsumer();
                        throw ExceptionHelper.wrapOrThrow(ex);
                    }
                } else {
                    return true;
                }
            }
        }

        @Override
        public T next() {
            if (hasNext()) {
                // A true hasNext guarantees a queued item, so poll returns a value here.
                return queue.poll();
            }
            throw new NoSuchElementException();
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException("remove");
        }
    }
}
