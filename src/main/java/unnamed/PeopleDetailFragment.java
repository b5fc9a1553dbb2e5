/*
 * Shows one contact's detail page, identified by the id that onCreate reads from the arguments.
 * When the view is created, onViewCreated publishes that id to the static field and calls
 * populateViews. populateViews loads the contact, its accounts and its latest transaction from
 * TransactionRepository into the views that initViews looked up. Each account row opens a copy
 * dialog on long press, and tapping that dialog puts the number on the clipboard. setListeners
 * wires the search link and the delete callback, which removes the contact's records, reports to
 * the target page and goes back.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.lannedor.mbank.databaseModel.People;
import com.lannedor.mbank.databaseModel.PeopleEntities;
import com.lannedor.mbank.databaseModel.TransactionHistory;
import com.lannedor.mbank.enums.AccountType;
import com.lannedor.mbank.enums.SnackType;
import com.lannedor.mbank.enums.TimeShowType;
import com.lannedor.mbank.interfaces.ContactStateListener;
import com.lannedor.mbank.sina.R;
import com.lannedor.mbank.view.ContactAccountView;
import com.lannedor.mbank.view.CustomTextView;
import com.lannedor.mbank.view.dialogs.DeleteContactDialog;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

public class PeopleDetailFragment extends BaseFragment {

    /**
     * Loaded by populateViews; getTitle, openTransferSearch and onContactDeleted read it, so they
     * rely on that load having happened.
     */
    public People people;
    /**
     * Static, so every instance shares it; it holds the id of the page whose view was created
     * last and is what getPeopleId returns.
     */
    public static long peopleId;
    /**
     * This page's own contact id, taken from the "PEOPLE_ID" argument; unlike the static field,
     * other pages never overwrite it.
     */
    private long pagePeopleId;

    public LinearLayout accountViewContainer;

    public CustomTextView contactNameView;
    public CustomTextView allTransferView;
    public CustomTextView lastTransactionDateView;
    public CustomTextView lastTransactionAmountView;
    public ImageView avatarImageView;
    public ContactStateListener deleteListener;

    public View lastTransactionContainer;

    @Override
    public CharSequence getTitle() {
        return people.getName();
    }

    @Override
    public CharSequence getSubtitle() {
        return "";
    }

    private boolean onAccountLongPress(PeopleEntities entities, View v) {
        showCopyAccountDialog(entities);
        // Returning false reports the long click as not consumed.
        return false;
    }

    /**
     * Copies the account number as plain text: for the IBAN type "1234" becomes "IR1234" while
     * "IR1234" stays unchanged, and other types go as stored; it then confirms with a snackbar and
     * closes the dialog.
     */
    private void copyCardNumber(PeopleEntities entities, Dialog copyContactDialog, View v) {
        ClipboardManager clipboard = (ClipboardManager) getHostActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        // IBAN numbers are copied with the "IR" country prefix
        ClipData clip = ClipData.newPlainText("card info", entities.getType() == AccountType.IBAN ? entities.getNumber().startsWith("IR") ? entities.getNumber() : "IR" + entities.getNumber() : entities.getNumber());
        clipboard.setPrimaryClip(clip);
        SnackbarHelper.showSnackbar(getHostActivity(), rootView, 0, SnackType.INFO, getString(R.string.number_copy_done));
        copyContactDialog.dismiss();
    }

    /**
     * A new untitled dialog is built on every call, and nothing is copied until its root layout is
     * tapped.
     */
    public final void showCopyAccountDialog(PeopleEntities entities) {
        Dialog copyContactDialog = new Dialog(getHostActivity());
        copyContactDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        copyContactDialog.setContentView(R.layout.copy_account_number_dialog);

        View copyRootLayout = copyContactDialog.findViewById(R.id.dialog_copy_root_layout);

        copyRootLayout.setOnClickListener((v) -> copyCardNumber(entities, copyContactDialog, v));

        copyContactDialog.show();
    }

    public final void populateViews() {
        people = TransactionRepository.getInstance().getPeople(pagePeopleId);
        contactNameView.setText(people.getName());
        // The default avatar is shown both while the image loads and if loading fails.
        RequestCreator imageRequest = Picasso.with(getHostActivity())
                .load(people.getImage());
        imageRequest.placeholder(R.drawable.avatar_default);
        imageRequest.error(R.drawable.avatar_default);

        imageRequest.into(avatarImageView);

        List<PeopleEntities> peopleEntities = TransactionRepository.getInstance().getPeopleEntities(pagePeopleId);
        // Rows are appended without clearing the container, so a second call would add each
        // account again.
        for (PeopleEntities entities : peopleEntities) {
            ContactAccountView contactAccountView = new ContactAccountView(this, entities);
            // The lambda captures this iteration's entities, so each row opens the dialog for its
            // own account.
            contactAccountView.setOnLongClickListener(v -> onAccountLongPress(entities, v));
            accountViewContainer.addView(contactAccountView);

        }
        TransactionHistory transactionHistory = TransactionRepository
                .getInstance()
                .getLatestTransactionForPeople(pagePeopleId);

        // With no transaction for the contact the whole last-transaction block is hidden;
        // otherwise its amount and short date are filled in.
        if (transactionHistory == null) {
            lastTransactionContainer.setVisibility(View.GONE);

        } else {

            lastTransactionAmountView
                    .setText(MoneyFormatter.formatAmount(transactionHistory.getAmount()));
            lastTransactionDateView
                    .setText(DateUtils.formatTime(transactionHistory.getDate(), TimeShowType.SHORT_DATE));
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A missing argument yields 0.
        pagePeopleId = getArguments().getLong("PEOPLE_ID", 0L);
    }

    @Override
    public void initViews() {
        lastTransactionContainer = findView(R.id.last_transaction_view_container);
        accountViewContainer = (LinearLayout) findView(R.id.account_view_container);
        contactNameView = (CustomTextView) findView(R.id.contact_name_text_view);
        avatarImageView = (ImageView) findView(R.id.contact_avatar_image_view);
        lastTransactionDateView = (CustomTextView) findView(R.id.last_transaction_date);
        lastTransactionAmountView = (CustomTextView) findView(R.id.last_transaction_amount);
        allTransferView = (CustomTextView) findView(R.id.all_transfer_text_view);
    }

    @Override
    public void setListeners() {
        super.setListeners();

        // The search page, code 1001, is opened with the contact's name as its query.
        allTransferView.setOnClickListener(v -> openTransferSearch(v));
        // showDeleteDialog passes this field on, so it must be called after setListeners or the
        // dialog gets null.
        deleteListener = this::onContactDeleted;
    }

    private void openTransferSearch(View v) {
        Bundle output = new Bundle();
        output.putString("extra_search_query", people.getName());
        resultBus.openPage(1001, output);
    }

    /**
     * Removes the accounts stored under the given id, then the loaded contact record, then
     * detaches its transaction history from the contact.
     */
    private void onContactDeleted(long contactId) {
        TransactionRepository.getInstance().deletePeopleEntities(contactId);
        TransactionRepository.getInstance().deletePeople(people);
        TransactionRepository.getInstance().detachHistoryFromPeople(contactId);
        // The target is the page that the router opened this one from. It gets code 3168 with
        // RESULT_OK and no data before this screen is popped.
        getTargetFragment().onActivityResult(
                3168,
                Activity.RESULT_OK,
                null
        );

        // Going back closes this page once the target has been told.
        getHostActivity().onBackPressed();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, so the container only supplies layout parameters and the fragment
        // system attaches the view.
        return inflater.inflate(R.layout.fragment_contact_account, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        peopleId = pagePeopleId;
        populateViews();
    }

    /**
     * Opens the confirmation dialog with this page's contact id and deleteListener, which is
     * onContactDeleted once setListeners has run.
     */
    public void showDeleteDialog() {
        DeleteContactDialog dialog = new DeleteContactDialog(getHostActivity(),
                R.layout.delete_contact_dialog, true, pagePeopleId, deleteListener);
        dialog.show();
    }

    @Override
    public int getFragmentId() {
        return 1015;
    }

    public static long getPeopleId() {
        return peopleId;
    }
}
