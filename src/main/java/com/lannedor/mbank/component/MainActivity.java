/*
 * Hosts the app's main screen: on creation it reads notification extras from the launching intent,
 * decides between the locked path and the home screen, and then opens whatever screen the
 * notification points at. resetActionBar builds action-bar items for each screen id, and each item
 * carries a numeric action id. Clicks on those items come back to onActionItemSelected, which
 * dispatches to the visible fragment by its type. The static flags locked, isRunning,
 * sessionStarted and instance are shared with other code. locked is raised from AppLockManager on
 * pause and resume, and is cleared by onAppUnlocked or a theme change. While locked is set and app
 * lock is enabled, onPostResume opens screen 1.
 */
package com.lannedor.mbank.component;

import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.lannedor.mbank.MBankApplication;
import com.lannedor.mbank.common.AppLockManager;
import com.lannedor.mbank.databaseModel.Event;
import com.lannedor.mbank.databaseModel.Notification;
import com.lannedor.mbank.databaseModel.Tip;
import com.lannedor.mbank.enums.ChequeStatus;
import com.lannedor.mbank.enums.EventType;
import com.lannedor.mbank.enums.RegisterStatus;
import com.lannedor.mbank.enums.SnackType;
import com.lannedor.mbank.enums.TransactionStatus;
import com.lannedor.mbank.firebase.model.CustomEvent.EventLoggingLevel;
import com.lannedor.mbank.fragment.AccountAndContactFragment;
import com.lannedor.mbank.fragment.AccountManagementFragment;
import com.lannedor.mbank.fragment.ContactManagementFragment;
import com.lannedor.mbank.fragment.HistoryFragment;
import com.lannedor.mbank.fragment.NotificationFragment;
import com.lannedor.mbank.fragment.TransactionHistoryFragment;
import com.lannedor.mbank.network.AppScreenStateReceiver;
import com.lannedor.mbank.sina.R;
import com.lannedor.mbank.view.CustomTextView;
import com.lannedor.mbank.view.LActionBar;
import com.veldetor.payboom.PayBoomInitializer;
import com.veldetor.payboom.TPPayBoomInitializer;
import com.veldetor.payboom.core.PBCore;
import com.veldetor.payboom.core.TpCore;
import com.lannedor.mbank.fragment.PayBoomPromotionFragment;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import unnamed.AccountBalanceFragment;
import unnamed.AnalyticsEvent;
import unnamed.AnalyticsTracker;
import unnamed.AuthenticationManager;
import unnamed.BaseFragment;
import unnamed.Bill;
import unnamed.BillRepository;
import unnamed.CalendarFragment;
import unnamed.CustomEventData;
import com.orm.SugarRecord;
import unnamed.DeviceIdProvider;
import unnamed.ChargeFragment;
import unnamed.HomeFragment;
import unnamed.KeyboardUtil;
import unnamed.LoanFragment;
import unnamed.LoanPaymentFragment;
import unnamed.Logger;
import unnamed.MBankConfig;
import unnamed.MoneyTransferFragment;
import unnamed.PayBoomFragment;
import unnamed.PaymentBillFragment;
import unnamed.PeopleDetailFragment;
import unnamed.PreferenceStore;
import unnamed.ProfileFragment;
import unnamed.SessionIdManager;
import unnamed.SettingManager;
import unnamed.SettingsFragment;
import unnamed.SnackbarHelper;
import unnamed.SupportDialog;
import unnamed.TransactionRepository;

/**
 * Implements both PayBoom initializer interfaces by returning the core factories held by
 * PayBoomFragment and PayBoomPromotionFragment.
 */
public class MainActivity extends BaseActivity implements PayBoomInitializer, TPPayBoomInitializer {

    public static CustomTextView titleView;
    /**
     * Marked for injection, but the constructor also assigns it from the application component, so
     * it is set before any lifecycle method runs.
     */
    @Inject
    public AnalyticsTracker eventLogger;

