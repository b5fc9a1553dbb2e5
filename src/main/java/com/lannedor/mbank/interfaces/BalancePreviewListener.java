/*
 * Receives a click on a balance preview item by its position.
 */
package com.lannedor.mbank.interfaces;

public interface BalancePreviewListener {
    void onClick(int position);
}
