/*
 * Contract for a view that exposes its Mosby MVI view and presenter and is told whether its view
 * state is being restored.
 */
package unnamed;

import com.hannesdorfmann.mosby3.mvi.MviPresenter;
import androidx.annotation.NonNull;

public interface MvpViewWithPresenter<V extends MviView, P extends MviPresenter<V, ?>> {

    @NonNull
    V getMvpView();

    @NonNull
    P getPresenter();

    void setRestoringViewState(boolean restoringViewState);

}
