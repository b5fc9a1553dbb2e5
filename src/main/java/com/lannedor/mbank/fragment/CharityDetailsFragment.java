/*
 * Shows one charity passed in through setCharity and collects a donation amount, either one of
 * four fixed amounts or a typed one. The five radio buttons are kept mutually exclusive by their
 * own listeners, and choosing the typed option enables the input and shows the keyboard. On pay,
 * the typed amount is checked, then a PaymentRequest built from the charity's details goes to
 * PaymentFragment. A successful charity response records the payment reference and opens the
 * receipt, and the about button opens the charity link in a web page.
 */
package com.lannedor.mbank.fragment;

import android.os.Bundle;
import androidx.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lannedor.mbank.R;
import com.lannedor.mbank.component.AppPageFragment;
import com.lannedor.mbank.component.MainActivity;
import com.lannedor.mbank.network.ServiceType;
import com.lannedor.mbank.network.response.CharityPaymentResponse;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

import unnamed.AmountFormatter;
import unnamed.AmountTextWatcher;
import unnamed.Charity;
import unnamed.DateUtil;
import unnamed.ImageLoader;
import unnamed.KeyboardHelper;
import unnamed.OperatorParams;
import unnamed.PaymentApiCallback;
import unnamed.PaymentCallback;
import unnamed.PaymentRequest;
import unnamed.SettingManager;
import unnamed.ToastMessage;

public class CharityDetailsFragment extends AppPageFragment {

    private TextView nameView;
    private TextView descriptionView;
    private TextView infoView;
    /**
     * Fixed-amount choices; submitDonation maps them to 20000, 50000, 100000 and 200000.
     */
    private RadioButton amount20kRadio;
    private RadioButton amount50kRadio;
    private RadioButton amount100kRadio;
    private RadioButton amount200kRadio;
    private RadioButton otherAmountRadio;
    private EditText otherAmountInput;
    private ImageView charityImage;

