/*
 * Sealed lifecycle events, all singletons except OnPauseState, which carries whether the pause
 * fired.
 */
package unnamed

sealed class LifecycleEvent {
    object StartEvent : LifecycleEvent()
    object DestroyEvent : LifecycleEvent()
    data class OnPauseState(val fired: Boolean) : LifecycleEvent()
    object CreateEvent : LifecycleEvent()
    object StopEvent : LifecycleEvent()
    object ResumeEvent : LifecycleEvent()
}
