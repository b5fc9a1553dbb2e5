/*
 * Shows one charity project and lets the user choose a donation amount, either from four preset
 * radio buttons or as a typed custom amount, then hands a payment to a confirmation screen. The
 * project has to be set before the view is created, because onViewCreated calls bindProject, which
 * fills the image, the texts and the currency labels. The radio listeners keep one choice checked
 * by unchecking the others, and they enable the amount field only for the custom choice. On
 * confirm, validateAmount runs first and then submitDonation. submitDonation builds the payment
 * and attaches a callback that, when the request succeeds, stores the payment reference, executes
 * the payment and opens the receipt.
 */
package unnamed;

import android.os.Bundle;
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

import androidx.annotation.NonNull;

import com.lannedor.mbank.component.MainActivity;
import com.lannedor.mbank.network.ServiceType;
import com.lannedor.mbank.network.response.CharityPaymentResponse;
import com.lannedor.mbank.sina.R;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

public class CharityDetailFragment extends BaseFragment {
    public ImageView projImage;
    public TextView projTitle, projDesc, currencyLabel;
    public RadioButton radio2000, radio5000, radio10000, radio20000;
    public RadioButton radioArbitrary;
    public EditText amountInput;

    /**
     * Created on the first validation and reused after that; only its message changes between
     * shows.
     */
    public ErrorBubble validationBubble;
    /**
     * Null until setProject is called; bindProject, openAboutPage and submitDonation each return
     * early while it is null.
     */
    public CharityProject project;

    @Override
    public CharSequence getTitle() {
        return getString(R.string.charity_title);
    }

    @Override
    public void bindViews() {
        projImage = (ImageView) findViewById(R.id.charityDetail_imgProj);
        projTitle = (TextView) findViewById(R.id.charityDetail_txtProjTitle);
        projDesc = (TextView) findViewById(R.id.charityDetail_txtProjDesc);

        radio2000 = (RadioButton) findViewById(R.id.rdAmount_2hundred);
        radio5000 = (RadioButton) findViewById(R.id.rdAmount_5hundred);
        radio10000 = (RadioButton) findViewById(R.id.rdAmount_10hundred);
        radio20000 = (RadioButton) findViewById(R.id.rdAmount_20hundred);
        radioArbitrary = (RadioButton) findViewById(R.id.charityDetail_rdAmountArbitrary);

        amountInput = (EditText) findViewById(R.id.charityDetail_edtAmount);
        currencyLabel = (TextView) findViewById(R.id.charityDetail_rial);
    }

