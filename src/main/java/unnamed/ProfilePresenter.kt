package unnamed

import com.hannesdorfmann.mosby3.mvi.MviBasePresenter
import io.reactivex.Observable

/**
 * The profile screen's presenter. Its one state asks the view to set itself up; the screen handles
 * its clicks itself.
 */
class ProfilePresenter : MviBasePresenter<ProfileView, ProfileViewState>() {

    override fun bindIntents() {
        subscribeViewState(Observable.just(ProfileViewState(isSetupViews = true)), ProfileView::renderViewState)
    }
}
