/*
 * Lists the stored notifications and reacts to a tap by marking the notification read, then
 * opening a page, a receipt or a dialog according to its operation. An id passed to newInstance is
 * read into notificationId, and onResume, after reloading the list, posts a single delayed attempt
 * to open that notification and then clears the id. The adapter is built in onViewCreated through
 * onDataLoaded and onDataError, and onDataEmpty pushes the current notifications list into it;
 * loadNotifications, handleNotification and deleteAllNotifications each end by calling it.
 * itemClickListener is read when the adapter is built, so it must already be set by then.
 */
package com.lannedor.mbank.fragment;

import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannedor.map.R;
import com.lannedor.mbank.component.AppPageFragment;
import com.lannedor.mbank.databaseModel.Notification;
import com.lannedor.mbank.databaseModel.TransactionHistory;
import com.lannedor.mbank.enums.SmsOperation;
import com.lannedor.mbank.view.CustomRecycleView;
import com.lannedor.mbank.view.CustomTextView;

import java.util.ArrayList;
import java.util.List;

import unnamed.TransactionRepository;
import unnamed.AppUtils;
import unnamed.ConfirmDialog;
import androidx.fragment.app.FragmentManager;
import com.lannedor.mbank.interfaces.NotificationViewHolderListener;
import com.lannedor.mbank.adapter.NotificationRecyclerAdapter;
import unnamed.NotificationDialog;

public class NotificationFragment extends AppPageFragment {

    /**
     * Backing list handed to the adapter; replaced with a fresh copy on each non-empty load and
     * cleared by deleteAllNotifications, so tap positions index into it.
     */
    private ArrayList<Notification> notifications = new ArrayList<>();
    /**
     * Id of the notification to open automatically; only values above 0 trigger anything, and it
     * is reset to 0 after one attempt.
     */
    private long notificationId;
    private NotificationRecyclerAdapter notificationAdapter;
    private CustomRecycleView recyclerView;
    private CustomTextView emptyView;
    private NotificationViewHolderListener itemClickListener;