    @Override
    public void setupListeners() {
        findViewById(R.id.charityDetail_btnOK).setOnClickListener(this::onConfirmClicked);
        findViewById(R.id.charityDetail_txtProjExternalLink).setOnClickListener(this::onExternalLinkClicked);

        amountInput.addTextChangedListener(new AmountTextWatcher(amountInput));

        amountInput.addTextChangedListener(new TextWatcher() {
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

        // The buttons are not grouped by a container, so each listener unchecks the other four
        // itself to keep a single selection.
        radio2000.setOnCheckedChangeListener(this::onRadio2000Checked);
        radio5000.setOnCheckedChangeListener(this::onRadio5000Checked);
        radio10000.setOnCheckedChangeListener(this::onRadio10000Checked);
        radio20000.setOnCheckedChangeListener(this::onRadio20000Checked);
        radioArbitrary.setOnCheckedChangeListener(this::onRadioArbitraryChecked);
        // A click listener as well as a checked listener, because clicking an already checked
        // button changes no state and so fires no checked event.
        radioArbitrary.setOnClickListener(this::onArbitraryClicked);

        // The custom-amount field starts focused with the keyboard open, ready for typing.
        amountInput.requestFocus();
        KeyboardUtils.showKeyboard(context, amountInput);
    }

    @Override
    public CharSequence getSubtitle() {
        return "";
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_charity_details, container, false);
    }

    @Override
    public void onViewCreated(View layout, Bundle savedInstanceState) {
        super.onViewCreated(layout, savedInstanceState);
        // Called here rather than in setProject, since the bound views exist only once the layout
        // has been inflated.
        bindProject();
    }

    @Override
    public int getFragmentId() {
        return 1053;
    }

    /**
     * Only stores the project; nothing is redrawn, so a project set after onViewCreated does not
     * appear until bindProject runs again.
     */
    public void setProject(CharityProject project) {
        this.project = project;
    }

    public final void bindProject() {
        if (project == null) {
            return;
        }

        ImageLoader.load(project.getImageUrl(), projImage, R.drawable.placeholder_gray_horizontal);
        projTitle.setText(project.getTitle());
        projDesc.setText(project.getDescription());

        // The setting only switches the labels between toman and rial strings; submitDonation
        // sends the same number for a button either way.
        boolean isTokenEnabled = SettingManager.getInstance().isTokenEnabled();
        currencyLabel.setText(getString(isTokenEnabled ? R.string.toman : R.string.rial));
        radio2000.setText(getString(isTokenEnabled ? R.string.amount_2000_tomans : R.string.amount_20000_rials));
        radio5000.setText(getString(isTokenEnabled ? R.string.amount_5000_tomans : R.string.amount_50000_rials));
        radio10000.setText(getString(isTokenEnabled ? R.string.amount_10000_tomans : R.string.amount_100000_rials));
        radio20000.setText(getString(isTokenEnabled ? R.string.amount_20000_tomans : R.string.amount_200000_rials));
    }

    /**
     * Every preset handler acts only on becoming checked; the unchecked events it triggers on the
     * other buttons do nothing, except on the custom button, which hides the keyboard.
     */
    private void onRadio2000Checked(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            radio5000.setChecked(false);
            radio10000.setChecked(false);
            radio20000.setChecked(false);
            radioArbitrary.setChecked(false);
            // A preset amount makes the typed text irrelevant, so the field is disabled until the
            // custom choice is picked again.
            amountInput.setEnabled(false);
        }
    }

