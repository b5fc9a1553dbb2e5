/*
 * Blocking observer that keeps only the first value: it stores it, disposes the upstream and calls
 * countDown. An error is stored only when no value has arrived yet, and countDown runs in either
 * case.
 */
package unnamed;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public final class FirstValueObserver<T> extends BlockingLastObserver<T>
{
    @Override
    public void onNext(final T value) {
        if (this.value == null) {
            this.value = value;
            this.upstream.dispose();
            this.countDown();
        }
    }
    
    @Override
    public void onError(final Throwable error) {
        if (this.value == null) {
            this.error = error;
        }
        this.countDown();
    }
}
