/*
 * Declares the callback that reports which tag was picked, the selected tag strings and the full
 * tag list.
 */
package com.lannedor.mbank.interfaces;

import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import unnamed.Tag2;

public interface OnTagSelectionListener extends Parcelable {

    void onTagSelected(int position, ArrayList<String> selectedTags, List<Tag2> tags);
}
