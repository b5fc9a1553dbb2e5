package unnamed;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Keeps the subscriptions of the screens' requests; a fragment's onDestroy disposes of them all.
 */
public final class RxDisposer {
    private static final CompositeDisposable disposables = new CompositeDisposable();

    private RxDisposer() {
    }

    public static void add(Disposable disposable) {
        disposables.add(disposable);
    }

    public static void dispose() {
        disposables.clear();
    }
}
