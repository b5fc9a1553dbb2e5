/*
 * Reports a choice between a new contact and an existing contact's id.
 */
package com.lannedor.mbank.interfaces;

public interface NewOrExistPeopleChooserListener {
    void onNewContactChosen();
    void onExistsContactChose(long id);
}
