/*
 * Declares an operator that wraps a downstream Observer into an Observer for the upstream, and may
 * throw.
 */
package unnamed;

import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;

public interface ObservableOperator<Downstream, Upstream> {
  @NonNull
  Observer<? super Upstream> apply(@NonNull Observer<? super Downstream> observer) throws Exception;
}
