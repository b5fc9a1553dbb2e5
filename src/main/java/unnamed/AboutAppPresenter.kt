package unnamed

class AboutAppPresenter : o62<AboutAppView, AboutAppViewState>() {

    override fun f() {
        val primary = h(
                PrimaryClickSource
        ).map(
                PrimaryClickMapper
        ).subscribeOn(hz2.a())
        val secondary = h(
                SecondaryClickSource
        ).map(
                SecondaryClickMapper
        ).subscribeOn(hz2.a())
        // Both click streams are merged and observed on one scheduler, so the reducer sees changes
        // one at a time.
        val toggles = cp2.merge(primary, secondary
        ).observeOn(qp2.a())
        val initialState = AboutAppViewState.Builder().apply {
                setRetryEnabled(false)
                setCacheEnabled(false)
        }.build()
        // Each change is folded into the previous state, starting with both flags false.
        // distinctUntilChanged stops a render when the result equals the last state.
        val viewState = toggles.scan(initialState, ::viewStateReducer).distinctUntilChanged()
        j(viewState, AboutAppView::render)
    }

    /**
     * On sets only retryEnabled and Off sets only cacheEnabled. The other flag is copied from the
     * previous state.
     */
    fun viewStateReducer(state: AboutAppViewState, change: AboutAppPartialStateChanges): AboutAppViewState {
        return when (change) {
            is AboutAppPartialStateChanges.Off -> AboutAppViewState.Builder().apply {
                    setRetryEnabled(state.retryEnabled)
                    setCacheEnabled(change.isChecked)
            }.build()
            is AboutAppPartialStateChanges.On -> AboutAppViewState.Builder().apply {
                    setRetryEnabled(change.isChecked)
                    setCacheEnabled(state.cacheEnabled)
            }.build()
            else -> state
        }
    }

    object PrimaryClickSource : o62.c<AboutAppView, Boolean> {

        override fun a(view: AboutAppView): cp2<Boolean> {
            return view.primaryClicks()
        }
    }

    object PrimaryClickMapper : lq2<Boolean, AboutAppPartialStateChanges.On> {

        override fun apply(clicked: Boolean): AboutAppPartialStateChanges.On {
            return AboutAppPartialStateChanges.On(clicked)
        }
    }

    object SecondaryClickSource : o62.c<AboutAppView, Boolean> {

        override fun a(view: AboutAppView): cp2<Boolean> {
            return view.secondaryClicks()
        }
    }

    object SecondaryClickMapper : lq2<Boolean, AboutAppPartialStateChanges.Off> {

        override fun apply(clicked: Boolean): AboutAppPartialStateChanges.Off {
            return AboutAppPartialStateChanges.Off(clicked)
        }
    }
}
