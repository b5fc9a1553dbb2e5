/*
 * Base for processors that parse an SMS response and persist its effect during construction. The
 * constructor fills a key-to-value map from the response body using the subclass's responseKeySet,
 * then immediately calls the subclass's saveDataInDatabase. That step may set transactionId.
 * Callers read results through getResultMap and getTransactionId once construction finishes.
 */
package com.lannedor.mbank.common.smsProcessor;

import com.lannedor.mbank.databaseModel.Notification;
import com.lannedor.mbank.interfaces.SmsResponseProcessor;
import com.lannedor.mbank.network.BaseModel.BaseRequest;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public abstract class MyBaseProcessor implements SmsResponseProcessor {
    protected Notification notification;

    protected HashMap<String, String> resultMap;

    /**
     * Stays 0 unless a subclass's saveDataInDatabase stores a history id.
     */
    protected long transactionId=0;
    public MyBaseProcessor(Notification notification) {

        this.notification = notification;
        resultMap = new HashMap<>();
        fillTheResultMap(notification);
        // Runs after the map is filled, from inside this constructor, so subclass overrides
        // execute before subclass field initialisers and constructor bodies.
        saveDataInDatabase(notification);

    }

    public HashMap<String, String> getMap() {
        return resultMap;
    }

    private void fillTheResultMap(Notification notification) {

        String res = notification.getResponseBody();
        List<String> keySet = responseKeySet();
        // Without a limit, split drops trailing empty fields. With three keys and "a<sep>b<sep>",
        // only two values map and the third key returns null. Only a surplus of fields throws.
        List<String> valueSet = Arrays.asList(res.split(String.valueOf(BaseRequest.smsSeparator)));
        if (valueSet.size() > keySet.size())
            throw new IndexOutOfBoundsException("Key set and value set are not same size "+valueSet.size()+" "+keySet.size());
        for (int i = 0; i < keySet.size() && i < valueSet.size(); i++)
            resultMap.put(keySet.get(i), valueSet.get(i));
    }

    @Override
    public HashMap<String, String> getResultMap() {
        return resultMap;
    }


    @Override
    public long getTransactionId() {
        return transactionId;
    }

}
