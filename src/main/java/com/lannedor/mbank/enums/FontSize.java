package com.lannedor.mbank.enums;

/**
 * Stored by ordinal (SettingManager "F_S_K") and read by index from the fontSizeIndex attribute,
 * so the order is fixed. Each size adds an offset to the base text size.
 */
public enum FontSize {

    SMALL(-3, -1), MEDIUM(0, 0), LARGE(3, 1), EXTRA_LARGE(6, 2);

    private final int difference;
    private final int snackDifference;

    FontSize(int difference, int snackDifference) {
        this.difference = difference;
        this.snackDifference = snackDifference;
    }

    /**
     * Pixels added to a view's base text size.
     */
    public static int getDifferentSize(FontSize fontSize) {
        return fontSize.difference;
    }

    /**
     * Added to a snackbar's text size.
     */
    public static int getSnackDifferentSize(FontSize fontSize) {
        return fontSize.snackDifference;
    }
}
