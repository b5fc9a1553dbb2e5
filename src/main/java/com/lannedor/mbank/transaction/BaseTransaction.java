/*
 * Holds the state shared by the payment transactions: the amount, header and extra data, the
 * chosen source account and its type, the owning page fragment, the password and a prepare-call
 * listener. Subclasses read these fields to build a PENDING TransactionHistory row, then mark that
 * row done or delete it by id, and to build an SMS request. Each of the two auth helpers returns a
 * tail that starts with the separator, so a subclass can append it straight after its last field.
 */
package com.lannedor.mbank.transaction;

import com.lannedor.mbank.common.AuthenticationManager;
import com.lannedor.mbank.common.ImageClass;
import com.lannedor.mbank.component.AppPageFragment;
import com.lannedor.mbank.databaseModel.AccountCard;
import com.lannedor.mbank.enums.AccountType;
import com.lannedor.mbank.fragment.PaymentConfirmation;
import com.lannedor.mbank.interfaces.OnCallReady;
import com.lannedor.mbank.interfaces.SmsRequest;
import com.lannedor.mbank.network.BaseModel.BaseRequest;

import java.util.HashMap;
import java.util.List;

public abstract class BaseTransaction implements SmsRequest {
    private OnCallReady onPrepareCallListener;
    private String password;
    long amount = 0;
    ImageClass image = null;
    /**
     * Null until setSource is called. Every subclass's savePending and getCardSmsAuth dereference
     * it, so it must be set before either runs.
     */
    AccountCard source = null;
    AccountType sourceType = null;
    List<String> headerData = null;
    HashMap<String, String> extraData = null;
    private AppPageFragment fragment;

    public BaseTransaction(AppPageFragment fragment, long amount, List<String> headerData,
                           HashMap<String, String> extraData, ImageClass image) {
        this.amount = amount;
        this.headerData = headerData;
        this.extraData = extraData;
        this.image = image;
        this.fragment = fragment;
    }

    public AccountCard getSource() {
        return source;
    }

    public void setSource(AccountCard source) {
        this.source = source;
    }

    public AccountType getSourceType() {
        return sourceType;
    }

    public void setSourceType(AccountType sourceType) {
        this.sourceType = sourceType;
    }

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public List<String> getHeaderData() {
        return headerData;
    }

    public void setHeaderData(List<String> headerData) {
        this.headerData = headerData;
    }

    public HashMap<String, String> getExtraData() {
        return extraData;
    }

    public void setExtraData(HashMap<String, String> extraData) {
        this.extraData = extraData;
    }

    public ImageClass getImage() {
        return image;
    }

    public void setImage(ImageClass image) {
        this.image = image;
    }

    public AppPageFragment getFragment() {
        return fragment;
    }

    public void setFragment(PaymentConfirmation fragment) {
        this.fragment = fragment;
    }

    /**
     * Subclasses build a PENDING history row here and return the id from save(); done and delete
     * later take that id.
     */
    public abstract long savePending(long notificationId);

    public abstract void done(long transactionId);

    public abstract void delete(long transactionId);

    public OnCallReady getOnPrepareCallListener() {
        return onPrepareCallListener;
    }

    public void setOnPrepareCallListener(OnCallReady onPrepareCallListener) {
        this.onPrepareCallListener = onPrepareCallListener;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Appends separator, username from AuthenticationManager, separator, password. For example,
     * writing the separator as S, user u and password p give SuSp. StringBuilder appends a null
     * password as the text null.
     */
    public String getDepositSmsAuth() {
        StringBuilder result = new StringBuilder("");
        result.append(BaseRequest.smsSeparator).append(AuthenticationManager.getInstance().getUsername())
                .append(BaseRequest.smsSeparator).append(getPassword());
        return result.toString();
    }

    /**
     * The card tail holds the source card's PAN, expiry date, CVV2 and password, each preceded by
     * the separator and in that order. It throws if source is still null.
     */
    public String getCardSmsAuth() {
        StringBuilder result = new StringBuilder("");
        result.append(BaseRequest.smsSeparator).append(source.getPan())
                .append(BaseRequest.smsSeparator).append(source.getExpireDate())
                .append(BaseRequest.smsSeparator).append(source.getCvv2())
                .append(BaseRequest.smsSeparator).append(getPassword());
        return result.toString();
    }
}
