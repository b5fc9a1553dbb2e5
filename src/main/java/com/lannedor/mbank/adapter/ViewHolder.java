/*
 * Package-private holder caching one grid cell's text and checkbox views.
 */
package com.lannedor.mbank.adapter;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.lannedor.mbank.view.CustomTextView;

class ViewHolder {
    CustomTextView textView;
    AppCompatCheckBox checkBox;
}
