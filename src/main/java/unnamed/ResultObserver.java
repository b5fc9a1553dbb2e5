/*
 * A callback for a single result: a subscription handle first, then one value or one error.
 */
package unnamed;

import io.reactivex.disposables.Disposable;
import io.reactivex.annotations.NonNull;

public interface ResultObserver<T> {

    void onSubscribe(@NonNull Disposable subscription);

    void onSuccess(@NonNull T value);

    void onError(@NonNull Throwable error);
}
