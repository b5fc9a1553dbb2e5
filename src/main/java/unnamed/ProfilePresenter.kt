package unnamed

import com.hannesdorfmann.mosby3.mvi.MviBasePresenter
import io.reactivex.Observable

/**
 * The profile screen's presenter. Its first state asks the view to set itself up; each menu click
 * becomes the state that opens its page (settings, about, help, the support call), and a pause
 * becomes a refresh, so a page opened before is not opened again when the screen comes back.
 */
class ProfilePresenter : MviBasePresenter<ProfileView, ProfileViewState>() {

    override fun bindIntents() {
        val changes = Observable.merge(listOf(
            intent { view: ProfileView -> view.getSettingsClicks() }.map { ProfileViewState(requestUsername = true) },
            intent { view: ProfileView -> view.getAboutUsClicks() }.map { ProfileViewState(navigateToAuth = true) },
            intent { view: ProfileView -> view.getHelpClicks() }.map { ProfileViewState(requestDeviceSet = true) },
            intent { view: ProfileView -> view.getSupportClicks() }.map { ProfileViewState(navigateToLogin = true) },
            intent { view: ProfileView -> view.getPauseObservable() }.map { ProfileViewState(isRefreshViews = true) }))
        subscribeViewState(changes.startWith(ProfileViewState(isSetupViews = true)), ProfileView::renderViewState)
    }
}
