package unnamed;

import android.os.Parcelable;

public interface StatefulViewLifecycle<V extends MviView, P extends MvpPresenter<V>> {

	Parcelable onSaveInstanceState();

	void onRestoreInstanceState(Parcelable savedInstanceState);

	void onAttachedToWindow();

	void onDetachedFromWindow();
}
