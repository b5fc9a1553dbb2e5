package unnamed;

import io.reactivex.internal.util.NotificationLite;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterable over an ObservableSource that returns the most recent item emitted,
 * starting with an initial value.
 *
 * @param <T> the value type
 */
public final class BlockingIterable<T> implements Iterable<T> {

    public final ObservableSource<T> source;

    public final T initial;

    public BlockingIterable(ObservableSource<T> source, T initial) {
        this.source = source;
        this.initial = initial;
    }

    @Override
    public Iterator<T> iterator() {
        // Each iterator gets its own subscription, so iterators do not share state.
        LatestSubscriber<T> ls = new LatestSubscriber<T>(initial);
        source.subscribe(ls);
        return ls.createIterator();
    }

    public static final class LatestSubscriber<T> extends DefaultObserver<T> {

        /**
         * Written on the source's thread and read on the iterating thread.
         */
        public volatile Object latest;

        public LatestSubscriber(T initial) {
            // The initial value is what the iterator yields until the source emits.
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

            public Object buf;

            @Override
            public boolean hasNext() {
                // hasNext never blocks. It snapshots the latest state into buf so next returns the
                // same one. An error still reports true so next can throw it.
                Object o = latest;
                buf = o;
                return !NotificationLite.isComplete(o);
            }

            @Override
            public T next() {
                try {
                    // next called without hasNext reads the current state directly. The same item
                    // is returned again if nothing newer was emitted.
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
                    // Cleared even when throwing, so the next call reads fresh state.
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