    /**
     * Registered for screen on and off broadcasts in onCreate and unregistered in onDestroy; the
     * two calls must stay paired, because unregistering a receiver that was never registered
     * throws.
     */
    public final AppScreenStateReceiver screenStateReceiver = new AppScreenStateReceiver();

    /**
     * Looked up from the intent id when notification_mode is 2; it stays null when no event
     * matches, and openTargetScreen then skips the event branch.
     */
    public Event event;

    /**
     * These four flags are set by readNotificationExtras and consumed once by openTargetScreen,
     * which clears all of them afterwards.
     */
    public boolean hasEvent = false;
    public boolean hasContact = false;
    public boolean hasMessage = false;
    public boolean hasNotification = false;

    public long eventId;
    public long messageId;
    /**
     * Shared by two modes: it holds the id extra for mode 1 and the MsgId extra for mode 4.
     */
    public long primaryId;
    public long notificationId;
    public String notificationQueryMessage;
    /**
     * Raised by the first back press on the home fragment and cleared 2000 ms later; a second
     * press while it is set closes the activity.
     */
    public boolean backPressedOnce = false;

    /**
     * Unread notification count, refreshed in onSmsReceived and resetActionBar and handed to the
     * action bar through getHomeIcon.
     */
    public int homeIcon = 0;

    public static boolean hasLocked;
    /**
     * Static, so the lock state outlives a single activity instance.
     */
    public static boolean locked;

    /**
     * Set to true in onCreate.
     */
    public static boolean sessionStarted;
    /** True while the main screen is in the foreground (between onResume and onPause). */
    public static boolean isRunning;

    /**
     * Set to the resumed activity in each onResume.
     */
    public static MainActivity instance;
    /**
     * Filled in onCreate by getUnseenTips with a limit argument of 5.
     */
    public static ArrayList<Tip> tips;

    public MainActivity() {
        eventLogger = MBankApplication.getAppComponent().getAnalyticsTracker();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_main;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here: the notification extras must be read before handleLaunchState,
        // because openTargetScreen picks its target from the flags they set.
        super.onCreate(savedInstanceState);
        sessionStarted = true;

        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenStateReceiver, filter);

        readNotificationExtras();

