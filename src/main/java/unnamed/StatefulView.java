package unnamed;

import android.content.Context;
import android.os.Parcelable;

public interface StatefulView<V extends MviView, P extends BaseMvpPresenter<V, ?>>
    extends MvpViewWithPresenter<V, P> {

  Parcelable saveState();

  void restoreState(Parcelable state);

  Context getContext();
}
