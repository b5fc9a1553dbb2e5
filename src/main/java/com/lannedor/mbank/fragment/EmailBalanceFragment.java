/*
 * Requests an e-mailed deposit statement for the card chosen in a swipeable pager, covering either
 * a date range or a number of entries. The pager holds one card page per account known to
 * AccountManager, and swiping changes selectedCard. Days come from a sliding calendar and go into
 * fromDate and toDate, where 0 means unset. On submit, validateInput checks the form, then
 * authentication is started with service code 1001. onAuthenticationComplete receives the privacy
 * info for that code and passes it to sendStatementRequest, which builds and enqueues the API
 * call.
 */
package com.lannedor.mbank.fragment;

import androidx.core.content.ContextCompat;
import android.os.Bundle;
import android.os.Handler;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioButton;
import com.google.android.material.snackbar.Snackbar;

import com.lannedor.mbank.MBankApplication;
import com.lannedor.mbank.component.AppPageFragment;
import com.lannedor.mbank.databaseModel.AccountCard;
import com.lannedor.mbank.enums.SnackType;
import com.lannedor.mbank.network.BaseModel.BaseRequest;
import com.lannedor.mbank.network.request.EmailDepositStatementRequest;
import com.lannedor.mbank.view.CustomEditText;
import com.lannedor.mbank.view.CustomTextView;
import com.lannedor.mbank.view.PersianCalendarView;
import com.veldetor.payboom.R;
import com.rd.PageIndicatorView;

import retrofit2.Call;
import retrofit2.Response;

import unnamed.CancelCallback;
import unnamed.ClickListenerWrapper;
import unnamed.EmailDepositStatementResponse;
import unnamed.ApiServiceFactory;
import unnamed.BankApi;
import unnamed.NetworkUtils;
import unnamed.PreferenceStore2;
import unnamed.SnackUtil;
import unnamed.AmountFormatter;
import unnamed.DateUtil;
import unnamed.CardPagerAdapter;
import unnamed.AccountManager;
import com.lannedor.mbank.common.AuthenticationManager;
import unnamed.PersianDate;
import unnamed.ListFragmentListener;
import unnamed.ApiCallback3;
import com.lannedor.mbank.interfaces.AuthenticationListener;
import unnamed.CalendarDayListener;

/**
 * Requests a deposit statement by e-mail for the selected card,
 * either for a date range or for a number of entries.
 */
