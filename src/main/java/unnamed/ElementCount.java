/*
 * Counts items rather than passing them on: e subscribes a CountObserver to the source for each
 * downstream observer. The observer adds one to a long per item and, on completion, hands the
 * total to the downstream onSuccess; errors pass straight through.
 */
package unnamed;

import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;

/**
 * Counts the elements of the source and emits the count once the source completes.
 * @param <T> the source value type
 */
public final class ElementCount<T> extends lp2<Long> implements
        xq2<Long> {

    public final hp2<T> source;

    public ElementCount(hp2<T> source) {
        this.source = source;
    }

    @Override
    public cp2<Long> a() {
        return gz2.n(new ct2<T>(source));
    }

    @Override
    public void e(mp2<? super Long> observer) {
        source.subscribe(new CountObserver(observer));
    }

    public static final class CountObserver implements jp2<Object>, Disposable {
        public final mp2<? super Long> downstream;
        /**
         * Kept per subscription and starting at 0, so a source that completes with no items yields
         * 0.
         */
        public long count;
        public Disposable upstream;

        public CountObserver(mp2<? super Long> actual) {
            this.downstream = actual;
        }

        @Override
        public void dispose() {
            upstream.dispose();
            upstream = DisposableHelper.DISPOSED;
        }

        @Override
        public boolean isDisposed() {
            return upstream.isDisposed();
        }

        @Override
        public void onSubscribe(Disposable d) {
            // validate turns away a second upstream, so downstream receives onSubscribe at most
            // once.
            if (DisposableHelper.validate(this.upstream, d)) {
                this.upstream = d;
                downstream.onSubscribe(this);
            }
        }

        @Override
        public void onNext(Object value) {
            count++;
        }

        @Override
        public void onError(Throwable e) {
            // Swapping in the DISPOSED marker on terminal events makes later isDisposed calls
            // report true.
            upstream = DisposableHelper.DISPOSED;
            downstream.onError(e);
        }

        @Override
        public void onComplete() {
            upstream = DisposableHelper.DISPOSED;
            downstream.onSuccess(count);
        }
    }
}
