package unnamed;

import androidx.annotation.NonNull;

/**
 * Couples a view with a presenter typed to that same view.
 */
public interface MvpViewWithPresenter<V extends MviView, P extends BaseMvpPresenter<V, ?>> {

    @NonNull
    V getMvpView();

    @NonNull
    P getPresenter();

    void setRestoringViewState(boolean restoringViewState);

}
