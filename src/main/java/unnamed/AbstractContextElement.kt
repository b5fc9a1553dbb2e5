package unnamed

import kotlin.coroutines.CoroutineContext

/**
 * Base class for coroutine context elements that carry a fixed [key].
 */
@SinceKotlin("1.3")
public abstract class AbstractContextElement(public override val key: CoroutineContext.Key<*>) : CoroutineContext.Element
