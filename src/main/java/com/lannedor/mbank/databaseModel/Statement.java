package com.lannedor.mbank.databaseModel;

import com.lannedor.mbank.network.response.CardStatementResponse;
import com.lannedor.mbank.network.response.StatementBeanClient;
import com.orm.SugarRecord;

/**
 * One line of an account's or card's statement, kept under ACCOUNT_ID. Amounts below zero are
 * withdrawals.
 */
public class Statement extends SugarRecord {

    private Long accountId;
    private long amount;
    private long transactionDate;
    private String description;

    public Statement() {
    }

    public Statement(Long accountId, StatementBeanClient bean) {
        this.accountId = accountId;
        this.amount = bean.getTransferAmount();
        this.transactionDate = Long.parseLong(bean.getDate());
        this.description = bean.getDescription();
    }

    public Statement(Long accountId, CardStatementResponse.StatementBeanClient bean) {
        this.accountId = accountId;
        this.amount = bean.getAmount();
        this.transactionDate = Long.parseLong(bean.getDate());
        this.description = bean.getDescription();
    }

    /**
     * A line of an SMS statement reply: the amount and the date joined by '#'.
     */
    public Statement(Long accountId, String amountAndDate) {
        String[] parts = amountAndDate.split("#");
        this.accountId = accountId;
        this.amount = Long.parseLong(parts[0].trim());
        this.transactionDate = Long.parseLong(parts[1].trim());
    }

    public long getAmount() {
        return amount;
    }

    public long getTransactionDate() {
        return transactionDate;
    }

    public String getDescription() {
        return description;
    }
}
