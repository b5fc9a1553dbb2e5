/*
 * Shows the user's saved bills and builds new ones from SMS messages sent by bill-issuing numbers.
 * After a one-time SMS permission prompt, initSabzPardaz gets an access token and loadOrganNumbers
 * takes sender numbers from a weekly cache or the server. handleOrganNumbers passes them to
 * parseSmsInbox on a background thread, and the matched texts go to the server in batches of at
 * most ten. processSmsBills saves the results and initList shows the list. Each failure on that
 * chain falls back to initList, so the list still renders. Tapping pay validates the bill and
 * opens a payment confirmation.
 */
package unnamed;

import com.lannedor.mbank.util.BillValidationUtil;
import com.lannedor.mbank.firebase.model.CustomEvent.EcommerceAddToCardEvent;
import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Telephony;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import com.lannedor.mbank.enums.InquiryType;
import com.lannedor.mbank.fragment.BillPaymentFragment;
import com.lannedor.mbank.enums.SnackType;
import com.lannedor.mbank.firebase.model.CustomEvent.EventLoggingLevel;
import com.lannedor.mbank.fragment.bill.BillViewType;
import com.lannedor.mbank.fragment.bill.BillsViewList;
import com.lannedor.mbank.sina.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * fragment that shows bills and bill payment actions
 */

public class PaymentBillFragment extends BaseFragment {

    /**
     * Shared store for the access token and the last organ-number refresh time. Each request in
     * the loading chain reads the token from here.
     */
    public final BillPreferences billPrefs = BillPreferences.getInstance();

    public ProgressBar progressBar;
    public View paybillButton;
    public View inquiryButton;
    public View fragmentView = null;

    /**
     * Stays null until the first onResume. bindViews and onCreateView inflate and look up views
     * only while it is null, so a fragment shown again reuses fragmentView and its bound widgets.
     */
    public Context hostContext = null;
    public BillsViewList billsView;
    /**
     * Number of batch parse responses still expected. parseSmsInbox sets it, and each successful
     * batch response decrements it.
     */
    public int pendingSmsRequests;

    /**
     * Set once the explanation dialog has been shown. Later resumes then skip the dialog and go
     * straight to loading, even if the permission is still missing.
     */
    public boolean permissionRequested = false;
    public AlertDialogListener dialogListener;
    public AlertViewDialog smsPermissionDialog;
    /**
     * Current filter state of the list, flipped by toggleItems and passed to billsView.setItems.
     */
    public boolean listFiltered = false;

    @Override
    public CharSequence getTitle() {
        return getString(R.string.bills);
    }

    /**
     * Only the pay action does more than log: it hands the tapped bill to startPayment. Inquiry,
     * delete, history and edit clicks are only logged here.
     */
    public final void setListListener() {
        billsView.setListener(new BillListener() {
            @Override
            public void onInquiryClick(Bill item) {
                logCustomEvent(EventLoggingLevel.MEDIUM,
                        new CustomEventData("on_bill_Inquiry_item_click_inBillPage", "bill", null));
            }

            @Override
            public void onPayClick(Bill item) {
                logCustomEvent(EventLoggingLevel.MEDIUM,
                        new CustomEventData("on_bill_pay_item_click_inBillPage", "bill", null));
                startPayment(item);
            }

            @Override
            public void onDeleteClick(Bill item) {
                logCustomEvent(EventLoggingLevel.MEDIUM,
                        new CustomEventData("on_bill_del_click_inBillPage", "bill", null));
            }

            @Override
            public void onHistoryClick(Bill item) {
                logCustomEvent(EventLoggingLevel.MEDIUM,
                        new CustomEventData("on_bill_history_lick_inBillPage", "bill", null));
            }

            @Override
            public void onEditClick(Bill item) {
                logCustomEvent(EventLoggingLevel.MEDIUM,
                        new CustomEventData("on_bill_edit_lick_inBillPage", "bill", null));
            }
        });
    }

