/*
 * Parses a card balance response into requestId, errorCode, availableBalance and ledgerBalance
 * through BaseProcessor, which requires exactly four response fields.
 */
package com.lannedor.mbank.common.smsProcessor;

import com.lannedor.mbank.databaseModel.Notification;

import java.util.Arrays;
import java.util.List;

public class CardBalanceProcessor extends BaseProcessor {

    public CardBalanceProcessor(Notification notification) {
        super(notification);
    }

    @Override
    public void process() {

    }

    @Override
    public List<String> responseKeySet() {
        return Arrays.asList("requestId,errorCode,availableBalance,ledgerBalance".split(","));
    }

}
