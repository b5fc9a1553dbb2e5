/*
 * A Sugar ORM record, also Serializable, that links a transaction id to a tag's id, name and
 * category; the COLUMN_* constants spell those four column names for queries. The getters are
 * marked @Nullable because the no-argument constructor leaves every field null.
 */
package com.lannedor.mbank.databaseModel;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

import com.orm.SugarRecord;

public class TagTransaction extends SugarRecord implements Serializable {

    public static final String COLUMN_TRANSACTION_ID = "TRANSACTION_ID";
    public static final String COLUMN_TAG_ID = "TAG_ID";
    public static final String COLUMN_TAG_NAME = "TAG_NAME";
    public static final String COLUMN_TAG_CATEGORY = "TAG_CATEGORY";

    private String tagCategory;
    private Long tagId;
    private String tagName;
    private Long transactionId;

    public TagTransaction() {

    }

    @Nullable
    public String getTagCategory() {
        return tagCategory;
    }

    @Nullable
    public Long getTagId() {
        return tagId;
    }

    @Nullable
    public String getTagName() {
        return tagName;
    }

    @Nullable
    public Long getTransactionId() {
        return transactionId;
    }

    public void setTagCategory(String tagCategory) {
        this.tagCategory = tagCategory;
    }

    public void setTagId(Long tagId) {
        this.tagId = tagId;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public void setTransactionId(Long transactionId) {
        this.transactionId = transactionId;
    }

    /**
     * Builds a link not yet tied to a transaction. transactionId is set to 0L rather than left
     * null, and setTransactionId can replace it later.
     */
    public TagTransaction(Long tagId, String tagName, String tagCategory) {
        this.transactionId = 0L;
        this.tagId = tagId;
        this.tagName = tagName;
        this.tagCategory = tagCategory;
    }

    /**
     * Same as the three-argument form, but the transaction id is supplied up front.
     */
    public TagTransaction(Long transactionId, Long tagId, String tagName, String tagCategory) {
        this.transactionId = transactionId;
        this.tagId = tagId;
        this.tagName = tagName;
        this.tagCategory = tagCategory;
    }
}
