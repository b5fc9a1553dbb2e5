/*
 * Receives a click on an internet package item by its position.
 */
package com.lannedor.mbank.interfaces;

public interface InternetPkgViewHolderListener {
    void OnPackageItemClick(int position);
}
