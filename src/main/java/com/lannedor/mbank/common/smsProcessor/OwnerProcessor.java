/*
 * Resolves an account owner's name from a lookup response and caches it with the destination
 * number. The parent constructor maps requestId, errorCode and name, then calls
 * saveDataInDatabase. That method closes the main dialog and, when a pending transfer is flagged
 * in shared preferences, saves a Cache entry and marks the notification's status false.
 * getOwnerName then returns the name, or null when nothing was handled.
 */
package com.lannedor.mbank.common.smsProcessor;

import com.lannedor.mbank.common.BankInfoManager;
import com.lannedor.mbank.component.MainActivity;
import com.lannedor.mbank.databaseModel.Cache;
import com.lannedor.mbank.databaseModel.Notification;
import com.lannedor.mbank.enums.AccountType;
import com.lannedor.mbank.network.BaseModel.BaseRequest;
import com.lannedor.mbank.util.SharedPreferencesUtil;
import com.lannedor.mbank.util.StringUtil;

import java.util.Arrays;
import java.util.List;

public class OwnerProcessor extends MyBaseProcessor {

    public static final String REQUEST_ID = "requestId";
    public static final String ERROR_CODE = "errorCode";
    public static final String NAME = "name";


    /**
     * These are shared-preference keys read as a boolean flag and a long amount.
     */
    public static final String WAITING_FOR_OWNER = "WAITING_FOR_OWNER";
    public static final String AMOUNT = "AMOUNT";

    /**
     * Both fields are set inside saveDataInDatabase during the parent constructor; having no
     * initialisers, they keep those values, and they stay null when the guard fails.
     */
    private String ownerName ;

    private String destinationNumber ;



    public OwnerProcessor(Notification response) {
        super(response);
    }

    @Override
    public List<String> responseKeySet() {

        String cardBalanceResponse = REQUEST_ID + BaseRequest.smsSeparator
                + ERROR_CODE + BaseRequest.smsSeparator
                + NAME;


        return Arrays.asList(cardBalanceResponse.split(String.valueOf(BaseRequest.smsSeparator)));

    }

    public String getOwnerName(){
        return ownerName;
    }

    @Override
    public void saveDataInDatabase(Notification notification) {

        MainActivity.instance.dismissDialogWithTimer();
        // Acts only when the WAITING_FOR_OWNER flag is true and a positive AMOUNT is stored;
        // otherwise only the dialog is dismissed.
        if(SharedPreferencesUtil.loadBoolean(WAITING_FOR_OWNER,false) && SharedPreferencesUtil.loadLong(AMOUNT, 0L) >0)
        {
            // The destination is the third separator field of the notification body, not of the
            // parsed response.
            destinationNumber = notification.getBody().split(String.valueOf(BaseRequest.smsSeparator))[2];
            ownerName = getMap().get(NAME);
            addToCache(ownerName , destinationNumber ,AccountType.getAccountType(destinationNumber));

            // Status false is saved only on this handled path.
            notification.setStatus(false);
            notification.save();
        }
    }

    /**
     * Chooses the bank lookup by destination type: IBAN by its sheba id, CARD_SHETAB by its first
     * six characters, and anything else by the default bank id.
     */
    private String getBankName(){
        return AccountType.getAccountType(destinationNumber) == AccountType.IBAN ?
                BankInfoManager.getInstance().getBankPersianNameByShebaId(StringUtil.getShebaId(destinationNumber)) :
        (AccountType.getAccountType(destinationNumber) == AccountType.CARD_SHETAB ?
                    BankInfoManager.getInstance().getBankPersianName(destinationNumber.substring(0,6)) :
                    BankInfoManager.getInstance().getBankPersianNameById(BankInfoManager.DEFAULT_BANK_ID)) ;
    }

    private void addToCache(String ownerName ,String number ,AccountType type){

        // CARD_SHETAB is stored as CARD; other types keep their own enum name.
        Cache.newBuilder()
                .number(number)
                .owner(ownerName)
                .type(type == AccountType.CARD_SHETAB ? AccountType.CARD.name() :type.name())
                .build()
                .save();

    }

}
