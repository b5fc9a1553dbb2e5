/*
 * Screen for adding or editing a saved person and their card, deposit, loan and IBAN-type account
 * rows. Arguments pick the mode and the person id. onViewCreated fills phone-contact suggestions,
 * and in EDIT mode it also loads the stored person and one input view per stored row. The add
 * buttons append blank rows, and each input view reports its own removal back through the listener
 * callbacks. On commit, savePerson reads every row view, saves the person in ADD mode and compares
 * phone numbers with the stored rows. It then relinks transaction history on an io thread, using
 * the nameChanged and entitiesChanged flags it shares with savePeopleEntities.
 */
package com.lannedor.mbank.fragment;

import android.content.ContentResolver;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.lannedor.mbank.databaseModel.People;
import com.lannedor.mbank.databaseModel.PeopleEntities;
import com.lannedor.mbank.enums.AccountType;
import com.lannedor.mbank.enums.SnackType;
import com.lannedor.mbank.sina.R;
import com.lannedor.mbank.view.CardNumberInputView;
import com.lannedor.mbank.view.CircularImageView;
import com.lannedor.mbank.view.CustomAutoCompleteEditText;
import com.lannedor.mbank.view.CustomButton;
import com.lannedor.mbank.view.CustomTextView;
import com.lannedor.mbank.view.DepositNumberInputView;
import com.lannedor.mbank.view.LoanNumberInputView;
import com.lannedor.mbank.view.ShebaNumberInputView;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import unnamed.BankRegistry;
import unnamed.BaseFragment;
import unnamed.CardInputListener;
import unnamed.ContactSelectAdapter;
import unnamed.ContactEntity;
import unnamed.ContactUtilsKt;
import com.orm.SugarRecord;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import unnamed.PeopleAccountSaver;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import unnamed.SnackbarHelper;
import unnamed.TransactionRepository;

public class ContactManagementFragment extends BaseFragment implements CardInputListener {

    /**
     * loadContacts reads the lookup key by fixed index 2, so "lookup" must stay the third column
     * here.
     */
    public static final String[] CONTACT_PROJECTION = {"_id", "display_name", "lookup"};

    @Override
    public int getPageId() {
        return 1016;
    }

    /**
     * Chosen by ordinal from the CONTACT_MODE argument, so ADD must stay 0 and EDIT 1; a missing
     * argument gives ADD.
     */
    public enum Mode {
        ADD,
        EDIT
    }

    /**
     * Assigned only in onInitArguments when arguments exist; onViewCreated, savePerson and
     * getTitle all read it.
     */
    public Mode mode;
    /**
     * Stored person id in EDIT mode; in ADD mode savePerson replaces it with the id returned by
     * SugarRecord.save, and every row built before that carries the old value.
     */
    public long peopleId;
    /**
     * Working copy edited by the name watcher and contact selection; loadExistingPerson replaces
     * it with the stored record, which may be null.
     */
    public People person = new People();
    public CustomAutoCompleteEditText nameEditText;
    public ImageButton addCardButton, addDepositButton, addLoanButton, addShebaButton;
    public CustomTextView depositTextView;
    public CustomButton commitButton;
    public LinearLayout cardContainer, depositContainer, loanContainer, shebaContainer;
    public CircularImageView avatarImageView;
    public ContactSelectAdapter contactAdapter;
    public TextWatcher nameWatcher;
    /**
     * Set in savePerson on the main thread and read by savePeopleEntities on the io thread.
     */
    public boolean nameChanged = false;
    public boolean entitiesChanged;
    /**
     * Subscription for the background history update; onSaveComplete disposes it after navigating
     * back.
     */
    public Disposable disposable;

    @Override
    public void onInitArguments() {
        super.onInitArguments();
        if (getArguments() != null) {
            // Any int other than 0 or 1 throws ArrayIndexOutOfBoundsException here.
            mode = Mode.values()[getArguments().getInt("CONTACT_MODE", 0)];
            peopleId = getArguments().getLong("PEOPLE_ID", 0L);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contact_managment, container, false);
    }

