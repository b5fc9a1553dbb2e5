/*
 * Contract for an MVI view tied to its presenter that saves and restores state as a Parcelable and
 * exposes a Context.
 */
package unnamed;

import com.hannesdorfmann.mosby3.mvi.MviPresenter;
import android.content.Context;
import android.os.Parcelable;

public interface StatefulView<V extends MviView, P extends MviPresenter<V, ?>>
    extends MvpViewWithPresenter<V, P> {

  Parcelable saveState();

  void restoreState(Parcelable state);

  Context getContext();
}