    /**
     * The tag is stored under "id" and read back by readArguments; passing 0 or less means
     * onResume opens nothing.
     */
    public static NotificationFragment newInstance(long tag) {
        NotificationFragment fragment;   //new instance
        fragment = new NotificationFragment();
        Bundle args = new Bundle();
        args.putLong("id", tag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_notification, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Builds the recycler setup and adapter at once instead of waiting for a data load.
        onDataLoaded();
    }

    @Override
    public void onResume() {

        super.onResume();
        // The list is reloaded first so the delayed openNotificationById searches current data.
        loadNotifications();

        // The Handler is created on the main thread here, so the open runs on the main thread
        // about 500 ms later.
        if (notificationId > 0)
            new Handler().postDelayed(this::logCurrentScreen, 500);
    }

    /**
     * Any exception while opening is printed and swallowed, so a failed auto-open leaves the list
     * on screen.
     */
    private void logCurrentScreen() {
        try {
            openNotificationById(notificationId);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Linear search that handles only the first notification with a matching id; if none matches,
     * nothing opens, yet the id is still cleared from both the arguments and the field, so later
     * resumes do not retry. Example: id 7 with no row 7 opens nothing and notificationId becomes
     * 0.
     */
    private void openNotificationById(long id) {

        int size = notifications.size();
        for (int i = 0; i < size; i++) {
            if (notifications.get(i).getId() == id) {
                handleNotification(notifications.get(i));
                break;
            }
        }
        Bundle arguments = getArguments();
        if (arguments != null)
            arguments.remove("id");
        notificationId = 0;
    }

    @Override
    protected void readArguments() {
        super.readArguments();
        Bundle data = getArguments();
        if (data != null)
            notificationId = data.getLong("id");
    }

    @Override
    protected void bindViews() {
        recyclerView = findViewById(R.id.rv_notifications);
        emptyView = findViewById(R.id.tv_notice);
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();
        itemClickListener = this::onItemClicked;
    }

    private void onItemClicked(int position) {
        handleNotification(notifications.get(position));
    }

    /**
     * The read mark is saved before dispatch, so openReceipt always sees getStatus() as false on
     * this path: it passes true to the receipt and skips popping the back stack.
     */
    private void handleNotification(Notification notification) {
        SmsOperation smsOperation = notification.getSmsOperation();

        //mark notification as read
        notification.setStatus(false);
        notification.save();

        // Failed notifications, and operations not named in the switch, are only marked read and
        // open nothing.
        if (notification.isSuccess()) {
            switch (smsOperation) {

                case DEPOSIT_BALANCE:
                case DEPOSIT_STATEMENT:
                case CARD_BALANCE:
                case CARD_STATEMENT:
                    presenterHolder.openPage(1002);
                    break;

                case CARD_TO_PAN_TRANSFER:
                case CARD_TO_DEPOSIT_TRANSFER:
                case DEPOSIT_TRANSFER:
                case ACH_NORMAL_TRANSFER:
                case RTGS_NORMAL_TRANSFER:
                case DEPOSIT_TOPUP:
                case CARD_TOPUP:
                case PAY_BILL_BY_CARD:
                case PAY_BILL_BY_DEPOSIT:
                case DEPOSIT_LOAN:
                case CARD_LOAN:
                    openReceipt(notification);
                    break;

                case NOTIFICATION:
                    showNotificationDialog(notification);
                    break;
            }
        }

        // The activity is told about the change only while the fragment is attached.
        if (getBaseActivity() != null)
            getBaseActivity().onSmsReceived();

        // Rebinding redraws the tapped row with its new read state.
        onDataEmpty();
    }

    private void showNotificationDialog(Notification notification) {
        NotificationDialog notificationDialog;
        notificationDialog = new NotificationDialog(getActivity(), 2131493190, true);
        notificationDialog.setNotification(notification);
        notificationDialog.show();
    }

    /**
     * Uses the first history row whose NOTIFICATION_ID equals this id. If no row exists, nothing
     * opens.
     */
    private void openReceipt(Notification notification) {
        if (notification == null)
            return;

        List<TransactionHistory> histories = TransactionHistory.find(TransactionHistory.class, "NOTIFICATION_ID=?", String.valueOf(notification.getId()));
        if (histories == null || histories.isEmpty())
            return;
        TransactionHistory transactionHistory = histories.get(0);
        // The second argument is the inverse of the read status.
        ReceiptFragment fragment = ReceiptFragment.newInstanceFromHistory(transactionHistory.getId(), !notification.getStatus());
        AppUtils.hideKeyboard(getActivity());

        if (notification.getStatus()) {
            FragmentManager fm = getFragmentManager();
            if (fm != null)
                fm.popBackStack();
        }

        pushFragment(fragment);
    }

    @Override
    protected void onDataLoaded() {
        // A null item animator stops rows animating on the full refreshes done by onDataEmpty, and
        // the empty view is linked to the recycler here.
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(null);
        recyclerView.setEmptyView(emptyView);

        onDataError();
    }

    @Override
    protected void onDataError() {
        // Each call replaces the adapter, starting it with no data until onDataEmpty sets the
        // list.
        notificationAdapter = new NotificationRecyclerAdapter(getActivity(), itemClickListener);
        recyclerView.setAdapter(notificationAdapter);
    }

    @Override
    protected void onDataEmpty() {
        super.onDataEmpty();

        // Full refresh; the adapter receives this fragment's list object itself.
        notificationAdapter.setNotifications(notifications);
        notificationAdapter.notifyDataSetChanged();
    }

    /**
     * On a null or empty result only the empty view is shown; notifications and the adapter keep
     * their previous contents.
     */
    private void loadNotifications() {

        List<Notification> fetchedList = TransactionRepository.getInstance().getNotifications();
        if (fetchedList == null || fetchedList.isEmpty()) {
            recyclerView.setEmptyViewVisibility(View.VISIBLE);
        } else {
            recyclerView.setEmptyViewVisibility(View.GONE);
            // Copied so clearing notifications later leaves the list returned by the repository
            // untouched.
            notifications = new ArrayList<>(fetchedList);
            onDataEmpty();
        }
    }

    public void confirmDeleteAll() {

        // The confirmation dialog appears only when at least one notification is stored; otherwise
        // the call does nothing.
        if (Notification.count(Notification.class) > 0) {
            new ConfirmDialog(getActivity(), 2131492986, true,
                    this::deleteAllNotifications
            ).show();
        }
    }

    /**
     * Deletes every stored row, empties the in-memory list, then rebinds so the screen shows the
     * empty state.
     */
    private void deleteAllNotifications() {
        Notification.deleteAll(Notification.class);
        notifications.clear();
        onDataEmpty();
    }

    @Override
    public CharSequence getTitleText() {
        return getString(R.string.title_fragment_notification);
    }

    @Override
    public int getTitleResId() {
        return 1032;
    }

    @Override
    public CharSequence getFooterText() {
        return "";
    }
}
