/*
 * A bill-payment screen that takes a bill id and a pay id, either typed in or read from a
 * 26-character camera barcode, checks that they match, and passes a payment request on to a
 * confirmation screen. bindViews finds the widgets and setupListeners wires them, and two text
 * watchers show a validity icon while the user types. The pay button, the keyboard Done action and
 * a good scan all lead to submitPayment. submitPayment builds a BillPayment whose callback
 * enqueues the network call, stores the new balance and pushes a receipt. Camera use depends on
 * cameraAllowed, which permission results and the return from app settings change; onResume starts
 * the scanner and onPause stops it.
 */
package com.lannedor.mbank.fragment.bill;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import androidx.annotation.NonNull;
import com.google.android.material.snackbar.Snackbar;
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
import android.widget.ScrollView;
import android.widget.TextView;

import com.lannedor.mbank.MBankApplication;
import com.lannedor.mbank.R;
import com.lannedor.mbank.component.AppPageFragment;
import com.lannedor.mbank.component.MainActivity;
import com.lannedor.mbank.databaseModel.AccountCard;
import com.lannedor.mbank.enums.SnackType;
import com.lannedor.mbank.firebase.model.CustomEvent;
import com.lannedor.mbank.fragment.PaymentConfirmationFragment;
import com.lannedor.mbank.fragment.ReceiptFragment;
import com.lannedor.mbank.network.response.BillPaymentResponse;
import com.lannedor.mbank.view.CustomButton;
import com.lannedor.mbank.view.CustomEditText;
import com.lannedor.mbank.view.CustomTextView;

import java.util.HashMap;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import retrofit2.Call;
import retrofit2.Response;

import unnamed.ClickListenerWrapper;
import unnamed.BillPayment;
import com.lannedor.mbank.util.BillValidationUtil;
import unnamed.BillUtils;
import unnamed.SnackUtil;
import unnamed.AmountFormatter;
import unnamed.DateUtil;
import unnamed.AppUtils;
import unnamed.BillRepository;
import unnamed.OperatorParams;
import com.google.zxing.Result;
import unnamed.Logger;
import unnamed.ViewSwapAnimation;
import unnamed.BillRepository;
import unnamed.TransferSubscriberCallback;
import unnamed.ApiCallback2;

public class NewBillFragment extends AppPageFragment implements ZXingScannerView.ResultHandler {

    private CustomEditText billIdInput;
    private CustomEditText payIdInput;
    private CardView billIdCard;
    private CardView payIdCard;
    private CustomButton payButton;
    private ScrollView formScroll;
    private ImageView billIdValidIcon;
    private ImageView payIdValidIcon;
    private LinearLayout scanTogglePanel;
    private CustomButton settingsButton;
    private CustomTextView titleText;
    private CustomTextView scanHintText;
    private LinearLayout scanFrame;
    private View scanFrameOverlay;
    private ZXingScannerView scannerView;

    private LinearLayout formPanel;
    private CardView qrItemCard;
    private CardView inquiryCard;

    /**
     * Starts true. It becomes false only when the camera permission is denied and the system will
     * not show a rationale again, and it becomes true again on return from the settings screen
     * (request 201). onResume reads it to choose between starting the scanner and showing the
     * toggle panel.
     */
    private boolean cameraAllowed = true;

    private BillRepository billManager = BillRepository.getInstance();

    public NewBillFragment() {
    }

    View view;
    Context context = null;

    @Override
    public void setArguments(Bundle savedInstanceState) {
        super.setArguments(savedInstanceState);
    }

