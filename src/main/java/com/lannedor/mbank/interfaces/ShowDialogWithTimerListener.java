package com.lannedor.mbank.interfaces;

/**
 * Outcome of a waiting dialog with a countdown.
 */
public interface ShowDialogWithTimerListener {
    void onJobDone();

    void onCanceled();

    void onTimerFinished();
}
