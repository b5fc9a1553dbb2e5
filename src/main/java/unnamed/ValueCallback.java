/*
 * Receives a non-null value through apply. reset is an optional hook that does nothing by default.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public abstract class ValueCallback<S> {
    public abstract void apply(@NonNull S param);

    public void reset() {

    }
}
