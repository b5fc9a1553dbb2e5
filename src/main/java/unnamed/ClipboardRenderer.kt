/*
 * Hands each reduced ClipboardViewState to the view's render method.
 */
package unnamed

object ClipboardRenderer : (IntentOwnerViewModel, ClipboardViewState) -> Unit {
    override fun invoke(view: IntentOwnerViewModel, state: ClipboardViewState) {
        view.render(state)
    }
}
