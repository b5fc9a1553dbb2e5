package com.lannedor.mbank.network.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Limits and fees of one kind of transfer; minTicketAmount is the amount from which a ticket (second password) is needed.
 */
public class TransferConstraintInfoResponseBean {

    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("default_min")
    @Expose
    private Long defaultMin;
    @SerializedName("default_max")
    @Expose
    private Long defaultMax;
    @SerializedName("min_fee")
    @Expose
    private Long minFee;
    @SerializedName("max_fee")
    @Expose
    private Long maxFee;
    @SerializedName("min_transfer_amount")
    @Expose
    private Long minTransferAmount;
    @SerializedName("max_transfer_amount_to_own_deposit")
    @Expose
    private Long maxTransferAmountToOwnDeposit;
    @SerializedName("max_transfer_amount_to_other_deposit")
    @Expose
    private Long maxTransferAmountToOtherDeposit;
    @SerializedName("max_transfer_amount_daily_to_own_deposit")
    @Expose
    private Long maxTransferAmountDailyToOwnDeposit;
    @SerializedName("max_transfer_amount_daily_to_other_deposit")
    @Expose
    private Long maxTransferAmountDailyToOtherDeposit;
    @SerializedName("max_transfer_amount_monthly_to_own_deposit")
    @Expose
    private Long maxTransferAmountMonthlyToOwnDeposit;
    @SerializedName("max_transfer_amount_monthly_to_other_deposit")
    @Expose
    private Long maxTransferAmountMonthlyToOtherDeposit;
    @SerializedName("min_ticket_amount")
    @Expose
    private Long minTicketAmount;
    @SerializedName("min_ticket_to_others_amount")
    @Expose
    private Long minTicketToOthersAmount;

    public String getDescription() {
        return description;
    }

    public Long getDefaultMin() {
        return defaultMin;
    }

    public Long getDefaultMax() {
        return defaultMax;
    }

    public Long getMinFee() {
        return minFee;
    }

    public Long getMaxFee() {
        return maxFee;
    }

    public Long getMinTransferAmount() {
        return minTransferAmount;
    }

    public Long getMaxTransferAmountToOwnDeposit() {
        return maxTransferAmountToOwnDeposit;
    }

    public Long getMaxTransferAmountToOtherDeposit() {
        return maxTransferAmountToOtherDeposit;
    }

    public Long getMaxTransferAmountDailyToOwnDeposit() {
        return maxTransferAmountDailyToOwnDeposit;
    }

    public Long getMaxTransferAmountDailyToOtherDeposit() {
        return maxTransferAmountDailyToOtherDeposit;
    }

    public Long getMaxTransferAmountMonthlyToOwnDeposit() {
        return maxTransferAmountMonthlyToOwnDeposit;
    }

    public Long getMaxTransferAmountMonthlyToOtherDeposit() {
        return maxTransferAmountMonthlyToOtherDeposit;
    }

    public Long getMinTicketAmount() {
        return minTicketAmount;
    }

    public Long getMinTicketToOthersAmount() {
        return minTicketToOthersAmount;
    }
}
