package com.lannedor.mbank.databaseModel;

import com.google.gson.Gson;
import com.lannedor.mbank.enums.CartableStatus;
import com.lannedor.mbank.network.response.CartableBean;
import com.orm.SugarRecord;

import java.io.Serializable;

/**
 * A request in the user's cartable (kartabl) that waits for approval. extraData holds the JSON of
 * the CartableBean that the bank sent, which the detail screen reads back.
 */
public class Cartable extends SugarRecord implements Serializable {

    private String cartableId;
    private long amount;
    private String sourceDescription;
    private CartableStatus status;
    private String extraData;

    public Cartable() {
    }

    public String getCartableId() {
        return cartableId;
    }

    public long getAmount() {
        return amount;
    }

    public CartableStatus getStatus() {
        return status;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setCartableId(String cartableId) {
        this.cartableId = cartableId;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public void setSourceDescription(String sourceDescription) {
        this.sourceDescription = sourceDescription;
    }

    public void setStatus(CartableStatus status) {
        this.status = status;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final Cartable item = new Cartable();

        public Builder cartableId(String cartableId) {
            item.cartableId = cartableId;
            return this;
        }

        public Builder amount(long amount) {
            item.amount = amount;
            return this;
        }

        public Builder sourceDescription(String sourceDescription) {
            item.sourceDescription = sourceDescription;
            return this;
        }

        public Builder status(CartableStatus status) {
            item.status = status;
            return this;
        }

        public Builder bean(CartableBean bean) {
            item.extraData = new Gson().toJson(bean);
            return this;
        }

        public Cartable build() {
            return item;
        }
    }
}
