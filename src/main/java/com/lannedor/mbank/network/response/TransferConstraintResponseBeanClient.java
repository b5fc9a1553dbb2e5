package com.lannedor.mbank.network.response;

import com.lannedor.mbank.network.BaseModel.BaseResponse;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The customer's limits of each kind of transfer.
 */
public class TransferConstraintResponseBeanClient extends BaseResponse {

    @SerializedName("normal_transfer")
    @Expose
    private TransferConstraintInfoResponseBean normalTransfer;
    @SerializedName("ach_normal_transfer")
    @Expose
    private TransferConstraintInfoResponseBean achNormalTransfer;
    @SerializedName("rtgs_normal_transfer")
    @Expose
    private TransferConstraintInfoResponseBean rtgsNormalTransfer;
    @SerializedName("institute_transfer")
    @Expose
    private TransferConstraintInfoResponseBean instituteTransfer;
    @SerializedName("card_to_deposit_transfer")
    @Expose
    private TransferConstraintInfoResponseBean cardToDepositTransfer;
    @SerializedName("internal_card_to_card")
    @Expose
    private TransferConstraintInfoResponseBean internalCardToCard;
    @SerializedName("shetabi_card_to_card")
    @Expose
    private TransferConstraintInfoResponseBean shetabiCardToCard;

    public TransferConstraintInfoResponseBean getNormalTransfer() {
        return normalTransfer;
    }

    public TransferConstraintInfoResponseBean getAchNormalTransfer() {
        return achNormalTransfer;
    }

    public TransferConstraintInfoResponseBean getRtgsNormalTransfer() {
        return rtgsNormalTransfer;
    }

    public TransferConstraintInfoResponseBean getInstituteTransfer() {
        return instituteTransfer;
    }

    public TransferConstraintInfoResponseBean getCardToDepositTransfer() {
        return cardToDepositTransfer;
    }

    public TransferConstraintInfoResponseBean getInternalCardToCard() {
        return internalCardToCard;
    }

    public TransferConstraintInfoResponseBean getShetabiCardToCard() {
        return shetabiCardToCard;
    }
}
