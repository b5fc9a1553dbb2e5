package com.lannedor.checkversion.dialogs;

/**
 * The answer to one question of a check-version flow.
 */
public interface YesOrNoListener {
    void onYes();

    void onNo();
}
