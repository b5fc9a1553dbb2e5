package com.lannedor.mbank.interfaces;

import unnamed.ListFragmentListener;

/**
 * An account page switched between its card and deposit side.
 */
public interface AccountViewListener extends ListFragmentListener {
    void onViewChanged(int position, boolean showDeposit);

    /** The card page tells its side by ListFragmentListener's name. */
    @Override
    default void onCardStateChanged(int position, boolean depositShown) {
        onViewChanged(position, depositShown);
    }
}
