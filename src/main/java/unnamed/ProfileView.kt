package unnamed

import io.reactivex.Observable

/**
 * The profile screen: its menu clicks and pauses come in as streams, and each state says what to
 * set up or where to go.
 */
interface ProfileView : MviView {
    fun getAboutUsClicks(): Observable<Unit>
    fun getSettingsClicks(): Observable<Unit>
    fun getSupportClicks(): Observable<Unit>
    fun getHelpClicks(): Observable<Unit>
    fun getPauseObservable(): Observable<Boolean>
    fun getAppComponent(): AppComponent
    fun updateFingerprintVisibility()
    fun renderViewState(viewState: ProfileViewState)
}
