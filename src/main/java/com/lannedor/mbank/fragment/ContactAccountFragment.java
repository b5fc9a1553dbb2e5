/*
 * Shows one stored contact with its name, avatar, saved accounts and the latest transaction with
 * that contact, all read from TransactionRepository using the id passed in the "PEOPLE_ID"
 * argument. readArguments stores that id in a static field. populateViews then loads the People
 * record and fills the views, and later handlers read the loaded person. Long-pressing an account
 * opens a small dialog whose copy button puts the account number on the clipboard. When the edit
 * dialog calls deleteListener, the contact, its accounts and its history link are removed, the
 * target fragment is told, and the screen closes.
 */
package com.lannedor.mbank.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import androidx.annotation.NonNull;
import com.google.android.material.snackbar.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lannedor.mbank.R;
import com.lannedor.mbank.component.AppPageFragment;
import com.lannedor.mbank.databaseModel.People;
import com.lannedor.mbank.databaseModel.PeopleEntities;
import com.lannedor.mbank.databaseModel.TransactionHistory;
import com.lannedor.mbank.enums.AccountType;
import com.lannedor.mbank.enums.SnackType;
import com.lannedor.mbank.enums.TimeShowType;
import com.lannedor.mbank.view.ContactAccountView;
import com.lannedor.mbank.view.CustomTextView;
import com.squareup.picasso.Picasso;

import java.util.List;

import unnamed.AmountFormatter;
import unnamed.TransactionRepository;
import com.lannedor.mbank.view.dialogs.DeleteContactDialog;
import unnamed.DateUtil;
import com.lannedor.mbank.interfaces.ContactStateListener;
import unnamed.SnackUtil;

public class ContactAccountFragment extends AppPageFragment {

    private CustomTextView nameView;
    private ImageView avatarView;
    private CustomTextView dateView;
    private CustomTextView amountView;
    private CustomTextView searchButton;
    private LinearLayout entityContainer;
    private View historySection;

    private People person;

    private ContactStateListener deleteListener;

    /**
     * Static, so it holds the id read by whichever instance last ran readArguments, and
     * getPeopleId returns that value for every instance.
     */
    private static long peopleId;

    public static long getPeopleId() {
        return peopleId;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.contact_account_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // populateViews writes to the bound views and sets person, so bindViews must have run
        // before this point; getTitleText and openSearch both read the person loaded here.
        populateViews();
    }

    @Override
    protected void readArguments() {
        super.readArguments();
        // A missing argument gives 0, which populateViews then uses as the lookup id.
        peopleId = getArguments().getLong("PEOPLE_ID", 0);
    }

    @Override
    protected void bindViews() {
        historySection = findViewById(R.id.history_section);
        entityContainer = (LinearLayout) findViewById(R.id.entity_container);
        nameView = (CustomTextView) findViewById(R.id.contact_name);
        avatarView = (ImageView) findViewById(R.id.contact_avatar);
        dateView = (CustomTextView) findViewById(R.id.transaction_date);
        amountView = (CustomTextView) findViewById(R.id.transaction_amount);
        searchButton = (CustomTextView) findViewById(R.id.search_button);
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();
        // Opens the search page with the contact's name as the query under "extra_search_query".
        searchButton.setOnClickListener(this::openSearch);
        // Stored rather than registered on a view, because showEditDialog hands it to
        // DeleteContactDialog, which decides when to call it.
        deleteListener = this::deleteAccount;
    }

    private void openSearch(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("extra_search_query", person.getName());
        presenterHolder.openFragment(1001, bundle);
    }

    /**
     * Deletes the account entries first, then the People row, then detaches history keyed by
     * accountId. It then reports RESULT_OK with code 3168 to the target fragment and pops this
     * screen, so whoever opened this page must have set a target fragment.
     */
    private void deleteAccount(long accountId) {
        TransactionRepository.getInstance().deletePeopleEntities(accountId);
        TransactionRepository.getInstance().deletePeople(person);
        TransactionRepository.getInstance().detachHistoryFromPeople(accountId);
        getTargetFragment().onActivityResult(3168, Activity.RESULT_OK, null);
        getActivity().onBackPressed();
    }

    private void populateViews() {
        person = TransactionRepository.getInstance().getPeople(peopleId);
        nameView.setText(person.getName());

        Picasso.with(getActivity())
                .load(person.getImage())
                .K(getActivity().getResources().getDrawable(R.drawable.avatar_placeholder))
                .L(getActivity().getResources().getDrawable(R.drawable.avatar_placeholder))
                .aIH().aIJ()
                .into(avatarView);
        List<PeopleEntities> entityList = TransactionRepository.getInstance().getPeopleEntities(peopleId);
        // One ContactAccountView per saved account, each long press bound to its own entity; with
        // no accounts the container stays empty.
        for (PeopleEntities people : entityList) {
            ContactAccountView contactAccountView = new ContactAccountView(this, people);
            contactAccountView.setOnLongClickListener((View view) -> onEntityLongClick(people, view));
            entityContainer.addView(contactAccountView);
        }

        TransactionHistory transactionHistory = TransactionRepository.getInstance().getLatestTransactionForPeople(peopleId);
        // With no transaction for this contact the whole history section is hidden rather than
        // showing blank amount and date fields.
        if (transactionHistory == null) {
            historySection.setVisibility(View.GONE);
        } else {
            amountView.setText(AmountFormatter.formatAmount(transactionHistory.getAmount()));
            dateView.setText(DateUtil.formatDate(transactionHistory.getDate(), TimeShowType.SHORT_DATE));
        }
    }

    private boolean onEntityLongClick(PeopleEntities people, View view) {
        showCardMenu(people);
        // Returning false reports the long press as not consumed.
        return false;
    }

    /**
     * Passes the static peopleId and the listener built in setupListeners, so this must not run
     * before setupListeners.
     */
    public void showEditDialog() {
        DeleteContactDialog dialog = new DeleteContactDialog(getActivity(), R.layout
                .dialog_contact_edit, true,
                peopleId, deleteListener);
        dialog.show();
    }

    @Override
    public CharSequence getTitleText() {
        // Reads person, which is only assigned in populateViews.
        return person.getName();
    }

    private void showCardMenu(final PeopleEntities people) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_card_info);
        // The dialog and entity are captured so the copy handler can dismiss this same dialog once
        // the number is copied.
        dialog.findViewById(R.id.copy).setOnClickListener((View view) -> copyCardInfo(people,
                dialog, view));
        dialog.show();
    }

    private void copyCardInfo(final PeopleEntities people, Dialog dialog, View v) {
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        // IBAN numbers are copied with the "IR" country prefix
        ClipData clip = ClipData.newPlainText("card info", people.getType() ==
                AccountType.IBAN ? people.getNumber().startsWith("IR") ? people.getNumber() : "IR" + people.getNumber() :
                people.getNumber());
        // For an IBAN the nested ternary keeps a number such as IR123 unchanged and turns 123 into
        // IR123; numbers of other account types are copied unchanged.
        clipboard.setPrimaryClip(clip);
        // Confirms the copy in a long snackbar anchored to contentView, then closes the card
        // dialog.
        SnackUtil.showSnack(getActivity(), contentView, Snackbar.LENGTH_LONG,
                SnackType.INFO, getString(R.string.info_copied_to_clipboard));
        dialog.dismiss();
    }

    @Override
    public int getTitleResId() {
        // Fixed title id for this page; the visible title text comes from getTitleText.
        return 1015;
    }

    @Override
    public CharSequence getFooterText() {
        return "";
    }
}
