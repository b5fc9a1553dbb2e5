/*
 * Refreshes a deposit account's stored balance and recent statement lines from a statement
 * response. The parent constructor maps balance and up to three transferAmount#date entries. It
 * then calls saveDataInDatabase, which locates the account from the original request, replaces its
 * statements and saves the balance.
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

public class DepositStatementProcessor extends MyBaseProcessor {

    public DepositStatementProcessor(Notification notification) {
        super(notification);
    }

    @Override
    public List<String> responseKeySet() {
        return Arrays.asList("requestId,errorCode,balance,transferAmount#date1,transferAmount#date2,transferAmount#date3".split(","));
    }

    @Override
    public void saveDataInDatabase(Notification notif) {

        // The request notification is found by the sequence code of the parent's notification
        // field, which is set before this method runs.
        Notification notification = AppDataSource.getInstance().getNotificationBySequenceId(this.notification.getSequenceCode());

        // The deposit number is the third separator field, index 2, of the request body.
        String depositNumber = notification.getBody().split(String.valueOf(BaseRequest.smsSeparator))[2];
        AccountCard accountCard = AccountManager.getInstance().getAccountByDepositNumber(depositNumber);
        // Existing statements are deleted before the new ones are saved, so at most three remain
        // from this response.
        AppDataSource.getInstance().deleteAllAccountStatement(accountCard.getId());
        // Long.parseLong throws if balance is missing or not a whole number.
        accountCard.setLastBalance(Long.parseLong(resultMap.get("balance")));
        accountCard.save();

        ArrayList<Statement> statements =new ArrayList<>();
        // A short response leaves later entries unmapped, and those are skipped; for example, five
        // fields yield two Statements.
        if(resultMap.get("transferAmount#date1")!=null)
            statements.add(new Statement(accountCard.getId(),resultMap.get("transferAmount#date1")));

        if(resultMap.get("transferAmount#date2")!=null)
            statements.add(new Statement(accountCard.getId(),resultMap.get("transferAmount#date2")));

        if(resultMap.get("transferAmount#date3")!=null)
            statements.add(new Statement(accountCard.getId(),resultMap.get("transferAmount#date3")));
        AppDataSource.getInstance().saveStatement(statements);

    }
}
