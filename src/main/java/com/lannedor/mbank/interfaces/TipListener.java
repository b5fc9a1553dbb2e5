/*
 * A single callback for a tap on a tip, with no arguments.
 */
package com.lannedor.mbank.interfaces;

public interface TipListener {
    void onTipClick();
}
