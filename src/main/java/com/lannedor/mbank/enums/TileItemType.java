package com.lannedor.mbank.enums;

/**
 * What a tap on a menu tile does: open the screen of the tile's id (OPEN_FRAGMENT), open it with a
 * bundle (WITH_BUNDLE), show the tile's own page (START_FRAGMENT), run the page's own action
 * (ACTION_CLICK), or switch the bottom bar (SELECT_NAVIGATION_BAR).
 */
public enum TileItemType {

    WITH_BUNDLE, OPEN_FRAGMENT, START_FRAGMENT, ACTION_CLICK, SELECT_NAVIGATION_BAR
}
