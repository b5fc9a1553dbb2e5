package com.lannedor.mbank.interfaces;

/**
 * The user confirmed deleting a contact.
 */
public interface ContactStateListener {
    void onContactDelete(long peopleId);
}
