/*
 * Reports a selection either as an entity id or as a list position.
 */
package com.lannedor.mbank.interfaces;

public interface MyCallBack {
    void onEntityItemSelected(long id);
    void onItemSelected(int position);
}
