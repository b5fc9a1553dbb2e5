/*
 * Asks the server, through ApiService, whether the payment given by a reference, order id and
 * merchant account succeeded, and reports the answer to caller-supplied callbacks. A caller takes
 * the shared object from getInstance and calls init. init stores the inputs, context and callbacks
 * in fields and starts the check at once, with the request on the io scheduler and results on the
 * Android main thread. All calls share these fields, so a second init before the first call
 * finishes replaces the context and callbacks that the pending observer reads. When the stream
 * completes or fails, the observer clears those references.
 */
package com.lannedor.mbank.network.openDeposit.checkPayment;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import android.annotation.SuppressLint;

import androidx.annotation.Nullable;

import com.lannedor.mbank.MBankApplication;
import com.lannedor.mbank.component.BaseActivity;
import com.lannedor.mbank.sina.R;

import javax.inject.Inject;

import unnamed.UserSessionHelper;
import unnamed.ApiService;
import unnamed.SettingManager;

public class CheckPayment {

    /**
     * Set by the members injector when one runs; otherwise init fetches it from the app component.
     */
    @Inject public ApiService apiService;

    private BaseActivity context;

    private String paymentRef = "";
    private int merchantAccountId = 0;
    private int orderId = 0;
    private String tokenParsian;

    private checkPaymentOnError onError;
    private checkPaymentOnRecponse onRecponse;

    /**
     * Created lazily by getInstance; the public constructor still allows separate instances.
     */
    public static CheckPayment instance;

    public static CheckPayment getInstance() {
        if (instance == null) {
            instance = new CheckPayment();
        }
        return instance;
    }

    public CheckPayment() {
    }

    /**
     * Every field the observer reads is assigned before checkPaymentAfterPay, because that call
     * subscribes immediately.
     */
    public void init(BaseActivity context,String paymentRef, int merchantAccountId, int orderId,String tokenParsian, CheckPayment.checkPaymentOnRecponse onSuccess, CheckPayment.checkPaymentOnError onError) {
        this.paymentRef = paymentRef;
        this.merchantAccountId = merchantAccountId;
        this.orderId = orderId;
        this.tokenParsian = tokenParsian;
        this.onRecponse = onSuccess;
        this.onError = onError;
        this.context = context;

        // Falls back to the app component when no injector has set apiService, so a plain new
        // CheckPayment() still gets a service.
        if (apiService == null) {
            apiService = MBankApplication.getAppComponent().getApiService();
        }

        checkPaymentAfterPay();
    }

    /**
     * The Disposable returned by subscribeWith is not kept, which this lint suppression covers;
     * the call cannot be cancelled from here.
     */
    @SuppressLint("CheckResult")
    private void checkPaymentAfterPay() {

        // When open deposit is off, nothing is sent, no dialog is shown and neither
        // callback fires.
        if (!UserSessionHelper.isOpenDepositEnabled()) {
            return;
        }

        CheckPaymentRequest request;
        // A null owner detail is sent as an empty string rather than as null.
        String owner = SettingManager.getInstance().getOwnerDetailEncrypted();
        // The progress dialog is shown only when a context was given.
        if (context != null) {
            context.showProgressDialog();
        }

        request = new CheckPaymentRequest(owner == null ? "" : owner, paymentRef, tokenParsian, orderId, merchantAccountId);

        // Subscribes on the io scheduler and delivers on the main thread, so the callbacks and the
        // loading-indicator calls run on the UI thread.
        checkPayment(request).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(disposableObserver());

    }

    private Observable<CheckPaymentResponse> checkPayment(CheckPaymentRequest request) {
        return apiService.checkPayment(request);
    }

    private void releaseReferences() {
        context = null;
        onRecponse = null;
        onError = null;
    }

    /**
     * onNext picks the success or the error callback by payment status; each terminal event hides
     * the loading indicator and then drops the stored references.
     */
    private DisposableObserver<CheckPaymentResponse> disposableObserver() {
        return new DisposableObserver<CheckPaymentResponse>() {
            @Override
            public void onComplete() {
                // Both terminal paths hide the loading indicator.
                context.hideLoading();
                // Clearing the references after the terminal event lets the activity and the
                // callbacks be collected; RxJava delivers onNext before this point.
                releaseReferences();
            }

            @Override
            public void onError(Throwable e) {
                context.hideLoading();
                // Every stream error is reported with the same localized failure text, not with
                // the Throwable's own message.
                onError.onError(context.getResources().getString(R.string.paymnet_faild_check_payment));
                releaseReferences();
            }

            @Override
            public void onNext(CheckPaymentResponse response) {
                // Only the exact string SUCCESS counts as paid. A status of "FAILED" or "success"
                // goes to the error callback, and a null status would throw a NullPointerException
                // in the string switch.
                switch (response.getPayment_status()) {
                    case "SUCCESS":
                        onRecponse.onResponse(response);
                        break;
                    default:
                        onError.onError(context.getResources().getString(R.string.paymnet_faild_check_payment));
                }
            }
        };

    }


    //region call back

    public interface checkPaymentOnRecponse {
        void onResponse(CheckPaymentResponse response);
    }

    public interface checkPaymentOnError {
        void onError(@Nullable String message);
    }

    //endregion
}