    private void onRadio5000Checked(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            radio2000.setChecked(false);
            radio10000.setChecked(false);
            radio20000.setChecked(false);
            radioArbitrary.setChecked(false);
            amountInput.setEnabled(false);
        }
    }

    private void onRadio10000Checked(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            radio2000.setChecked(false);
            radio5000.setChecked(false);
            radio20000.setChecked(false);
            radioArbitrary.setChecked(false);
            amountInput.setEnabled(false);
        }
    }

    private void onRadio20000Checked(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            radio2000.setChecked(false);
            radio5000.setChecked(false);
            radio10000.setChecked(false);
            radioArbitrary.setChecked(false);
            amountInput.setEnabled(false);
        }
    }

    /**
     * The custom choice is the only one that re-enables the field, moves focus to it and opens the
     * keyboard; losing the check closes the keyboard.
     */
    private void onRadioArbitraryChecked(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            radio2000.setChecked(false);
            radio5000.setChecked(false);
            radio10000.setChecked(false);
            radio20000.setChecked(false);
            amountInput.setEnabled(true);
            amountInput.requestFocus();
            KeyboardUtils.showKeyboard(context, amountInput);
        } else {
            KeyboardUtils.hideKeyboard(context, amountInput);
        }
    }

    /**
     * Shows the keyboard even when the button was already checked, since then setChecked(true)
     * changes nothing and onRadioArbitraryChecked does not run.
     */
    private void onArbitraryClicked(View sender) {
        KeyboardUtils.showKeyboard(context, amountInput);
        radioArbitrary.setChecked(true);
    }

    private void onExternalLinkClicked(View sender) {
        openAboutPage();
    }

    public final void openAboutPage() {
        if (project == null) {
            return;
        }

        CharityAboutFragment aboutFragment = new CharityAboutFragment();
        Bundle bundle = new Bundle();

        // The "#about" fragment is appended to the project link, so a link "x" becomes "x#about".
        bundle.putString("CharityExternalLink", project.getLink() + "#about");
        // These two keys are how the about screen receives its link and its title through the
        // arguments bundle.
        bundle.putString("CharityAboutActTitle", getString(R.string.charity_proj_desc));
        aboutFragment.setArguments(bundle);

        navigateTo(aboutFragment);
    }

    private void onConfirmClicked(View sender) {
        // The keyboard is closed before validation, so an error bubble is not hidden behind it.
        KeyboardUtils.hideKeyboard(context, amountInput);

        if (validateAmount()) {
            submitDonation();
        }
    }

    public final boolean validateAmount() {
        if (validationBubble == null) {
            validationBubble = new ErrorBubble("");
        }

        int[] location = new int[2];

        // Fails only when the custom choice is checked and the field is empty or only spaces; a
        // preset choice, or no choice at all, passes.
        if (radioArbitrary.isChecked() && amountInput.getText().toString().trim().length() == 0) {
            // The field's position in the window is where the bubble is shown; location[0] is x
            // and location[1] is y.
            amountInput.getLocationInWindow(location);
            // Focus returns to the field so the user can type the missing amount straight away.
            amountInput.requestFocus();
            validationBubble.setMessage(getString(R.string.validation_error_enter_amount_or_select_amount));
            validationBubble.show(location[0], location[1], Toast.LENGTH_LONG);

            return false;
        }

        return true;
    }

    /**
     * Does nothing when no project was set, as openAboutPage does.
     */
    public final void submitDonation() {
        if (project == null) {
            return;
        }
        // Details sent along with the payment: project id, title, image URL and the current time
        // in milliseconds as text.
        HashMap<String, String> paymentInfo = new HashMap<>();
        paymentInfo.put("projectID", project.getProjectId());
        paymentInfo.put("target_name", project.getTitle());
        paymentInfo.put("charity_image_url", project.getImageUrl());
        paymentInfo.put("date", String.valueOf(DateUtils.nowMillis()));

        long amount;
        // Presets are checked in order and the first checked one wins; for example radio5000 gives
        // 50000. If none is checked, the typed text is parsed.
        if (radio2000.isChecked())
            amount = 20000;
        else if (radio5000.isChecked())
            amount = 50000;
        else if (radio10000.isChecked())
            amount = 100000;
        else if (radio20000.isChecked())
            amount = 200000;
        else {
            amount = Utils.parseAmount(amountInput.getText().toString());
        }

        // The confirmation screen shows the project image, with the gray placeholder while it
        // loads.
        ConfirmationHeader header = new ConfirmationHeader(R.drawable.placeholder_gray);
        header.setImageUrl(project.getImageUrl());

        CharityPayment payment = new CharityPayment(this, amount, getString(R.string.charity_title), paymentInfo, header);

        // The callback runs later, when the payment's request is made; it shows progress and sends
        // the call with the same payment and service type.
        payment.setCallback(new TransferSubscriberCallback() {
            @Override
            public <T> void onRequest(Call<T> call, long transactionId) {
                startProgress();
                call.enqueue(new ApiCallback2<T>(
                        (MainActivity) CharityDetailFragment.this.getBaseActivity(), payment, ServiceType.KARIZ) {
                    @Override
                    public void onSuccess(Call<T> responseCall, Response<T> response) {
                        // Only a CharityPaymentResponse body is acted on; any other successful
                        // body leaves the payment unexecuted and opens no receipt.
                        if (response.body() instanceof CharityPaymentResponse) {
                            payment.setPaymentReference(((CharityPaymentResponse) response.body())
                                    .getPaymentReference());
                            // The reference is stored before execute runs, so the executed payment
                            // carries the reference the server returned.
                            payment.execute();
                            ReceiptFragment receiptFragment = ReceiptFragment.newInstance(transactionId);
                            // The receipt is looked up by the transaction id passed to onRequest.
                            CharityDetailFragment.this.openFragment(receiptFragment, true);
                        }
                    }

                    @Override
                    public void onFailure(Call<T> responseCall, Throwable throwable) {
                        // Failures get only the base callback's handling; nothing extra happens
                        // here.
                        super.onFailure(responseCall, throwable);
                    }
                });
            }
        });

        // The confirmation screen receives the payment and its callback; navigating there is the
        // last step, and the donation is requested from that screen.
        PaymentConfirmationFragment2 paymentFragment = new PaymentConfirmationFragment2();
        paymentFragment.setPayment(payment);
        paymentFragment.setServiceType(ServiceType.KARIZ);
        navigateTo(paymentFragment);
    }
}
