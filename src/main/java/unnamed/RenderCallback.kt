package unnamed

/**
 * Adapts a plain two-argument function to the callback that bindView expects.
 */
class RenderCallback(val action: (ContactHistoryView, TransactionHistoryViewState) -> Unit) : BasePresenter.ActionCallback<ContactHistoryView, TransactionHistoryViewState> {
    override fun accept(view: ContactHistoryView, viewState: TransactionHistoryViewState) {
        action.invoke(view, viewState)
    }
}