public class EmailBalanceFragment extends AppPageFragment
        implements ListFragmentListener, AuthenticationListener {
    private ViewPager viewPager;
    private PageIndicatorView indicator;
    private ImageButton clearToDateButton;
    private ImageButton clearFromDateButton;
    private CustomTextView fromDateText;
    private CustomTextView toDateText;
    private PersianCalendarView calendarView;
    private View fromDateLayout;
    private View toDateLayout;
    /**
     * Tells the shared calendar listener which field a picked day belongs to: true for the start
     * date, false for the end date.
     */
    private boolean selectingFromDate;
    private Animation slideInAnimation;
    private Animation slideOutAnimation;
    private RadioButton dateRangeRadioButton;
    private RadioButton lengthRadioButton;
    private boolean calendarVisible;
    /**
     * -1 means no position was passed in; setupPager turns it into 0 before reading a card.
     */
    private int selectedPosition = -1;
    private AccountCard selectedCard;
    private CustomEditText emailEdit;
    private CalendarDayListener calendarListener;
    /**
     * Stays true for 500 ms after each show or hide, so handleBackPress can swallow back presses
     * while the slide animation runs.
     */
    private boolean calendarAnimating;
    private Handler handler;
    private CancelCallback cancelListener;
    /**
     * Epoch milliseconds of the chosen days; 0 marks a date as unset, and both validation and
     * request building test for > 0.
     */
    private long toDate = 0, fromDate = 0;
    private CustomEditText lengthEdit;
    /**
     * Dates passed in as arguments survive a card change; resetUnsetDates clears only the dates
     * that lack these flags.
     */
    private boolean hasFromDateArgument;
    private boolean hasToDateArgument;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_email_statement, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The pager and calendar are built here, after the base class has bound the views they
        // use.
        onDataLoaded();
        setupPager();
        setupCalendar();
        slideInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_up);
        slideOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_down);
        handler = new Handler();
    }

    @Override
    protected void readArguments() {
        super.readArguments();
        // Without arguments the fragment keeps its defaults: no preselected card and both dates
        // unset.
        if (getArguments() == null) {
            return;
        }

        if (getArguments().containsKey("current_position")) {
            selectedPosition = getArguments().getInt("current_position", 0);
        }

        // One PersianDate is reused to format both dates, since each branch sets its time before
        // formatting.
        PersianDate persianDate = new PersianDate();

        if (getArguments().containsKey("date_range_from")) {
            fromDate = getArguments().getLong("date_range_from", 0);
            // Writes straight into the date views, so bindViews must already have run when this
            // method is called.
            clearFromDateButton.setVisibility(View.VISIBLE);
            persianDate.setTimeInMillis(fromDate);
            fromDateText.setText(persianDate.getFormattedDate());
            hasFromDateArgument = true;
        }

        if (getArguments().containsKey("date_range_to")) {
            toDate = getArguments().getLong("date_range_to", 0);
            clearToDateButton.setVisibility(View.VISIBLE);
            persianDate.setTimeInMillis(toDate);
            toDateText.setText(persianDate.getFormattedDate());
            hasToDateArgument = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the calendar so it is not left open when the fragment comes back.
        if (calendarVisible) {
            hideCalendar();
        }
    }

    @Override
    protected void bindViews() {
        viewPager = (ViewPager) findViewById(R.id.fragment_height_dynamic_view_pager);
        indicator = (PageIndicatorView) findViewById(R.id.page_indicator_view);
        toDateLayout = findViewById(R.id.to_date);
        fromDateLayout = findViewById(R.id.from_date);
        clearFromDateButton = (ImageButton) findViewById(R.id.clear_from);
        clearToDateButton = (ImageButton) findViewById(R.id.clear_to);
        toDateText = (CustomTextView) findViewById(R.id.end_date_text);
        fromDateText = (CustomTextView) findViewById(R.id.start_date_text);
        calendarView = (PersianCalendarView) findViewById(R.id.calendar_view);
        emailEdit = (CustomEditText) findViewById(R.id.email);
        lengthEdit = (CustomEditText) findViewById(R.id.length);
        dateRangeRadioButton = (RadioButton) findViewById(R.id.date_range_radio_btn);
        lengthRadioButton = (RadioButton) findViewById(R.id.length_radio_btn);
    }

    private void setupPager() {

        CardPagerAdapter adapter = new CardPagerAdapter(getChildFragmentManager());
        // The account list is refreshed before it is counted, so the pager gets one page per
        // current account.
        AccountManager.getInstance().refresh(true, false, false);
        // With no accounts the adapter is never set and selectedCard stays null;
        // sendStatementRequest then returns early on a null card.
        if (AccountManager.getInstance().isEmpty()) {
            return;
        }
        for (int i = 0; i < AccountManager.getInstance().getCount(); i++) {
            // Each page learns its card index through the "position" argument and reports card
            // state back to this fragment.
            DepositCardPaymentFragment fragment = new DepositCardPaymentFragment();
            fragment.setCardStateListener(this);
            fragment.setFragmentCommandListener(presenterHolder);
            Bundle bundle = new Bundle();
            bundle.putInt("position", i);
            fragment.setArguments(bundle);
            adapter.addFragment(fragment);
        }
        viewPager.setAdapter(adapter);
        if (selectedPosition == -1) {
            selectedPosition = 0;
        }
        selectedCard = AccountManager.getInstance().getCard(selectedPosition);

        viewPager.setCurrentItem(selectedPosition);

        // The side padding is nine margins and the gap is two margins. With clipToPadding off, the
        // neighbouring cards show at the edges around the centred card.
        int pageMargin = getResources().getDimensionPixelSize(R.dimen.card_pager_margin);
        viewPager.setClipToPadding(false);
        viewPager.setPadding(pageMargin * 9, 0, pageMargin * 9, 0);
        viewPager.setPageMargin(pageMargin * 2);
        // Keeps up to three pages on each side alive, so nearby card fragments are not rebuilt
        // while swiping.
        viewPager.setOffscreenPageLimit(3);
        indicator.setViewPager(viewPager);
        indicator.setSelectedColor(getActivity().getResources().getColor(com.lannedor.checkversion.R.color.colorPrimary));
        indicator.setUnselectedColor(getActivity().getResources().getColor(R.color.indicator_text));

    }

    @Override
    protected void setupListeners() {
        super.setupListeners();

        // Submitting goes through validation and then authentication. The request itself is only
        // sent from onAuthenticationComplete.
        findViewById(R.id.btn_done).setOnClickListener(new ClickListenerWrapper(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitRequest();
            }
        }));

        fromDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectingFromDate = true;
                showCalendar();
            }
        });
        toDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectingFromDate = false;
                showCalendar();
            }
        });

        clearFromDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The calendar is closed before clearing, so a half-made choice cannot later
                // overwrite the cleared date.
                hideCalendar();
                fromDate = 0;
                fromDateText.setText(getString(R.string.un_set_date));
                clearFromDateButton.setVisibility(View.GONE);
            }
        });

        clearToDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideCalendar();
                toDate = 0;
                toDateText.setText(getString(R.string.un_set_date));
                clearToDateButton.setVisibility(View.GONE);
            }
        });

        calendarListener = new CalendarDayListener() {
            @Override
            public void onDaySelected(PersianDate persianDate) {
                // The day is clamped to the start of the day for the from date and the end of the
                // day for the to date. Picking the same day for both therefore gives fromDate <
                // toDate and passes the fromDate >= toDate check.
                hideCalendar();
                if (selectingFromDate) {
                    persianDate.setTimeInMillis(DateUtil.startOfDay(persianDate.getTimeInMillis()));
                    fromDateText.setText(persianDate.getFormattedDate());
                    fromDate = persianDate.getTimeInMillis();
                    clearFromDateButton.setVisibility(View.VISIBLE);
                } else {
                    persianDate.setTimeInMillis(DateUtil.endOfDay(persianDate.getTimeInMillis()));
                    toDateText.setText(persianDate.getFormattedDate());
                    toDate = persianDate.getTimeInMillis();
                    clearToDateButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onMonthChanged(int year, int month) {

            }
        };

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Changing the card updates the toolbar title and drops any dates the user picked
                // for the previous card.
                selectedPosition = position;
                selectedCard = AccountManager.getInstance().getCard(selectedPosition);
                activity.setToolbarTitle(getTitleText());
                resetUnsetDates();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        cancelListener = new CancelCallback() {
            @Override
            public void onCanceled() {

            }
        };

        lengthRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the newly checked button acts; the unchecked one also fires with false, and
                // ignoring that avoids toggling the panels twice.
                if (isChecked) {
                    findViewById(R.id.content_length).setVisibility(View.VISIBLE);
                    findViewById(R.id.content_date_range).setVisibility(View.GONE);
                }
            }
        });

        dateRangeRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    findViewById(R.id.content_length).setVisibility(View.GONE);
                    findViewById(R.id.content_date_range).setVisibility(View.VISIBLE);
                }
            }
        });

        // Prefills the address saved by the last successful request, or leaves it empty if none
        // was saved.
        emailEdit.setText(PreferenceStore2.getString("saved_email", ""));
    }

    private void submitRequest() {
        if (!validateInput()) {
            return;
        }
        // Service code 1001 ties this authentication to the branch in onAuthenticationComplete
        // that sends the statement request.
        if (NetworkUtils.checkConnection(MBankApplication.appContext, contentView)) {
            AuthenticationManager.getInstance().generalAuthentication(this, 1001);
        }
    }

    private void sendStatementRequest(BaseRequest.Builder privacyInfo) {
        // The connection is checked again because authentication may finish some time after
        // submit.
        if (!NetworkUtils.checkConnection(getActivity(), contentView)) {
            return;
        }
        // Every early return after this point calls resetActivityState.
        startProgress();
        // Repeats the order check from validateInput on the values held now. For example, from at
        // the start of the 10th and to at the end of the 9th is rejected.
        if (fromDate > 0 && toDate > 0) {
            if (fromDate >= toDate) {
                SnackUtil.show(getActivity(), contentView, Snackbar.LENGTH_LONG, SnackType.ERROR, getString(R.string.bigger_from_date_msg));
                resetActivityState();
                return;
            }
        }
        if (selectedCard == null) {
            resetActivityState();
            return;
        }
        // The builder is based on the privacy info from authentication, and the statement always
        // starts at offset 0.
        EmailDepositStatementRequest.Builder builder = new EmailDepositStatementRequest.Builder(privacyInfo);
        builder
                .offset(0)
                .depositNumber(selectedCard.getDepositNumber());
        // Range mode sends only the dates that are set. Otherwise the entry count from lengthEdit
        // is sent.
        if (dateRangeRadioButton.isChecked()) {
            if (fromDate > 0) {
                builder.fromDate(fromDate);
            }
            if (toDate > 0) {
                builder.toDate(toDate);
            }
        } else {
            // validateInput only accepts digit strings with no leading zero, but a value such as
            // "99999999999" is still too large for an int. parseInt throws, and that is reported
            // as a format error here.
            try {
                builder.length(Integer.parseInt(lengthEdit.getText().toString()));
            } catch (NumberFormatException e) {
                SnackUtil.show(getActivity(), contentView, Snackbar.LENGTH_LONG, SnackType.ERROR, getString(R.string.length_format_error));
                resetActivityState();
                return;
            }
        }
        // The address is added to the builder only when this check passes.
        if (AmountFormatter.isValid(emailEdit.getText())) {
            builder.toEmail(emailEdit.getText().toString());
        } else {
            SnackUtil.show(MBankApplication.appContext, contentView, Snackbar.LENGTH_LONG, SnackType.ERROR, getString(R.string.invalid_email_format_error));
        }

        EmailDepositStatementRequest request = builder.build();
        ApiServiceFactory.getInstance().createService(BankApi.class).emailDepositStatement(request).enqueue(new ApiCallback3<EmailDepositStatementResponse>(getBaseActivity(), "email_deposit_statement", true) {
            @Override
            public void onStarted(Call<EmailDepositStatementResponse> call) {

            }

            @Override
            public void onSuccess(Call<EmailDepositStatementResponse> call, Response<EmailDepositStatementResponse> response) {
                // The trimmed address is kept under "saved_email", which setupListeners reads to
                // prefill the field next time.
                PreferenceStore2.putString("saved_email", emailEdit.getText().toString().trim());
                SnackUtil.show(MBankApplication.appContext, contentView, Snackbar.LENGTH_LONG, SnackType.INFO, getString(R.string.statement_request_result_msg));
            }

            @Override
            public void onAuthorizationRequired(Call<EmailDepositStatementResponse> call, Response<EmailDepositStatementResponse> response) {
                // Starts authentication again with the same code 1001, so a successful retry comes
                // back through onAuthenticationComplete and resends the request.
                AuthenticationManager.getInstance().generalAuthentication(EmailBalanceFragment.this, 1001);
            }

            @Override
            public void onServerError(Call<EmailDepositStatementResponse> call, Response<EmailDepositStatementResponse> response) {

            }

            @Override
            public void onFailure(Call<EmailDepositStatementResponse> call, Throwable t) {

            }

            @Override
            public void onError(Call<EmailDepositStatementResponse> call, Response<EmailDepositStatementResponse> response, String category) {

            }

            @Override
            public void onAuthorizationRejected(Call<EmailDepositStatementResponse> call, Response<EmailDepositStatementResponse> response) {
                // A rejected authorization clears the kept passwords so the next submit starts
                // fresh.
                AuthenticationManager.getInstance().removeAllPasswords();
            }
        });
    }

    private void setupCalendar() {
        PersianDate today = new PersianDate();
        // Adding zero days leaves the value at today, which initToday uses as the calendar's
        // current day.
        today.setTimeInMillis(DateUtil.addDays(DateUtil.today(), 0));
        // The listener given here is the calendarListener field, which routes picked days into
        // fromDate or toDate.
        calendarView.initToday(getChildFragmentManager(), calendarListener, null, today);
        calendarView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.main_background));
        calendarView.setControllerVisible(true);
    }

    private void resetUnsetDates() {
        hideCalendar();
        // Only dates that did not come from the fragment arguments are cleared, back to 0 with the
        // unset label.
        if (!hasFromDateArgument) {
            fromDate = 0;
            fromDateText.setText(getString(R.string.un_set_date));
            clearFromDateButton.setVisibility(View.GONE);
        }
        if (!hasToDateArgument) {
            toDate = 0;
            toDateText.setText(getString(R.string.un_set_date));
            clearToDateButton.setVisibility(View.GONE);
        }
    }

    private boolean validateInput() {

        // An empty address and a badly formed one get different messages. Each failure shows a
        // snackbar, calls resetActivityState and returns false.
        if (emailEdit.getText().length() == 0) {
            SnackUtil.show(getActivity(), contentView, Snackbar.LENGTH_LONG, SnackType.ERROR, getString(R.string.empty_email_error));
            resetActivityState();
            return false;
        } else if (!emailEdit.getText().toString().matches("\\b[\\w.%-]+@[-.\\w]+\\.[A-Za-z]{2,4}\\b")) {
            SnackUtil.show(getActivity(), contentView, Snackbar.LENGTH_LONG, SnackType.ERROR, getString(R.string.wrong_email_format_error));
            resetActivityState();
            return false;
        }
        if (dateRangeRadioButton.isChecked()) {
            // If both dates are unset, the fromDate == 0 branch is reached first, so the user sees
            // the missing-start-date message.
            if (fromDate > 0 && toDate > 0) {
                if (fromDate >= toDate) {
                    SnackUtil.show(getActivity(), contentView, Snackbar.LENGTH_LONG, SnackType.ERROR, getString(R.string.bigger_from_date_msg));
                    resetActivityState();
                    return false;
                }
            } else if (fromDate == 0) {
                SnackUtil.show(getActivity(), contentView, Snackbar.LENGTH_LONG, SnackType.ERROR, getString(R.string.empty_from_date));
                resetActivityState();
                return false;
            } else if (toDate == 0) {
                SnackUtil.show(getActivity(), contentView, Snackbar.LENGTH_LONG, SnackType.ERROR, getString(R.string.empty_until_date));
                resetActivityState();
                return false;
            }
        } else {
            if (lengthEdit.getText().length() == 0) {
                SnackUtil.show(getActivity(), contentView, Snackbar.LENGTH_LONG, SnackType.ERROR, getString(R.string.empty_length_error));
                resetActivityState();
                return false;
            } else if (!lengthEdit.getText().toString().matches("[1-9][0-9]*")) {
                SnackUtil.show(getActivity(), contentView, Snackbar.LENGTH_LONG, SnackType.ERROR, getString(R.string.length_format_error));
                resetActivityState();
                return false;
            }
        }
        return true;
    }


    @Override
    public int getTitleResId() {
        return 1044;
    }

    @Override
    public CharSequence getTitleText() {
        return getString(R.string.email_statement_title);
    }

    @Override
    public CharSequence getFooterText() {
        return null;
    }

    @Override
    public void onAuthenticationComplete(int serviceCode, BaseRequest.Builder privacyInfo, long id) {
        // Only results for code 1001 are handled, so results for other codes are ignored here.
        if (serviceCode == 1001) {
            sendStatementRequest(privacyInfo);
        }
    }

    @Override
    public void onCardInformationNotComplete(int serviceCode, long id) {

    }

    @Override
    public void onRegisterNotComplete(int serviceCode, long id, AppPageFragment fragment) {
        // Shows a snackbar error when registration is not complete.
        SnackUtil.showError(this);
    }

    @Override
    public void onCardStateChanged(int position, boolean isActive) {
    }

    private void showCalendar() {

        // Returns early if the calendar is already shown, so a second tap on a date field does not
        // replay the animation.
        if (calendarVisible) {
            return;
        }
        calendarAnimating = true;
        calendarView.startAnimation(slideInAnimation);
        calendarView.setVisibility(View.VISIBLE);
        calendarVisible = true;
        // Clears calendarAnimating after 500 ms, which is the window handleBackPress treats as the
        // animation.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                calendarAnimating = false;
            }
        }, 500);

    }

    private void hideCalendar() {

        // Returns early if the calendar is already hidden, so the clear buttons and page changes
        // can call this at any time.
        if (!calendarVisible) {
            return;
        }

        calendarAnimating = true;
        calendarView.startAnimation(slideOutAnimation);
        calendarView.setVisibility(View.GONE);
        calendarVisible = false;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                calendarAnimating = false;
            }
        }, 500);
    }

    @Override
    public boolean handleBackPress() {
        // While the calendar is open, or during the 500 ms after it moves, back is consumed and
        // only closes the calendar. A back press right after hiding is therefore swallowed,
        // because hideCalendar returns early once the calendar is hidden.
        if (!calendarVisible && !calendarAnimating) {
            return super.handleBackPress();
        }
        hideCalendar();
        return true;
    }
}
