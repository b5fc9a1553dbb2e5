package com.lannedor.mbank.adapter;

import android.support.v7.widget.AppCompatCheckBox;

import com.lannedor.mbank.view.CustomTextView;

/**
 * Row tag holder used by TransferChequeStatusGridAdapter. TransactionGridAdapter uses its own
 * nested class of this name.
 */
class ViewHolder {
    CustomTextView textView;
    AppCompatCheckBox checkBox;
}
