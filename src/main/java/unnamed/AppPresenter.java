package unnamed;

import com.hannesdorfmann.mosby3.mvi.MviBasePresenter;
import com.hannesdorfmann.mosby3.mvp.MvpView;

/**
 * The presenter of pages that have none of their own: it binds no intents and renders nothing.
 */
public class AppPresenter extends MviBasePresenter<MvpView, Object> {

    @Override
    protected void bindIntents() {
    }
}
