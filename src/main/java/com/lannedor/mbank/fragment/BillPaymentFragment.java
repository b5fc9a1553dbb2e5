/*
 * Bill payment screen. The user types a bill ID and a payment ID, or scans a 26-character barcode
 * that fills both fields and submits them. Tick icons show live validation as the fields change.
 * Submitting valid IDs builds a BillTransaction and opens PaymentConfirmation. When that
 * transaction's call is ready it is enqueued, and success stores the referral number and balance,
 * then opens a receipt. Camera access goes through a delayed check posted in onResume,
 * onRequestPermissionsResult, and the showRationale flag, which together choose between the live
 * scanner and a hint that sends the user to the app settings.
 */
package com.lannedor.mbank.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.google.android.material.snackbar.Snackbar;

import com.lannedor.mbank.MBankApplication;
import com.lannedor.mbank.R;
import com.lannedor.mbank.common.AppLog;
import com.lannedor.mbank.common.ImageClass;
import com.lannedor.mbank.component.AppPageFragment;
import com.lannedor.mbank.component.MainActivity;
import com.lannedor.mbank.databaseModel.AccountCard;
import com.lannedor.mbank.enums.SnackType;
import com.lannedor.mbank.interfaces.OnCallReady;
import com.lannedor.mbank.interfaces.PaymentCallback;
import com.lannedor.mbank.interfaces.SingleClickListener;
import com.lannedor.mbank.network.response.BillPaymentResponse;
import com.lannedor.mbank.transaction.BillTransaction;
import com.lannedor.mbank.util.BillValidationUtil;
import com.lannedor.mbank.util.OrganizationUtil;
import com.lannedor.mbank.util.SnackUtil;
import com.lannedor.mbank.util.StringUtil;
import com.lannedor.mbank.util.TimeUtil;
import com.lannedor.mbank.util.Utils;
import com.lannedor.mbank.view.CustomButton;
import com.lannedor.mbank.view.CustomEditText;
import com.lannedor.mbank.view.CustomTextView;
import com.google.zxing.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import retrofit2.Call;
import retrofit2.Response;

public class BillPaymentFragment extends AppPageFragment implements ZXingScannerView.ResultHandler {

    public static final String BARCODE_SCAN_RESULT = "BARCODE_SCAN_RESULT";
    public static final int BARCODE_SCAN_CODE = 3001;

    // region Constants
    private static final int PERMISSIONS_REQUEST_ACCESS_CAMERA = 200;
    /**
     * Request code for the settings page opened by goToSettings. onActivityResult matches it to
     * re-arm the camera permission check.
     */
    private static final int REQUEST_PERMISSION_SETTING = 201;
    // endregion

    //region Member variables
    private CustomEditText billIdEditText;
    private CustomEditText payIdEditText;
    private CardView billIdCardView;
    private CardView payIdCardView;
    private ImageView correctBillId;
    private ImageView correctPayId;
    private CustomButton payButton;
    private ScrollView billRootScrollView;
    /**
     * Created in bindViews and added to the barcode container. Its camera is started and stopped
     * by changeLayoutToBarcodeScanner and stopped again in onPause.
     */
    private ZXingScannerView mScannerView;

    private LinearLayout sendUserToSettings;
    private CustomButton btnGoToSetting;
    private CustomTextView guideUserToSettingsTextView;
    private CustomTextView barcodeScannerHint;
    private RelativeLayout barcodeFrame;

    //Flag to Manage Permission Display Dialog Box
    private boolean showRationale = true;
    //Runs the delayed permission check posted by onResume
    private Handler cameraCheckHandler;
    //endregion

