/*
 * Turns incoming push payloads, scheduled event alarms and SMS results into Android status-bar
 * notifications, and stores the records behind them. Transaction pushes go through
 * buildTransaction to a saved TransactionHistory and update the matching card's balance. They are
 * posted only if they arrive within a timeout window, then enriched asynchronously; the enrichment
 * callbacks rebuild the same Notification.Builder and re-post under the same id. Rich pushes may
 * first download a banner asynchronously, and message pushes are saved by sequence number before
 * they are shown. Every notification is created through createNotificationBuilder, which creates
 * its channel on first use, and most entry points first check the registration status.
 */
package unnamed;

import com.orm.SugarRecord;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.lannedor.mbank.MBankApplication;
import com.lannedor.mbank.component.AgreementActivity;
import com.lannedor.mbank.component.MainActivity;
import com.lannedor.mbank.component.SplashActivity;
import com.lannedor.mbank.databaseModel.AccountCard;
import com.lannedor.mbank.databaseModel.Event;
import com.lannedor.mbank.databaseModel.People;
import com.lannedor.mbank.databaseModel.PeopleEntities;
import com.lannedor.mbank.databaseModel.TransactionHistory;
import com.lannedor.mbank.databaseModel.TransactionHistory.BillTransactionBuilder;
import com.lannedor.mbank.databaseModel.TransactionHistory.ChargePinTransactionBuilder;
import com.lannedor.mbank.databaseModel.TransactionHistory.ChargeTransactionBuilder;
import com.lannedor.mbank.databaseModel.TransactionHistory.CharityTransactionBuilder;
import com.lannedor.mbank.databaseModel.TransactionHistory.DepositTransactionBuilder;
import com.lannedor.mbank.databaseModel.TransactionHistory.FeeTransactionBuilder;
import com.lannedor.mbank.databaseModel.TransactionHistory.InternetChargeTransactionBuilder;
import com.lannedor.mbank.databaseModel.TransactionHistory.LoanTransactionBuilder;
import com.lannedor.mbank.databaseModel.TransactionHistory.PayBoomTransactionBuilder;
import com.lannedor.mbank.databaseModel.TransactionHistory.ShopTransactionBuilder;
import com.lannedor.mbank.databaseModel.TransactionHistory.TransactionBuilder;
import com.lannedor.mbank.databaseModel.TransactionHistory.TransferTransactionBuilder;
import com.lannedor.mbank.databaseModel.TransactionHistory.WithdrawTransactionBuilder;
import com.lannedor.mbank.enums.BillType;
import com.lannedor.mbank.enums.RegisterStatus;
import com.lannedor.mbank.enums.SmsOperation;
import com.lannedor.mbank.enums.TimeShowType;
import com.lannedor.mbank.enums.TransactionStatus;
import com.lannedor.mbank.network.request.EnrichType;
import com.lannedor.mbank.notification.AdaNotificationReceiver.PushData;
import com.lannedor.mbank.notification.MarkAsReadReceiver;
import com.lannedor.mbank.notification.NotificationReceiver;
import com.lannedor.mbank.sina.R;
import com.lannedor.mbank.util.GPSTracker;
import com.lannedor.mbank.util.transaction.TransactionUtil;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

/**
 * Instances are normally obtained through getInstance, but the constructor is public, so other
 * instances can exist, each with its own pendingTargets list and lastNotification.
 */
public class NotificationHelper2 {

    /**
     * Obtained once from the application context in the constructor; every post, channel lookup
     * and active-notification query goes through it.
     */
    public final NotificationManager notificationManager;
    /**
     * Set lazily by getInstance; it is public and mutable, so outside code can replace it.
     */
    public static NotificationHelper2 instance;
    /**
     * Holds the notification most recently built by notifyTransaction, showTargetedNotification or
     * the enrichment re-post methods. Each of them overwrites it, so it reflects whichever ran
     * last, not necessarily what is on screen.
     */
    public Notification lastNotification;
    /**
     * Holds only the newest banner Target; earlier loads still in flight are kept alive through
     * pendingTargets.
     */
    public Target picassoTarget;
    /**
     * Entries are added when a banner load starts and removed in both the success and the failure
     * callback.
     */
    private final List<Target> pendingTargets = new ArrayList<>();

    /**
     * MBankApplication.appContext must already be set when the first instance is created, because
     * the service lookup runs here.
     */
    public NotificationHelper2() {
        notificationManager = (NotificationManager) MBankApplication.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Static entry point so the anonymous Target in showNotificationWithImage can hand the loaded
     * banner to its enclosing helper; it only forwards to buildRichNotification.
     */
    public static void deliverRichNotification(NotificationHelper2 notificationHelper, PushData data, int notificationId, Bitmap image) {
        notificationHelper.buildRichNotification(data, notificationId, image);
    }

    /**
     * Creates the shared helper on the first call and returns that same object on later calls.
     */
    public static NotificationHelper2 getInstance() {
        if (instance == null) {
            instance = new NotificationHelper2();
        }
        return instance;
    }

    public void rescheduleAllEvents() {
        // The events that are not skipped, canceled or suspended are copied into a new list before
        // each one is scheduled. Events without an id are skipped, and rescheduling an event
        // replaces its earlier alarm.
        List<Event> pendingEvents = new ArrayList<>(TransactionRepository.getInstance().getPendingEvents());
        for (Event event : pendingEvents) {
            scheduleEvent(event);
        }
    }

    /**
     * Arms a one-shot wall-clock alarm that broadcasts the event id to NotificationReceiver at the
     * event's notification date.
     */
    public void scheduleEvent(Event event) {
        // Without an id there is no request code or extra to identify the alarm by, so the event
        // is not scheduled.
        if (event.getId() == null) return;
        long id = event.getId();

        Intent intent = new Intent(MBankApplication.appContext, NotificationReceiver.class);
        intent.putExtra(NotificationReceiver.notificationIdKey, id);
        // The request code is the id folded into int range: id 42 gives 42, and id 2147483650
        // gives 3. With FLAG_CANCEL_CURRENT, a matching earlier PendingIntent for the same event
        // is cancelled, so only the newest schedule can fire.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                MBankApplication.appContext,
                (int) (id % Integer.MAX_VALUE),
                intent,
                PendingIntent.FLAG_CANCEL_CURRENT
        );
        AlarmManager alarmManager = (AlarmManager) MBankApplication.appContext.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP takes wall-clock milliseconds and wakes the device; set() may be delivered
        // inexactly on newer platform versions.
        alarmManager.set(AlarmManager.RTC_WAKEUP, event.getNotificationDate(), pendingIntent);
    }

