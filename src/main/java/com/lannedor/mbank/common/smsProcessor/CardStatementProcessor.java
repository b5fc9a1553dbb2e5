/*
 * Refreshes a card's stored balance and recent statement lines from a statement response. The
 * parent constructor maps the balance and up to three amount#date entries. It then calls
 * saveDataInDatabase, which finds the card through the original request, replaces its statements
 * and saves the new balance.
 */
package com.lannedor.mbank.common.smsProcessor;

import com.lannedor.mbank.AppDataSource;
import com.lannedor.mbank.common.AccountManager;
import com.lannedor.mbank.databaseModel.AccountCard;
import com.lannedor.mbank.databaseModel.Notification;
import com.lannedor.mbank.databaseModel.Statement;
import com.lannedor.mbank.network.BaseModel.BaseRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CardStatementProcessor extends MyBaseProcessor {

    public CardStatementProcessor(Notification notification) {
        super(notification);
    }

    @Override
    public List<String> responseKeySet() {
        return Arrays.asList("requestId,errorCode,balance,amount#date1,amount#date2,amount#date3".split(","));
    }

    @Override
    public void saveDataInDatabase(Notification notif) {

        // Looks up the notification by this processor's sequence code; this.notification is the
        // parent's field, which is already set when the constructor calls this method.
        Notification notification = AppDataSource.getInstance().getNotificationBySequenceId(this.notification.getSequenceCode());

        // The card number is the third separator field, index 2, of that notification's body, not
        // of the parsed response.
        String pan = notification.getBody().split(String.valueOf(BaseRequest.smsSeparator))[2];

        AccountCard accountCard = AccountManager.getInstance().getAccountByDepositOrPan(pan);
        // Old statements are removed first, so only this response's entries remain after
        // saveStatement.
        AppDataSource.getInstance().deleteAllAccountStatement(accountCard.getId());
        // balance must be a whole number; Long.parseLong throws otherwise, including when the
        // field is absent.
        accountCard.setLastBalance(Long.parseLong(resultMap.get("balance")));
        accountCard.save();

        ArrayList<Statement> statements =new ArrayList<>();
        // Entries missing from a short response are skipped; for example, a four-field response
        // yields one Statement.
        if(resultMap.get("amount#date1")!=null)
            statements.add(new Statement(accountCard.getId(),resultMap.get("amount#date1")));

        if(resultMap.get("amount#date2")!=null)
            statements.add(new Statement(accountCard.getId(),resultMap.get("amount#date2")));

        if(resultMap.get("amount#date3")!=null)
            statements.add(new Statement(accountCard.getId(),resultMap.get("amount#date3")));
        AppDataSource.getInstance().saveStatement(statements);

    }

}