    //region Fragment life-cycle events
    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passes false for attachToRoot because the fragment framework adds the returned view to
        // the container itself.
        return inflater.inflate(R.layout.fragment_bill_payment, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // showRationale is false only after a denial with no rationale to show. In that case no
        // request is made and the settings hint is shown directly.
        if (showRationale) {
            // Registers this fragment so that decoded barcodes reach handleResult.
            mScannerView.setResultHandler(this);
            cameraCheckHandler = new Handler();
            // The permission check runs 500 ms later. onPause removes it if the fragment is paused
            // before then.
            cameraCheckHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Below API 23, permissions are granted at install, so the scanner starts
                    // without a runtime check.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                            && MBankApplication.appContext.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        // The user's answer comes back to onRequestPermissionsResult under code
                        // 200.
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSIONS_REQUEST_ACCESS_CAMERA);
                    } else {
                        changeLayoutToBarcodeScanner(true);
                    }
                }
            }, 500);
        } else {
            changeLayoutToBarcodeScanner(false);
        }
    }

    @Override
    public void onPause() {
        if (cameraCheckHandler != null) {
            // Passing null removes every pending callback, so a delayed check cannot start the
            // camera after the fragment has paused.
            cameraCheckHandler.removeCallbacksAndMessages(null);
        }
        // The camera is released on each pause. onResume starts it again through the permission
        // path.
        mScannerView.stopCamera();
        super.onPause();
    }
    //endregion

    @Override
    protected void bindViews() {
        billIdEditText = (CustomEditText) mainView.findViewById(R.id.bill_id_edit_text);
        payIdEditText = (CustomEditText) mainView.findViewById(R.id.pay_id_edit_text);
        billIdCardView = (CardView) mainView.findViewById(R.id.bill_id_card_view);
        payIdCardView = (CardView) mainView.findViewById(R.id.pay_id_card_view);
        payButton = (CustomButton) mainView.findViewById(R.id.pay_button);
        // Container that receives the scanner view, which is created in code below rather than
        // inflated from the layout.
        ViewGroup v = (ViewGroup) mainView.findViewById(R.id.barcode_scanner);
        billRootScrollView = (ScrollView) mainView.findViewById(R.id.bill_scroll_view);
        correctBillId = (ImageView) mainView.findViewById(R.id.imv_correct_bill_id);
        correctPayId = (ImageView) mainView.findViewById(R.id.imv_correct_pay_id);

        sendUserToSettings = (LinearLayout) mainView.findViewById(R.id.send_user_to_setting_layout);
        btnGoToSetting = (CustomButton) mainView.findViewById(R.id.btn_go_to_setting);
        guideUserToSettingsTextView = (CustomTextView) mainView.findViewById(R.id.tv_guide_user_to_settings);
        barcodeScannerHint = (CustomTextView) mainView.findViewById(R.id.tv_barcode_scanner_hint);
        barcodeFrame = (RelativeLayout) mainView.findViewById(R.id.barcode_frame);

        mScannerView = new ZXingScannerView(getActivity());
        v.addView(mScannerView);
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();
        /*Bill Id Listener*/
        billIdCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping a card focuses its field and opens the keyboard, so the whole card acts
                // as the input target.
                billIdEditText.requestFocus();
                Utils.showKeyboard(billIdEditText, getActivity());
            }
        });
        /*Pay Id Listener*/
        payIdCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payIdEditText.requestFocus();
                Utils.showKeyboard(payIdEditText, getActivity());
            }
        });

        // region Edit Text Listeners
        payIdEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;

                // Only the Done action submits, the same way the pay button does. Other actions
                // return false and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Utils.hideKeyboard(getActivity());
                    sendBillValidationRequest();
                    handled = true;
                }
                return handled;
            }
        });

        billIdEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The tick shows only when the trimmed bill ID is 6 to 13 characters long and
                // passes isBillCodeValid. Otherwise it is hidden but still takes up its space.
                if (checkBillIdLength(billIdEditText.getText().toString().trim())) {
                    if (BillValidationUtil.isBillCodeValid(Long.parseLong(billIdEditText.getText().toString().trim()))) {
                        correctBillId.setVisibility(View.VISIBLE);
                    } else {
                        correctBillId.setVisibility(View.INVISIBLE);
                    }
                } else {
                    correctBillId.setVisibility(View.INVISIBLE);
                }
            }
        });

        payIdEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The pay ID is validated against the bill ID, so its tick needs a non-empty pay
                // ID and a bill ID that passes the length check.
                if (payIdEditText.getText().length() != 0 && checkBillIdLength(billIdEditText.getText().toString().trim())) {
                    if (BillValidationUtil.isPayCodeValid(Long.parseLong(billIdEditText.getText().toString().trim()), Long.parseLong(payIdEditText.getText().toString().trim()))) {
                        correctPayId.setVisibility(View.VISIBLE);
                    } else {
                        correctPayId.setVisibility(View.INVISIBLE);
                    }
                } else {
                    correctPayId.setVisibility(View.INVISIBLE);
                }
            }
        });
        // endregion

        billRootScrollView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Scrolls the scroll view to the focused view's on-screen x and y position.
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                billRootScrollView.scrollTo(location[0], location[1]);
            }
        });

        payButton.setOnClickListener(new SingleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendBillValidationRequest();
            }
        }));

        btnGoToSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToSettings();
            }
        });

    }

    @Override
    public int getTitleResId() {
        return 1007;
    }

    @Override
    public CharSequence getTitleText() {
        return getString(R.string.bill_payment_title);
    }

    @Override
    public CharSequence getFooterText() {
        return null;
    }

    /**
     * Inclusive range: a 5-character ID fails, 6 or 13 characters pass, and 14 fail. Thirteen is
     * also the width of the bill part of a scanned barcode.
     */
    private boolean checkBillIdLength(String s) {
        return s.length() >= 6 && s.length() <= 13;
    }

    // region Private methods
    private void sendBillValidationRequest() {
        // The checks run in order, bill ID then pay ID then pair validity, so only the first
        // problem found is reported.
        String billId = billIdEditText.getText().toString().trim();
        String payId = payIdEditText.getText().toString().trim();

        if (billId.isEmpty()) {
            billIdEditText.setError(getString(R.string.empty_error));
        } else if (payId.isEmpty()) {
            payIdEditText.setError(getString(R.string.empty_error));
        } else if (BillValidationUtil.isPayCodeValid(Long.parseLong(billId), Long.parseLong(payId))) {
            Utils.hideKeyboard(getActivity());

            List<String> header = new ArrayList<>();
            // The header holds the organization name derived from the bill ID. The same name is
            // also stored as target_name.
            header.add(OrganizationUtil.getOrganFromBillId(getContext(), billId));

            HashMap<String, String> extraData = new HashMap<>();
            // The extra data travels with the transaction. The amount is not included here and is
            // derived from the pay ID in the constructor call below.
            extraData.put("ref_num", Utils.getNextTransactionRefId(getContext()));
            extraData.put("bill_id", billId);
            extraData.put("bill_type", String.valueOf(OrganizationUtil.getBillType(billId)));
            extraData.put("pay_id", payId);
            extraData.put("target_name", OrganizationUtil.getOrganFromBillId(getContext(), billId));
            extraData.put("date", String.valueOf(TimeUtil.getCurrentDate()));

            final BillTransaction billTransaction = new BillTransaction(this, StringUtil.getAmountFromPayId(payId), header, extraData,
                    new ImageClass( OrganizationUtil.getOrganIconId(billId)));
            // The listener is attached before PaymentConfirmation opens, so a call prepared from
            // that page comes back here with its transaction id.
            billTransaction.setOnPrepareCallListener(new OnCallReady() {
                @Override
                public <T> void callReady(Call<T> call, long transactionId) {
                    startProgress();
                    call.enqueue(new PaymentCallback<T>((MainActivity) getActivity(), billTransaction, transactionId) {
                        @Override
                        public void onSuccess(Call<T> call, final Response<T> response) {
                            // Only a BillPaymentResponse body carries a referral number and
                            // balance. Any other body goes straight to done and the receipt.
                            if (response.body() instanceof BillPaymentResponse) {
                                billTransaction.saveReferenceId(transactionId, ((BillPaymentResponse) response.body()).getReferralNumber());
                                // The source card's stored balance is updated only when the
                                // response includes one.
                                if (((BillPaymentResponse) response.body()).getBalance() != null) {
                                    AccountCard source = billTransaction.getSource();
                                    source.setLastBalance(((BillPaymentResponse) response.body()).getBalance());
                                    source.save();
                                }
                            }
                            // Marks the transaction done, then opens the receipt for the same
                            // transaction id.
                            billTransaction.done(transactionId);
                            ReceiptFragment receiptFragment = new ReceiptFragment();
                            receiptFragment.setId(transactionId);
                            Utils.hideKeyboard(getActivity());
                            startFragment(receiptFragment);
                        }

                        @Override
                        public void onFail(Call<T> call, Throwable t) {
                            Utils.hideKeyboard(getActivity());
                            // On failure the only actions are hiding the keyboard and logging an
                            // error.
                            AppLog.logE("failed", "on failure");
                        }
                    });
                }

                @Override
                public void amountIsNotInRange(long ceiling, long floor) {

                }
            });
            PaymentConfirmation paymentConfirmation = new PaymentConfirmation();
            paymentConfirmation.setTransaction(billTransaction);
            startFragment(paymentConfirmation);
        } else {
            // Both fields are filled, but the pay ID does not validate against the bill ID.
            SnackUtil.makeSnackBar(getActivity(), mainView, Snackbar.LENGTH_LONG, SnackType.ERROR, getString(R.string.wrong_bill_or_payment_id_error));
        }
    }
    //endregion

    //region Overridden methods from Base Classes
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Coming back from the settings page sets showRationale to true again, so the next
        // onResume runs the permission check instead of showing the hint.
        if (requestCode == REQUEST_PERMISSION_SETTING) {
            showRationale = true;
        }
    }

    @Override
    public void handleResult(Result result) {
        AppLog.logE("result content", result.getText());
        AppLog.logE("result name", result.getBarcodeFormat().toString());
        // Each decoded barcode is handled first. Then, 2000 ms later, the camera preview resumes
        // with this fragment as its handler.
        handleBarcodeResult(result.getText());
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Wait 2 seconds to resume the preview.
                mScannerView.resumeCameraPreview(BillPaymentFragment.this);
            }
        }, 2000);
    }

    /**
     * Opens the app's details page in the system settings.
     */
    private void goToSettings() {
        Intent myAppSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Builds a package URI for this app, so the settings intent opens this app's own details
        // page.
        Uri uri = Uri.fromParts("package", MBankApplication.appContext.getPackageName(), null);
        myAppSettings.setData(uri);
        // Started for a result, so returning from settings is seen in onActivityResult under code
        // 201.
        startActivityForResult(myAppSettings, REQUEST_PERMISSION_SETTING);
    }

    /**
     * This method hides or shows Barcode Preview Scanner-View
     * @param showCameraPreview true to show the scanner, false to show the settings hint
     */
    private void changeLayoutToBarcodeScanner(boolean showCameraPreview) {
        // True shows the live scanner and starts the camera. False shows the settings hint,
        // switches the frame to a plain border and stops the camera.
        if (showCameraPreview) {
            sendUserToSettings.setVisibility(View.GONE);
            sendUserToSettings.setEnabled(false);
            barcodeScannerHint.setVisibility(View.VISIBLE);
            barcodeFrame.setBackgroundResource(R.drawable.barcode_scanner_background);
            barcodeFrame.setPadding(0, 0, 0, 0);
            mScannerView.startCamera();
        } else {
            sendUserToSettings.setVisibility(View.VISIBLE);
            sendUserToSettings.setEnabled(true);
            barcodeScannerHint.setVisibility(View.GONE);
            barcodeFrame.setBackgroundResource(R.drawable.camera_border);
            mScannerView.stopCamera();
        }
    }

    private void handleBarcodeResult(final String code) {
        // A valid barcode is exactly 26 characters: the first 13 are the bill ID and the last 13
        // are the pay ID.
        int barcode_length = 26;
        try {
            // Null or blank codes are ignored without any message. The length test uses the
            // untrimmed code.
            if (code != null && code.trim().length() > 0) {
                if (code != null && code.trim().length() > 0 && code.length() != barcode_length) {
                    SnackUtil.makeSnackBar(getActivity(), mainView, Snackbar.LENGTH_LONG, SnackType.ERROR, getString(R.string.wrong_barcode_error));
                } else {
                    Vibrator v = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                    // A 100 ms vibration confirms that the scan was accepted.
                    v.vibrate(100);
                    // Parsing to long drops leading zeros. For example, a pay part of
                    // "0000000123456" is written to the field as "123456".
                    long bill_id = Long.parseLong(code.substring(0, 13));
                    long pay_id = Long.parseLong(code.substring(13, barcode_length));
                    this.billIdEditText.setText("" + bill_id);
                    this.payIdEditText.setText("" + pay_id);
                    // Fires the pay button's listener, so an accepted scan is submitted at once
                    // through sendBillValidationRequest.
                    payButton.callOnClick();
                }
            }
        } catch (Exception e) {
            // Any exception from parsing or handling, such as non-digit characters in the code,
            // shows the wrong-barcode message.
            SnackUtil.makeSnackBar(getActivity(), mainView, Snackbar.LENGTH_LONG, SnackType.ERROR, getResources().getString(R.string.wrong_barcode_error));
        }
    }

    /**
     * Handle permissions by requesting Code!
     *
     * @param requestCode  Requesting Code
     * @param permissions  asking permissions
     * @param grantResults result of user action
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the camera request code is handled here. Other codes go only to super.
        switch (requestCode) {
            case PERMISSIONS_REQUEST_ACCESS_CAMERA:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length == 0) {
                    break;
                }
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission granted: switch to the live scanner and start the camera.
                    changeLayoutToBarcodeScanner(true);
                } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    // After a denial, a false rationale flag means the system will not prompt
                    // again. Storing it makes later resumes show the settings hint instead of
                    // requesting.
                    showRationale = shouldShowRequestPermissionRationale(permissions[0]);
                    if (!showRationale) {
                        changeLayoutToBarcodeScanner(false);
                    } else if (Manifest.permission.CAMERA.equals(permissions[0])) {
                        // A denial that can still be retried shows a prompt, and the next onResume
                        // requests the permission again.
                        SnackUtil.makeSnackBar(getActivity(), mainView, Snackbar.LENGTH_LONG, SnackType.NORMAL, getResources().getString(R.string.please_grant_camera_access));
                    }
                }
        }
    }

    //endregion
}
