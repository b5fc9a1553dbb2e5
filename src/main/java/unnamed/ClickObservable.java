/*
 * Turns clicks on one View into an RxJava stream that emits Notification.INSTANCE once per click.
 * Subscribing installs a listener that also serves as the subscription's disposable, and disposing
 * removes it.
 */
package unnamed;

import io.reactivex.Observer;
import io.reactivex.Observable;
import android.view.View;

import com.jakewharton.rxbinding2.internal.Notification;

public final class ClickObservable extends Observable<Object> {
    public final View view;

    public ClickObservable(View view) {
        this.view = view;
    }

    @Override
    public void subscribeActual(Observer<? super Object> observer) {
        if (MainThreadChecker.checkMainThread(observer)) {
            ClickDisposable listener = new ClickDisposable(this.view, observer);
            // The observer gets the disposable before the listener is set, so it can dispose
            // before any click arrives.
            observer.onSubscribe(listener);
            this.view.setOnClickListener(listener);
        }
    }

    public static final class ClickDisposable extends MainThreadDisposable implements View.OnClickListener {
        public final View view;
        public final Observer<? super Object> observer;

        public ClickDisposable(View view, Observer<? super Object> observer) {
            this.view = view;
            this.observer = observer;
        }

        @Override
        public void onDispose() {
            // Clears the view's listener. Because setOnClickListener replaces any earlier
            // listener, only the latest subscriber on a view receives clicks.
            this.view.setOnClickListener(null);
        }

        @Override
        public void onClick(View clickedView) {
            if (!isDisposed()) {
                this.observer.onNext(Notification.INSTANCE);
            }
        }
    }
}
