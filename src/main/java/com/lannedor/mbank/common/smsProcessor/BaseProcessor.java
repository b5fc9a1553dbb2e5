/*
 * Abstract parser that, on construction, splits a notification's response body on the SMS
 * separator. It pairs each field with the key at the same position from responseKeySet and keeps
 * the pairs in the map that getMap returns. Subclasses supply the key order and a process step,
 * and nothing is written to a database here.
 */
package com.lannedor.mbank.common.smsProcessor;

import com.lannedor.mbank.databaseModel.Notification;
import com.lannedor.mbank.network.BaseModel.BaseRequest;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public abstract class BaseProcessor {

    private Notification notification;

    private HashMap<String, String> resultMap;

    public BaseProcessor(Notification notification) {
        this.notification = notification;
        resultMap = new HashMap<>();
        // responseKeySet is a subclass override and runs here, before any subclass field
        // initialisers.
        fillTheResultMap(notification);
    }

    public HashMap<String, String> getMap() {
        return resultMap;
    }

    private void fillTheResultMap(Notification notification) {

        String res = notification.getResponseBody();
        List<String> keySet = responseKeySet();
        List<String> valueSet = Arrays.asList(res.split(String.valueOf(BaseRequest.smsSeparator), -1));
        // Any count mismatch throws; trailing empty fields are kept by split.
        if (valueSet.size() != keySet.size())
            throw new IndexOutOfBoundsException("Key set and value set are not same size");
        // Since the sizes must match, each key gets exactly one value; for example, four keys and
        // "r1<sep>0<sep>500<sep>" give the last key an empty string.
        for (int i = 0; i < keySet.size() && i < valueSet.size(); i++)
            resultMap.put(keySet.get(i), valueSet.get(i));
    }

    public abstract void process();

    public abstract List<String> responseKeySet();
}
