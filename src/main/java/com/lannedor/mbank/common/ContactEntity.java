package com.lannedor.mbank.common;

import android.net.Uri;
import android.text.TextUtils;

/**
 * One phone number of a phone-book contact, as the charge screens suggest it: the contact's id,
 * name and lookup uri, the number, and whether it came from the phone book.
 */
public class ContactEntity {

    private long id;
    private String name;
    private Uri imageUri;
    private String phoneNumber;
    private boolean fromPhoneBook;

    public ContactEntity(long id, String name, Uri imageUri, String phoneNumber, boolean fromPhoneBook) {
        this.id = id;
        this.name = name;
        this.imageUri = imageUri;
        this.phoneNumber = phoneNumber;
        this.fromPhoneBook = fromPhoneBook;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Uri getImageUri() {
        return imageUri;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public boolean isFromPhoneBook() {
        return fromPhoneBook;
    }

    public boolean hasPhoneNumber() {
        return !TextUtils.isEmpty(phoneNumber);
    }
}
