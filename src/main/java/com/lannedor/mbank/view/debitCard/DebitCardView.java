/*
 * A RelativeLayout that inflates the debit card layout and draws one card from a FormState:
 * number, owner title, expiry, CVV2, background color and bank images. Taps on the CVV2, expiry
 * and card number fields push true into PublishSubjects, and the intent methods hand those
 * subjects to the presenter; these taps are wired only when the card_info_hide boolean resource is
 * true. The presenter comes from getPresenter, and mvpDelegate receives the view's window attach
 * and detach events. When the state carries no BankInfo, render looks the bank up in BankRegistry
 * by the card's code.
 */
package com.lannedor.mbank.view.debitCard;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import com.lannedor.mbank.databaseModel.AccountCard;
import com.lannedor.mbank.sina.R;
import com.lannedor.mbank.view.CustomTextView;

import unnamed.BankInfo;
import unnamed.BankRegistry;
import com.lannedor.mbank.interfaces.ConnectedDepositCardListener;
import unnamed.FormState;
import unnamed.FormStateReducer;
import unnamed.FormView;
import unnamed.MoneyFormatter;
import unnamed.StatefulView;
import unnamed.StatefulViewLifecycle;
import unnamed.MvpViewDelegate;

public class DebitCardView extends RelativeLayout implements FormView, StatefulView<FormView, FormStateReducer> {

    /**
     * Both constructors assign this before initViews, because inflate there and the string lookups
     * in render read it.
     */
    public Context context;

    public CardView cardView;

    public ImageView bankLogoImageView;
    public ImageView cardBankNameImageView;
    public CustomTextView cardNumberTextView;
    public CustomTextView ownerTextView;
    public CustomTextView expireDateTextView;
    public CustomTextView cvv2TextView;
    public ImageView connectImageView;
    public ConnectedDepositCardListener connectedDepositListener;

    /**
     * Read only in render, so a change made with setEditMode shows at the next render; when true
     * the connect icon stays hidden whatever the connection state.
     */
    public boolean editMode;

    /**
     * PublishSubject gives subscribers only items emitted after they subscribe, with no replay;
     * this class never emits into the account card and bank relays itself, it only exposes them
     * through the intents and getters.
     */
    public PublishSubject<AccountCard> accountCardRelay = PublishSubject.create();
    public PublishSubject<BankInfo> bankBeanRelay = PublishSubject.create();
    public PublishSubject<Boolean> cvv2ClickRelay = PublishSubject.create();
    public PublishSubject<Boolean> expireDateClickRelay = PublishSubject.create();
    public PublishSubject<Boolean> cardNumberClickRelay = PublishSubject.create();


    /**
     * initViews must run before initClickListeners, because the listeners attach to views that
     * findViewById fills in; the other order would dereference null fields.
     */
    public DebitCardView(Context context) {
        super(context);
        this.context = context;
        initViews();
        initClickListeners();
    }

    /**
     * Without a listener the tap is ignored.
     */
    private void onConnectClicked(View view) {
        if (connectedDepositListener == null)
            return;
        connectedDepositListener.onClick();
    }

    private void onCvv2Clicked(View view) {
        cvv2ClickRelay.onNext(true);
    }

    private void onExpireDateClicked(View view) {
        expireDateClickRelay.onNext(true);
    }

    private void onCardNumberClicked(View view) {
        cardNumberClickRelay.onNext(true);
    }

