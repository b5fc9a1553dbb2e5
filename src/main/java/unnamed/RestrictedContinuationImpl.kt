package unnamed

import kotlin.SinceKotlin

/**
 * Continuation for restricted suspension; its context is always the empty context.
 */
@SinceKotlin("1.3")
abstract class RestrictedContinuationImpl(completion: l13<Any?>?) :
    s13(completion) {
    init {
        if (completion != null) {
            require(completion.context === p13.a) { "Coroutines with restricted suspension must have EmptyCoroutineContext" }
        }
    }

    override val context: o13
        get() = p13.a
}
