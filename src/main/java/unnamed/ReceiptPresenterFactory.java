package unnamed;

import android.os.Bundle;

import com.hannesdorfmann.mosby3.mvi.MviPresenter;

/**
 * The support-library receipt page's presenter: a ReceiptPresenter bound to the page through a
 * ReceiptViewBinder; attach, detach and destroy are passed on.
 */
public class ReceiptPresenterFactory implements MviPresenter<ReceiptView, TransactionState> {
    private final ReceiptViewBinder binder;
    private final ReceiptPresenter presenter;

    public ReceiptPresenterFactory(ReceiptViewBinder binder, Bundle arguments) {
        this.binder = binder;
        presenter = new ReceiptPresenter(binder.createLoader(), arguments);
    }

    @Override
    public void attachView(ReceiptView view) {
        presenter.attachView(binder);
    }

    @Override
    public void detachView(boolean retainInstance) {
        presenter.detachView(retainInstance);
    }

    @Override
    public void detachView() {
        presenter.detachView();
    }

    @Override
    public void destroy() {
        presenter.destroy();
    }
}
