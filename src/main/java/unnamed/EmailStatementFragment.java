/*
 * Screen that requests an emailed deposit statement for the account shown in a ViewPager, limited
 * either by a transaction count or by a date range picked on a shared slide-in calendar. A send
 * tap runs validateInput, checks that an account and a network connection are available, and asks
 * AuthenticationManager for request id 1001; onAuthenticationComplete then hands the returned
 * builder to submitRequest, which enqueues the call. fromDate and toDate use 0 for an unset bound,
 * pickingFromDate routes each calendar pick to one of the two fields, and calendarVisible plus
 * animating track the calendar's slide state. Dates preset through arguments are kept when the
 * page changes; the others are cleared.
 */
package unnamed;

import com.lannedor.mbank.fragment.DepositCardPaymentFragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioButton;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.lannedor.mbank.MBankApplication;
import com.lannedor.mbank.databaseModel.AccountCard;
import com.lannedor.mbank.enums.SnackType;
import com.lannedor.mbank.network.BaseModel.BaseRequest;
import com.lannedor.mbank.network.request.EmailDepositStatementRequest;
import com.lannedor.mbank.sina.R;
import com.lannedor.mbank.view.CustomEditText;
import com.lannedor.mbank.view.CustomTextView;
import com.lannedor.mbank.view.PersianCalendarView;

import retrofit2.Call;
import retrofit2.Response;

