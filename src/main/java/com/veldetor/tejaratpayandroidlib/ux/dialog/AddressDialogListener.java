/*
 * Callbacks for an address picker: a tap on the location key, and the address the user chose.
 */
package com.veldetor.tejaratpayandroidlib.ux.dialog;

import android.view.View;

import com.veldetor.tejaratpayandroidlib.models.AddressModel;

public interface AddressDialogListener {
    void onLocationKeyClicked(View view);

    void onAddressSelected(AddressModel addressModel);
}
