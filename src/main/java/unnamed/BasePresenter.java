package unnamed;

import com.hannesdorfmann.mosby3.mvi.MviBasePresenter;
import com.hannesdorfmann.mosby3.mvp.MvpView;

/**
 * Base of the app's MVI presenters: each view intent comes in through an EventSource and each
 * reduced view state goes back to the view through an ActionCallback.
 */
public abstract class BasePresenter<V extends MvpView, VS> extends MviBasePresenter<V, VS> {

    public interface EventSource<V extends MvpView, I> extends ViewIntentBinder<V, I> {
    }

    public interface ActionCallback<V extends MvpView, VS> extends ViewStateConsumer<V, VS> {
    }
}