        handleLaunchState();
        // Tips load after the launch state has been handled.
        tips = TransactionRepository.getInstance().getUnseenTips(5);
    }

    /**
     * Maps notification_mode to one of four flags and the matching ids; a missing mode reads as 0
     * and sets nothing, and a missing id reads as 0. For example, mode 4 with id 1040 and MsgId 7
     * sets notificationId to 1040 and primaryId to 7, and openTargetScreen later opens screen 1040
     * with MsgId 7 in its bundle.
     */
    public final void readNotificationExtras() {
        switch (getIntent().getIntExtra("notification_mode", 0)) {
            case 1:
                hasContact = true;
                primaryId = getIntent().getLongExtra("id", 0);
                break;

            case 2:
                hasEvent = true;
                eventId = getIntent().getLongExtra("id", 0);
                event = TransactionRepository.getInstance().findEventById(eventId);
                break;

            case 3:
                hasMessage = true;
                messageId = getIntent().getLongExtra("id", 0);
                break;

            case 4:
                hasNotification = true;
                notificationId = getIntent().getLongExtra("id", 0);
                primaryId = getIntent().getLongExtra("MsgId", 0);
                notificationQueryMessage = getIntent().getStringExtra("notification_query_param_message");
                break;

            default:
                break;
        }
    }

    @Override
    public void onSmsReceived() {
        // Recounts unread notifications and pushes the count through getHomeIcon, which subclasses
        // can override; PayBoomActivity makes this whole method empty.
        homeIcon = countUnreadNotifications();
        actionBar.setNotificationIcon(getHomeIcon());
    }

    @Override
    public void onResume() {
        super.onResume();
        instance = this;
        isRunning = true;

        // The authorized-intent check runs before shouldLock is consulted, so the AppLockManager
        // reset it may perform is already in place when the lock decision is made.
        handleAuthorizedIntent();

        if (AppLockManager.getInstance().shouldLock()) {
            locked = true;
        }
        // A CHANGE_THEME extra resets the lock, opens screen 1012 and is removed, so later resumes
        // of the same intent do not repeat it.
        if (getIntent().getBooleanExtra("CHANGE_THEME", false)) {
            AppLockManager.getInstance().reset();
            locked = false;
            openScreenById(1012);
            getIntent().removeExtra("CHANGE_THEME");
        }

        stopRefreshAnimation();
    }

    @Override
    public void onPause() {
        // isRunning drops first; pause time is recorded before shouldLock is asked, and this
        // method only ever raises locked, never clears it.
        isRunning = false;
        AppLockManager.getInstance().recordPauseTime();
        if (AppLockManager.getInstance().shouldLock()) {
            locked = true;
        }
        super.onPause();
    }

    /**
     * Does nothing unless the user is registered or verified. With app lock enabled, the target
     * screen opens and locked is raised, so onPostResume then shows screen 1 on top. Without app
     * lock, the target opens and checkPasswordSetup may replace the activity or open screen 1000.
     */
    public void handleLaunchState() {

        if (SettingManager.getInstance().isRegisteredOrVerified()) {
            if (SettingManager.getInstance().isAppLockEnabled()) {
                openTargetScreen();
                locked = true;
            } else {
                openTargetScreen();
                onLockReleased();
                checkPasswordSetup();
            }
        }
    }

    /**
     * Receives the action ids given to addActionBarItem: 9 back, 3 refresh, 5 delete, 4 calendar,
     * 7 mail, 2 edit, 14 set home, 15 source banks, 16 exit. It looks up the visible page twice:
     * frg covers BaseFragment pages and page is the raw fragment in fragmentView.
     */
    @Override
    public void onActionItemSelected(int id) {
        BaseFragment frg = getVisibleFragment();
        // The first commit's pages are not unnamed.BaseFragments, so getVisibleFragment skips them.
        Fragment page = getSupportFragmentManager().findFragmentById(R.id.fragmentView);
        switch (id) {
            case 0:
                setBusy(true);
                hideProgressView();
                break;
            // Opens screen 1009 in EDIT mode for the person currently held by
            // PeopleDetailFragment.
            case 2: {
                Bundle contactBdl = new Bundle();
                contactBdl.putInt("CONTACT_MODE", ContactManagementFragment.Mode.EDIT.ordinal());
                contactBdl.putLong("PEOPLE_ID", PeopleDetailFragment.getPeopleId());
                openScreen(1009, contactBdl);
                break;
            }
            // Only the first matching page type in this chain is refreshed; a page that matches
            // none is left alone.
            case 3:
                if (page instanceof AccountAndContactFragment)
                    ((AccountAndContactFragment) page).refreshAccounts();
                else if (frg instanceof LoanFragment)
                    ((LoanFragment) frg).refreshLoansWithAuth();
                else if (page instanceof AccountManagementFragment)
                    ((AccountManagementFragment) page).refresh();
                else if (frg instanceof CalendarFragment)
                    ((CalendarFragment) frg).refresh();
                else if (frg instanceof AccountBalanceFragment)
                    ((AccountBalanceFragment) frg).refresh();
                else if (frg instanceof MoneyTransferFragment)
                    ((MoneyTransferFragment) frg).refresh();
                else if (frg instanceof ChargeFragment)
                    ((ChargeFragment) frg).refresh();
                else if (page instanceof TransactionHistoryFragment)
                    ((TransactionHistoryFragment) page).loadData();
                else if (frg instanceof PaymentBillFragment) {
                    ((PaymentBillFragment) frg).refresh();
                }
                break;
            // Cases 4 through 8 fall through: each handles its own page type and otherwise drops
            // into the next, ending at case 9, which goes back. For example, id 5 on a
            // HistoryFragment page passes the delete checks and the statement filter, then opens
            // the HistoryFragment screen in case 8.
            case 4:
                if (frg instanceof CalendarFragment) {
                    ((CalendarFragment) frg).toggleCalendar();
                    break;
                }
                // falls through
            case 5:
                if (frg instanceof PaymentBillFragment) {
                    ((PaymentBillFragment) frg).toggleItems();
                    break;
                }
                if (frg instanceof PeopleDetailFragment) {
                    ((PeopleDetailFragment) frg).showDeleteDialog();
                    break;
                }
                if (page instanceof NotificationFragment) {
                    ((NotificationFragment) page).confirmDeleteAll();
                    break;
                }
                // falls through
            case 6:
            case 7:
                if (frg instanceof AccountBalanceFragment) {
                    ((AccountBalanceFragment) frg).showStatementFilter();
                    break;
                }
                // falls through
            case 8:
                if (page instanceof HistoryFragment) {
                    ((HistoryFragment) page).openScreen();
                    break;
                }
                if (frg instanceof HomeFragment) {
                    ((HomeFragment) frg).onActionClicked();
                    break;
                }
                // falls through
            case 9:
                onBackPressed();
                break;

            // Ids 10 and 11 only act on the home fragment, opening screen 1027 or 1030.
            case 10:
                if (frg instanceof HomeFragment)
                    openScreenById(1027);
                break;
            case 11:
                if (frg instanceof HomeFragment) openScreenById(1030);
                break;
            case 13:
                if (frg instanceof ProfileFragment)
                    ((ProfileFragment) frg).emitProfileClick();
                break;
            case 14:
                // Saves the selected home tab's screen id as the new home and rebuilds the action
                // bar, so updateSetHomeAction now treats that screen as home; it then shows a
                // snackbar and logs the event.
                if (frg instanceof HomeFragment) {
                    int home = ((HomeFragment) frg).getScreenId(((HomeFragment) frg).getSelectedPosition());
                    PreferenceStore.setHomeFragmentId(home);
                    resetActionBar(home);
                    SnackbarHelper.showSnackbar(this, findViewById(android.R.id.content), -1, SnackType.NORMAL, getString(R.string.set_home_msg));
                    // The event name is set_Home followed by the screen name read back from the
                    // stored home id.
                    logEvent(EventLoggingLevel.HIGH, new CustomEventData("set_Home" + ((HomeFragment) frg).getScreenName(PreferenceStore.getHomeFragmentId()), "FragmentNavigator", null));
                }
                // falls through
            case 15:
                // Reached by id 15 and by the fall-through from id 14; either way it only
                // refreshes when the visible page is a MoneyTransferFragment.
                if (frg instanceof MoneyTransferFragment) ((MoneyTransferFragment) frg)
                        .refreshAvailableSources();
                break;
            case 16:
                goBack();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        stopRefreshAnimation();
        BaseFragment frg = getVisibleFragment();
        if (frg != null) {
            if (frg instanceof HomeFragment) {
                try {
                    // Casts the first fragment of the current stack to HistoryFragment; any
                    // exception, including a failed cast, is caught and printed so the back press
                    // still continues.
                    if (BaseFragmentNavigator.bottomBar.getCurrentTabPosition() == 1 && BaseFragmentNavigator.fragNavController.getCurrentStack() != null && BaseFragmentNavigator.fragNavController.getCurrentStack().size() > 0) {
                        ((HistoryFragment) BaseFragmentNavigator.fragNavController.getCurrentStack().get(0)).handleBackPress();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!frg.handleBackPressed()) {
                    if (backPressedOnce) {
                        super.onBackPressed();
                        return;
                    }
                    backPressedOnce = true;
                    // The snackbar lasts 1500 ms, shorter than the 2000 ms reset below, so the
                    // flag stays armed for as long as the hint is visible.
                    SnackbarHelper.showSnackbar(this, getVisibleFragment().getView(), 1500, SnackType.NORMAL, getString(R.string.press_back_again));
                    new Handler().postDelayed(this::resetBackPressFlag, 2000L);
                }
            } else if (!frg.handleBackPressed()) {
                super.onBackPressed();
                KeyboardUtil.hideKeyboard(this);
            }
        } else {
            // The first commit's pages are not unnamed.BaseFragments, so getVisibleFragment skips them.
            Fragment page = getSupportFragmentManager().findFragmentById(R.id.fragmentView);
            if (!(page instanceof AppPageFragment) || !((AppPageFragment) page).handleBackPress()) {
                super.onBackPressed();
                KeyboardUtil.hideKeyboard(this);
            }
        }
    }

    private void resetBackPressFlag() {
        this.backPressedOnce = false;
    }

    /**
     * Left empty and without a super call, so the superclass version of this callback does not run
     * for this activity.
     */
    @Override
    public void onUserInteraction() {
    }

    /**
     * Stops authentication and clears the session id; onDestroy calls it, and PayBoomActivity
     * overrides it to do nothing.
     */
    public void releaseResources() {
        AuthenticationManager.getInstance().stop();

        SessionIdManager.getInstance().clearSession();
    }

    @Override
    public void onDestroy() {
        // Teardown order: unregister the receiver, release the session, clear the two singletons,
        // log, and only then call super.
        unregisterReceiver(screenStateReceiver);
        releaseResources();
        SettingManager.clearInstance("MainActivity");
        AuthenticationManager.clearInstance();
        Logger.log("onDestroy-->: ", getLocalClassName());
        super.onDestroy();
    }

    /**
     * Empty hook, called by handleLaunchState when app lock is off.
     */
    public final void onLockReleased() {

    }

    /**
     * Shows the home screen, then the screen that the notification extras ask for, if any.
     */
    public final void openTargetScreen() {

        // The home fragment is always shown first so any target opens above it. Targets are
        // checked in priority order (event, contact, message, notification) and only the first
        // match runs. Events go to screen 1014 when auto-executed, to a loan payment for a ready
        // installment, to 1021 or 1028 for cheques, and otherwise to 1003.
        showFragment(new HomeFragment());
        if (hasEvent && event != null) {
            if (event.isAutoExecute()) {
                openScreen(1014, new Bundle());
            } else if (event.getEventType() == EventType.INSTALLMENT
                && event.getTransactionStatus() == TransactionStatus.READY_TO_EXECUTE) {
                // Builds the payment from the event's regular event id, looked up as a loan,
                // together with the event amount.
                showFragment(LoanPaymentFragment.newInstance(TransactionRepository.getInstance().getLoan(event.getRegularEventId()).getLoanNumber(), event.getAmount()));
            } else if (event.getEventType() == EventType.CHEQUE) {
                // A cheque in REGISTER status opens screen 1021 in edit mode with its id and
                // source id; any other cheque status opens screen 1028.
                if (event.getChequeStatus() == ChequeStatus.REGISTER) {
                    Bundle cBdl = new Bundle();
                    cBdl.putBoolean("CHEQUE_EDIT_MODE", true);
                    cBdl.putLong("CHEQUE_ID", event.getId());
                    cBdl.putLong("CHEQUE_SOURCE_ID", event.getSourceId());
                    openScreen(1021, cBdl);
                } else {
                    openScreenById(1028);
                }

            } else {
                Bundle eventBdl = new Bundle();
                eventBdl.putLong("id", eventId);
                openScreen(1003, eventBdl);
            }
        } else if (hasContact) {
            showFragment(NotificationFragment.newInstance(primaryId));
        } else if (hasMessage && messageId > 0) {
            showFragment(HistoryFragment.newInstance(messageId));

        } else if (hasNotification && notificationId > 0) {
            // The bundle stays null when there is neither a MsgId above 0 nor a query message, so
            // openScreen can receive null.
            Bundle bundle = null;
            if (primaryId > 0) {
                bundle = new Bundle();
                bundle.putLong("MsgId", primaryId);
            }
            if (notificationQueryMessage != null) {
                if (bundle == null) {
                    bundle = new Bundle();
                }
                bundle.putString("notification_query_param_message", notificationQueryMessage);
            }
            // The notification id itself is used as the screen id, narrowed to int; for example,
            // id 1032 opens screen 1032.
            openScreen((int) notificationId, bundle);

        }
        // Cleared so a later call does not reopen the same target.
        hasNotification = hasMessage = hasContact = hasEvent = false;

    }

    public final boolean isCurrentHome(int fragmentId) {
        return PreferenceStore.getHomeFragmentId() == fragmentId;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Checked on every start, not only on creation.
        launchPendingIntent();
    }

    public final void checkPasswordSetup() {
        // Acts only when shouldAuthenticate holds. With no stored API key (neither the encrypted
        // nor the plain one), SetPasswordActivity replaces this activity. Otherwise screen 1000
        // opens.
        if (shouldAuthenticate()) {
            if (!(SettingManager.getInstance().hasEncryptedApiKey() || SettingManager.getInstance().hasApiKey())) {
                startActivity(new Intent(this, SetPasswordActivity.class));
                finish();
            } else {
                openScreenById(1000);
            }
        }

    }

    /**
     * True only when the app is not locked, app lock is disabled, and either the logged-in flag is
     * off or the session is invalid. For example: unlocked, lock disabled, logged in but with an
     * invalid session gives true.
     */
    public static boolean shouldAuthenticate() {
        return !locked && (!PreferenceStore.isLoggedInFlag() || !SessionIdManager.getInstance().isSessionValid()) && !SettingManager.getInstance().isAppLockEnabled();
    }

    @Override
    public void resetActionBar(int screenId) {
        // Rebuilds the bar after the superclass reset. Every item added here carries the action id
        // that onActionItemSelected handles. Screen ids not listed get no extra items.
        stopRefreshAnimation();
        super.resetActionBar(screenId);
        homeIcon = countUnreadNotifications();
        switch (screenId) {
            // Screens that can become home get the set-home item instead of a back item.
            case 1001:
            case 1011:
            case 1063:
                updateSetHomeAction(screenId);
                break;
            case 1002:
                addActionBarItem("back", R.drawable.ic_back, 9, LActionBar.SIDE_RIGHT);
                MBankConfig mbankConfig = PreferenceStore.getMbankConfig();
                // The source-banks item needs a config with at least one source bank and the
                // resource flag turned on.
                if (mbankConfig != null && mbankConfig.getSourceBanks().size() > 0
                    && getResources().getBoolean(R.bool.show_availabale_source_bank_in_money_transfer)) {
                    addActionBarItem(getString(R.string.available_source_banks), R.drawable.ic_credit_card_available, 15, LActionBar.SIDE_LEFT);
                }
                break;
            case 1003:
            case 1006:
            case 1008:
            case 1009:
            case 1012:
            case 1013:
            case 1016:
            case 1017:
            case 1020:
            case 1021:
            case 1023:
            case 1026:
            case 1027:
            case 1028:
            case 1031:
            case 1035:
            case 1036:
            case 1037:
            case 1038:
            case 1044:
            case 1045:
            case 1047:
            case 1048:
            case 1049:
            case 1050:
            case 1051:
            case 1052:
            case 1053:
            case 1054:
            case 1055:
            case 1065:
            case 1066:
            case 1068:
                addActionBarItem("back", R.drawable.ic_back, 9, LActionBar.SIDE_RIGHT);
                break;
            case 1004:
                // WAIT_FOR_USERNAME gets only back, NEED_CARD gets nothing, and any other status
                // gets back plus refresh unless the asr24 flag is set.
                if (SettingManager.getInstance().getRegisterStatus().equals(RegisterStatus.WAIT_FOR_USERNAME)) {
                    addActionBarItem("back", R.drawable.ic_back, 9, LActionBar.SIDE_RIGHT);
                } else if (!SettingManager.getInstance().getRegisterStatus().equals(RegisterStatus.NEED_CARD)) {
                    addActionBarItem("back", R.drawable.ic_back, 9, LActionBar.SIDE_RIGHT);
                    if (!getResources().getBoolean(R.bool.is_asr24_services))
                        addActionBarItem("refresh", R.drawable.refresh, 3, LActionBar.SIDE_LEFT);
                }
                break;
            case 1005:
                addActionBarItem("back", R.drawable.ic_back, 9, LActionBar.SIDE_RIGHT);
                if (getResources().getBoolean(R.bool.mail_account_flow))
                    addActionBarItem("mail", R.drawable.mail, 7, LActionBar.SIDE_LEFT);
                break;
            case 1007:
                try {
                    // Scans bills from last to first and adds delete once, as soon as any bill has
                    // a bill id or pay id. If loading throws, the delete item is skipped but back
                    // is still added.
                    List<Bill> list = BillRepository.getInstance().getAll();
                    for (int i = list.size() - 1; i >= 0; --i) {
                        Bill bill = list.get(i);
                        if (bill.getBillId() != null || bill.getPayId() != null) {
                            addActionBarItem("delete", R.drawable.delete, 5, LActionBar.SIDE_LEFT);
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                addActionBarItem("back", R.drawable.ic_back, 9, LActionBar.SIDE_RIGHT);
                break;
            case 1010:
                // Back is added only when the visible fragment is not the home fragment, and
                // screen 1039 below does the same.
                if (!(getVisibleFragment() instanceof HomeFragment)) {
                    addActionBarItem("back", R.drawable.ic_back, 9, LActionBar.SIDE_RIGHT);
                }
                break;
            case 1015:
                addActionBarItem("back", R.drawable.ic_back, 9, LActionBar.SIDE_RIGHT);
                addActionBarItem("delete", R.drawable.delete_white, 5, LActionBar.SIDE_LEFT);
                addActionBarItem("edit", R.drawable.edit_contact, 2, LActionBar.SIDE_LEFT);
                break;
            case 1019:
                addActionBarItem("back", R.drawable.ic_back, 9, LActionBar.SIDE_RIGHT);
                addActionBarItem("calender", R.drawable.calendar_menu, 4, LActionBar.SIDE_LEFT);
                if (!getResources().getBoolean(R.bool.is_asr24_services))
                    addActionBarItem("refresh", R.drawable.refresh, 3, LActionBar.SIDE_LEFT);
                break;
            case 1029:
                addActionBarItem("back", R.drawable.ic_back, 9, LActionBar.SIDE_RIGHT);
                break;
            case 1030:
            case 1033:
            case 1046:
            case 1072:
            case 1074:
                addActionBarItem("back", R.drawable.ic_back, 9, LActionBar.SIDE_RIGHT);
                addActionBarItem("refresh", R.drawable.refresh, 3, LActionBar.SIDE_LEFT);
                break;
            case 1032:
                addActionBarItem("back", R.drawable.ic_back, 9, LActionBar.SIDE_RIGHT);
                // deleteAll is offered only while the Notification table holds at least one row.
                if (SugarRecord.count(Notification.class) > 0L) {
                    addActionBarItem("deleteAll", R.drawable.delete_white, 5, LActionBar.SIDE_LEFT);
                }
                break;
            case 1039:
                if (!(getVisibleFragment() instanceof HomeFragment)) {
                    addActionBarItem("back", R.drawable.ic_back, 9, LActionBar.SIDE_RIGHT);
                }
                break;
            case 1043:
                addActionBarItem("back", R.drawable.ic_back, 9, LActionBar.SIDE_RIGHT);
                // This refresh item reuses action id 3 but carries the exchange icon.
                addActionBarItem("refresh", R.drawable.exchange, 3, LActionBar.SIDE_LEFT);
                break;
            case 1061:
                addActionBarItem("back", R.drawable.ic_back, 9, LActionBar.SIDE_RIGHT);
                break;
            case 1064:
            case 1067:
                // The exit item uses action id 16, which onActionItemSelected maps to goBack.
                addActionBarItem("exit", R.drawable.clear, 16, LActionBar.SIDE_LEFT);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        // Runs after onResume has settled locked; when locked and app lock is on, it opens screen
        // 1 and stops the accelerometer listener of the shake detector. The AppLockManager reset
        // then happens on every post-resume, locked or not.
        if (locked && SettingManager.getInstance().isAppLockEnabled()) {
            openScreenById(1);
            if (shakeDetector != null && sensorManager != null)
                sensorManager.unregisterListener(shakeDetector, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
        }
        AppLockManager.getInstance().reset();
    }

    public int getHomeIcon() {
        return homeIcon;
    }

    @Override
    public void onAppUnlocked() {
        locked = false;
    }

    public final void handleAuthorizedIntent() {
        Intent intent = getIntent();
        // The extra is consumed once and removed, so later resumes of the same intent do not
        // unlock again.
        boolean isAuthorized = intent.getBooleanExtra("is_authorized", false);

        if (isAuthorized) {
            intent.removeExtra("is_authorized");
            AppLockManager.getInstance().reset();
            onAppUnlocked();
        }
    }

    /**
     * Opens the link that was saved in the preferences, if any, and clears it.
     */
    public final void launchPendingIntent() {
        // Skipped while the activity is finishing. The stored push user is cleared before the
        // intent is built, so it is consumed once even when no intent results. The same value is
        // passed as both user arguments. When an intent comes back, this activity finishes and
        // starts it with CLEAR_TOP and NEW_TASK.
        if (this.isFinishing()) {
            return;
        }

        String user = PreferenceStore.getPushUser();
        if (!TextUtils.isEmpty(user)) {
            PreferenceStore.setPushUser(null);

            final Intent intent = DeviceIdProvider.buildIntent(this, user, user);
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.finish();
                this.startActivity(intent);
            }
        }
    }

    public final void updateSetHomeAction(int screenId) {
        // When the screen is already home, the item is removed by the value of getHomeIcon.
        // Otherwise the set-home item (action id 14) is added and the hint may appear.
        if (isCurrentHome(screenId)) {
            removeActionBarItem(getHomeIcon());
        } else {
            addActionBarItem("set_home", R.drawable.ic_set_home, 14, LActionBar.SIDE_LEFT);
            showSetHomeHint();
        }
    }

    @Override
    public PBCore.CoreFactory getPbCore() {
        return PayBoomFragment.Companion.getCoreFactory();
    }

    @Override
    public TpCore.CoreFactory getTpCore() {
        return PayBoomPromotionFragment.FragmentFactory.getCoreFactory();
    }

    public final void showSetHomeHint() {
        // The hint shows only while isHomeQuickActionHidden returns true; it is anchored to the
        // action bar's left container, offset by -20 vertically.
        if (PreferenceStore.isHomeQuickActionHidden()) {
            View v = LayoutInflater.from(this).inflate(R.layout.qa_set_home, null);
            SupportDialog dialog = new SupportDialog(this, v);
            v.findViewById(R.id.qaSetHome_btn).setOnClickListener(view -> onSetHomeClicked(dialog, view));
            dialog.show(actionBar.leftContainer, 0, -20);
        }
    }

    private void onSetHomeClicked(SupportDialog qDialog, View v) {
        // Stores the visibility flag as true, logs the click, then closes the hint.
        PreferenceStore.setHomeQuickActionVisibility(true);
        logEvent(EventLoggingLevel.HIGH, new CustomEventData("on_got_it_action_setHome_item_click", "FragmentNavigator", null));

        qDialog.dismiss();
    }

    @Override
    public void logEvent(EventLoggingLevel level, AnalyticsEvent data) {
        // Logs through the tracker assigned in the constructor, at the level passed in.
        eventLogger.logWithLevel(level, data);
    }
}