public class EmailStatementFragment extends BaseFragment
        implements AuthenticationListener, ListFragmentListener {

    /**
     * -1 means no position came from arguments; setupPager replaces it with 0.
     */
    public int currentPosition = -1;

    public Handler handler;
    public DateSelectListener dateListener;
    public AccountCard accountCard;
    public Animation slideInAnimation;
    public Animation slideOutAnimation;

    public View toDateLayout;
    public View fromDateLayout;
    public CustomTextView fromDateText;
    public CustomTextView toDateText;

    public CustomEditText emailEditText;
    public CustomEditText countEditText;

    public ViewPager viewPager;
    public PersianCalendarView calendarView;
    public ImageButton deleteFromDateButton;
    public ImageButton deleteToDateButton;
    public RadioButton transactionCountRadio;
    public RadioButton dateRangeRadio;

    /**
     * Epoch milliseconds of each bound; 0 means unset, and every check below treats only values
     * above 0 as chosen.
     */
    public long fromDate = 0L;
    public long toDate = 0L;

    /**
     * Decides which field the next calendar pick fills; the from and to layouts set it just before
     * showing the calendar.
     */
    public boolean pickingFromDate = false;
    public boolean calendarVisible = false;
    /**
     * Stays true for 500 ms after each show or hide, and during that time onBackPressed consumes
     * the back press.
     */
    public boolean animating = false;

    /**
     * Set when a bound came from arguments; resetDateFilters leaves such a bound in place on page
     * changes.
     */
    public boolean hasFromDateArgument = false;
    public boolean hasToDateArgument = false;

    @Override
    public CharSequence getTitle() {
        return getString(R.string.email_balance_title);
    }

    @Override
    public CharSequence getSubtitle() {
        return null;
    }

    @Override
    public int getPageId() {
        return 1044;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Without arguments the position stays -1 and both bounds stay 0.
        if (getArguments() == null) return;

        if (getArguments().containsKey("current_position")) {
            currentPosition = getArguments().getInt("current_position", 0);
        }

        // One CalendarDate is reused for both labels, each time reset by setTimeInMillis before
        // formatting.
        CalendarDate calendarDate = new CalendarDate();

        if (getArguments().containsKey("date_range_from")) {
            fromDate = getArguments().getLong("date_range_from", 0);
            deleteFromDateButton.setVisibility(View.VISIBLE);
            calendarDate.setTimeInMillis(fromDate);
            fromDateText.setText(calendarDate.format());
            hasFromDateArgument = true;
        }

        if (getArguments().containsKey("date_range_to")) {
            toDate = getArguments().getLong("date_range_to", 0);
            deleteToDateButton.setVisibility(View.VISIBLE);
            calendarDate.setTimeInMillis(toDate);
            toDateText.setText(calendarDate.format());
            hasToDateArgument = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.email_balance_fragment, container, false);
    }

    @Override
    public void findViews() {

        viewPager = (ViewPager) findViewById(R.id.account_view_pager);
        toDateLayout = findViewById(R.id.statement_to_date_layout);
        fromDateLayout = findViewById(R.id.statement_from_date_layout);
        deleteFromDateButton = (ImageButton) findViewById(R.id.delete_from_date_button);
        deleteToDateButton = (ImageButton) findViewById(R.id.delete_to_date_button);
        toDateText = (CustomTextView) findViewById(R.id.to_date_text_view);
        fromDateText = (CustomTextView) findViewById(R.id.from_date_text_view);
        calendarView = (PersianCalendarView) findViewById(R.id.persian_calender_view);
        emailEditText = (CustomEditText) findViewById(R.id.email_address);
        countEditText = (CustomEditText) findViewById(R.id.statement_count);
        dateRangeRadio = (RadioButton) findViewById(R.id.radio_date_range_based);
        transactionCountRadio = (RadioButton) findViewById(R.id.radio_transaction_count_based);
    }

    @Override
    public void setupListeners() {
        super.setupListeners();

        findViewById(R.id.send).setOnClickListener(new ClickListenerWrapper(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSendClicked();
            }
        }));

        fromDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both layouts open the same calendar; only this flag tells onDateSelected which
                // bound to fill.
                pickingFromDate = true;
                showCalendarView();
            }
        });

        toDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickingFromDate = false;
                showCalendarView();
            }
        });

        deleteFromDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideCalendarView();
                // Clearing a bound returns it to 0, restores the placeholder label and hides its
                // own delete button, which is shown again only when the bound gets a value.
                fromDate = 0;
                fromDateText.setText(getString(R.string.history));
                deleteFromDateButton.setVisibility(View.GONE);
            }
        });

        deleteToDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideCalendarView();
                toDate = 0;
                toDateText.setText(getString(R.string.history));
                deleteToDateButton.setVisibility(View.GONE);
            }
        });

        // Handed to calendarView.initToday in setupCalendar; its onYearMonthChanged does nothing.
        dateListener = new DateSelectListener() {

            @Override
            public void onYearMonthChanged(int year, int month) {

            }

            @Override
            public void onDateSelected(CalendarDate date) {
                hideCalendarView();
                if (pickingFromDate) {
                    // The picked time is adjusted through DateUtils before it is shown and stored,
                    // and this changes the CalendarDate object passed in; the from bound and the
                    // to bound go through different adjustments.
                    date.setTimeInMillis(DateUtils.startOfDayPlusOne(date.getTimeInMillis()));
                    fromDateText.setText(date.format());
                    fromDate = date.getTimeInMillis();
                    deleteFromDateButton.setVisibility(View.VISIBLE);
                } else {
                    date.setTimeInMillis(DateUtils.endOfDay(date.getTimeInMillis()));
                    toDateText.setText(date.format());
                    toDate = date.getTimeInMillis();
                    deleteToDateButton.setVisibility(View.VISIBLE);
                }
            }
        };

        ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Switching pages points accountCard at the account with that index, refreshes the
                // toolbar title and clears bounds not preset by arguments, so a range picked for
                // one account is not sent for another.
                currentPosition = position;
                accountCard = AccountManager.getInstance().getAccount(currentPosition);
                baseActivity.setToolbarTitle(getTitle());
                resetDateFilters();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };

        viewPager.addOnPageChangeListener(onPageChangeListener);

        transactionCountRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking the other radio also fires its listener; acting only when isChecked
                // is true keeps the two handlers from undoing each other.
                if (isChecked) {
                    findViewById(R.id.statement_count_holder).setVisibility(View.VISIBLE);
                    findViewById(R.id.statement_date_range_view).setVisibility(View.GONE);
                }
            }
        });

        dateRangeRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    findViewById(R.id.statement_count_holder).setVisibility(View.GONE);
                    findViewById(R.id.statement_date_range_view).setVisibility(View.VISIBLE);
                }
            }
        });

        // Prefills the address stored by the last successful send, or an empty string when none is
        // saved.
        emailEditText.setText(PreferenceStore2.getString("saved_email", ""));
    }

    @Override
    public void onAuthenticationComplete(int requestId, BaseRequest.Builder builder, long traceNumber) {
        // 1001 is the request code used when asking for authentication before sending
        switch (requestId) {
            // Any other id is ignored; the builder returned by authentication becomes the base of
            // the statement request.
            case 1001:
                submitRequest(builder);
                break;
        }
    }

    @Override
    public void onCardInformationNotComplete(int requestId, long traceNumber) {

    }

    @Override
    public void onRegisterNotComplete(int requestId, long traceNumber) {
        SnackbarHelper.showDepositPromptFor(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupToolbar();
        setupPager();
        setupCalendar();
        setupEmailClick();

        // showCalendarView and hideCalendarView need these animations and this handler.
        slideInAnimation = AnimationUtils.loadAnimation(getBaseContext(), R.anim.slide_in_up);
        slideOutAnimation = AnimationUtils.loadAnimation(getBaseContext(), R.anim.slide_out_down);
        handler = new Handler();
    }

    public final void setupCalendar() {
        CalendarDate sampleDate = new CalendarDate();
        // The calendar opens on the current time with zero days added.
        sampleDate.setTimeInMillis(DateUtils.addDaysMillis(DateUtils.nowMillis(), 0));
        calendarView.initToday(getChildFragmentManager(), dateListener, null, sampleDate);
        calendarView.setBackgroundColor(ContextCompat.getColor(activityContext, R.color.colorSplashBackground));
        calendarView.setControllerVisible(true);
    }

    public final void setupEmailClick() {
        emailEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the email field closes the calendar if it is open.
                hideCalendarView();
            }
        });
    }

    /**
     * Builds one DepositCardPaymentFragment per account, passing each its index as "position". While
     * accounts are still loading it returns before setting an adapter, so accountCard stays unset.
     */
    public final void setupPager() {

        TabPagerAdapter tabPagerAdapter = new BalancePagerAdapter(getChildFragmentManager());
        // The refresh is requested before the loading check; while loading, no adapter is set,
        // which later makes onSendClicked return silently.
        AccountManager.getInstance().refresh(true, false, false);

        if (AccountManager.getInstance().isLoading()) return;

        for (int i = 0; i < AccountManager.getInstance().getAccountCount(); i++) {
            DepositCardPaymentFragment accountCardFragment = new DepositCardPaymentFragment();
            accountCardFragment.setCardStateListener(this);
            accountCardFragment.setFragmentCommandListener(resultBus);
            Bundle args = new Bundle();
            args.putInt("position", i);
            accountCardFragment.setArguments(args);
            tabPagerAdapter.addFragment(accountCardFragment);
        }

        viewPager.setAdapter(tabPagerAdapter);

        // With no position argument the first page is shown; a position from arguments is passed
        // to getAccount and setCurrentItem unchanged.
        if (currentPosition == -1) currentPosition = 0;

        accountCard = AccountManager.getInstance().getAccount(currentPosition);
        viewPager.setCurrentItem(currentPosition);

        int margin = getResources().getDimensionPixelSize(R.dimen.micro_padding);

        viewPager.setClipToPadding(false);
        // Side padding of nine margins with clipToPadding off lets neighbouring pages show at the
        // edges; with a micro_padding of 4 px that gives 36 px of padding on each side and an 8 px
        // gap between pages.
        viewPager.setPadding(margin * 9, 0, margin * 9, 0);
        viewPager.setPageMargin(margin * 2);
        // Keeps up to three pages on each side of the current one attached.
        viewPager.setOffscreenPageLimit(3);
    }

    public final void resetDateFilters() {
        hideCalendarView();

        // Bounds that came from arguments survive; only user-picked ones go back to 0 with the
        // placeholder label.
        if (!hasFromDateArgument) {
            fromDate = 0;
            fromDateText.setText(getString(R.string.history));
            deleteFromDateButton.setVisibility(View.GONE);
        }

        if (!hasToDateArgument) {
            toDate = 0;
            toDateText.setText(getString(R.string.history));
            deleteToDateButton.setVisibility(View.GONE);
        }
    }

    /**
     * Runs only after authentication for request id 1001 succeeds. Count mode relies on
     * validateInput having already required a positive digit string; one too long for an int is
     * refused here.
     */
    public final void submitRequest(BaseRequest.Builder requestBuilder) {
        // When offline it returns before startProgress, so no progress indicator is left running.
        if (!NetworkUtils.isConnected(getBaseContext(), anchorView)) return;

        startProgress();

        // Repeats the range check from validateInput because this method also runs after
        // re-authentication from onAuthenticationRequired; a from bound equal to the to bound is
        // rejected too.
        if (fromDate > 0 && toDate > 0 && fromDate >= toDate) {
            SnackbarHelper.showSnackbar(getBaseContext(), anchorView, 0, SnackType.ERROR, getString(R.string.invalid_time_range_error));
            hideLoading();
            return;
        }

        if (accountCard == null) {
            hideLoading();
            return;
        }

        EmailDepositStatementRequest.Builder builder = new EmailDepositStatementRequest.Builder(requestBuilder);

        // The offset is always 0, and the deposit number comes from the account shown in the
        // pager.
        builder.offset(0)
                .depositNumber(accountCard.getDepositNumber());

        // In date mode each bound is added only if set, so an unset bound is left off the request;
        // count mode sends the parsed count as the length instead.
        if (dateRangeRadio.isChecked()) {
            if (fromDate > 0) builder.fromDate(fromDate);
            if (toDate > 0) builder.toDate(toDate);
        } else {
            try {
                builder.length(Integer.parseInt(countEditText.getText().toString()));
            } catch (NumberFormatException e) {
                SnackbarHelper.showSnackbar(getBaseContext(), anchorView, 0, SnackType.ERROR, getString(R.string.invalid_count_error));
                hideLoading();
                return;
            }
        }

        if (MoneyFormatter.isValidEmail(emailEditText.getText())) {
            builder.toEmail(emailEditText.getText().toString());
        } else {
            SnackbarHelper.showSnackbar(MBankApplication.appContext, anchorView, 0, SnackType.ERROR, getString(R.string.wrong_email_address));
        }

        EmailDepositStatementRequest request = builder.build();

        ApiClient3.getInstance()
                .create(EmailStatementService.class)
                .emailDepositStatement(request)
                .enqueue(new ApiCallback3<BaseResponse>(getBaseActivity(), "email_deposit_statement", true) {
                    @Override
                    public void onRequestStarted(Call<BaseResponse> call) {

                    }

                    @Override
                    public void onSuccess(Call<BaseResponse> call, Response<BaseResponse> response) {

                        // The address is stored trimmed, and only after a successful response, so
                        // a failed send does not replace the saved address.
                        PreferenceStore2.putString("saved_email", emailEditText.getText().toString().trim());

                        SnackbarHelper.showSnackbar(MBankApplication.appContext, anchorView, 0, SnackType.INFO, getString(R.string.email_has_been_sent_successfully));
                    }

                    @Override
                    public void onFailure(Call<BaseResponse> call, Throwable t) {

                    }

                    @Override
                    public void onAuthenticationRequired(Call<BaseResponse> call, Response<BaseResponse> response) {
                        // Asking again with id 1001 means a successful re-authentication runs
                        // submitRequest again from the start.
                        AuthenticationManager.getInstance().requestAuthentication(EmailStatementFragment.this, 1001);
                    }

                    @Override
                    public void onSessionExpired(Call<BaseResponse> call, Response<BaseResponse> response) {
                        AuthenticationManager.getInstance().resetSession();
                    }

                    @Override
                    public void onResponseError(Call<BaseResponse> call, Response<BaseResponse> response) {

                    }

                    @Override
                    public void onServerError(Call<BaseResponse> call, Response<BaseResponse> response, String message) {

                    }
                });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen closes an open calendar.
        if (calendarVisible) {
            hideCalendarView();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back is consumed both while the calendar is open and during the 500 ms after a show or
        // hide; in the second case hideCalendarView may find the calendar already closed and do
        // nothing.
        if (calendarVisible || animating) {
            hideCalendarView();
            return true;
        }
        return super.onBackPressed();
    }

    public final void showCalendarView() {
        // The keyboard is hidden even when the calendar is already open.
        KeyboardUtil.hideKeyboard(getBaseActivity());
        if (calendarVisible) return;
        animating = true;
        calendarView.startAnimation(slideInAnimation);
        calendarView.setVisibility(View.VISIBLE);
        calendarVisible = true;

        // Clears animating after a fixed 500 ms, whatever the length of the animation itself.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                animating = false;
            }
        }, 500);
    }

    public final void hideCalendarView() {
        // Does nothing when the calendar is already hidden, so callers need not check
        // calendarVisible first.
        if (!calendarVisible) return;
        animating = true;
        calendarView.startAnimation(slideOutAnimation);
        calendarView.setVisibility(View.GONE);
        calendarVisible = false;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                animating = false;
            }
        }, 500);
    }

    @Override
    public void onCardStateChanged(int requestId, boolean connected) {

    }

    public final boolean validateInput() {

        // Checks run in a fixed order and stop at the first failure, each showing its own message
        // and calling hideLoading.
        if (emailEditText.getText().length() == 0) {
            SnackbarHelper.showSnackbar(getBaseContext(), anchorView, 0, SnackType.ERROR, getString(R.string.error_fill_email));
            hideLoading();
            return false;
        }

        String email = emailEditText.getText().toString();
        String pattern = "\\b[\\w.%-]+@[-.\\w]+\\.[A-Za-z]{2,4}\\b";

        if (!email.matches(pattern)) {
            SnackbarHelper.showSnackbar(getBaseContext(), anchorView, 0, SnackType.ERROR, getString(R.string.invalid_email_error));
            hideLoading();
            return false;
        }

        // A reversed or equal range is reported before the missing-bound checks, and only in date
        // mode, since count mode ignores the dates.
        if (dateRangeRadio.isChecked() && fromDate > 0 && toDate > 0 && fromDate >= toDate) {
            SnackbarHelper.showSnackbar(getBaseContext(), anchorView, 0, SnackType.ERROR, getString(R.string.invalid_time_range_error));
            hideLoading();
            return false;
        }

        if (dateRangeRadio.isChecked()) {

            // Date mode needs both bounds here, although submitRequest would also accept a single
            // one.
            if (fromDate == 0) {
                SnackbarHelper.showSnackbar(getBaseContext(), anchorView, 0, SnackType.ERROR, getString(R.string.invalid_start_time_error));
                hideLoading();
                return false;
            }

            if (toDate == 0) {
                SnackbarHelper.showSnackbar(getBaseContext(), anchorView, 0, SnackType.ERROR, getString(R.string.invalid_end_time_error));
                hideLoading();
                return false;
            }

        } else {

            // Count mode ignores the dates and needs a non-empty, valid count.
            if (countEditText.getText().length() == 0) {
                SnackbarHelper.showSnackbar(getBaseContext(), anchorView, 0, SnackType.ERROR, getString(R.string.error_fill_transaction_count));
                hideLoading();
                return false;
            }

            if (!isValidCount(countEditText.getText().toString())) {
                SnackbarHelper.showSnackbar(getBaseContext(), anchorView, 0, SnackType.ERROR, getString(R.string.invalid_count_error));
                hideLoading();
                return false;
            }
        }

        return true;
    }

    private boolean isValidCount(String text) {
        // The regex refuses an empty string, signs, leading zeros and zero itself, so "007" and
        // "0" fail; parseInt then refuses values above Integer.MAX_VALUE, such as "2147483648".
        if (!text.matches("[1-9][0-9]*")) return false;
        try {
            Integer.parseInt(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public final void onSendClicked() {

        // Validation comes first, so input errors are shown even when no account has loaded; a
        // null accountCard then returns without any message.
        if (!validateInput()) return;

        if (accountCard == null) return;

        // Authentication is requested only when connected; its success arrives in
        // onAuthenticationComplete with id 1001.
        if (NetworkUtils.isConnected(MBankApplication.appContext, anchorView)) {
            AuthenticationManager.getInstance().requestAuthentication(this, 1001);
        }
    }

}
