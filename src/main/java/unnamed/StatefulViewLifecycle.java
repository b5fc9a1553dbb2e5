/*
 * Declares the hooks a view of type V, paired with presenter P, provides for saving and restoring
 * state and for window attach and detach.
 */
package unnamed;

import com.hannesdorfmann.mosby3.mvp.MvpPresenter;
import android.os.Parcelable;

public interface StatefulViewLifecycle<V extends MviView, P extends MvpPresenter<V>> {

	Parcelable onSaveInstanceState();

	void onRestoreInstanceState(Parcelable savedInstanceState);

	void onAttachedToWindow();

	void onDetachedFromWindow();
}
