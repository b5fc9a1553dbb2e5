/*
 * Adapts a two-argument Kotlin lambda to ActionCallback and discards whatever the lambda returns.
 */
package unnamed

import androidx.annotation.NonNull

class FunctionConsumer(val invoke: (MviView, Any) -> Any) : BasePresenter.ActionCallback<MviView, Any> {
        override fun accept(@NonNull p1: MviView, @NonNull p2: Any) {
            invoke(p1, p2)
        }
    }