    /**
     * Callback for enrichTerminalInfo that re-renders the transaction text after enrichment may
     * have filled in the terminal name or category. When both are still empty it does nothing, so
     * the unchanged notification is not re-posted.
     */
    private void updateTransactionNotification(
            final TransactionHistory transactionHistory,
            final Notification.Builder notification, int notificationId) {

        if (!TextUtils.isEmpty(transactionHistory.getTerminalName()) ||
                !TextUtils.isEmpty(transactionHistory.getCategory())) {

            final String messageText = buildTransactionText(transactionHistory);
            notification.setContentText(messageText);
            notification.setStyle(new Notification.BigTextStyle().bigText(messageText));
            // Building from the same Builder keeps the title, tap intent and mark-as-read action
            // set in notifyTransaction; only the text and style change.
            lastNotification = notification.build();

            // On API 23 and later, active notifications are checked so a notification the user
            // already dismissed is not brought back. Older versions cannot query this, so they
            // always re-post.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                StatusBarNotification[] statusBarNotifications = notificationManager.getActiveNotifications();
                for (StatusBarNotification statusBarNotification : statusBarNotifications) {
                    if (statusBarNotification.getId() == notificationId) {
                        notificationManager.notify(notificationId, lastNotification);
                    }
                }
            } else {
                notificationManager.notify(notificationId, lastNotification);
            }
        }
    }

    /**
     * Callback for enrichDepositSource. It uses the same re-post logic as
     * updateTransactionNotification but without the terminal-name or category guard, because a
     * deposit's text changes through its source name instead.
     */
    private void showTransactionNotification(
            final TransactionHistory transactionHistory,
            final Notification.Builder notification,
            int notificationId) {

        final String messageText = buildTransactionText(transactionHistory);
        notification.setContentText(messageText);
        notification.setStyle(new Notification.BigTextStyle().bigText(messageText));
        lastNotification = notification.build();

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarNotification[] statusBarNotifications = notificationManager.getActiveNotifications();
            for (StatusBarNotification statusBarNotification : statusBarNotifications) {
                if (statusBarNotification.getId() == notificationId) {
                    notificationManager.notify(notificationId, lastNotification);
                }
            }
        } else {
            notificationManager.notify(notificationId, lastNotification);
        }
    }

    /**
     * Writes the pushed balance onto the locally stored card, so the card shows the balance
     * reported with the transaction.
     */
    public final void updateAccountBalance(PushData data) {
        // Type 10 credits the target account, so its target number picks the card; for a missing
        // or any other type, the source number is used.
        String accountNumber = (data.getTypeId() == null || data.getTypeId() != 10) ? data.getSourceNum() : data.getTargetNum();
        Long balance = data.getBalance();

        // Nothing is written if the account number is empty, the balance is missing, or no stored
        // card matches.
        if (!TextUtils.isEmpty(accountNumber) && balance != null) {
            AccountCard accountCard = AccountManager.getInstance().findCardByNumber(accountNumber);
            if (accountCard != null) {
                accountCard.setLastBalance(balance);
                // A nonzero stored blocked amount is replaced by -1, and zero stays 0; for
                // example, 2500 becomes -1.
                accountCard.setLastBlockedAmount(accountCard.getLastBlockedAmount() != 0 ? -1L : 0L);
                // A missing or non-positive push date leaves the card's previous last-updated time
                // in place.
                if (data.getDate() != null && data.getDate() > 0)
                    accountCard.setLastUpdated(data.getDate());
                accountCard.save();
            }
        }
    }

    /**
     * A single completion hook that takes no arguments.
     */
    public interface Callback2 {
        void onComplete();
    }

    /**
     * Only type 6 transactions whose coordinates are missing trigger a location request, and a 0.0
     * latitude or longitude counts as missing. The GPSTracker callback stores both coordinates and
     * saves the row; the notification itself is not touched.
     */
    public final void fetchTerminalLocation(TransactionHistory transactionHistory) {
        if (transactionHistory.getTypeId() == 6 &&
                (transactionHistory.getTerminalLatitude() == null ||
                        transactionHistory.getTerminalLatitude() == 0.0 ||
                        transactionHistory.getTerminalLongitude() == null ||
                        transactionHistory.getTerminalLongitude() == 0.0)) {
            new GPSTracker(MBankApplication.appContext, (latitude, longitude) -> {
                transactionHistory.setTerminalLatitude(latitude);
                transactionHistory.setTerminalLongitude(longitude);
                transactionHistory.save();
            });
        }
    }

    /**
     * Sends the transaction for ENRICH_TRANSACTION enrichment only when no agreement is pending,
     * the terminal id and PSP are both known, and the terminal name or category is still missing.
     * When that completes, the callback re-renders the notification through
     * updateTransactionNotification, using the same builder and id.
     */
    public final void enrichTerminalInfo(TransactionHistory transactionHistory, Notification.Builder notification, int notificationId) {
        if (!AgreementActivity.isAgreementRequired()) {
            if (!TextUtils.isEmpty(transactionHistory.getTerminalId()) &&
                    !TextUtils.isEmpty(transactionHistory.getPsp()) &&
                    (TextUtils.isEmpty(transactionHistory.getTerminalName()) ||
                            TextUtils.isEmpty(transactionHistory.getCategory()))) {
                TransactionUtil.sendTransactionData(transactionHistory, EnrichType.ENRICH_TRANSACTION, () -> {
                    updateTransactionNotification(transactionHistory, notification, notificationId);
                });
            }
        }
    }

    /**
     * For a type 10 transaction without a source name, fetches the name and then re-posts the
     * notification so its text includes the name.
     */
    public final void enrichDepositSource(TransactionHistory transactionHistory, Notification.Builder notification, int notificationId) {
        if (transactionHistory.getTypeId() == 10 && TextUtils.isEmpty(transactionHistory.getSourceName())) {
            TransactionUtil.fetchSourceName(transactionHistory, () -> {
                showTransactionNotification(transactionHistory, notification, notificationId);
            });
        }
    }

    /**
     * Inserts or updates a message row keyed by sequence number and returns the id from save().
     * Callers pass the notification id as the sequence number, so a repeated push with the same id
     * overwrites the earlier row instead of adding one. Any exception in the query or save returns
     * 0, which callers treat as failure.
     */
    public final long saveMessage(String title, String body, int sequenceNumber) {
        try {
            List<com.lannedor.mbank.databaseModel.Notification> queryResult = SugarRecord.find(
                    com.lannedor.mbank.databaseModel.Notification.class, "SEQUENCE_NUMBER = ?", String.valueOf(sequenceNumber));
            if (queryResult == null || queryResult.isEmpty()) {
                com.lannedor.mbank.databaseModel.Notification message = new com.lannedor.mbank.databaseModel.Notification.Builder()
                        .sequenceNumber(sequenceNumber)
                        .isSuccess(true)
                        .actionCode(SmsOperation.NOTIFICATION.getValue())
                        .title(title)
                        .responseBody(body)
                        .receiveTime(System.currentTimeMillis())
                        .status(true)
                        .build();
                return message.save();
            } else {
                // Only the first matching row is updated; any further rows with the same sequence
                // number stay as they were.
                com.lannedor.mbank.databaseModel.Notification message = queryResult.get(0);
                message.setSequenceCode(sequenceNumber);
                message.setSuccess(true);
                message.setActionCode(SmsOperation.NOTIFICATION.getValue());
                message.setTitle(title);
                message.setResponseBody(body);
                message.setReceiveTime(System.currentTimeMillis());
                message.setStatus(true);
                return message.save();
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Maps a push payload to a TransactionHistory through a type-specific builder, then applies
     * the fields shared by all types.
     */
    public final TransactionHistory buildTransaction(PushData data, int notificationId) {
        TransactionBuilder transactionHistoryBuilder;
        // A missing type id, or one not listed below, falls through to buildTransactionBuilder,
        // which chooses withdraw or deposit by the amount.
        if (data.getTypeId() != null)
            switch (data.getTypeId()) {
                case 1: {
                    // Type 1 is the only case that links the transfer to a saved contact by target
                    // number; with no match it falls back to People.NO_PERSON_ID.
                    TransferTransactionBuilder transferTransactionBuilder = new TransferTransactionBuilder(false)
                            .referenceNumber(data.getRefNum())
                            .target(data.getTargetNum())
                            .targetType(data.getTargetType())
                            .targetName(data.getTargetName());
                    transactionHistoryBuilder = transferTransactionBuilder;
                    PeopleEntities peopleEntities = findPeopleByNumber(data.getTargetNum());
                    if (peopleEntities != null)
                        transferTransactionBuilder.peopleId(peopleEntities.getPeopleId());
                    else
                        transferTransactionBuilder.peopleId(People.NO_PERSON_ID);
                    break;
                }
                case 2: {
                    transactionHistoryBuilder = new ChargeTransactionBuilder()
                            .peopleId(People.NO_PERSON_ID)
                            .target(data.getTargetNum())
                            .targetName(data.getTargetName())
                            .destPhoneNumber(data.getPhoneNum())
                            .isAmazing(data.getAmazing())
                            .operator(data.getOperator());
                    break;
                }
                case 3: {
                    // A missing bill type, or a name that is not a BillType constant (valueOf
                    // throws IllegalArgumentException), leaves UNKNOWN instead of failing the
                    // whole build.
                    BillType billType = BillType.UNKNOWN;
                    try {
                        String filed = data.getBillType();
                        if (filed != null) {
                            billType = BillType.valueOf(filed);
                        }
                    } catch (Exception ignore) {
                    }
                    transactionHistoryBuilder = new BillTransactionBuilder()
                            .billId(data.getBillId())
                            .paymentId(data.getPaymentId())
                            .billType(billType)
                            .referenceNumber(data.getRefNum())
                            .target(data.getTargetNum())
                            .targetName(data.getTargetName());
                    break;
                }
                case 5: {
                    transactionHistoryBuilder = new LoanTransactionBuilder()
                            .loanNumber(data.getLoanNum())
                            .loanOwner(data.getLoanOwnerName());
                    break;
                }
                case 4: {
                    transactionHistoryBuilder = new CharityTransactionBuilder()
                            .target(data.getTargetNum())
                            .targetName(data.getTargetName())
                            .referenceNumber(data.getRefNum())
                            .imageAddress(data.getCharityImageUrl());
                    break;
                }
                case 13: {
                    transactionHistoryBuilder = new FeeTransactionBuilder().peopleId(People.NO_PERSON_ID)
                            .target(data.getTargetNum())
                            .targetType(data.getTargetType())
                            .targetName(data.getTargetName());
                    break;
                }
                case 9: {
                    transactionHistoryBuilder = new WithdrawTransactionBuilder().peopleId(People.NO_PERSON_ID)
                            .target(data.getTargetNum())
                            .targetType(data.getTargetType())
                            .targetName(data.getTargetName());
                    break;
                }
                case 10: {
                    transactionHistoryBuilder = new DepositTransactionBuilder().peopleId(People.NO_PERSON_ID)
                            .sourceName(data.getSourceName())
                            .target(data.getTargetNum())
                            .targetType(data.getTargetType())
                            .targetName(data.getTargetName());
                    break;
                }
                case 11: {
                    // Type 11 uses the same transfer builder but passes true to its constructor,
                    // and it skips the contact lookup that type 1 does.
                    TransferTransactionBuilder transferTransactionBuilder = new TransferTransactionBuilder(true)
                            .peopleId(People.NO_PERSON_ID)
                            .referenceNumber(data.getRefNum())
                            .target(data.getTargetNum())
                            .targetType(data.getTargetType())
                            .targetName(data.getTargetName());
                    transactionHistoryBuilder = transferTransactionBuilder;
                    break;
                }
                case 6: {
                    transactionHistoryBuilder = new ShopTransactionBuilder().peopleId(People.NO_PERSON_ID)
                            .target(data.getTargetNum())
                            .targetType(data.getTargetType())
                            .targetName(data.getTargetName());
                    break;
                }
                case 7: {
                    transactionHistoryBuilder = new InternetChargeTransactionBuilder().peopleId(People.NO_PERSON_ID)
                            .target(data.getTargetNum())
                            .targetName(data.getTargetName());
                    break;
                }
                case 8: {
                    transactionHistoryBuilder = new ChargePinTransactionBuilder().peopleId(People.NO_PERSON_ID)
                            .operator(data.getOperator())
                            .target(data.getTargetNum())
                            .targetName(data.getTargetName());
                    break;
                }
                case 12: {
                    // The store image is stored as a URL resolved from the pushed key through
                    // AppConfig.
                    transactionHistoryBuilder = new PayBoomTransactionBuilder()
                            .storeName(data.getStoreName())
                            .storeImageUrl(AppConfig.getInstance().getImageUrl(data.getStoreImageKey()))
                            .failReason(data.getPaymentFailReason());
                    break;
                }
                default: {
                    transactionHistoryBuilder = buildTransactionBuilder(data);
                    break;
                }
            }
        else
            transactionHistoryBuilder = buildTransactionBuilder(data);
        // Amounts are stored with a sign. For any type except 10, a positive amount is negated:
        // 5000 becomes -5000, while type 10 keeps 5000. An amount that is already negative keeps
        // its sign, and a missing amount becomes 0. The description falls back to the subtitle
        // when the document description is empty, and the date falls back to now when it is
        // missing or non-positive. The track id repeats the reference number, and the status is
        // always DONE.
        TransactionBuilder transactionBuilder = transactionHistoryBuilder
                .transactionDescription(!TextUtils.isEmpty(data.getDocumentDescription()) ? data.getDocumentDescription() : data.getSubtitle())
                .unread(true)
                .psp(data.getPsp())
                .terminalId(data.getTerminalId())
                .amount(data.getAmount() != null ? data.getAmount() * ((data.getTypeId() == null || data.getTypeId() != 10) && data.getAmount() > 0 ? -1 : 1) : 0)
                .balance(data.getBalance())
                .date((data.getDate() != null && data.getDate() > 0) ? data.getDate() : DateUtils.nowMillis())
                .source(data.getSourceNum())
                .sourceType(data.getSourceType())
                .trackId(data.getRefNum())
                .status(TransactionStatus.DONE)
                .note("")
                .notificationId(notificationId);

        // When the pushed title is empty, the title the type-specific builder already holds is
        // applied again, so that title is kept.
        if (!TextUtils.isEmpty(data.getTitle())) {
            transactionBuilder = transactionBuilder.title(data.getTitle());
        } else {
            transactionBuilder.title(transactionBuilder.getTitle());
        }
        return transactionBuilder.build();
    }

    /**
     * Starts the three follow-ups in a fixed order. The first two may re-post the notification
     * from their callbacks, while the location lookup only updates the stored row; each one checks
     * its own conditions.
     */
    public final void enrichTransaction(TransactionHistory transactionHistory,
                                        Notification.Builder notification, int notificationId) {

        enrichDepositSource(transactionHistory, notification, notificationId);
        enrichTerminalInfo(transactionHistory, notification, notificationId);
        fetchTerminalLocation(transactionHistory);

    }

    /**
     * Shows the reminder for a scheduled event by its id, unless the event cannot be found or has
     * already been settled.
     */
    public void showEventReminder(long id) {
        Event event = TransactionRepository.getInstance().findEventById(id);

        // The reminder is suppressed when the event is missing or has any of these statuses:
        // skipped, canceled, rejected, suspended, done, paid, auto-paid or loan-paid.
        if (event != null && !TransactionStatus.SKIPPED.equals(event.getTransactionStatus())
                && !TransactionStatus.LOAN_PAID.equals(event.getTransactionStatus())
                && !(event.getTransactionStatus() == TransactionStatus.SKIPPED
                || event.getTransactionStatus() == TransactionStatus.CANCELED
                || event.getTransactionStatus() == TransactionStatus.REJECTED
                || event.getTransactionStatus() == TransactionStatus.SUSPENDED
                || event.getTransactionStatus() == TransactionStatus.DONE
                || event.getTransactionStatus() == TransactionStatus.PAID
                || event.getTransactionStatus() == TransactionStatus.AUTO_PAID
                || event.getTransactionStatus() == TransactionStatus.LOAN_PAID)) {

            // Mode 2 and the event id are passed to SplashActivity when the reminder is tapped.
            Intent action = new Intent(MBankApplication.appContext, SplashActivity.class);
            action.putExtra("notification_mode", 2);
            action.putExtra("id", event.getId());

            // Uses the same folded id as scheduleEvent, both as the request code and below as the
            // notification id, so a later reminder for the same event replaces this one.
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    MBankApplication.appContext,
                    (int) (id % Integer.MAX_VALUE),
                    action,
                    PendingIntent.FLAG_CANCEL_CURRENT);

            // Requests an important channel, but as in createNotificationBuilder, the importance
            // only applies when the channel does not exist yet.
            Notification.Builder builder = createNotificationBuilder(
                    MBankApplication.appContext.getString(R.string.channel_id_event), true)
                    .setContentTitle(MBankApplication.appContext.getString(R.string.bank_name))
                    .setContentText(buildEventText(event))
                    .setSmallIcon(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                            R.drawable.ic_notification : R.mipmap.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(MBankApplication.appContext.getResources(), R.mipmap.ic_launcher))
                    .setAutoCancel(true)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setContentIntent(pendingIntent);
            builder.setStyle(new Notification.BigTextStyle().bigText(buildEventText(event)));
            Notification notification = builder.build();

            notificationManager.notify((int) (id % Integer.MAX_VALUE), notification);
        }
    }

    /**
     * Posts a plain title and subtitle notification for an event push. A tap opens
     * AgreementActivity while an agreement is required, and MainActivity otherwise. Returns false
     * without posting when the registration status does not allow notifications.
     */
    public boolean showEventNotification(PushData data, int notificationId) {
        if (!isNotificationAllowed())
            return false;

        Intent action = new Intent(MBankApplication.appContext, AgreementActivity.isAgreementRequired() ? AgreementActivity.class : MainActivity.class);

        // FLAG_ONE_SHOT lets the tap intent be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                MBankApplication.appContext,
                notificationId,
                action,
                PendingIntent.FLAG_ONE_SHOT);

        Notification.Builder builder = createNotificationBuilder(
                MBankApplication.appContext.getString(R.string.channel_id_event), false)
                .setContentTitle(data.getTitle())
                .setContentText(data.getSubtitle())
                .setSmallIcon(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                        R.drawable.ic_notification : R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(MBankApplication.appContext.getResources(), R.mipmap.ic_launcher))
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(pendingIntent);
        builder.setStyle(new Notification.BigTextStyle().bigText(data.getSubtitle()));
        Notification notification = builder.build();

        notificationManager.notify(notificationId, notification);
        return true;
    }

    /**
     * Builds and posts a notification whose parts are all optional: tap action, icon, title, text,
     * sound, big picture and up to two buttons. It does not check isNotificationAllowed itself;
     * showNotificationWithImage does that before calling it.
     */
    public final void buildRichNotification(PushData data, int notificationId, @Nullable Bitmap bigPicture) {
        PendingIntent pendingIntent = null;

        // Without a URL, the notification has no tap action.
        if (!TextUtils.isEmpty(data.getUrl())) {
            // region Building Action
            final Intent action = DeviceIdProvider.buildIntent(MBankApplication.appContext,
                    data.getUrl(),
                    data.getAlternativeUrl());
            // If the URL cannot be turned into an intent, the whole notification is dropped, not
            // just its tap action.
            if (action == null)
                return;

            // region Persisting Message
            if (!TextUtils.isEmpty(data.getBody())) {

                // The notification id doubles as the message's sequence number, so re-sending the
                // same push updates the stored message.
                final long messageId = saveMessage(data.getTitle(), // Title
                        data.getBody(),
                        notificationId);

                // A failed save returns 0; the tap still works, but the intent carries no MsgId
                // extra.
                if (0L < messageId) {
                    action.putExtra("MsgId", messageId);
                }
            }
            // endregion

            pendingIntent = PendingIntent.getActivity(MBankApplication.appContext,
                    notificationId,
                    action,
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // region Building Icon
        Bitmap icon = null;
        // The icon is a drawable resource name looked up in this package at runtime. An unknown
        // name or a decoding error leaves the notification without a large icon.
        if (!TextUtils.isEmpty(data.getIcon())) {
            try {
                icon = BitmapFactory.decodeResource(
                        MBankApplication.appContext.getResources(),
                        MBankApplication.appContext.getResources().getIdentifier(
                                data.getIcon(), "drawable", MBankApplication.appContext.getPackageName()
                        )
                );
            } catch (Throwable e) {
                icon = null;
            }
        }
        // endregion

        Notification.Builder builder = createNotificationBuilder(MBankApplication.appContext.getString(R.string.channel_id_rich_notification), false)
                .setSmallIcon(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                        R.drawable.ic_notification : R.mipmap.ic_launcher)
                .setAutoCancel(true);

        if (!TextUtils.isEmpty(data.getTitle()))
            builder.setContentTitle(data.getTitle());

        if (!TextUtils.isEmpty(data.getSubtitle()))
            builder.setContentText(data.getSubtitle());

        if (icon != null)
            builder.setLargeIcon(icon);

        // region Sound Building
        if (data.getSoundEnable() != null) {
            // A missing sound flag leaves the builder's sound untouched; TRUE selects the default
            // notification sound, and FALSE passes null to ask for silence. On API 26 and later,
            // the channel's sound applies instead.
            Uri sound = null;
            if (data.getSoundEnable() == Boolean.TRUE)
                sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            builder.setSound(sound);
        }
        // endregion

        if (pendingIntent != null)
            builder.setContentIntent(pendingIntent);


        // BigPicture - if has one
        if (bigPicture != null) {
            // Reached only when showNotificationWithImage has loaded a banner. The large icon is
            // reused for the expanded view, and the summary text, when present, is shown there.
            Notification.BigPictureStyle bigPictureStyle = new Notification.BigPictureStyle()
                    .bigPicture(bigPicture);
            if (icon != null)
                bigPictureStyle.bigLargeIcon(icon);
            if (!TextUtils.isEmpty(data.getSubtitleSummary()))
                bigPictureStyle.setSummaryText(data.getSubtitleSummary());
            builder.setStyle(bigPictureStyle);
        }

        // region Buttons
        // Button #1 - if has one
        if (!TextUtils.isEmpty(data.getButton1Text())) {
            // Create an intent with appropriate flags
            final Intent button1Action = DeviceIdProvider.buildIntent(MBankApplication.appContext,
                    data.getButton1Url(),
                    data.getButton1AlternativeUrl());
            // A button whose URL cannot be resolved to an intent is left out, and the rest of the
            // notification is still posted.
            if (button1Action != null) {
                PendingIntent button1PendingIntent;

                button1PendingIntent = PendingIntent.getActivity(MBankApplication.appContext,
                        notificationId,
                        button1Action,
                        PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_UPDATE_CURRENT);

                Notification.Action button1 = new Notification.Action.Builder(R.drawable.tick,
                        data.getButton1Text(), button1PendingIntent).build();

                builder.addAction(button1);
            }
        }

        // Button #2 - if has one
        if (!TextUtils.isEmpty(data.getButton2Text())) {
            // Create an intent with appropriate flags
            final Intent button2Action = DeviceIdProvider.buildIntent(MBankApplication.appContext,
                    data.getButton2Url(),
                    data.getButton2AlternativeUrl());
            // Same rule as the first button: both text and a resolvable intent are required.
            if (button2Action != null) {
                PendingIntent button2PendingIntent = PendingIntent.getActivity(MBankApplication.appContext,
                        notificationId,
                        button2Action,
                        PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_UPDATE_CURRENT);

                Notification.Action button2 = new Notification.Action.Builder(R.drawable.tick,
                        data.getButton2Text(),
                        button2PendingIntent).
                        build();
                builder.addAction(button2);
            }
        }
        // endregion

        final Notification notification = builder.build();

        // Posting under the caller's id replaces any notification already shown with that id.
        notificationManager.notify(notificationId, notification);
    }

    /**
     * Returns true as soon as the work starts. With a banner, the notification appears only after
     * the download succeeds; if the download fails, nothing is posted.
     */
    public boolean showNotificationWithImage(PushData data, final int notificationId) {
        if (!isNotificationAllowed())
            return false;

        if (!TextUtils.isEmpty(data.getBanner())) {
            // Each target is kept in a list until it finishes because Picasso holds targets only
            // weakly. Without a strong reference it could be collected before the banner loads and
            // no notification would appear.
            picassoTarget = new Target() {

                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    // The target is removed first so it can be garbage-collected once this
                    // delivery is done.
                    pendingTargets.remove(this);
                    // The downloaded bitmap becomes the notification's big picture.
                    deliverRichNotification(NotificationHelper2.this, data, notificationId, bitmap);
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    pendingTargets.remove(this);
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            };

            pendingTargets.add(picassoTarget);
            Picasso.with(MBankApplication.appContext)
                    .load(data.getBanner())
                    .into(picassoTarget);
        } else {
            // With no banner, the notification is posted immediately without a big picture.
            buildRichNotification(data, notificationId, null);
        }

        return true;
    }

    /**
     * Uses only the title, subtitle and body of the push; the notification id also becomes the
     * message's sequence number.
     */
    public boolean showMessageNotification(PushData data, int notificationId) {
        return showMessage(data.getTitle(), data.getSubtitle(), data.getBody(), notificationId);
    }

    /**
     * Saves the message first and shows it only if the save succeeds, so each posted message
     * notification has a stored row whose id is passed to the tap intent.
     */
    public final boolean showMessage(String title, String subTitle, String body, int notificationId) {
        if (!isNotificationAllowed())
            return false;

        // The body is stored but not displayed; the notification shows the subtitle.
        long messageId = saveMessage(title, body, notificationId);
        if (messageId <= 0)
            return false;

        Intent action = new Intent(MBankApplication.appContext, SplashActivity.class);
        // Mode 1 and the saved message id are passed to SplashActivity when the notification is
        // tapped.
        action.putExtra("notification_mode", 1);
        action.putExtra("id", messageId);

        PendingIntent pendingIntent = PendingIntent.getActivity(
                MBankApplication.appContext,
                notificationId,
                action,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder builder = createNotificationBuilder(
                MBankApplication.appContext.getString(R.string.channel_id_message), false)
                .setContentTitle(title)
                .setContentText(subTitle)
                .setSmallIcon(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                        R.drawable.ic_notification : R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(MBankApplication.appContext.getResources(), R.mipmap.ic_launcher))
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(pendingIntent);

        // The mark-as-read broadcast carries the notification id under both keys; it is the same
        // number saveMessage stored as the message's sequence number.
        Intent markReadIntent = new Intent(MBankApplication.appContext, MarkAsReadReceiver.class);
        markReadIntent.setAction("action.MARK_MESSAGE_AS_READ");
        markReadIntent.putExtra("NotifyId", notificationId);
        markReadIntent.putExtra("SEQUENCE_NUMBER", notificationId);
        // The request code equals the notification id, so each message gets its own broadcast, and
        // FLAG_CANCEL_CURRENT replaces one left over from an earlier notification with the same
        // id.
        PendingIntent markReadPendingIntent = PendingIntent.getBroadcast(
                MBankApplication.appContext, notificationId, markReadIntent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Action readMessageButton = new Notification.Action.Builder(
                R.drawable.tick,
                MBankApplication.appContext.getString(R.string.mark_as_read),
                markReadPendingIntent).
                build();
        builder.addAction(readMessageButton);

        builder.setStyle(new Notification.BigTextStyle().bigText(subTitle));
        Notification notification = builder.build();

        notificationManager.notify(notificationId, notification);
        return true;
    }

    /**
     * A tap opens SplashActivity with mode 4 and the pushed fragment id.
     */
    public boolean showTargetedNotification(PushData data, int notificationId) {
        if (!isNotificationAllowed())
            return false;

        Intent action = new Intent(MBankApplication.appContext, SplashActivity.class);
        action.putExtra("notification_mode", 4);
        action.putExtra("id", data.getFragmentId());

        PendingIntent pendingIntent = PendingIntent.getActivity(
                MBankApplication.appContext,
                notificationId,
                action,
                PendingIntent.FLAG_ONE_SHOT |
                        PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder builder = createNotificationBuilder(
                MBankApplication.appContext.getString(R.string.channel_id_targeted), false)
                .setContentTitle(data.getTitle())
                .setContentText(data.getSubtitle())
                .setSmallIcon(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                        R.drawable.ic_notification : R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(MBankApplication.appContext.getResources(), R.mipmap.ic_launcher))
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(pendingIntent);
        builder.setStyle(new Notification.BigTextStyle().bigText(data.getSubtitle()));
        Notification notification = builder.build();
        // Stored in lastNotification, overwriting any transaction notification kept there.
        lastNotification = notification;

        notificationManager.notify(notificationId, notification);

        return true;
    }

    /**
     * Offers the store listing for this package through a market: URI. It does no registration
     * check, and each call uses a new time-based id, so repeated calls usually add separate
     * notifications.
     */
    public boolean showUpdateNotification() {
        int notificationId = generateNotificationId();

        Intent action = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + MBankApplication.appContext.getPackageName()));
        PendingIntent pendingIntent = PendingIntent.getActivity(
                MBankApplication.appContext,
                notificationId,
                action,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder builder = createNotificationBuilder(
                MBankApplication.appContext.getString(R.string.channel_id_update), false)
                .setContentTitle(MBankApplication.appContext.getString(R.string.bank_name))
                .setContentText(String.format(MBankApplication.appContext.getString(R.string.new_version_released), MBankApplication.appContext.getString(com.lannedor.map.R.string.app_name)))
                .setSmallIcon(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                        R.drawable.ic_notification : R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(MBankApplication.appContext.getResources(), R.mipmap.ic_launcher))
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(pendingIntent);
        builder.setStyle(new Notification.BigTextStyle().bigText(String.format(MBankApplication.appContext.getString(R.string.new_version_released), MBankApplication.appContext.getString(com.lannedor.map.R.string.app_name))));
        Notification notification = builder.build();

        notificationManager.notify(notificationId, notification);
        return true;
    }

    /**
     * Posts the text of an SMS-based operation as formatted by MoneyFormatter; a tap opens
     * SplashActivity in mode 1 with no id.
     */
    public void showSmsNotification(SmsOperation operation, boolean enrich, String messageText) {
        if (!isNotificationAllowed())
            return;

        int notificationId = generateNotificationId();

        Intent action = new Intent(MBankApplication.appContext, SplashActivity.class);
        action.putExtra("notification_mode", 1);
        PendingIntent pendingIntent = PendingIntent.getActivity(
                MBankApplication.appContext,
                notificationId,
                action,
                PendingIntent.FLAG_ONE_SHOT);

        Notification.Builder builder = createNotificationBuilder(
                MBankApplication.appContext.getString(R.string.channel_id_sms), true)
                .setContentTitle(MBankApplication.appContext.getString(R.string.bank_name))
                .setContentText(MoneyFormatter.getSmsNotificationText(operation, enrich, messageText))
                .setSmallIcon(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                        R.drawable.ic_notification : R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(MBankApplication.appContext.getResources(), R.mipmap.ic_launcher))
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(pendingIntent);
        builder.setStyle(new Notification.BigTextStyle().bigText(MoneyFormatter.getSmsNotificationText(operation, enrich, messageText)));
        Notification notification = builder.build();

        notificationManager.notify(notificationId, notification);
    }

    /**
     * Main transaction path: it stores the pushed transaction, updates the card balance, and posts
     * the notification only if the push is recent enough. Once past the permission check, the
     * transaction and balance are stored even when nothing is shown. It returns true only when the
     * notification is posted.
     */
    public boolean notifyTransaction(PushData data) {
        if (!isNotificationAllowed())
            return false;

        int notificationId = generateNotificationId();
        // completed() yields the row id, and the row is reloaded through SugarRecord so the text
        // is built from what was stored.
        long transactionId = buildTransaction(data, notificationId).completed();
        TransactionHistory transactionHistory = SugarRecord.findById(TransactionHistory.class, transactionId);
        String title = MBankApplication.appContext.getString(R.string.bank_name);
        String messageText = buildTransactionText(transactionHistory);

        //Update Account Balance
        updateAccountBalance(data);

        Intent action = new Intent(MBankApplication.appContext, SplashActivity.class);
        action.putExtra("notification_mode", 3);
        action.putExtra("id", transactionId);

        PendingIntent pendingIntent = PendingIntent.getActivity(
                MBankApplication.appContext, notificationId, action,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder builder = createNotificationBuilder(
                MBankApplication.appContext.getString(R.string.channel_id_transaction), true)
                .setContentTitle(title)
                .setContentText(messageText)
                .setSmallIcon(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                        R.drawable.ic_notification : R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(MBankApplication.appContext.getResources(), R.mipmap.ic_launcher))
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(pendingIntent);

        Intent markReadIntent = new Intent(MBankApplication.appContext, MarkAsReadReceiver.class);
        markReadIntent.setAction("action.MARK_TRANSACTION_AS_READ");
        markReadIntent.putExtra("NotifyId", notificationId);
        markReadIntent.putExtra("SEQUENCE_NUMBER", notificationId);
        PendingIntent markReadPendingIntent = PendingIntent.getBroadcast
                (MBankApplication.appContext, notificationId, markReadIntent,
                        PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Action readMessageButton = new Notification.Action.Builder(
                R.drawable.tick,
                MBankApplication.appContext.getString(R.string.mark_as_read),
                markReadPendingIntent).
                build();
        builder.addAction(readMessageButton);

        builder.setStyle(new Notification.BigTextStyle().bigText(messageText));
        Notification notification = builder.build();
        lastNotification = notification;

        // The receive time is preferred, with the transaction date as the fallback. If both are
        // missing, nothing is posted and no enrichment runs.
        Long receiveTime = data.getReceiveTime();
        if (receiveTime == null) {
            receiveTime = data.getDate();
        }

        if (receiveTime != null) {
            long timeDif = Math.abs(DateUtils.nowMillis() - receiveTime);
            boolean showNotification = false;
            // A pushed timeout is in minutes: 5 gives 300000 ms, so a push received 4 minutes ago
            // (240000 ms) is shown and one from 6 minutes ago is not. Without a pushed timeout,
            // the stored request timeout is compared directly with the millisecond difference.
            // Math.abs treats timestamps ahead of the device clock the same way as those behind
            // it.
            if (data.getTimeout() != null && timeDif <= data.getTimeout() * 60000L) {
                showNotification = true;
            } else if (data.getTimeout() == null && timeDif <= PreferenceStore.getRequestTimeout()) {
                showNotification = true;
            }
            if (showNotification) {
                notificationManager.notify(notificationId, lastNotification);
                // Enrichment starts after posting, so its callbacks find the notification active
                // and can re-post it with more detail.
                enrichTransaction(transactionHistory, builder, notificationId);
                return true;
            }
            // A push that is too old is not shown, but enrichment still runs to complete the
            // stored row. On API 23 and later, its re-post callbacks then find no active
            // notification and post nothing.
            enrichTransaction(transactionHistory, builder, notificationId);

        }

        return false;
    }

    /**
     * Fallback for missing or unknown type ids. A missing, zero or negative amount becomes a
     * withdrawal, and a positive one becomes a deposit that carries the source name; for example,
     * 1200 gives a deposit and -1200 a withdrawal.
     */
    public final TransactionBuilder buildTransactionBuilder(PushData data) {
        if (data.getAmount() == null || data.getAmount() <= 0) {
            return new WithdrawTransactionBuilder()
                    .peopleId(People.NO_PERSON_ID)
                    .target(data.getTargetNum())
                    .targetType(data.getTargetType())
                    .targetName(data.getTargetName());
        } else {
            return new DepositTransactionBuilder()
                    .sourceName(data.getSourceName())
                    .peopleId(People.NO_PERSON_ID)
                    .target(data.getTargetNum())
                    .targetType(data.getTargetType())
                    .targetName(data.getTargetName());
        }
    }

    /**
     * Event types other than installment, cheque and payment yield an empty string. Installment
     * text has no title or target and ends with a space; cheque and payment text end with the
     * target name, and payment text also includes the event title.
     */
    public final CharSequence buildEventText(Event event) {
        final StringBuilder builder = new StringBuilder();
        switch (event.getEventType()) {
            case INSTALLMENT:
                builder.append(MBankApplication.appContext.getString(R.string.pay));
                builder.append(" ");
                builder.append(MBankApplication.appContext.getString(R.string.installment_name));
                builder.append(" ");
                builder.append(MBankApplication.appContext.getString(R.string.in_amount));
                builder.append(" ");
                builder.append(MoneyFormatter.formatAmount(event.getAmount()));
                builder.append(" ");
                builder.append(MBankApplication.appContext.getString(R.string.at_date));
                builder.append(" ");
                builder.append(DateUtils.formatTime(event.getExecuteDate(), TimeShowType.SHORT_DATE));
                builder.append(" ");
                break;
            case CHEQUE:
                builder.append(MBankApplication.appContext.getString(R.string.cheque));
                builder.append(" ");
                builder.append(MBankApplication.appContext.getString(R.string.in_amount));
                builder.append(" ");
                builder.append(MoneyFormatter.formatAmount(event.getAmount()));
                builder.append(" ");
                builder.append(MBankApplication.appContext.getString(R.string.at_date));
                builder.append(" ");
                builder.append(DateUtils.formatTime(event.getExecuteDate(), TimeShowType.SHORT_DATE));
                builder.append(" ");
                builder.append(MBankApplication.appContext.getString(R.string.cheque_target));
                builder.append(" ");
                builder.append(event.getTargetName());
                break;
            case PAYMENT:
                builder.append(MBankApplication.appContext.getString(R.string.pay));
                builder.append(" ");
                builder.append(event.getTitle());
                builder.append(" ");
                builder.append(MBankApplication.appContext.getString(R.string.in_amount));
                builder.append(" ");
                builder.append(MoneyFormatter.formatAmount(event.getAmount()));
                builder.append(" ");
                builder.append(MBankApplication.appContext.getString(R.string.at_date));
                builder.append(" ");
                builder.append(DateUtils.formatTime(event.getExecuteDate(), TimeShowType.SHORT_DATE));
                builder.append(" ");
                builder.append(MBankApplication.appContext.getString(R.string.cheque_target));
                builder.append(" ");
                builder.append(event.getTargetName());
                break;
        }
        return builder.toString();
    }

    /**
     * On API 26 and later, a notification must belong to a channel. The channel is looked up and,
     * on first use, created with its id as its visible name, lights, vibration and the default
     * sound. An existing channel is reused as it is, so isImportant only matters the first time a
     * channel id is seen. Before API 26, the channel id and importance are not used.
     */
    public final Notification.Builder createNotificationBuilder(String channelId, boolean isImportant) {
        Notification.Builder builder;

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = notificationManager.getNotificationChannel(channelId);
            int importance = isImportant ? NotificationManager.IMPORTANCE_HIGH : NotificationManager.IMPORTANCE_DEFAULT;
            if (channel == null) {
                channel = new NotificationChannel(channelId, channelId, importance);
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build();

                channel.enableLights(true);
                channel.enableVibration(true);
                channel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), audioAttributes);
                notificationManager.createNotificationChannel(channel);
            }

            builder = new Notification.Builder(MBankApplication.appContext, channelId);
        } else {
            builder = new Notification.Builder(MBankApplication.appContext);
        }
        return builder;
    }

    /**
     * The cast keeps only the low 32 bits of the current milliseconds, so ids can be negative and
     * the same value comes around again about every 49.7 days.
     */
    public final int generateNotificationId() {
        return (int) System.currentTimeMillis();
    }

    /**
     * Returns the first contact entity whose NUMBER column equals the given number, or null when
     * the number is null or nothing matches.
     */
    public final PeopleEntities findPeopleByNumber(@Nullable String number) {
        if (number == null)
            return null;

        List<PeopleEntities> result = SugarRecord.find(PeopleEntities.class, "NUMBER = ?", number);
        if (result != null && result.size() > 0)
            return result.get(0);
        return null;
    }

    /**
     * Builds the multi-line body shared by the first post and the enrichment re-posts. A balance
     * of exactly 0 omits the balance line, while a balance of 150000 adds one.
     */
    public final String buildTransactionText(TransactionHistory transactionHistory) {
        String balanceText = "";
        if (transactionHistory.getBalance() != 0) {
            balanceText = "\n" + MBankApplication.appContext.getString(R.string.balance_after_transaction) + ": " + MoneyFormatter.formatMoney(transactionHistory.getBalance(), false);
        }

        // Type 10 deposits name their source and have no terminal line; every other type names its
        // target and can show a terminal name.
        if (transactionHistory.getTypeId() == 10) {
            return transactionHistory.getTitle() +
                    (
                            TextUtils.isEmpty(transactionHistory.getSourceName()) ?
                                    "" :
                                    MBankApplication.appContext.getString(R.string.enter_by_space) +
                                            transactionHistory.getSourceName()
                    ) +
                    "\n" + MBankApplication.appContext.getString(R.string.amount) + ": " +
                    MoneyFormatter.formatMoney(transactionHistory.getAmount(), false) +
                    (TextUtils.isEmpty(transactionHistory.getCategory()) ? "" :
                            "\n" + MBankApplication.appContext.getString(R.string.category) + ": " + transactionHistory.getCategory()) +
                    balanceText +
                    "\n " + MBankApplication.appContext.getString(R.string.date_time) + ": " +
                    DateUtils.formatTime(transactionHistory.getDate(), TimeShowType.SHORT_DATE_TIME_WITH_WEEKDAY);
        }

        return transactionHistory.getTitle() +
                (
                        TextUtils.isEmpty(transactionHistory.getTargetName()) ?
                                "" :
                                MBankApplication.appContext.getString(R.string.enter_to_space) +
                                        transactionHistory.getTargetName()
                ) +
                "\n" + MBankApplication.appContext.getString(R.string.amount) + ": " +
                MoneyFormatter.formatMoney(transactionHistory.getAmount(), false) +
                (
                        TextUtils.isEmpty(transactionHistory.getTerminalName()) ?
                                "" :
                                "\n" + MBankApplication.appContext.getString(R.string.terminal_name) + ": " +
                                        transactionHistory.getTerminalName())
                +
                (TextUtils.isEmpty(transactionHistory.getCategory()) ?
                        "" :
                        "\n" + MBankApplication.appContext.getString(R.string.category) +
                                ": " + transactionHistory.getCategory()) +
                balanceText +
                "\n " + MBankApplication.appContext.getString(R.string.date_time) +
                ": " + DateUtils.formatTime(transactionHistory.getDate(), TimeShowType.SHORT_DATE_TIME_WITH_WEEKDAY);
    }

    /**
     * Notifications are allowed only in these five registration states; any other state, including
     * null, returns false.
     */
    public final boolean isNotificationAllowed() {
        final RegisterStatus status = SettingManager.getInstance().getRegisterStatus();
        return status == RegisterStatus.COMPLETE ||
                status == RegisterStatus.NEED_CARD ||
                status == RegisterStatus.WAIT_FOR_USERNAME ||
                status == RegisterStatus.VERIFIED ||
                status == RegisterStatus.VERIFIED_ACTIVATION_CODE;
    }
}