    @Override
    public void bindViews() {
        cardContainer = (LinearLayout) findView(R.id.card_container_view);
        depositContainer = (LinearLayout) findView(R.id.deposit_container_view);
        loanContainer = (LinearLayout) findView(R.id.loan_container_view);
        shebaContainer = (LinearLayout) findView(R.id.sheba_container_view);
        nameEditText = (CustomAutoCompleteEditText) findView(R.id.contact_name_edit_text);
        avatarImageView = (CircularImageView) findView(R.id.contact_avatar_image_view);
        addCardButton = (ImageButton) findView(R.id.add_card_button);
        addDepositButton = (ImageButton) findView(R.id.add_deposit_button);
        addLoanButton = (ImageButton) findView(R.id.add_loan_button);
        depositTextView = (CustomTextView) findView(R.id.add_deposit_text_view);
        addShebaButton = (ImageButton) findView(R.id.add_sheba_button);
        commitButton = (CustomButton) findView(R.id.contact_commit_button);
    }

    @Override
    public void setupListeners() {
        super.setupListeners();
        nameEditText.setOnItemClickListener(this::onContactSelected);
        // Attached only at the end of onViewCreated, so the setText in loadExistingPerson does not
        // clear the stored contact id and image.
        nameWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Typing a name detaches the entry from any picked phone contact
                person.setName(nameEditText.getText().toString().trim());
                // "EMPTY PATH" is the same image value savePerson uses when it builds a person
                // with no picked contact.
                person.setContactId(People.NO_PERSON_ID);
                person.setImage("EMPTY PATH");
                resetAvatar();
            }
        };

        addCardButton.setOnClickListener(this::onAddCardClick);
        addDepositButton.setOnClickListener(this::onAddDepositClick);
        addShebaButton.setOnClickListener(this::onAddShebaClick);
        addLoanButton.setOnClickListener(this::onAddLoanClick);
        commitButton.setOnClickListener(this::onCommitClick);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        commitButton.setText(mode.equals(Mode.ADD) ? getString(R.string.save) : getString(R.string.commit_change));
        // Without permission the list stays empty until onRequestPermissionsResult sees a grant
        // and loads it.
        if (ContactUtilsKt.hasContactsPermission(context))
            loadContacts();
        if (mode.equals(Mode.EDIT))
            loadExistingPerson();
        nameEditText.addTextChangedListener(nameWatcher);
        // The deposit label always names the registry's default bank, whatever banks the rows use.
        depositTextView.setText(getString(R.string.account) + " " + BankRegistry.getInstance().getBankTitleById(BankRegistry.getInstance().getDefaultBankId()));
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Reacts only to request code 100, and only when the first result is a grant.
        if (requestCode == 100 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            loadContacts();
    }

    /**
     * Queries all device contacts and builds one ContactEntity per row, holding the id, the
     * display name and a lookup URI, then installs the adapter for name completion. A null cursor
     * returns early and leaves the adapter unset.
     */
    public final void loadContacts() {
        List<ContactEntity> contactEntities = new ArrayList<>();
        ContentResolver contentResolver = context.getContentResolver();
        Cursor contacts = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, CONTACT_PROJECTION, null, null, null);
        if (contacts == null)
            return;
        // Rewinds before the first row so the moveToNext loop starts at row 0.
        contacts.moveToPosition(-1);
        while (contacts.moveToNext()) {
            String lookupKey = contacts.getString(2);
            String name = contacts.getString(contacts.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            // A null display name becomes "" so the adapter never holds a null name.
            contactEntities.add(new ContactEntity(contacts.getLong(contacts.getColumnIndex(ContactsContract.Contacts._ID)), name == null ? "" : name, Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey), new ArrayList<>()));
        }
        contacts.close();
        contactAdapter = new ContactSelectAdapter(context);
        contactAdapter.setContacts(contactEntities);
        nameEditText.setAdapter(contactAdapter);
    }

    /**
     * The view receives this fragment as its listener, so its delete action comes back through
     * onCardViewRemoved.
     */
    public final void addCardView(PeopleEntities peopleEntities) {
        cardContainer.addView(new CardNumberInputView(this, peopleEntities));
    }

    /**
     * Blank card row tied to the current peopleId; in ADD mode savePerson rewrites peopleId once
     * the person is saved.
     */
    public final void addCardEntity() {
        PeopleEntities peopleEntities = PeopleEntities.newBuilder()
                .number("")
                .peopleId(peopleId)
                .title("")
                .type(AccountType.CARD)
                .defaultCard(false)
                .build();
        addCardView(peopleEntities);
    }

    @Override
    public void onCardViewRemoved(CardNumberInputView cardInputView) {
        // Only the view is removed. savePerson reads the remaining children, so a removed stored
        // row ends up in the deleted set by number.
        cardContainer.removeView(cardInputView);
    }

    public final void addDepositView(PeopleEntities peopleEntities) {
        depositContainer.addView(new DepositNumberInputView(this, peopleEntities));
    }

    public final void addDepositEntity() {
        PeopleEntities peopleEntities = PeopleEntities.newBuilder()
                .number("")
                .peopleId(peopleId)
                .title("")
                .type(AccountType.DEPOSIT)
                .defaultCard(false)
                .build();
        addDepositView(peopleEntities);
    }

    @Override
    public void onDepositViewRemoved(DepositNumberInputView depositInputView) {
        depositContainer.removeView(depositInputView);
    }

    public final void addLoanView(PeopleEntities peopleEntities) {
        loanContainer.addView(new LoanNumberInputView(this, peopleEntities));
    }

    public final void addLoanEntity() {
        PeopleEntities peopleEntities = PeopleEntities.newBuilder()
                .number("")
                .peopleId(peopleId)
                .title("")
                .type(AccountType.LOAN_NUMBER)
                .defaultCard(false)
                .build();
        addLoanView(peopleEntities);
    }

    @Override
    public void onLoanViewRemoved(LoanNumberInputView loanNumberInputView) {
        loanContainer.removeView(loanNumberInputView);
    }

    public final void addShebaView(PeopleEntities peopleEntities) {
        shebaContainer.addView(new ShebaNumberInputView(this, peopleEntities));
    }

    public final void addShebaEntity() {
        PeopleEntities peopleEntities = PeopleEntities.newBuilder()
                .number("")
                .peopleId(peopleId)
                .title("")
                .type(AccountType.IBAN)
                .defaultCard(false)
                .build();
        addShebaView(peopleEntities);
    }

    @Override
    public void onShebaViewRemoved(ShebaNumberInputView shebaInputView) {
        shebaContainer.removeView(shebaInputView);
    }

    /**
     * Fills the form from the database. If the person is missing it stops, leaving person null.
     * Each stored row is routed to a container by type: CARD and CARD_SHETAB share the card list,
     * and any other type gets no view.
     */
    public final void loadExistingPerson() {
        person = TransactionRepository.getInstance().getPeople(peopleId);
        if (person == null)
            return;
        nameEditText.setText(person.getName());
        updateAvatar();
        List<PeopleEntities> peopleEntities = TransactionRepository.getInstance().getPeopleEntities(peopleId);
        for (PeopleEntities entity : peopleEntities) {
            switch (entity.getType()) {
                case CARD:
                case CARD_SHETAB:
                    addCardView(entity);
                    break;
                case DEPOSIT:
                    addDepositView(entity);
                    break;
                case IBAN:
                    addShebaView(entity);
                    break;
                case LOAN_NUMBER:
                    addLoanView(entity);
                    break;
            }
        }
    }

    /**
     * In ADD mode a new person is built entirely from the picked contact. In EDIT mode the stored
     * record is kept, and only its name (from the field), contact id and image are replaced. The
     * text watcher is detached while this runs and re-attached after.
     */
    private void onContactSelected(AdapterView<?> adapterView, View view, int position, long l) {
        nameEditText.removeTextChangedListener(nameWatcher);
        if (mode.equals(Mode.ADD))

            person = new People.Builder()
                    .contactId(contactAdapter.getContact(position).getId())
                    .name(contactAdapter.getContact(position).getName())
                    .image(contactAdapter.getContact(position).getImageUri().toString())
                    .build();
        else {
            person.setName(nameEditText.getText().toString().trim());
            person.setContactId(contactAdapter.getContact(position).getId());
            person.setImage(contactAdapter.getContact(position).getImageUri().toString());
        }
        updateAvatar();
        nameEditText.addTextChangedListener(nameWatcher);
    }

    /**
     * Picasso shows the default avatar while loading and whenever the image cannot be loaded.
     */
    public final void updateAvatar() {
        Picasso.with(context).load(person.getImage())
                .placeholder(R.drawable.avatar_default)
                .error(R.drawable.avatar_default)
                .into(avatarImageView);
    }

    public final void resetAvatar() {
        avatarImageView.setImageResource(R.drawable.avatar_default);
    }

    private void onAddCardClick(View v) {
        addCardEntity();
    }

    private void onAddDepositClick(View v) {
        addDepositEntity();
    }

    private void onAddShebaClick(View v) {
        addShebaEntity();
    }

    private void onAddLoanClick(View v) {
        addLoanEntity();
    }

    /**
     * Name emptiness is checked on the untrimmed text, so a name of only spaces passes. At least
     * one row in any of the four containers is required before saving.
     */
    private void onCommitClick(View v) {
        if (nameEditText.getText().toString().isEmpty()) {
            SnackbarHelper.showSnackbar(context, rootView, Snackbar.LENGTH_LONG, SnackType.NORMAL, getString(R.string.add_contact_name));
            return;
        }
        if (cardContainer.getChildCount() == 0
                && depositContainer.getChildCount() == 0
                && shebaContainer.getChildCount() == 0
                && loanContainer.getChildCount() == 0) {
            SnackbarHelper.showSnackbar(context, rootView, Snackbar.LENGTH_LONG, SnackType.NORMAL, getString(R.string.add_contact_account));
            return;
        }
        savePerson();

    }

    /**
     * Collects row entities in container order (cards, deposits, loans, then the rest) and builds
     * a joined bank-title summary for the person. It then saves a new person in ADD mode, works
     * out added and removed numbers against the database, and starts the background history
     * update. Saving accounts and syncing follow on the calling thread.
     */
    public final void savePerson() {

        StringBuilder personAccountTitles = new StringBuilder();
        // Fallback person built from the raw field text when none exists.
        if (mode.equals(Mode.ADD) && person == null) {
            person = new People.Builder()
                    .contactId(People.NO_PERSON_ID)
                    .name(nameEditText.getText().toString())
                    .image("EMPTY PATH")
                    .build();
        }
        ArrayList<PeopleEntities> peopleEntities = new ArrayList<>();
        for (int i = 0; i < cardContainer.getChildCount(); i++) {
            PeopleEntities entity = ((CardNumberInputView) cardContainer.getChildAt(i)).getPeopleEntities();
            // Any row returning a null entity stops the whole save before anything is written,
            // with no message from this method.
            if (entity == null)
                return;
            String bankTitle = BankRegistry.getInstance().getBankTitleById(entity.getBankId());
            // Each bank title is added once, followed by the and-string. With the and-string
            // written as "and", rows from banks A, B, A give "A and B and "; the trimming below
            // cuts that to "A and B". The check is a substring search, so a title contained in an
            // earlier one is skipped.
            if ((personAccountTitles.indexOf(bankTitle)) == -1)
                personAccountTitles.append(bankTitle).append(" ").append(getString(R.string.and)).append(" ");
            peopleEntities.add(entity);
        }
        for (int i = 0; i < depositContainer.getChildCount(); i++) {
            PeopleEntities entity = ((DepositNumberInputView) depositContainer.getChildAt(i)).getPeopleEntities();
            if (entity == null)
                return;
            String bankTitle = BankRegistry.getInstance().getBankTitleById(entity.getBankId());
            if ((personAccountTitles.indexOf(bankTitle)) == -1)
                personAccountTitles.append(bankTitle).append(" ").append(getString(R.string.and)).append(" ");
            peopleEntities.add(entity);
        }

        for (int i = 0; i < loanContainer.getChildCount(); i++) {
            PeopleEntities entity = ((LoanNumberInputView) loanContainer.getChildAt(i)).getPeopleEntities();
            if (entity == null)
                return;
            String bankTitle = BankRegistry.getInstance().getBankTitleById(entity.getBankId());
            if ((personAccountTitles.indexOf(bankTitle)) == -1)
                personAccountTitles.append(bankTitle).append(" ").append(getString(R.string.and)).append(" ");
            peopleEntities.add(entity);
        }

        for (int i = 0; i < shebaContainer.getChildCount(); i++) {
            PeopleEntities entity = ((ShebaNumberInputView) shebaContainer.getChildAt(i)).getPeopleEntities();
            // Same null-row rule as the other three loops.
            if (entity == null)
                return;
            String bankTitle = BankRegistry.getInstance().getBankTitleById(entity.getBankId());
            if ((personAccountTitles.indexOf(bankTitle)) == -1)
                personAccountTitles.append(bankTitle).append(" ").append(getString(R.string.and)).append(" ");
            peopleEntities.add(entity);
        }

        // Drop the trailing conjunction
        if (personAccountTitles.lastIndexOf(" " + getString(R.string.and) + " ") > -1)
            personAccountTitles.delete(personAccountTitles.lastIndexOf(" " + getString(R.string.and) + " "), personAccountTitles.length());
        // The title summary is set in both modes, but only ADD mode saves the person directly
        // here.
        person.setAccounts(personAccountTitles.toString());
        if (mode.equals(Mode.ADD)) {
            if (peopleEntities.isEmpty()) {
                SnackbarHelper.showSnackbar(context, rootView, Snackbar.LENGTH_LONG, SnackType.ERROR, getString(R.string.add_contact_error));
                return;
            }
            // The first collected entity becomes the default: the first card row if any exists,
            // otherwise the first deposit, loan or remaining row. Every entity is then re-pointed
            // to the new id.
            peopleId = SugarRecord.save(person);
            peopleEntities.get(0).setDefaultCard(true);
            for (PeopleEntities entity : peopleEntities) {
                entity.setPeopleId(peopleId);
            }
        }
        // Rows are matched only by number. With stored {111, 222} and form {222, 333}, 111 is
        // deleted and 333 is inserted. A row whose title or bank changed but whose number did not
        // is in neither list.
        List<PeopleEntities> peopleEntitiesFromDb = TransactionRepository.getInstance().getPeopleEntities(peopleId);
        List<String> fromDbNumber = new ArrayList<>();
        for (PeopleEntities entity : peopleEntitiesFromDb) {

            fromDbNumber.add(entity.getNumber());
        }
        List<String> newNumber = new ArrayList<>();
        for (PeopleEntities entity : peopleEntities) {

            newNumber.add(entity.getNumber());
        }
        ArrayList<PeopleEntities> deletedPeople = new ArrayList<>();
        for (PeopleEntities entity : peopleEntitiesFromDb) {

            if (!newNumber.contains(entity.getNumber())) {

                deletedPeople.add(entity);
            }
        }

        ArrayList<PeopleEntities> insertPeople = new ArrayList<>();
        for (PeopleEntities entity : peopleEntities) {

            if (!fromDbNumber.contains(entity.getNumber())) {

                insertPeople.add(entity);
            }
        }

        // In ADD mode the record was just saved from person, so this compares person with its own
        // saved name.
        if (!Objects.equals(TransactionRepository.getInstance().getPeople(peopleId).getName(), person.getName())) {

            nameChanged = true;
        }
        entitiesChanged = insertPeople.size() > 0 || deletedPeople.size() > 0;

        // The progress indicator stays up until onSaveComplete runs on the main thread after
        // savePeopleEntities finishes on an io thread.
        baseActivity.showProgress();
        // Effectively final copy so the lambda can capture it.
        ArrayList<PeopleEntities> finalPeopleEntities = peopleEntities;
        disposable = Observable.fromCallable(() -> savePeopleEntities(deletedPeople, insertPeople, finalPeopleEntities))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onSaveComplete);

        // Runs right after subscribing, on this thread, so it can overlap the background
        // relinking; no order between the two is enforced.
        PeopleAccountSaver.savePeopleAccounts(person, peopleId, peopleEntities);

        // The record is reloaded by id and pushed to saveInSyncDB only when it exists.
        People savePeople = SugarRecord.findById(People.class, peopleId);
        if (savePeople != null) {

            savePeople.saveInSyncDB();
        }
    }

    // Updates stored history for removed or added entries, or for all entries after a rename
    private Boolean savePeopleEntities(ArrayList<PeopleEntities> deletedPeople, ArrayList<PeopleEntities> insertPeople, ArrayList<PeopleEntities> finalPeopleEntities) throws Exception {
        // When both the rows and the name changed, both branches run.
        if (entitiesChanged) {
            // Deleted rows are passed with the flag true, inserted rows with false.
            for (PeopleEntities entity : deletedPeople) {
                TransactionRepository.getInstance().relinkEntityHistory(person, entity, true);
            }
            for (PeopleEntities entity : insertPeople) {
                TransactionRepository.getInstance().relinkEntityHistory(person, entity, false);
            }
        }
        if (nameChanged) {

            // A rename relinks every current row with false, so rows that were both inserted and
            // renamed are passed twice.
            for (PeopleEntities entity : finalPeopleEntities) {
                TransactionRepository.getInstance().relinkEntityHistory(person, entity, false);
            }
        }


        // The value is only a completion signal; onSaveComplete ignores it.
        return true;
    }

    /**
     * Hides the progress indicator, leaves the screen through the host's back action, then
     * disposes the finished subscription.
     */
    private void onSaveComplete(Boolean aBoolean) throws Exception {

        baseActivity.hideLoading();
        getHostActivity().onBackPressed();
        disposable.dispose();
    }

    @Override
    public CharSequence getTitle() {
        // The EDIT title appends the person's name, so it needs person to be non-null.
        return mode.equals(Mode.ADD) ? getString(R.string.contact_add_title) : getString(R.string.contact_account_title_management) + " " + person.getName();
    }

    @Override
    public CharSequence getSubtitle() {
        return "";
    }
}
