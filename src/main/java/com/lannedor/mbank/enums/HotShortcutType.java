package com.lannedor.mbank.enums;

/**
 * Kind of dashboard hot shortcut, stored by name.
 */
public enum HotShortcutType {
    PAYBOOM, SHORTCUTS, CHARGE_PACKAGE
}
