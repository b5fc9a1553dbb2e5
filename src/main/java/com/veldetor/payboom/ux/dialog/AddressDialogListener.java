/*
 * Callbacks for an address picked from the list and for a location key tap.
 */
package com.veldetor.payboom.ux.dialog;

import android.view.View;

import com.veldetor.payboom.models.AddressModel;

public interface AddressDialogListener {
    void onAddressSelected(AddressModel address);

    void onLocationKeyClicked(View v);
}
