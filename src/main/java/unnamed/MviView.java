package unnamed;

import com.hannesdorfmann.mosby3.mvp.MvpView;

/**
 * A view contract that an MVI presenter binds to.
 */
public interface MviView extends MvpView {
}
