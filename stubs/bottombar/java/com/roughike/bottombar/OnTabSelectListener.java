/*
 * Stand-in for BottomBar (com.roughike.bottombar; not served by Maven Central), written from this
 * project's calls.
 */
package com.roughike.bottombar;

public interface OnTabSelectListener {
    void onTabSelected(int tabId);
}
