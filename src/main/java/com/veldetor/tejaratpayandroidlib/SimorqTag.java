/*
 * Runs Simorq balance reads and charges on an NFC tag. Each public method checks the tag with the
 * inherited isValid and builds a runnable that holds the context, tag and callback. It then starts
 * a new thread that calls doTransaction and runs the runnable inside its callback. The runnable
 * first asks TejaratPayService for a token, then performs the card operation through
 * SimorqTejarat. Any Throwable is logged, and the callback still receives the result, which is
 * null on failure.
 */
package com.veldetor.tejaratpayandroidlib;

import android.content.Context;
import android.nfc.Tag;
import android.telephony.TelephonyManager;

import com.veldetor.tejaratpayandroidlib.webservice.TejaratPayService;

import ir.stts.rcllibrary.Simorq.SimorqCard;
import ir.stts.rcllibrary.Simorq.SimorqTejarat;
import ir.stts.rcllibrary.Utility.utility;

import okhttp3.ResponseBody;

import retrofit2.Response;

import unnamed.ErrorLogger;
import unnamed.NfcTagHandler;
import unnamed.TransactionManager;
import unnamed.TransactionSession;

public class SimorqTag extends NfcTagHandler {

    public SimorqTag(Tag tag) {
        super(tag);
    }

    public void getBalance(Context context, SimorqCallback callback) {
        // When isValid is false, this throws IllegalArgumentException at once, before any thread
        // starts.
        if (isValid()) {
            GetBalanceRunnable getBalanceRunnable = new GetBalanceRunnable(context, getTag(), callback);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    doTransaction(new TransactionManager.TransactionCallback<TransactionSession>() {
                        @Override
                        public void onTransaction(TransactionSession session) {
                            getBalanceRunnable.run();
                        }
                    });
                }
            }).start();
        } else
            throw new IllegalArgumentException("card does not have IsoDep tech");
    }

    public void charge(final Context context, final long amount, final String paymentRef, final byte[] uid, final SimorqCallback callback) {
        if (isValid()) {
            final ChargeCardRunnable chargeRunnable = new ChargeCardRunnable(context, getTag(), amount, uid, paymentRef, callback);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    doTransaction(new TransactionManager.TransactionCallback<TransactionSession>() {
                        @Override
                        public void onTransaction(TransactionSession session) {
                            chargeRunnable.run();
                        }
                    });
                }
            }).start();
        } else
            throw new IllegalArgumentException("card does not have IsoDep tech");
    }

    /**
     * Validates the card first, then uses the UID that validation returns to request a token for
     * ReadBalance.
     */
    public static class GetBalanceRunnable implements Runnable {
        private SimorqCallback simorqCallback;
        private Context context;
        private Tag tag;
        /**
         * Each runnable class has its own static lock. Concurrent balance reads therefore
         * serialize their card calls with one another, but not with charges, which lock on
         * ChargeCardRunnable's separate object.
         */
        private static final Object simorqCardTransactionLock = new Object();

        public GetBalanceRunnable(Context context, Tag tag, SimorqCallback simorqCallback) {
            this.context = context;
            this.tag = tag;
            this.simorqCallback = simorqCallback;
        }

        @Override
        public void run() {
            SimorqCard card = null;
            try {
                // The device id serves both as the SimorqTejarat device id and as the terminal
                // code sent with the token request.
                String deviceID = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                SimorqTejarat simorqTejarat;
                // The type's integer code, 1 for a balance read, is passed as the string "1".
                simorqTejarat = new SimorqTejarat(context, tag, context.getString(R.string.simorq_host), deviceID, SimorqTransactionType.READ_BALANCE.getValue().toString());
                SimorqCard validateCard;
                synchronized (simorqCardTransactionLock) {
                    validateCard = simorqTejarat.isValidCard();
                }
                byte[] uid = validateCard.getUid();
                String tokenResponse = getSimorqToken(deviceID, new utility().ByteToString(uid));
                // Without a token the card read is skipped and card stays null.
                if (tokenResponse != null) {
                    synchronized (simorqCardTransactionLock) {
                        card = simorqTejarat.ReadBalance(tokenResponse);
                    }

                }
            } catch (Throwable e) {
                // Any Throwable is caught and logged so that the callback below still runs,
                // receiving null if the read did not finish.
                ErrorLogger.e(e);
            }
            if (simorqCallback != null)
                simorqCallback.onResult(card);
        }

        /**
         * Executes the Retrofit call synchronously on the current thread. It returns the body text
         * only for a successful response that has a body, and returns null otherwise, including
         * when an exception is thrown.
         */
        private String getSimorqToken(String terminalCode, String uid) {
            String token = null;
            try {
                final Response<ResponseBody> response = TejaratPayService.getSimorqToken(terminalCode, uid).execute();
                ResponseBody responseBody = response.body();
                if (response.isSuccessful() && responseBody != null) {
                    token = responseBody.string();
                }
            } catch (Throwable e) {
                ErrorLogger.e(e);
            }
            return token;
        }
    }

    /**
     * Unlike the balance read, the charge does no card validation. It uses the caller's UID,
     * payment reference and amount both in the token request and in the Credit call.
     */
    public static class ChargeCardRunnable implements Runnable {
        private SimorqCallback callback;
        private Context context;
        private Tag tag;
        private static final Object simorqCardTransactionLock = new Object();
        private long amount;
        private byte[] uid;
        private String paymentRef;

        public ChargeCardRunnable(Context context, Tag tag, long amount, byte[] uid, String paymentRef, SimorqCallback callback) {
            this.context = context;
            this.tag = tag;
            this.callback = callback;
            this.amount = amount;
            this.uid = uid;
            this.paymentRef = paymentRef;
        }

        @Override
        public void run() {
            SimorqCard card = null;
            try {
                String deviceID = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                SimorqTejarat simorqTejarat = new SimorqTejarat(context, tag, context.getString(R.string.simorq_host), deviceID, SimorqTransactionType.CHARGE.getValue().toString());
                String tokenResponse = getSimorqToken(deviceID, new utility().ByteToString(uid), paymentRef, amount);
                if (tokenResponse != null) {

                    // Credit runs under this class's lock, so two charges never talk to a card at
                    // the same time.
                    synchronized (simorqCardTransactionLock) {
                        card = simorqTejarat.Credit(amount, tokenResponse, uid, paymentRef);
                    }
                }

            } catch (Throwable e) {
                ErrorLogger.e(e);
            }
            if (callback != null)
                callback.onResult(card);
        }

        /**
         * Same contract as the balance token lookup: null unless the response succeeds and has a
         * body.
         */
        private String getSimorqToken(String terminalCode, String uid, String paymentRef, long amount) {
            String token = null;
            try {
                final Response<ResponseBody> response = TejaratPayService.getSimorqToken(terminalCode, uid, paymentRef, amount).execute();
                ResponseBody responseBody = response.body();
                if (response.isSuccessful() && responseBody != null) {
                    token = responseBody.string();
                }
            } catch (Throwable t) {
                ErrorLogger.e(t);
            }
            return token;
        }

    }

    /**
     * onResult receives null whenever token retrieval or the card operation failed.
     */
    public interface SimorqCallback {

        void onResult(SimorqCard simorqCard);

    }
}
