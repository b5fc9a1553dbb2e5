package com.lannedor.mbank.interfaces;

import com.lannedor.mbank.databaseModel.Notification;

import java.util.HashMap;
import java.util.List;

/**
 * Reads the fields of an SMS banking reply and stores what it reports.
 */
public interface SmsResponseProcessor {
    List<String> responseKeySet();

    void saveDataInDatabase(Notification notification);

    HashMap<String, String> getResultMap();

    long getTransactionId();
}
