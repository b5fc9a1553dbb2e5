package com.lannedor.mbank.adapter;

/**
 * At most one checked position; checking a position unchecks the previous one.
 */
public class SingleChoiceMode {

    private int checkedPosition = -1;

    public boolean isChecked(int position) {
        return position == checkedPosition;
    }

    public void setChecked(int position, boolean isChecked) {
        if (isChecked) {
            checkedPosition = position;
        } else if (isChecked(position)) {
            checkedPosition = -1;
        }
    }
}
