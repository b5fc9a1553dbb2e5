/*
 * Handles the result of a Single-based transfer for MoneyTransferFragment, reaching it only
 * through the static helpers and the fields TransferCallbacks holds. Both outcomes stop the
 * progress first and then update the stored event: failure marks it as a general error, and
 * success records the request id. Success also stores the payment reference and balance, then
 * opens the receipt.
 */
package unnamed;

import android.content.Context;

import com.lannedor.mbank.databaseModel.AccountCard;
import com.lannedor.mbank.firebase.model.CustomEvent;

public class TransferResponseHandler extends BambooResponseCallback {

    public final TransferCallbacks callbacks;
    public final long requestId;

    public TransferResponseHandler(TransferCallbacks callbacks, Context context, ResultListener resultListener, long requestId) {
        super(context, resultListener);
        this.callbacks = callbacks;
        this.requestId = requestId;
    }

    @Override
    public void handleFailure(Object object) {
        // A response status, when present, can mark the transaction failed through
        // releaseOnBambooStatus before the message is read. With no message, or once the fragment
        // has no host activity, nothing is shown. Otherwise the error is logged and passed to
        // handleErrorResponse.
        callbacks.fragment.stopProgress();

        MoneyTransferFragment.markEventGeneralError(callbacks.fragment);

        if (object instanceof BambooBaseResponse) {

            BambooBaseResponse response = (BambooBaseResponse)object;
            BambooMessage error = response.getMessage();

            Byte status = response.getStatus();
            if (status != null) {
                MoneyTransferFragment.releaseOnBambooStatus(callbacks.fragment,status,callbacks.transaction);
            }

            if (error == null || callbacks.fragment.getHostActivity()==null) {
                return;
            }

            callbacks.fragment.logEvent(CustomEvent.EventLoggingLevel.HIGH,new CustomError("bamboo", CustomEvent.ErrorType.FAIL.name(),error.getDisplayMessage(),error.getCode()));

            MoneyTransferFragment.handleTransferError(callbacks.fragment,error, callbacks.transaction);
        }


    }

    @Override
    public void handleSuccess(Object object) {
        // The data is cast to BambooCardTransferResponse; a null payload returns after the event
        // is already marked. The balance rule matches executeTransfer: only a non-null, non-zero
        // balance is saved, and a non-zero blocked amount becomes -1. There is no multi-signature
        // branch here, so every non-null payload is marked succeeded.
        callbacks.fragment.stopProgress();

        MoneyTransferFragment.saveEventTransactionId(callbacks.fragment,requestId);

        if (object instanceof BambooBaseResponse) {
            BambooCardTransferResponse response = (BambooCardTransferResponse) ((BambooBaseResponse) object).getData();

            if (response == null) {
                return;
            }

            try {
                callbacks.fragment.trackEcommerceEvent(new EcommercePurchaseEvent("USD",MoneyTransferFragment.getLastAmount(callbacks.fragment) ,response.getPaymentRef(),null,null, null,null,1));
            } catch (Exception e) {

            }
            callbacks.transaction.setReferenceNumber(response.getPaymentRef());

            if(response.getBalance() != null && response.getBalance() != 0) {
                AccountCard accountCard = callbacks.transaction.getCard();

                accountCard.setLastBalance(response.getBalance());
                accountCard.setLastBlockedAmount((accountCard.getLastBlockedAmount() == 0)?0:-1);
                accountCard.save();
            }
            callbacks.transaction.markSucceeded();

            ReceiptFragment receiptFragment = ReceiptFragment.newInstance(requestId);
            callbacks.fragment.navigateTo(receiptFragment);
        }

    }
}