    public DebitCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
        initClickListeners();
    }


    @NonNull
    @Override
    public FormView getMvpView() {
        return this;
    }

    @NonNull
    @Override
    public Observable<BankInfo> bankInfoIntent() {
        return bankBeanRelay;
    }

    @NonNull
    @Override
    public Observable<AccountCard> accountCardIntent() {
        return accountCardRelay;
    }

    @NonNull
    @Override
    public Observable<Boolean> cvv2ClickIntent() {
        return cvv2ClickRelay;
    }

    /**
     * Restoring and saving go through RelativeLayout's own instance state methods, so only base
     * view state round-trips.
     */
    @Override
    public void restoreState(Parcelable parcelable) {
        super.onRestoreInstanceState(parcelable);
    }

    @Override
    public void setRestoringViewState(boolean fromRestoredState) {
    }

    @NonNull
    @Override
    public Observable<Boolean> cardNumberClickIntent() {
        return cardNumberClickRelay;
    }

    @NonNull
    @Override
    public FormStateReducer getPresenter() {
        // Each call builds a new FormStateReducer instead of returning a stored one.
        return new FormStateReducer();
    }


    public final void initViews() {
        inflate(context, R.layout.debit_card_view, this);

        // The card is given full width, height wrapping its content and zero margins while it is
        // being constructed.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, 0);
        setLayoutParams(layoutParams);
        cardView = findViewById(R.id.card_view);

        bankLogoImageView = findViewById(R.id.bank_logo_image_view);
        cardBankNameImageView = findViewById(R.id.card_bank_name_image_view);
        connectImageView = findViewById(R.id.debit_card_connect_view);
        cardNumberTextView = findViewById(R.id.card_number_text_view);
        ownerTextView = findViewById(R.id.card_owner_text_view);
        expireDateTextView = findViewById(R.id.card_expire_date);
        cvv2TextView = findViewById(R.id.card_expire_cvv2);
    }

    @NonNull
    @Override
    public Observable<Boolean> expireDateClickIntent() {
        return expireDateClickRelay;
    }

    public PublishSubject<AccountCard> getAccountCardRelay() {
        return accountCardRelay;
    }

    public PublishSubject<BankInfo> getBankBeanRelay() {
        return bankBeanRelay;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The delegate is notified after the superclass has finished its own attach handling.
        mvpDelegate.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mvpDelegate.onDetachedFromWindow();
    }

    @Override
    public Parcelable saveState() {
        return super.onSaveInstanceState();
    }

    public void setConnectedDepositCardListener(ConnectedDepositCardListener connectedDepositCardListener) {
        this.connectedDepositListener = connectedDepositCardListener;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setTitle(String title){
        ownerTextView.setText(title);
    }

    public final void initClickListeners() {
        connectImageView.setOnClickListener(this::onConnectClicked);

        // When card_info_hide is false, the three fields get no listeners and their relays never
        // emit.
        if ( getResources().getBoolean(R.bool.card_info_hide)){
            cvv2TextView.setOnClickListener(this::onCvv2Clicked);
            expireDateTextView.setOnClickListener(this::onExpireDateClicked);
            cardNumberTextView.setOnClickListener(this::onCardNumberClicked);
        }
    }

    /**
     * Instance field initializers run before the constructor body, so this delegate already exists
     * when initViews and initClickListeners run.
     */
    public final StatefulViewLifecycle<FormView, FormStateReducer> mvpDelegate
            = new MvpViewDelegate<>(this, this, true);

    @Override
    public void render(FormState formState) {
        AccountCard accountCard = formState.getAccountCard();
        BankInfo bankInfo = formState.getBankInfo();
        // The bank lookup uses the card's code only when the state has a card but no bank.
        if ( accountCard != null && bankInfo == null){
            bankInfo = BankRegistry.getInstance().getBankByCode(accountCard.getShetabIdentifierCode());
        }

        // If the card or the bank is still null, only the connect icon is hidden; the text and
        // images keep whatever an earlier render set.
        if (accountCard != null && bankInfo != null) {

            // The masked form is used only when the resource flag and the state's hidden flag are
            // both true.
            cardNumberTextView.setText(
                    getResources().getBoolean(R.bool.card_info_hide) && formState.isCardNumberHidden() ? MoneyFormatter.formatMaskedCardNumber(accountCard.getPan()) : MoneyFormatter.formatCardNumber(accountCard.getPan()));
            ownerTextView.setText(accountCard.getTitle());

            int color = accountCard.getAccountColor();
            cardView.setCardBackgroundColor(color);

            // Expiry must be exactly four characters; the first two are parsed, so "1203" gives
            // 12, which is at least 10, and displays as 12/03 after the expire_date label.
            if (accountCard.getExpireDate() != null && accountCard.getExpireDate().length() == 4) {
                if ( getResources().getBoolean(R.bool.card_info_hide) && formState.isExpireDateHidden())
                    expireDateTextView.setText(String.format("%s %s", context.getString(R.string.expire_date), "**/**"));
                else if ( Integer.parseInt(accountCard.getExpireDate().substring(0,2)) >= 10 )
                    expireDateTextView.setText(String.format("%s %s/%s", context.getString(R.string.expire_date), accountCard.getExpireDate().substring(0, 2), accountCard.getExpireDate().substring(2, 4)));
                else
                    // two-digit years below 10 are shown with the "14" century prefix
                    expireDateTextView.setText(String.format("%s %s/%s", context.getString(R.string.expire_date),"14" + accountCard.getExpireDate().substring(0, 2), accountCard.getExpireDate().substring(2, 4)));
            } else
                expireDateTextView.setText(R.string.expire_date);

            // Masking applies only when CVV2 has at least three characters; shorter values are
            // shown as they are, even when hidden is requested.
            if(accountCard.getCvv2().length() >= 3){
                cvv2TextView.setText(String.format("CVV2: %s", (getResources().getBoolean(R.bool.card_info_hide) && formState.isCvv2Hidden()) ? "***" : accountCard.getCvv2()));
            }else
                cvv2TextView.setText(String.format("CVV2: %s",accountCard.getCvv2()));


            cardBankNameImageView.setImageResource(bankInfo.getBankNameImageRes());
            bankLogoImageView.setImageResource(bankInfo.getBankLogoRes());

            // The icon is visible only outside edit mode and only for a card whose
            // isAccountCardConnected is true.
            if (!editMode)
                connectImageView.setVisibility(accountCard.isAccountCardConnected() ? View.VISIBLE : View.GONE);
            else
                connectImageView.setVisibility(View.GONE);
        } else
            connectImageView.setVisibility(View.GONE);
    }
}
