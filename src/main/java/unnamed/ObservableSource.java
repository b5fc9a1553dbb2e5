/*
 * Contract for a source that pushes its values to one subscribed Observer.
 */
package unnamed;

import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;

public interface ObservableSource<T> {
    void subscribe(@NonNull Observer<? super T> observer);
}
