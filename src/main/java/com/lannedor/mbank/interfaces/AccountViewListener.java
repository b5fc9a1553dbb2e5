package com.lannedor.mbank.interfaces;

/**
 * An account page switched between its card and deposit side.
 */
public interface AccountViewListener {
    void onViewChanged(int position, boolean showDeposit);
}