    /**
     * When context is null, the fragment_bill_payment layout is inflated without being attached to
     * the container and cached in view. Otherwise the view cached earlier is returned unchanged.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (context == null) {
            view = inflater.inflate(R.layout.fragment_bill_payment, container, false);
            return view;
        } else {
            return view;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * The fragment is registered as the result handler before the camera starts, so decoded frames
     * reach handleResult. The camera starts here only on API M and above with the permission
     * already granted; on older APIs it starts only through startBarcodeScan. When cameraAllowed
     * is false, the toggle panel with the settings button is shown.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (cameraAllowed) {
            scannerView.setResultHandler(this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (MBankApplication.appContext.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    setScannerActive(true);
                }
            }
        } else {
            setScannerActive(false);
        }
    }

    /**
     * The camera is stopped before super.onPause. Any exception from stopCamera is printed and
     * swallowed, so pausing always reaches the super call.
     */
    @Override
    public void onPause() {
        try {
            scannerView.stopCamera();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    /**
     * The scanner view is built in code with the activity and added to the container frame rather
     * than taken from the layout. The last three views are found through the base class's
     * findViewById instead of contentView.
     */
    @Override
    public void bindViews() {
        billIdInput = contentView.findViewById(R.id.billIdEditText);
        payIdInput = contentView.findViewById(R.id.payIdEditText);

        billIdCard = contentView.findViewById(R.id.billIdCardView);
        payIdCard = contentView.findViewById(R.id.payIdCardView);

        payButton = contentView.findViewById(R.id.payButton);

        ViewGroup scannerContainer = contentView.findViewById(R.id.scannerContainerFrameLayout);
        formScroll = contentView.findViewById(R.id.formScrollView);

        billIdValidIcon = contentView.findViewById(R.id.billIdValidIcon);
        payIdValidIcon = contentView.findViewById(R.id.payIdValidIcon);
        scanTogglePanel = contentView.findViewById(R.id.scanTogglePanel);
        settingsButton = contentView.findViewById(R.id.settingsButton);

        titleText = contentView.findViewById(R.id.titleTextView);
        scanHintText = contentView.findViewById(R.id.scanHintTextView);

        scanFrame = contentView.findViewById(R.id.frame_layout);
        scanFrameOverlay = contentView.findViewById(R.id.scan_frame_overlay);

        scannerView = new ZXingScannerView(getActivity());
        scannerContainer.addView(scannerView);

        formPanel = (LinearLayout) findViewById(R.id.formPanel);
        qrItemCard = (CardView) findViewById(R.id.qrItemCard);
        inquiryCard = (CardView) findViewById(R.id.inquiryCard);
    }

    @Override
    public void setupListeners() {
        super.setupListeners();

        // Tapping anywhere on a card moves focus to its input and opens the keyboard.
        billIdCard.setOnClickListener(v -> focusBillId(v));
        payIdCard.setOnClickListener(v -> focusPayId(v));

        payIdInput.setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));

        billIdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The length check (6 to 13 characters) runs before Long.parseLong, so only
                // bounded strings are parsed; 13 digits such as 9999999999999 fit in a long. For
                // example, "123456" goes on to isBillCodeValid, while "12345" hides the icon
                // without parsing.
                if (isValidBillId(billIdInput.getText().toString().trim())) {
                    if (BillValidationUtil.isBillCodeValid(Long.parseLong(billIdInput.getText().toString().trim()))) {
                        billIdValidIcon.setVisibility(View.VISIBLE);
                    } else {
                        billIdValidIcon.setVisibility(View.INVISIBLE);
                    }
                } else {
                    billIdValidIcon.setVisibility(View.INVISIBLE);
                }
            }
        });

        payIdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The pay-id icon needs a non-empty pay id and a bill id that passes the length
                // check, because isPayCodeValid judges the pay id against the parsed bill id.
                // Changing only the bill id does not re-run this watcher, so the icon updates on
                // the next pay-id edit.
                if (payIdInput.getText().length() != 0 &&
                        isValidBillId(billIdInput.getText().toString().trim())) {
                    if (BillValidationUtil.isPayCodeValid(Long.parseLong(billIdInput.getText().toString().trim()),
                            Long.parseLong(payIdInput.getText().toString().trim()))) {
                        payIdValidIcon.setVisibility(View.VISIBLE);
                    } else {
                        payIdValidIcon.setVisibility(View.INVISIBLE);
                    }
                } else {
                    payIdValidIcon.setVisibility(View.INVISIBLE);
                }
            }
        });

        // The scroll goes to the view's on-screen coordinates on every focus change, whether focus
        // was gained or lost.
        formScroll.setOnFocusChangeListener((v, hasFocus) -> scrollToFocused(v, hasFocus));

        payButton.setOnClickListener(new ClickListenerWrapper(v -> onPayClick(v)));

        settingsButton.setOnClickListener(v -> onSettingsClick(v));
        scanFrame.setOnClickListener(v -> onScanPanelClick(v));
        scanFrameOverlay.setOnClickListener(v -> onScanOverlayClick(v));

        qrItemCard.setOnClickListener(v -> onQrItemClick(v));
        inquiryCard.setOnClickListener(v -> onInquiryItemClick(v));
    }

    private void focusBillId(View v) {
        billIdInput.requestFocus();
        AppUtils.showKeyboard(billIdInput, getActivity());
    }

    private void focusPayId(View v) {
        payIdInput.requestFocus();
        AppUtils.showKeyboard(payIdInput, getActivity());
    }

    /**
     * Only IME_ACTION_DONE is consumed (it returns true) and submits. Any other action returns
     * false, so the default editor handling goes on.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            AppUtils.hideKeyboard(getActivity());
            logEvent(CustomEvent.EventLoggingLevel.HIGH, new CustomEvent.CustomEvent("send_bill_validation_request", "ime_action_done", null));
            submitPayment();
            return true;
        }
        return false;
    }


    /**
     * Screen coordinates from getLocationOnScreen are used directly as scroll offsets, x first and
     * then y.
     */
    private void scrollToFocused(View v, boolean hasFocus) {
        int[] positions = new int[2];
        v.getLocationOnScreen(positions);
        formScroll.scrollTo(positions[0], positions[1]);
    }

    private void onPayClick(View v) {
        logEvent(CustomEvent.EventLoggingLevel.HIGH, new CustomEvent.CustomEvent("send_bill_validation_request", "pay_button", null));
        submitPayment();
    }

    private void onSettingsClick(View v) {
        openAppSettings();
    }

    /**
     * Logs the same event as the overlay tap and posts the panel swap to the UI thread.
     */
    private void onScanPanelClick(View v) {
        logEvent(CustomEvent.EventLoggingLevel.MEDIUM, new CustomEvent.CustomEvent("barcode_frame", "bill", null));
        Runnable runnable = () -> revealScanPanel();
        getActivity().runOnUiThread(runnable);
    }

    /**
     * The swap runs only while the form panel is GONE. A reversed ViewSwapAnimation between
     * formPanel and scanFrame is started on scanFrame; if the form is already showing, the tap
     * changes nothing.
     */
    private void revealScanPanel() {
        if (formPanel.getVisibility() == View.GONE) {
            ViewSwapAnimation slideAnimation = new ViewSwapAnimation(formPanel, scanFrame);
            slideAnimation.reverse();
            scanFrame.startAnimation(slideAnimation);
        }
    }

    private void onScanOverlayClick(View v) {
        logEvent(CustomEvent.EventLoggingLevel.MEDIUM, new CustomEvent.CustomEvent("barcode_frame", "bill", null));
        Runnable runnable = () -> revealScanPanelOnTap();
        getActivity().runOnUiThread(runnable);
    }

    /**
     * Same condition and animation as revealScanPanel, reached from the overlay instead of the
     * frame.
     */
    private void revealScanPanelOnTap() {
        if (formPanel.getVisibility() == View.GONE) {
            ViewSwapAnimation slideAnimation = new ViewSwapAnimation(formPanel, scanFrame);
            slideAnimation.reverse();
            scanFrame.startAnimation(slideAnimation);
        }
    }

    /**
     * Logs the tap, then goes through startBarcodeScan, which may ask for the camera permission
     * first.
     */
    private void onQrItemClick(View v) {
        logEvent(CustomEvent.EventLoggingLevel.MEDIUM, new CustomEvent.CustomEvent("on_bill_qr_item_click", "bill", null));
        startBarcodeScan();
    }

    private void onInquiryItemClick(View v) {
        logEvent(CustomEvent.EventLoggingLevel.MEDIUM, new CustomEvent.CustomEvent("on_bill_Inquiry_item_click", "bill", null));
        openInquiryBill();
    }

    /**
     * Checks length only, 6 to 13 characters inclusive, and not the characters themselves. For
     * example, a 13-character id passes and a 14-character one fails.
     */
    private boolean isValidBillId(final String billId) {
        return billId.length() >= 6 && billId.length() <= 13;
    }

    private void submitPayment() {
        final String billChargeNumber = billIdInput.getText().toString().trim();
        final String payment = payIdInput.getText().toString().trim();

        try {
            // The analytics event is logged before any validation, so rejected input is logged
            // too. Price is null for an empty pay id. Any exception from parsing or operator
            // lookup is swallowed, so analytics never stops the checks below.
            Double price = payment.isEmpty() ? null : Double.valueOf(AmountFormatter.parseAmount(payment));
            String operator = BillUtils.getBillTypeName(getContext(), billChargeNumber);
            logEvent(new CustomEvent.EcommerceAddToCardEvent(billChargeNumber, payment, operator, 1L, price, price, "USD", null, DateUtil.getCurrentDateTime(), 3));
        } catch (Exception ignored) {
        }

        // The checks stop at the first empty field, so at most one field error is set per attempt.
        if (billChargeNumber.isEmpty()) {
            billIdInput.setError(getString(R.string.invalid_param_message));
            return;
        }

        if (payment.isEmpty()) {
            payIdInput.setError(getString(R.string.invalid_param_message));
            return;
        }

        // Both values are parsed as longs, and only a pay id that isPayCodeValid accepts for this
        // bill id goes on. Otherwise an error snackbar is shown and nothing is pushed.
        boolean shouldProceed = BillValidationUtil.isPayCodeValid(Long.parseLong(billChargeNumber), Long.parseLong(payment));
        if (shouldProceed) {
            AppUtils.hideKeyboard(getActivity());
            // The request map carries a fresh reference number, the raw bill and pay ids, the bill
            // type and its display name, and the current date as a string.
            HashMap<String, String> billData = new HashMap<>();
            billData.put("ref_num", AppUtils.getReferenceNumber(getContext()));
            billData.put("bill_id", billChargeNumber);
            billData.put("bill_type", String.valueOf(BillUtils.getBillType(billChargeNumber)));
            billData.put("pay_id", payment);
            billData.put("target_name", BillUtils.getBillTypeName(getContext(), billChargeNumber));
            billData.put("date", String.valueOf(DateUtil.getCurrentDate()));

            // Year and month are read from the pay id. If either is 0, the confirmation text is an
            // empty string; otherwise both numbers are put into the
            // electronic_bill_id_confirmation_message string.
            int firstPart = BillUtils.getBillYear(payment);
            final int secondPart = BillUtils.getBillMonth(payment);
            long amountValue = AmountFormatter.parseAmount(payment);

            @SuppressWarnings({"unchecked"})
            BillPayment paymentRequest = new BillPayment(NewBillFragment.this,
                    amountValue,
                    getString(R.string.bill_payment_prefix) + " " + BillUtils.getBillTypeName(getContext(), billChargeNumber),
                    (firstPart == 0 || secondPart == 0) ? "" : getString(R.string.electronic_bill_id_confirmation_message, firstPart, secondPart),
                    billData,
                    new OperatorParams(BillUtils.getBillIcon(billChargeNumber)));

            // When the payment object calls onCall with a prepared call and its transaction id,
            // progress starts and the call is enqueued. The callback runs against the hosting
            // MainActivity and this same paymentRequest.
            paymentRequest.setCallback(new TransferSubscriberCallback() {
                @Override
                public <T> void onCall(Call<T> call, final long transactionId) {
                    startProgress();
                    call.enqueue(new ApiCallback2<T>(((MainActivity) getActivity()), paymentRequest) {
                        @Override
                        public void onResponse(Call<T> call, Response<T> response) {
                            // Only a BillPaymentResponse body updates the referral number and
                            // balance. Any other body skips straight to finish and the receipt.
                            if (response.body() instanceof BillPaymentResponse) {
                                BillPaymentResponse body = (BillPaymentResponse) response.body();
                                try {
                                    logEvent(new CustomEvent.EcommercePurchaseEvent("USD", Double.valueOf(amountValue), body.getReferralNumber(), null, null, null, null, 3));
                                } catch (Exception e) {

                                }
                                paymentRequest.setReferralNumber(body.getReferralNumber());
                                Long balance = body.getBalance();
                                // With a null balance, the account card and the bill status are
                                // left as they were.
                                if (balance != null) {
                                    paymentRequest.setBalance(balance);
                                    AccountCard accountCard = paymentRequest.getAccountCard();
                                    accountCard.setLastBalance(balance);
                                    // A non-zero blocked amount is stored as -1 and zero stays 0.
                                    // For example, 5000 becomes -1.
                                    accountCard.setLastBlockedAmount(accountCard.getLastBlockedAmount() != 0L ? -1L : 0L);
                                    accountCard.save();
                                    // The pay id goes through a long and back to a string before
                                    // use as the status key, which drops leading zeros. For
                                    // example, "000123" becomes "123".
                                    BillRepository.getInstance().setBillStatus(String.valueOf(Long.parseLong(payment)), true);
                                }
                            }
                            // After any successful response, whatever its body type, the request
                            // is finished and a receipt for transactionId is pushed.
                            paymentRequest.finish();
                            ReceiptFragment receiptFragment = ReceiptFragment.newInstanceById(transactionId);
                            AppUtils.hideKeyboard(getActivity());
                            pushFragment(receiptFragment);
                        }

                        // On failure no receipt is pushed and paymentRequest.finish() is not called.
                        @Override
                        public void onFailure(Call<T> call, Throwable t) {
                            AppUtils.hideKeyboard(getActivity());
                            Logger.log("failed", "on failure");
                        }
                    });
                }
            });

            // Only the confirmation screen is pushed here. The network call happens later, through
            // the callback set above.
            PaymentConfirmationFragment fragment = new PaymentConfirmationFragment();
            fragment.setTransaction(paymentRequest);
            pushFragment(fragment);

        } else {
            SnackUtil.show(getActivity(), contentView, Snackbar.LENGTH_LONG, SnackType.ERROR, getString(R.string.incompatible_bill_pay_id_message));
        }
    }

    /**
     * The int id becomes a string key and its bill status is set to true.
     */
    public void updateLastBillId(int billId) {
        BillRepository.getInstance().setBillStatus(String.valueOf(billId), true);
    }




    /**
     * Request 201 comes from openAppSettings. cameraAllowed is reset whatever the resultCode, and
     * onResume then checks the real permission again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 201:
                this.cameraAllowed = true;
                break;
        }
    }

    @Override
    public CharSequence getTitleText() {
        return getString(R.string.electronic_bill_title);
    }


    /**
     * ZXing calls this with each decoded barcode. After handling it, preview resumes 2000 ms later
     * on a Handler for the current thread, with this fragment as the handler again, so scanning
     * goes on.
     */
    @Override
    public void handleResult(Result rawResult) {
        logEvent(CustomEvent.EventLoggingLevel.MEDIUM, new CustomEvent.CustomEvent("handle_result", "bill", null));
        Logger.log("result content", rawResult.getText());
        Logger.log("result name", rawResult.getBarcodeFormat().toString());
        handleBarcodeResult(rawResult.getText());
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                scannerView.resumeCameraPreview(NewBillFragment.this);
            }
        }, 2000);
    }


    /**
     * Opens the system details page for this app's package. Request code 201 is the one
     * onActivityResult watches for.
     */
    private void openAppSettings() {
        logEvent(CustomEvent.EventLoggingLevel.MEDIUM, new CustomEvent.CustomEvent("go_to_settings", "bill", "camera"));
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", MBankApplication.appContext.getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 201);
    }

    /**
     * Turning the scanner on hides the toggle panel, shows the hint and frame background, and
     * starts the camera. Turning it off stops the camera and forces formPanel GONE and scanFrame
     * VISIBLE, so the toggle panel with its settings button can be seen.
     */
    private void setScannerActive(boolean active) {
        if (active) {
            scanTogglePanel.setVisibility(View.GONE);
            scanTogglePanel.setEnabled(false);
            scanHintText.setVisibility(View.VISIBLE);
            scanFrame.setBackgroundResource(R.drawable.bill_payment_frame);
            scannerView.startCamera();
            scannerView.setVisibility(View.VISIBLE);
        } else {
            scanTogglePanel.setVisibility(View.VISIBLE);
            scanTogglePanel.setEnabled(true);
            scanHintText.setVisibility(View.GONE);
            scannerView.stopCamera();
            scannerView.setVisibility(View.GONE);

            formPanel.setVisibility(View.GONE);
            scanFrame.setVisibility(View.VISIBLE);
        }
    }

    private void handleBarcodeResult(final String rawResult) {
        logEvent(CustomEvent.EventLoggingLevel.MEDIUM, new CustomEvent.CustomEvent("handle_barcode_result", "bill", null));

        // A null or blank result does nothing. Trimming is used only for the blank test, and the
        // length test counts the untrimmed string.
        if (rawResult != null) {
            if (rawResult.trim().length() > 0) {
                // the barcode holds the 13-digit bill id followed by the 13-digit pay id
                if (rawResult.length() == 26)
                    try {
                        ((Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100L);
                        // The first 13 characters become the bill id and the remaining 13 the pay
                        // id. For example, "1234567890123" followed by "0000012345678" fills in
                        // 1234567890123 and 12345678, since the long round-trip drops leading
                        // zeros. Clicking the pay button then submits as if the user tapped it.
                        int start = 0;
                        int end = 13;
                        long billId = Long.parseLong(rawResult.substring(start, end));
                        start = end;
                        end = rawResult.length();
                        long paymentId = Long.parseLong(rawResult.substring(start, end));
                        billIdInput.setText(billId + "");
                        payIdInput.setText(paymentId + "");
                        payButton.callOnClick();
                    } catch (Exception e) {
                        SnackUtil.show(getActivity(), contentView, Snackbar.LENGTH_LONG, SnackType.ERROR, getResources().getString(R.string.barcode_error_message));
                    }
                else {
                    SnackUtil.show(getActivity(), contentView, Snackbar.LENGTH_LONG, SnackType.ERROR, getString(R.string.barcode_error_message));
                }
            }
        }
    }

    /**
     * Request 200 comes from startBarcodeScan. If granted, startBarcodeScan runs again and now
     * passes the check. An empty grantResults does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 200:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    logEvent(CustomEvent.EventLoggingLevel.MEDIUM, new CustomEvent.CustomEvent("permission_granted", "bill", "camera"));
                    startBarcodeScan();
                }
                else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    logEvent(CustomEvent.EventLoggingLevel.MEDIUM, new CustomEvent.CustomEvent("permission_denied", "bill", "camera"));
                    // After a denial, cameraAllowed takes the rationale flag. When it is false, as
                    // after a permanent denial, the toggle panel is shown; otherwise a hint
                    // snackbar asks the user to turn the camera on.
                    this.cameraAllowed = shouldShowRequestPermissionRationale(permissions[0]);
                    if (!cameraAllowed) {
                        setScannerActive(false);
                    } else if (Manifest.permission.CAMERA.equals(permissions[0])) {
                        SnackUtil.show(getActivity(), contentView, Snackbar.LENGTH_LONG, SnackType.NORMAL, getResources().getString(R.string.turn_on_camera_permission_message));
                    }
                }
                break;
        }
    }

    @Override
    public int getTitleResId() {
        return 1068;
    }

    /**
     * Any exception while building or pushing the inquiry screen is printed and swallowed, so the
     * tap just does nothing.
     */
    public void openInquiryBill() {
        try {
            InquiryBillFragment fragment = new InquiryBillFragment();
            AppUtils.hideKeyboard(getActivity());
            pushFragment(fragment);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With the permission granted, or on an API below M where no runtime check is made, the
     * scanner starts and the panel swap is posted to the UI thread. Without it, the permission is
     * requested with code 200 and the flow goes on in onRequestPermissionsResult.
     */
    public void startBarcodeScan() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (MBankApplication.appContext.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                setScannerActive(true);
                try {
                    Runnable runnable = () -> revealFormPanel();
                    getActivity().runOnUiThread(runnable);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                logEvent(CustomEvent.EventLoggingLevel.MEDIUM, new CustomEvent.CustomEvent("request_permissions", "on_resume", "camera"));
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 200);
            }
        } else {
            setScannerActive(true);
            try {
                Runnable runnable = () -> revealFormPanel();
                getActivity().runOnUiThread(runnable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * The swap runs only while scanFrame is GONE. A reversed ViewSwapAnimation from scanFrame to
     * formPanel is started on formPanel.
     */
    private void revealFormPanel() {
        if (scanFrame.getVisibility() == View.GONE) {
            ViewSwapAnimation slideAnimation = new ViewSwapAnimation(scanFrame, formPanel);
            slideAnimation.reverse();
            formPanel.startAnimation(slideAnimation);
        }
    }

    /**
     * No footer text is shown on this screen.
     */
    @Override
    public CharSequence getFooterText() {
        return null;
    }
}
