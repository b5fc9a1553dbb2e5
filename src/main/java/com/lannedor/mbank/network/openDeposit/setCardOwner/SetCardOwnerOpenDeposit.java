/*
 * Sends a card number, together with the stored encrypted owner detail, to the server through
 * ApiService and passes the response or an error message to caller callbacks. Callers take the
 * shared object from getInstance and call init. init stores the number, context and callbacks and
 * starts the request right away, on the io scheduler with results on the main thread. Nothing is
 * sent when open deposit is disabled. An empty owner detail goes straight to the error callback
 * without a request.
 */
package com.lannedor.mbank.network.openDeposit.setCardOwner;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import com.lannedor.mbank.MBankApplication;
import com.lannedor.mbank.component.BaseActivity;

import javax.inject.Inject;

import unnamed.UserSessionHelper;
import unnamed.ApiService;
import unnamed.SettingManager;

public class SetCardOwnerOpenDeposit {

    @Inject public ApiService apiService;

    private BaseActivity context;
    private View mainView;

    private String number;

    private setCardOwnerOnError onError;
    private setCardOwnerOnSuccess onSuccess;

    public static SetCardOwnerOpenDeposit instance;

    public static SetCardOwnerOpenDeposit getInstance() {
        if (instance == null) {
            instance = new SetCardOwnerOpenDeposit();
        }

        return instance;
    }

    public SetCardOwnerOpenDeposit() {
    }

    /**
     * All fields are set before setCardOwnerForPay, because that call subscribes immediately and
     * the observer reads the callbacks.
     */
    public void init(BaseActivity context, String number, setCardOwnerOnSuccess onSuccess, setCardOwnerOnError onError) {

        this.number = number;
        this.onSuccess = onSuccess;
        this.onError = onError;
        this.context = context;

        // Falls back to the app component when no injector has filled apiService.
        if (apiService == null) {
            apiService = MBankApplication.getAppComponent().getApiService();
        }

        setCardOwnerForPay();
    }

    /**
     * The Disposable from subscribeWith is dropped, hence the lint suppression; the request cannot
     * be cancelled here.
     */
    @SuppressLint("CheckResult")
    private void setCardOwnerForPay() {

        // When open deposit is off, nothing is sent and neither callback fires.
        if (!UserSessionHelper.isOpenDepositEnabled()) {
            return;
        }

        String owner = SettingManager.getInstance().getOwnerDetailEncrypted();

        // TextUtils.isEmpty treats both null and "" as missing, so either case reports an error
        // without contacting the server.
        if (!TextUtils.isEmpty(owner)) {

            if (context != null) {
                context.showProgressDialog();
            }

            OpenDepositSetCardOwnerRequest request
                    = new OpenDepositSetCardOwnerRequest(number, owner);

            setOwner(request)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(disposableObserver());
        } else {
            // This path runs synchronously inside init, before init returns, and uses a fixed
            // message instead of a localized one.
            onError.onError("token is null");
        }

    }

    /**
     * Passes each response to the success callback and the Throwable's message to the error
     * callback; completion does nothing.
     */
    private DisposableObserver<OpenDepositSetCardOwnerResponce> disposableObserver() {

        return new DisposableObserver<OpenDepositSetCardOwnerResponce>() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable e) {
                // getMessage can return null, which the @Nullable on the callback parameter
                // allows.
                onError.onError(e.getMessage());
            }

            @Override
            public void onNext(OpenDepositSetCardOwnerResponce responce) {
                onSuccess.onSuccess(responce);
            }
        };
    }

    private Observable<OpenDepositSetCardOwnerResponce> setOwner(OpenDepositSetCardOwnerRequest request) {
        return apiService.setCardOwner(request);
    }

    //region call back

    public interface setCardOwnerOnSuccess {
        void onSuccess(OpenDepositSetCardOwnerResponce responce);
    }

    public interface setCardOwnerOnError {
        void onError(@Nullable String message);
    }
    //endregion

}
