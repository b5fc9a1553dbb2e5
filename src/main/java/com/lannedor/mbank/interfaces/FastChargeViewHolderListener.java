/*
 * Receives a click on a fast charge list item by its position.
 */
package com.lannedor.mbank.interfaces;

public interface FastChargeViewHolderListener {

    void onFastChargeItemClick(int position);
}