    /**
     * Created on the first validation and reused for later warnings.
     */
    private ToastMessage errorPopup;
    /**
     * Set through setCharity before display; each method here that reads it returns early when it
     * is null.
     */
    private Charity charity;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_charity_details, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fills the views from charity; with no charity set, the layout defaults stay.
        showCharityDetails();
    }

    @Override
    protected void bindViews() {
        charityImage = (ImageView) findViewById(R.id.charity_img);
        nameView = (TextView) findViewById(R.id.name);
        descriptionView = (TextView) findViewById(R.id.description);

        amount20kRadio = (RadioButton) findViewById(R.id.amount_20k);
        amount50kRadio = (RadioButton) findViewById(R.id.amount_50k);
        amount100kRadio = (RadioButton) findViewById(R.id.amount_100k);
        amount200kRadio = (RadioButton) findViewById(R.id.amount_200k);
        otherAmountRadio = (RadioButton) findViewById(R.id.other_amount);
        otherAmountInput = (EditText) findViewById(R.id.amount);
        infoView = (TextView) findViewById(R.id.pay_info);
    }

    @Override
    protected void setupListeners() {
        findViewById(R.id.pay_button).setOnClickListener(this::onPayClicked);
        findViewById(R.id.about_button).setOnClickListener(this::onAboutClicked);

        otherAmountInput.addTextChangedListener(new AmountTextWatcher(otherAmountInput));
        otherAmountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Each checked listener unchecks the other four radios and sets whether the typed amount
        // can be edited.
        amount20kRadio.setOnCheckedChangeListener(this::onAmount20kChecked);
        amount50kRadio.setOnCheckedChangeListener(this::onAmount50kChecked);
        amount100kRadio.setOnCheckedChangeListener(this::onAmount100kChecked);
        amount200kRadio.setOnCheckedChangeListener(this::onAmount200kChecked);
        otherAmountRadio.setOnCheckedChangeListener(this::onOtherAmountChecked);
        otherAmountRadio.setOnClickListener(this::onOtherAmountClicked);

        // Starts with focus and the keyboard on the typed-amount field.
        otherAmountInput.requestFocus();
        KeyboardHelper.showKeyboard(getContext(), otherAmountInput);
    }

    /**
     * Hides the keyboard first, then pays only if validation passes.
     */
    private void onPayClicked(View view) {
        KeyboardHelper.hideKeyboard(getContext(), otherAmountInput);
        if (validateOtherAmount())
            submitDonation();
    }

    private void onAboutClicked(View view) {
        openAboutPage();
    }

    /**
     * Unchecking otherAmountRadio when it was checked fires its listener with false, which hides
     * the keyboard; the typed field stays disabled while a fixed amount is chosen.
     */
    private void onAmount20kChecked(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            amount50kRadio.setChecked(false);
            amount100kRadio.setChecked(false);
            amount200kRadio.setChecked(false);
            otherAmountRadio.setChecked(false);
            otherAmountInput.setEnabled(false);
        }
    }

    private void onAmount50kChecked(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            amount20kRadio.setChecked(false);
            amount100kRadio.setChecked(false);
            amount200kRadio.setChecked(false);
            otherAmountRadio.setChecked(false);
            otherAmountInput.setEnabled(false);
        }
    }

    private void onAmount100kChecked(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            amount20kRadio.setChecked(false);
            amount50kRadio.setChecked(false);
            amount200kRadio.setChecked(false);
            otherAmountRadio.setChecked(false);
            otherAmountInput.setEnabled(false);
        }
    }

    private void onAmount200kChecked(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            amount20kRadio.setChecked(false);
            amount50kRadio.setChecked(false);
            amount100kRadio.setChecked(false);
            otherAmountRadio.setChecked(false);
            otherAmountInput.setEnabled(false);
        }
    }

    /**
     * When chosen, enables and focuses the input and shows the keyboard; when another radio
     * unchecks it, hides the keyboard.
     */
    private void onOtherAmountChecked(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            amount20kRadio.setChecked(false);
            amount50kRadio.setChecked(false);
            amount100kRadio.setChecked(false);
            amount200kRadio.setChecked(false);
            otherAmountInput.setEnabled(true);
            otherAmountInput.requestFocus();
            KeyboardHelper.showKeyboard(getContext(), otherAmountInput);
        } else {
            KeyboardHelper.hideKeyboard(getContext(), otherAmountInput);
        }
    }

    /**
     * Checking an already-checked radio fires no change, so the keyboard is shown here directly
     * before checking.
     */
    private void onOtherAmountClicked(View view) {
        KeyboardHelper.showKeyboard(getContext(), otherAmountInput);
        otherAmountRadio.setChecked(true);
    }

    @Override
    public CharSequence getTitleText() {
        return getString(R.string.charity);
    }

    @Override
    public int getTitleResId() {
        return 1053;
    }

    @Override
    public CharSequence getFooterText() {
        return "";
    }

    public void setCharity(Charity charity) {
        this.charity = charity;
    }

    private void showCharityDetails() {
        if (charity == null)
            return;

        ImageLoader.load(charity.getImage(), charityImage, R.drawable.bg_card_balance_default);

        nameView.setText(charity.getName());
        descriptionView.setText(charity.getDescription());

        // Picks the English or default version of each text from the language setting.
        boolean isEnglish = SettingManager.getInstance().isEnglish();
        infoView.setText(getString(isEnglish ? R.string.charity_payment_info_en : R.string.charity_payment_info));

        amount20kRadio.setText(getString(isEnglish ? R.string.amount_20k_en : R.string.amount_20k));
        amount50kRadio.setText(getString(isEnglish ? R.string.amount_50k_en : R.string.amount_50k));
        amount100kRadio.setText(getString(isEnglish ? R.string.amount_100k_en : R.string.amount_100k));
        amount200kRadio.setText(getString(isEnglish ? R.string.amount_200k_en : R.string.amount_200k));
    }

    private void openAboutPage() {

        if (charity == null)
            return;

        CharityWebViewFragment fragment = new CharityWebViewFragment();

        Bundle bundle = new Bundle();
        // Opens the charity link at its about anchor, with the about string as the page title.
        bundle.putString("CharityExternalLink", charity.getLink() + "#about");
        bundle.putString("CharityAboutActTitle", getString(R.string.about));

        fragment.setArguments(bundle);

        pushFragment(fragment);
    }

    /**
     * Fails only when the typed option is chosen and the input is blank or whitespace; a fixed
     * amount always passes. The warning appears at the input's window position, and focus moves to
     * the input.
     */
    private boolean validateOtherAmount() {
        if (errorPopup == null)
            errorPopup = new ToastMessage("");

        final int[] xy = new int[2];
        if (otherAmountRadio.isChecked() && otherAmountInput.getText().toString().trim().length() == 0) {
            otherAmountInput.getLocationInWindow(xy);
            otherAmountInput.requestFocus();

            errorPopup.withMessage(getString(R.string.warn_enter_payment_amount)).showAt(xy[0], xy[1], Toast.LENGTH_LONG);
            return false;
        }
        return true;
    }

    private void submitDonation() {
        if (charity == null)
            return;

        HashMap<String, String> extraInfo = new HashMap<>();
        extraInfo.put("projectID", charity.getId());
        extraInfo.put("target_name", charity.getName());
        extraInfo.put("charity_image_url", charity.getImage());
        // Extra info sent with the payment: charity id, name, image URL and the current time as
        // text.
        extraInfo.put("date", String.valueOf(DateUtil.getCurrentTime()));

        long amount;
        // Fixed radios are checked in this order. If none is checked, the typed text is parsed,
        // even when the other radio is also unchecked.
        if (amount20kRadio.isChecked())
            amount = 20000;
        else if (amount50kRadio.isChecked())
            amount = 50000;
        else if (amount100kRadio.isChecked())
            amount = 100000;
        else if (amount200kRadio.isChecked())
            amount = 200000;
        else
            amount = AmountFormatter.parseAmount(otherAmountInput.getText().toString());

        // The operator params carry a charity background drawable and use the charity image as the
        // address.
        OperatorParams operatorParams = new OperatorParams(R.drawable.bg_card_balance_charity);
        operatorParams.setAddress(charity.getImage());
        PaymentRequest payment = new PaymentRequest(this, amount, getString(R.string.charity), extraInfo,
                operatorParams);

        payment.setCallback(new PaymentCallback() {
            @Override
            public <T> void onCallCreated(Call<T> call, final long tokenId) {
                startProgress();
                call.enqueue(new PaymentApiCallback<T>((MainActivity) getActivity(), payment, ServiceType.KARIZ) {

                    @Override
                    public void onSuccess(Call<T> call, Response<T> response) {
                        // Only a CharityPaymentResponse body records the reference, marks the
                        // payment done and opens the receipt; other body types do nothing here.
                        if (response.body() instanceof CharityPaymentResponse) {
                            CharityPaymentResponse paymentResponse = (CharityPaymentResponse) response.body();
                            payment.setPaymentReference(paymentResponse.getPaymentReference());
                            payment.done();

                            ReceiptFragment receiptFragment = ReceiptFragment.newInstanceById(tokenId);
                            pushFragmentWithFlag(receiptFragment, true);
                        }
                    }

                    @Override
                    public void onFailure(Call<T> call, Throwable t) {
                        super.onFailure(call, t);
                    }
                });
            }
        });

        // Hands the request and its callback to a PaymentFragment set to the same service type the
        // callback uses.
        PaymentFragment fragment = new PaymentFragment();
        fragment.setTransaction(payment);
        fragment.setServiceType(ServiceType.KARIZ);
        pushFragment(fragment);
    }
}