    /**
     * Despite its name it only touches the token. When a parse response reports not verified, a
     * stored token is cleared, so the next initSabzPardaz requests a fresh one.
     */
    public final void updateProgress(boolean verified) {
        if (!verified) {
            if (billPrefs.hasToken(context)) {
                billPrefs.clearToken();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks the fragment as set up after its first resume, which stops later view creations
        // from re-inflating.
        if (hostContext == null) {
            hostContext = context;
        }
        checkSmsPermission();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array means the request was interrupted. Nothing is logged and loading
        // is not started from here.
        if (grantResults.length == 0) return;
        // 101 is the request code sent from the dialog's onDismiss. Loading starts 200 ms later
        // whether or not the permission was granted. Without it, the inbox query throws,
        // querySmsInbox prints the error, and only cached bills remain.
        if (requestCode == 101) {
            try {
                logCustomEvent(EventLoggingLevel.MEDIUM,
                        new CustomEventData(grantResults[0] == PackageManager.PERMISSION_GRANTED ? "" : "permission_denied", "mobile_number", "read_sms"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            new Handler().postDelayed(this::initSabzPardaz, 200);
        }
    }

    public final void checkSmsPermission() {
        // Before API 23 permissions are granted at install, so loading starts after 200 ms. From
        // API 23, if either SMS permission is missing and the dialog has not been shown yet, the
        // dialog explains the need and the real request follows when it is dismissed. In every
        // other case loading starts after 200 ms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if ((getHostActivity().checkSelfPermission(Manifest.permission.READ_SMS) !=
                    PackageManager.PERMISSION_GRANTED || getHostActivity().checkSelfPermission(Manifest.permission.RECEIVE_SMS) !=
                    PackageManager.PERMISSION_GRANTED) && !permissionRequested) {
                permissionRequested = true;
                logCustomEvent(EventLoggingLevel.MEDIUM,
                        new CustomEventData("request_permissions", "mobile_number", "read_sms"));
                smsPermissionDialog = new AlertViewDialog(context, R.layout.alert_view, true, dialogListener,
                        getString(R.string.bill_sms_permission_reason),
                        getString(R.string.permission_request), getString(R.string.got_it), R.drawable.ic_key_black_24dp);
                smsPermissionDialog.setCanceledOnTouchOutside(true);
                smsPermissionDialog.show();
            } else {
                new Handler().postDelayed(this::initSabzPardaz, 200);
            }
        } else {
            new Handler().postDelayed(this::initSabzPardaz, 200);
        }
    }

    @Override
    public void bindViews() {
        // Views are looked up only on the first creation, matching onCreateView. The inquiry
        // button is hidden when the resource config disables bill inquiry.
        if (hostContext == null) {
            billsView = (BillsViewList) findView(R.id.billview_widget);
            progressBar = (ProgressBar) findView(R.id.progressbar);
            paybillButton = findView(R.id.paybill_btn);
            inquiryButton = findView(R.id.inquiry_btn);
            ChargeStatus config = PreferenceStore.getResourceConfig(getContext().getResources());
            if (!config.isBillInquiryEnabled())
                inquiryButton.setVisibility(View.GONE);
        }
        // The listener is rebuilt on every bindViews. Positive click only closes the dialog. The
        // permission request itself is sent from onDismiss with code 101, which
        // onRequestPermissionsResult checks.
        dialogListener = new AlertDialogListener() {
            @Override
            public void onPositiveClick() {
                if (smsPermissionDialog != null)
                    smsPermissionDialog.dismiss();

            }

            @Override
            public void onNegativeClick() {

            }

            @Override
            public void onDismiss() {
                requestPermissions(new String[]{Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS}, 101);

            }
        };
    }

    @Override
    public void setListeners() {
        super.setListeners();

        paybillButton.setOnClickListener(view -> onQrItemClick(view));
        inquiryButton.setOnClickListener(view -> onInquiryItemClick(view));
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // On later creations hostContext is set, so the view inflated earlier is returned instead
        // of a new one.
        if (hostContext == null)
            fragmentView = inflater.inflate(R.layout.fragment_payment_bill, container, false);
        return fragmentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list is bound 350 ms after the view exists. Its click listener is attached only
        // after bindHost, inside openBillsList.
        getHostActivity().startRefreshAnimation();
        new Handler().postDelayed(this::openBillsList, 350L);
    }

    private void openBillsList() {
        billsView.bindHost(baseActivity, rootView, BillViewType.BILLS.name());
        setListListener();
    }

    private void onQrItemClick(View view) {
        logCustomEvent(EventLoggingLevel.MEDIUM,
                new CustomEventData("on_bill_qr_item_click", "bill", null));
        try {
            openFragment(new BillPaymentFragment());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onInquiryItemClick(View view) {
        logCustomEvent(EventLoggingLevel.MEDIUM,
                new CustomEventData("on_bill_Inquiry_item_click", "bill", null));
        try {
            openFragment(new InquiryBillFragment());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public CharSequence getSubtitle() {
        return null;
    }

    @Override
    public int getFragmentId() {
        return 1007;
    }

    /**
     * prepares bill organ service
     */
    public final void initSabzPardaz() {
        // Offline, the cached bills are shown at once, without a token or SMS parsing.
        if (!NetworkUtils.isConnected()) {
            initList();
            return;
        }
        // The steps below need the context and string resources, so a detached fragment stops
        // here.
        if (!isAdded()) {
            return;
        }
        logCustomEvent(EventLoggingLevel.LOW, new CustomEventData("init_sabz_pardaz", "bill", null));
        billPrefs.loadToken(context);
        // With an empty loaded token, a new one is requested and saved under TOKEN_KEY before
        // loading organ numbers. An unsuccessful response or a network failure falls back to
        // initList.
        if (billPrefs.getToken().equalsIgnoreCase("")) {
            Call<AccessTokenResponse> tokenCall = BillApiClient.getService().getAccessToken(
                    getString(R.string.chanel_name_sabzpardaz),
                    SettingManager.getInstance().getClientId(),
                    SsoConfig.getInstance().getClientKey(context));
            tokenCall.enqueue(new Callback<AccessTokenResponse>() {
                @Override
                public void onResponse(@NonNull Call<AccessTokenResponse> call, @NonNull Response<AccessTokenResponse> response) {
                    if (response.isSuccessful()) {
                        String token = response.body().getData().getToken();
                        billPrefs.put(BillPreferences.TOKEN_KEY, token);
                        loadOrganNumbers();
                    } else {
                        initList();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<AccessTokenResponse> call, @NonNull Throwable t) {
                    initList();
                }
            });
        } else {
            loadOrganNumbers();
        }
    }

    /**
     * loads organ numbers from service
     */
    public final void loadOrganNumbers() {
        if (!isAdded()) {
            return;
        }
        logCustomEvent(EventLoggingLevel.LOW, new CustomEventData("get_organ_numbers", "bill", null));
        List<String> organNumbers = BillRepository.getInstance().getOrganNumbers();
        // refresh when the cached list is older than a week or empty
        if (System.currentTimeMillis() - billPrefs.getLastOrganUpdateTime() > 604800000 || organNumbers.size() == 0) {
            // 604800000 ms is 7 × 24 × 3600 × 1000. With a last update at time T, the server is
            // asked again from T + 604800001 on. A successful response stores the new time and
            // passes on its numbers, or an empty list when data is null.
            Call<OrganNumbersResponse> organCall = BillApiClient.getService().getOrganNumbersResponse(
                    SsoConfig.getInstance().getClientKey(context),
                    billPrefs.getToken());
            organCall.enqueue(new Callback<OrganNumbersResponse>() {
                @Override
                public void onResponse(@NonNull Call<OrganNumbersResponse> call, @NonNull Response<OrganNumbersResponse> response) {
                    if (response.isSuccessful()) {
                        // cache current time for future checks
                        billPrefs.setLastOrganUpdateTime(System.currentTimeMillis());

                        final List<String> organsList;

                        if (response.body().getData() != null)
                            organsList = response.body().getData().getNumbers();
                        else
                            organsList = new ArrayList<>();
                        handleOrganNumbers(organsList);
                    } else {
                        initList();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<OrganNumbersResponse> call, @NonNull Throwable t) {
                    initList();
                }
            });
        } else {
            // A recent, non-empty cached list skips the network call.
            handleOrganNumbers(organNumbers);
        }
    }


    /**
     * extracts sms messages from inbox
     *
     * @param organNumbers shows bill organs number to extract sms messages
     */
    private void parseSmsInbox(List<String> organNumbers) {
        // billList, smsData and smsSenders are filled in lockstep, so index i means the same
        // message in all three. The batching below slices all of them by the same indexes.
        List<SmsMessage> billList = new ArrayList<>();
        ArrayList<String> smsData = new ArrayList<>(); // save all raw sms text to send them to server
        ArrayList<String> smsSenders = new ArrayList<>(); // save all sender number

        for (String organNumber : organNumbers) {
            // Each organ number is matched in four address forms: bare, and with the +98, 0098 and
            // 98 prefixes. With a stored last date, only newer messages are read. Otherwise the
            // ten most recent are read, with the limit carried inside the sort-order string.
            if (BillRepository.getInstance().hasLastSmsDate(organNumber)) {
                String[] selectionArgs = new String[]{organNumber, "+98" + organNumber, "0098" + organNumber, "98" + organNumber, String.valueOf(BillRepository.getInstance().getLastSmsDate(organNumber))};
                querySmsInbox(Telephony.Sms.ADDRESS + " IN(?, ?, ?, ?) AND " + Telephony.Sms.DATE + " > ?", selectionArgs,
                        null, organNumber, billList, smsData, smsSenders);
            } else {
                String[] selectionArgs = new String[]{organNumber, "+98" + organNumber, "0098" + organNumber, "98" + organNumber};
                querySmsInbox(Telephony.Sms.ADDRESS + " IN(?, ?, ?, ?)", selectionArgs, Telephony.Sms.DATE + " DESC LIMIT 10", organNumber, billList, smsData, smsSenders);
            }
        }

        /*create parsedBillRequest to send all data to server*/
        SmsParseRequest parsedBillRequest = new SmsParseRequest(smsData, smsSenders);
        // This runs on a background thread after the queries, so the fragment may have been
        // detached in the meantime.
        if (!isAdded()) {
            return;
        }
        // One to ten messages go in a single request. None means there is nothing to parse, and
        // the list is shown directly.
        if (smsData.size() > 0 && smsData.size() <= 10) {
            Call<ListResponse> parsedBatchCall = BillApiClient.getService().getSMSBillParseResponse(
                    SsoConfig.getInstance().getClientKey(context),
                    billPrefs.getToken(), parsedBillRequest); // body

            parsedBatchCall.enqueue(new Callback<ListResponse>() {
                @Override
                public void onResponse(@NonNull Call<ListResponse> call, @NonNull Response<ListResponse> response) {
                    // The progress bar is hidden before success is checked. On success the parsed
                    // items are saved, the token is cleared if the response is not verified, and
                    // the list is refreshed.
                    progressBar.setVisibility(View.GONE);
                    if (response.isSuccessful()) {
                        processSmsBills(billList, response.body().getItems(), organNumbers);
                        updateProgress(response.body().isVerified());
                        initList();
                    } else {
                        initList();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ListResponse> call, @NonNull Throwable t) {
                    initList();
                }
            });
        } else if (smsData.size() > 10) {
            // For example, 25 messages give (25 + 9) / 10 = 3 calls, and 20 messages give 2.
            // Each call carries its own slice of up to ten messages.
            int requestsCount = (smsData.size() + 9) / 10;
            pendingSmsRequests = requestsCount; // Assign Current API calls
            for (int i = 0; i < requestsCount; i++) {
                // For 25 messages the slices are [0,10), [10,20) and [20,25). batchBills is a view
                // of billList over the same range, so response item j pairs with message from + j.
                final int from = i * 10;
                final int to = Math.min(from + 10, smsData.size());
                final List<SmsMessage> batchBills = billList.subList(from, to);
                SmsParseRequest batchRequest = new SmsParseRequest(new ArrayList<>(smsData.subList(from, to)),
                        new ArrayList<>(smsSenders.subList(from, to)));
                Call<ListResponse> parsedBatchCall = BillApiClient.getService().getSMSBillParseResponse(
                        SsoConfig.getInstance().getClientKey(context),
                        billPrefs.getToken(), batchRequest); // body

                parsedBatchCall.enqueue(new Callback<ListResponse>() {
                    @Override
                    public void onResponse(@NonNull Call<ListResponse> call, @NonNull Response<ListResponse> response) {
                        // Each successful batch saves its own bills right away. A failed batch
                        // calls initList at once and does not decrement pendingSmsRequests.
                        if (response.isSuccessful()) {
                            processSmsBills(batchBills, response.body().getItems(), organNumbers);
                            progressBar.setVisibility(View.GONE);
                            // only the last pending response finishes the list
                            if (pendingSmsRequests-- == 1) {
                                // The verified flag of whichever batch arrives last decides
                                // whether the token is cleared.
                                updateProgress(response.body().isVerified());
                                initList();
                            }
                        } else {
                            initList();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<ListResponse> call, @NonNull Throwable t) {
                        initList();
                    }
                });
            }
        } else {
            initList();
        }
    }

    /**
     * queries sms inbox
     *
     * @param selection     selection clause
     * @param selectionArgs arguments of the selection clause
     * @param sortOrder     sort order
     * @param billList      list of sms messages
     * @param smsData       will save all raw sms text to send them to server
     * @param smsSenders    save all sender number
     */
    public final void querySmsInbox(String selection, String[] selectionArgs, String sortOrder, String organNumber,
                                    List<SmsMessage> billList, ArrayList<String> smsData, ArrayList<String> smsSenders) {
        logCustomEvent(EventLoggingLevel.LOW, new CustomEventData("query_sms_inbox", "bill", null));
        try {
            // smsSenders records the organ number passed in, not the address form that matched. A
            // null cursor adds nothing.
            ContentResolver cr = context.getContentResolver();
            Cursor cursor = cr.query(Uri.parse("content://sms/inbox"),
                    null, selection, selectionArgs, sortOrder);
            try {
                // Every row of each query is read, so each query adds one message per row.
                // Column 12 is the text unless it is null, in which case column 13 is used. Columns 0
                // and 4 give the id and date.
                while (cursor != null && cursor.moveToNext()) {
                    if (cursor.getString(12) != null) {
                        billList.add(new SmsMessage(cursor.getLong(0),
                                cursor.getString(12), cursor.getLong(4)));
                        smsData.add(cursor.getString(12));
                        smsSenders.add(organNumber);
                    } else {
                        billList.add(new SmsMessage(cursor.getLong(0),
                                cursor.getString(13), cursor.getLong(4)));
                        smsData.add(cursor.getString(13));
                        smsSenders.add(organNumber);
                    }
                }
            } finally {
                // Any exception, including a denied permission, is printed and the query adds no further messages.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * saves the bills that the server parsed from the sms list
     *
     * @param billList    sms messages that were sent for parsing
     * @param billInfoRes server response after parsing sms list
     * @param organNums   bill organ numbers
     */
    public final void processSmsBills(List<SmsMessage> billList, List<PaymentBillInfo> billInfoRes,
                                      List<String> organNums) {
        logCustomEvent(EventLoggingLevel.LOW, new CustomEventData("handle_sms_bill_parse_response", "bill", null));
        // Response item i pairs with billList entry i by position, so items must come back in the
        // order the texts were sent. Each saved bill takes the SMS id as its id, plus the SMS
        // date. An item whose save throws, such as one past the end of billList, is printed and
        // skipped.
        for (int i = 0; i < billInfoRes.size(); i++) {
            PaymentBillInfo billInfo = billInfoRes.get(i);
            try {
                SmsMessage smsMessage = billList.get(i);
                BillRepository.getInstance().saveBill(new Bill(String.valueOf(smsMessage.getId()), billInfo != null ? billInfo.getSourceNumber() : "",
                        billInfo != null ? billInfo.getBillNumber() : "", billInfo != null ? billInfo.getExpireDate() : null, smsMessage.getDate(),
                        billInfo.getPaymentCode(), billInfo.getDefaultExpireDate()));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // Runs after every successful batch and receives the full organ list, not just this
        // batch's numbers.
        BillRepository.getInstance().updateOrganNumbers(organNums);
    }

    /**
     * handles organ numbers and makes a list out of them
     *
     * @param billOrgans list of organs tel numbers
     */
    public final void handleOrganNumbers(List<String> billOrgans) {
        logCustomEvent(EventLoggingLevel.LOW, new CustomEventData("handle_organ_numbers_response", "bill", null));
        // A fixed number is appended to whatever list arrived, so the list passed on is never
        // empty and the inbox is always queried.
        billOrgans.add("9350000000");
        if (billOrgans.size() > 0) {
            // The inbox queries and the parse requests are started off the main thread through
            // AsyncTask's executor.
            AsyncTask.execute(() -> parseSmsInbox(billOrgans));
        } else {
            initList();
        }
    }

    public final void initList() {
        logCustomEvent(EventLoggingLevel.LOW, new CustomEventData("init_list", "bill", null));
        // The page progress is hidden on the UI thread because initList is reached from network
        // callbacks and from the background parsing thread.
        baseActivity.runOnUiThread(this::hideProgress);
        // Rendering is skipped until billsView has its adapter (set up by bindHost).
        if (billsView.adapter != null) {
            // When the adapter exists, a short-lived thread posts resetItems to the UI thread. It
            // calls setItems(false), the value toggleItems uses when listFiltered is false, and
            // leaves listFiltered itself unchanged.
            new Thread() {
                public void run() {
                    try {
                        if (baseActivity != null) {
                            baseActivity.runOnUiThread(this::resetItems);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                private void resetItems() {
                    // render list
                    billsView.setItems(false);
                }
            }.start();
        }
    }

    private void hideBillProgress() {
        progressBar.setVisibility(View.GONE);
    }

    public final void startPayment(Bill bill) {
        // A null bill is ignored.
        if (bill == null)
            return;
        String billId = bill.getBillId();
        String payId = bill.getPayId();
        try {
            // The analytics amount comes from AmountFormatter.getAmount(payId), or is null for an
            // empty payId. Any exception while logging is swallowed, so logging never stops the
            // payment.
            Double value = payId.isEmpty() ? null : Double.valueOf(AmountFormatter.getAmount(payId));
            logEcommerceEvent(new EcommerceAddToCardEvent(billId, payId, BillUtils.getBillTypeName(context, billId), 1L, value, value, "USD", null, DateUtils.nowString(), 3));

        } catch (Exception e) {
        }

        // An empty payId shows the error snackbar. Otherwise billId and payId must be decimal
        // digit strings. Anything else throws NumberFormatException here, and that is not caught.
        if (!payId.isEmpty() && BillValidationUtil.isPayCodeValid(Long.parseLong(billId), Long.parseLong(payId))) {
            AppUtils.hideKeyboard(getHostActivity());
            String inquiryType = BillUtils.getInquiryTypeName(billId);
            String iqId = "";
            // For TCI, MCI and GAS bills the inquiry id is the bill's own inquiry number, or empty
            // if it has none. Every other type uses billId.
            if (inquiryType.equals(InquiryType.TCI.name())
                    || inquiryType.equals(InquiryType.MCI.name())
                    || inquiryType.equals(InquiryType.GAS.name())) {

                if (!TextUtils.isEmpty(bill.getInquiryNumber()))
                    iqId = bill.getInquiryNumber();
                else iqId = "";
            } else
                iqId = billId;

            Map<String, String> metaData = new HashMap<>();

            // The reference number, ids, bill type, target name and current time are stored as
            // strings alongside the payment.
            metaData.put("ref_num", AppUtils.getReferenceNumber(context));
            metaData.put("bill_id", billId);
            metaData.put("bil_iquiry_number", iqId);
            metaData.put("bill_type", String.valueOf(BillUtils.getBillType(billId)));
            metaData.put("pay_id", payId);
            metaData.put("target_name", BillUtils.getBillTypeName(context, billId));
            metaData.put("date", String.valueOf(DateUtils.nowMillis()));

            // The amount charged is derived from payId by AmountFormatter, the same value logged
            // above.
            long pennyAmount = AmountFormatter.getAmount(payId);

            BillPayment billPayment = new BillPayment(this, pennyAmount,
                    getString(R.string.bill) + " " + BillUtils.getBillTypeName(context, billId),
                    BillUtils.buildBillDescription(context, bill),
                    metaData, new ConfirmationHeader(BillUtils.getBillIcon(billId)));

            // PaymentCallback keeps this fragment, the payment, the amount and payId, so the
            // transfer response can update the bill status and open a receipt.
            billPayment.setCallback(new PaymentCallback(this, billPayment, pennyAmount, payId));
            PaymentConfirmationFragment confirmationFragment = new PaymentConfirmationFragment();
            confirmationFragment.setTransaction(billPayment);
            openFragment(confirmationFragment);

        } else {
            SnackbarHelper.showSnackbar(getHostActivity(), rootView, 0, SnackType.ERROR, getString(R.string.wrong_bill_or_payment_id_error));
        }
    }

    public void toggleItems() {
        if (listFiltered) {
            listFiltered = false;
            billsView.setItems(false);
        } else {
            listFiltered = true;
            billsView.setItems(true);
        }
    }

    public void updateBillStatus(long position) {
        // Sets the status flag to true for the bill stored under String.valueOf(position). After a
        // payment, PaymentTransferCallback passes payId parsed as a long, so a payId of 0012
        // becomes id 12.
        BillRepository.getInstance().setBillStatus(String.valueOf(position), true);
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
    }

}
