/*
 * Turns a push-based ObservableSource into a pull-based Iterable in one of two modes, chosen by
 * whether initial is null. With no initial value, each iterator subscribes a BlockingIterator. It
 * queues every item and blocks the consumer in hasNext until an item, an error or completion
 * arrives, using a lock and condition to wake it. With an initial value, each iterator subscribes
 * a LatestSubscriber. It keeps only the most recent notification, and its iterator never blocks.
 * In both modes, errors from the source are rethrown from the iterator.
 */
package unnamed;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.queue.SpscLinkedArrayQueue;
import io.reactivex.internal.util.BlockingHelper;
import io.reactivex.internal.util.ExceptionHelper;
import io.reactivex.internal.util.NotificationLite;
import io.reactivex.observers.DefaultObserver;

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

    /**
     * Subscribed afresh by every iterator() call.
     */
    public final ObservableSource<? extends T> source;

    /**
     * Chunk size for the linked queue in blocking mode. The queue itself is unbounded and grows
     * past this size.
     */
    public final int bufferSize;

    /**
     * Constructs a BlockingIterable that iterates over the source
     * in a blocking fashion, using the given bufferSize for
     * the underlying queue.
     * @param source the source ObservableSource
     * @param bufferSize the size passed to the underlying queue
     */
    public final T initial;

    /**
     * Leaves initial null, which selects the queuing, blocking mode in iterator().
     */
    public BlockingIterable(ObservableSource<? extends T> source, int bufferSize) {
        this.source = source;
        this.bufferSize = bufferSize;
        this.initial = null;
    }

    /**
     * A non-null initial selects latest-value mode in iterator(). bufferSize is set to 0 because
     * only the queuing mode reads it.
     */
    public BlockingIterable(ObservableSource<T> source, T initial) {
        this.source = source;
        this.bufferSize = 0;
        this.initial = initial;
    }

    @Override
    public Iterator<T> iterator() {
        // Each call makes a new subscription with its own state, so iterators never share items.
        if (initial != null) {
            // The subscription starts before the iterator exists. If the source emits 1, 2, 3 and
            // completes synchronously inside subscribe, latest already holds completion and
            // hasNext returns false at once. In that case the initial value is never seen.
            LatestSubscriber<T> ls = new LatestSubscriber<>(initial);
            source.subscribe(ls);
            return ls.createIterator();
        }
        // A synchronous source fills the whole queue during subscribe, before this iterator is
        // returned.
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
         * Single-producer single-consumer. onNext offers from the source's thread, and next polls
         * from the iterating thread.
         */
        public final SpscLinkedArrayQueue<T> queue;

        /**
         * Guards only the wait and the signal. The queue itself is lock-free and is read outside
         * the lock.
         */
        public final Lock lock;

        public final Condition notEmpty;

        /**
         * Volatile, and written after error in onError. A reader that sees done as true therefore
         * also sees the error.
         */
        public volatile boolean done;
        public Throwable error;

        public BlockingIterator(int bufferSize) {
            this.queue = new SpscLinkedArrayQueue<>(bufferSize);
            this.lock = new ReentrantLock();
            this.notEmpty = lock.newCondition();
        }

        @Override
        public void dispose() {
            // Atomically swaps in the disposed marker and disposes whatever upstream was stored.
            DisposableHelper.dispose(this);
        }

        @Override
        public boolean isDisposed() {
            return DisposableHelper.isDisposed(get());
        }

        @Override
        public void onSubscribe(Disposable d) {
            // Accepts the first upstream only. A repeated onSubscribe is rejected by
            // DisposableHelper.
            DisposableHelper.setOnce(this, d);
        }

        @Override
        public void onNext(T t) {
            queue.offer(t);
            // Signals after offering, so a consumer waiting in hasNext rechecks the queue and
            // finds the item.
            signalConsumer();
        }

        @Override
        public void onError(Throwable e) {
            // Must stay before done = true, so that hasNext never sees done without the error.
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
         * Signals while holding the lock. Otherwise the signal could land between a waiter's queue
         * check and its await, and that wake-up would be lost.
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
                // done is read before the queue. Items are offered before done is set, so "done
                // and empty" here means nothing more can arrive.
                boolean d = done;
                boolean empty = queue.isEmpty();
                if (d) {
                    Throwable e = error;
                    // An error is thrown as soon as done is seen, even if items are still queued.
                    // Those items are not delivered.
                    if (e != null) {
                        throw ExceptionHelper.wrapOrThrow(e);
                    } else
                    if (empty) {
                        return false;
                    }
                }
                if (empty) {
                    try {
                        // Lets RxJava's blocking checks throw instead of letting this thread
                        // block.
                        BlockingHelper.verifyNonBlocking();
                        lock.lock();
                        try {
                            // Loops to absorb spurious wake-ups. It exits only once an item or a
                            // terminal event is present.
                            while (!done && queue.isEmpty()) {
                                notEmpty.await();
                            }
                        } finally {
                            lock.unlock();
                        }
                    } catch (InterruptedException ex) {
                        // On interrupt, cuts the upstream and wakes any other waiter before
                        // rethrowing the interruption wrapped.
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
            // Blocks through hasNext. Items are polled only by this consumer, so after a true
            // result the poll finds an item.
            if (hasNext()) {
                return queue.poll();
            }
            throw new NoSuchElementException();
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException("remove");
        }
    }

    /**
     * Keeps only the newest notification. Values that arrive between reads overwrite each other
     * and are never queued.
     */
    public static final class LatestSubscriber<T> extends DefaultObserver<T> {

        public volatile Object latest;

        public LatestSubscriber(T initial) {
            // Stored wrapped, so the iterator returns the initial value until the first onNext
            // replaces it.
            latest = NotificationLite.next(initial);
        }

        public LatestSubscriber<T>.LatestIterator createIterator() {
            return new LatestIterator();
        }

        @Override
        public void onNext(T t) {
            latest = NotificationLite.next(t);
        }

        @Override
        public void onError(Throwable e) {
            latest = NotificationLite.error(e);
        }

        @Override
        public void onComplete() {
            latest = NotificationLite.complete();
        }

        public final class LatestIterator implements Iterator<T> {

            /**
             * Snapshot taken by hasNext, so the following next returns the same notification that
             * hasNext judged.
             */
            public Object buf;

            @Override
            public boolean hasNext() {
                Object o = latest;
                buf = o;
                // Returns true for an error notification as well, so the following next is what
                // throws it. This never waits: repeated hasNext and next calls with no new
                // emission return the same value again.
                return !NotificationLite.isComplete(o);
            }

            @Override
            public T next() {
                try {
                    // Falls back to latest when next is called without a preceding hasNext.
                    Object o = buf != null ? buf : latest;
                    buf = null;

                    if (NotificationLite.isComplete(o)) {
                        throw new NoSuchElementException();
                    }
                    if (NotificationLite.isError(o)) {
                        throw ExceptionHelper.wrapOrThrow(NotificationLite.getError(o));
                    }
                    return (T) NotificationLite.getValue(o);
                } finally {
                    // Clears the snapshot even when next throws, so the next call reads fresh
                    // state.
                    buf = null;
                }
            }

            /**
             * Always throws {@link UnsupportedOperationException}
             */
            @Override
            public void remove() {
                throw new UnsupportedOperationException("Read only iterator");
            }
        }
    }
}
