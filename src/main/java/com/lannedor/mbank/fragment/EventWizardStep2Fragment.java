/*
 * Edits the shared regular event's title, start date, execute time, amount and repeat period. When
 * the view is created, loadEventData copies the event's saved values into the fields and radios.
 * After that, setupCalendar prepares a picker that slides in over the next button while the date
 * field has focus. Chosen days must be later than today and are moved to 08:00. The radio group
 * and a count dialog keep period and periodCount up to date. submitEvent checks the fields in a
 * fixed order, writes every value back to the shared event and calls onStep2Completed.
 */
package com.lannedor.mbank.fragment;

import android.content.Context;
import android.os.Bundle;
import androidx.appcompat.widget.AppCompatRadioButton;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lannedor.mbank.MBankApplication;
import com.lannedor.mbank.component.AppPageFragment;
import com.lannedor.mbank.databaseModel.RegularEvent;
import com.lannedor.mbank.enums.FontType;
import com.lannedor.mbank.enums.SnackType;
import com.lannedor.mbank.enums.TimeShowType;
import com.lannedor.mbank.view.CustomButton;
import com.lannedor.mbank.view.CustomEditText;
import com.lannedor.mbank.view.CustomTextView;
import com.lannedor.mbank.view.PersianCalendarView;
import com.veldetor.payboom.R;

import java.util.Calendar;

import unnamed.SnackUtil;
import unnamed.AmountFormatter;
import unnamed.DateUtil;
import unnamed.AppUtils;
import unnamed.PeriodCountDialog;
import androidx.core.content.ContextCompat;
import com.google.android.material.snackbar.Snackbar;
import unnamed.Logger;
import unnamed.AmountTextWatcher;
import unnamed.PersianDate;
import unnamed.SettingManager;
import unnamed.CalendarDayListener;
import unnamed.PeriodCountListener;
import unnamed.OnCardSelectedListener;

public class EventWizardStep2Fragment extends AppPageFragment
{
	private OnCardSelectedListener stepListener;
	private PersianCalendarView calendarView;
	private AppCompatRadioButton periodTwoRadio, periodFourRadio,
			periodCountRadio;
	private CustomButton  nextButton;
	private CustomTextView infoText;
	private Animation slideInAnimation, slideOutAnimation;
	private CustomEditText dateEdit;
	private CustomEditText titleEdit;
	private CustomEditText amountEdit;
	private InputMethodManager inputMethodManager;
	/**
	 * Created in loadEventData, replaced by the normalized day in onDaySelected, and read only by
	 * submitEvent. That happens once the date field is non-empty, either restored or picked.
	 */
	private PersianDate selectedDate;
	/**
	 * Set from DateUtil.getCurrentTimeMillis in setupCalendar; days on or before it are rejected.
	 */
	private PersianDate todayDate;
	private CustomEditText timeEdit;
	private RadioGroup periodGroup;

	/**
	 * Guards showCalendar and hideCalendar so their animations do not replay, and tells
	 * handleBackPress whether a back press should just close the picker.
	 */
	private boolean calendarVisible = false;
	private CalendarDayListener dayListener;
	private PeriodCountListener countListener;

	/**
	 * Filled by submitEvent from the time field and accepted only from 1 to 240 inclusive.
	 */
	private int executeTime;
	/**
	 * The default of 2 with count 1 matches the two radio. The four radio sets 4, and choosing a
	 * custom count sets 5.
	 */
	private int period = 2;
	private int periodCount = 1;

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.event_wizard_step2, container, false);
	}

	@Override public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// ADJUST_RESIZE makes the window shrink when the keyboard opens, so the form can stay
		// visible above it.
		getActivity().getWindow()
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		slideInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_up);
		slideOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_down);

		// The English or default accepted-bills text is chosen from the language setting rather
		// than the device locale.
		infoText.setText(getString(SettingManager.getInstance().isEnglish() ? R.string.en_accepted_bills : R.string.accepted_bills));

		// Fields are filled before the calendar is set up and before focus moves to the title,
		// which then opens the keyboard.
		loadEventData();
		setupCalendar();
		titleEdit.requestFocus();
		inputMethodManager.showSoftInput(titleEdit, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * Fields are filled only for positive saved values, so zeros from a fresh event leave them
	 * empty. With a count of 1, period 4 or 2 checks the matching radio; any other period checks
	 * none and keeps the defaults. A saved count above 1 is restored; for example period 5, count
	 * 3 checks the custom radio labelled "3" plus the time string.
	 */
	private void loadEventData()
	{
		RegularEvent regularEvent = RegularEventWizardFragment.regularEvent;
		titleEdit.setText(regularEvent.getTitle());

		selectedDate = new PersianDate();

		if (regularEvent.getExecuteStartDate() > 0)
		{
			selectedDate.setTimeInMillis(regularEvent.getExecuteStartDate());
			dateEdit.setText(selectedDate.getFormattedDate());
		}

		// The time is shown as a plain integer, the same form submitEvent parses back.
		if (regularEvent.getExecuteTime() > 0)
			timeEdit.setText(String.valueOf(regularEvent.getExecuteTime()));

		if (regularEvent.getAmount() > 0)
			amountEdit.setText(String.valueOf(regularEvent.getAmount()));

		if (regularEvent.getPeriodCount() == 1)
		{
			if (regularEvent.getPeriod() == 4)
				periodFourRadio.setChecked(true);
			else if (regularEvent.getPeriod() == 2)
				periodTwoRadio.setChecked(true);
		}
		else
		{
			// A new event has count 0 and keeps the defaults; a saved custom count is restored.
			if (regularEvent.getPeriodCount() > 1)
			{
				period = regularEvent.getPeriod();
				periodCount = regularEvent.getPeriodCount();
			}
			periodCountRadio.setChecked(true);
			periodCountRadio.setText(periodCount + " " + getString(R.string.time));
		}

	}

	@Override protected void readArguments()
	{
		super.readArguments();
	}

	/**
	 * The calendar receives dayListener, which is only assigned in setupListeners, so that must
	 * have run before this.
	 */
	private void setupCalendar()
	{
		todayDate = new PersianDate();
		todayDate.setTimeInMillis(DateUtil.getCurrentTimeMillis());
		calendarView.initToday(getChildFragmentManager(), dayListener, todayDate, null);
		calendarView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
		calendarView.setControllerVisible(true);
	}

	@Override protected void bindViews()
	{
		titleEdit = (CustomEditText) contentView.findViewById(R.id.et_event_name);
		timeEdit = (CustomEditText) contentView.findViewById(R.id.et_time_in_minute);
		amountEdit = (CustomEditText) contentView.findViewById(R.id.et_amount);
		dateEdit = (CustomEditText) contentView.findViewById(R.id.et_date);
		infoText = (CustomTextView) contentView.findViewById(R.id.tv_info);
		nextButton = (CustomButton) contentView.findViewById(R.id.btn_next);
		calendarView = (PersianCalendarView) contentView.findViewById(R.id.cv_calendar);
		periodGroup = (RadioGroup) contentView.findViewById(R.id.rg_period);
		periodFourRadio = (AppCompatRadioButton) contentView.findViewById(R.id.rb_number_four);
		periodTwoRadio = (AppCompatRadioButton) contentView.findViewById(R.id.rb_number_two);
		periodCountRadio = (AppCompatRadioButton) contentView.findViewById(R.id.rb_others);

		periodFourRadio.setTypeface(MBankApplication.getTypeface(FontType.NORMAL));
		periodTwoRadio.setTypeface(MBankApplication.getTypeface(FontType.NORMAL));
		periodCountRadio.setTypeface(MBankApplication.getTypeface(FontType.NORMAL));
	}

	@Override protected void setupListeners()
	{
		super.setupListeners();
		// Focus on the date field hides the keyboard and opens the calendar, and losing focus
		// closes it, so dates arrive only through calendar picks.
		dateEdit.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override public void onFocusChange(View v, boolean hasFocus)
			{
				if (hasFocus)
				{
					AppUtils.hideKeyboard(getActivity());
					showCalendar();
				}
				else
					hideCalendar();
			}
		});

		// Tapping any other text field closes the calendar if it is open.
		titleEdit.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				hideCalendar();
			}
		});

		timeEdit.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				hideCalendar();
			}
		});

		amountEdit.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				hideCalendar();
			}
		});

		// The keyboard's Next action on the title jumps straight to the date field with the
		// calendar showing.
		titleEdit.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				if (actionId == EditorInfo.IME_ACTION_NEXT)
				{
					AppUtils.hideKeyboard(getActivity());
					showCalendar();
					dateEdit.requestFocus();
					return true;
				}
				return false;
			}
		});

		// Any change to the date text, including the setText after a day pick, moves focus to the
		// time field and asks for the keyboard.
		dateEdit.addTextChangedListener(new TextWatcher()
		{
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override public void afterTextChanged(Editable s)
			{
				timeEdit.requestFocus();
				inputMethodManager.showSoftInput(timeEdit, InputMethodManager.SHOW_IMPLICIT);
			}
		});

		// Done on the amount field submits directly, the same as the next button.
		amountEdit.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				if (actionId == EditorInfo.IME_ACTION_DONE)
				{
					submitEvent();
					return true;
				}
				return false;
			}
		});

		// The amount text is reformatted as it is typed, so submitEvent reads it back through
		// AmountFormatter.parseAmount rather than Integer.parseInt.
		amountEdit.addTextChangedListener(new AmountTextWatcher(amountEdit));

		nextButton.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				// Without a listener the press is ignored, because submitEvent ends by calling
				// stepListener.
				if (stepListener == null)
					return;
				submitEvent();
			}
		});

		// Any pick closes the calendar first. A day on or before today shows a warning and returns
		// focus to the title, leaving selectedDate and the date text unchanged.
		dayListener = new CalendarDayListener()
		{
			@Override public void onDaySelected(PersianDate date)
			{
				hideCalendar();

				if (DateUtil.isSameOrBefore(date,
						todayDate))
				{
					SnackUtil.showSnack(getActivity(),
							contentView, Snackbar.LENGTH_LONG,
							SnackType.WARNING, getString(R.string.today_is_not_accepted));
					titleEdit.requestFocus();
				}
				else
				{
					// move the selected day to 08:00:00.000
					date.addField(Calendar.HOUR, -date.get(Calendar.HOUR_OF_DAY) + 8);
					// For a pick at 14:35:20.500, the hour step adds -14 + 8 = -6 giving
					// 08:35:20.500. The next three steps then remove 35 minutes, 20 seconds and
					// 500 ms, giving 08:00:00.000.
					date.addField(Calendar.MINUTE, -date.get(Calendar.MINUTE));
					date.addField(Calendar.SECOND, -date.get(Calendar.SECOND));
					date.addField(Calendar.MILLISECOND, -date.get(Calendar.MILLISECOND));
					selectedDate = date;
					Logger.debug("selected day time", DateUtil.formatTime(date.getTimeInMillis(), TimeShowType.LONG_DATE_TIME));
					dateEdit.setText(date.getFormattedDate());
				}
			}

			@Override public void onMonthChanged(int i, int i2)
			{

			}
		};

		// Only the two and four radios are handled in setPeriod. The custom radio gets its values
		// from the count dialog through its click listener.
		periodGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override public void onCheckedChanged(RadioGroup radioGroup, int i)
			{
				setPeriod(i);
			}
		});

		// A chosen count sets period to 5 and relabels the custom radio. On cancel, if the count
		// is still 1, the two radio is rechecked, and through the group listener that resets
		// period to 2.
		countListener = new PeriodCountListener()
		{
			@Override public void onPeriodCountSelected(int i)
			{
				period = 5;
				periodCount = i;
				periodCountRadio.setText(periodCount + " " + getString(R.string.time));
			}

			@Override public void onPeriodCountCanceled()
			{
				if (periodCount == 1)
					periodTwoRadio.setChecked(true);
			}
		};

		// The dialog opens with the current periodCount as its starting value.
		periodCountRadio.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				showPeriodDialog();
			}
		});
	}

	/**
	 * The next button slides out and the calendar slides in; the two views never show at once.
	 */
	private void showCalendar()
	{
		if (calendarVisible)
			return;

		nextButton.startAnimation(slideOutAnimation);
		nextButton.setVisibility(View.GONE);
		calendarView.startAnimation(slideInAnimation);
		calendarView.setVisibility(View.VISIBLE);
		calendarVisible = true;
	}

	private void hideCalendar()
	{
		if (!calendarVisible)
			return;
		nextButton.startAnimation(slideInAnimation);
		nextButton.setVisibility(View.VISIBLE);
		calendarView.startAnimation(slideOutAnimation);
		calendarView.setVisibility(View.GONE);
		calendarVisible = false;
	}

	private void showPeriodDialog()
	{
		PeriodCountDialog periodCountDialog = new PeriodCountDialog(getActivity(), R.layout.dialog_period, true, periodCount, countListener);
		periodCountDialog.show();

	}

	/**
	 * Errors are cleared first. Fields are then checked in order: title, date, time, time range 1
	 * to 240, amount, non-zero amount. The first failure gets focus and an error, and the method
	 * returns. For example, a time of 300 fails the range check before the amount is looked at.
	 * The shared event is written only once every check passes.
	 */
	private void submitEvent()
	{
		titleEdit.setError(null);
		dateEdit.setError(null);
		timeEdit.setError(null);
		amountEdit.setError(null);
		if (titleEdit.getText().toString().isEmpty())
		{
			titleEdit.requestFocus();
			titleEdit.setError(getString(R.string.input_is_obligatory));
			return;
		}
		else if (dateEdit.getText().toString().isEmpty())
		{
			dateEdit.requestFocus();
			dateEdit.setError(getString(R.string.input_is_obligatory));
			return;
		}
		else if (timeEdit.getText().toString().isEmpty())
		{
			timeEdit.requestFocus();
			timeEdit.setError(getString(R.string.input_is_obligatory));
			return;
		}
		// For example, 0 and 241 are both rejected, while 1 and 240 pass.
		executeTime = Integer.parseInt(timeEdit.getText().toString());
		if (executeTime < 1 || executeTime > 240)
		{
			timeEdit.requestFocus();
			timeEdit.setError(getString(R.string.event_time_is_not_valid));
			return;
		}
		else if (amountEdit.getText().toString().isEmpty())
		{
			amountEdit.requestFocus();
			amountEdit.setError(getString(R.string.input_is_obligatory));
			return;
		}
		else if (AmountFormatter.parseAmount(amountEdit.getText().toString()) == 0)
		{
			amountEdit.requestFocus();
			amountEdit.setError(getString(R.string.amount_zero_error));
			return;
		}
		else if (timeEdit.getText().toString().isEmpty())
		{
			timeEdit.requestFocus();
			timeEdit.setError(getString(R.string.input_is_obligatory));
			return;
		}

		// All six values are written before onStep2Completed, so the next step sees a complete
		// event.
		RegularEventWizardFragment.regularEvent.setTitle(titleEdit.getText().toString());
		RegularEventWizardFragment.regularEvent.setExecuteStartDate(selectedDate.getTimeInMillis());
		RegularEventWizardFragment.regularEvent.setAmount(AmountFormatter.parseAmount(amountEdit.getText().toString()));
		RegularEventWizardFragment.regularEvent.setExecuteTime(executeTime);
		RegularEventWizardFragment.regularEvent.setPeriod(period);
		RegularEventWizardFragment.regularEvent.setPeriodCount(periodCount);
		stepListener.onStep2Completed();
	}

	/**
	 * Both fixed choices reset the count to 1. Other ids, including the custom radio, leave period
	 * and periodCount as the count dialog set them.
	 */
	private void setPeriod(int radioButtonId)
	{
		switch (radioButtonId)
		{
			case R.id.rb_number_two:
				period = 2;
				periodCount = 1;
				break;
			case R.id.rb_number_four:
				period = 4;
				periodCount = 1;
				break;
		}
	}

	@Override public CharSequence getFooterText()
	{
		return null;
	}

	@Override public CharSequence getTitleText()
	{
		return getString(R.string.event_info);
	}

	@Override public int getTitleResId()
	{
		return 1048;
	}

	@Override public boolean handleBackPress()
	{
		// While the calendar is open, back only closes it and consumes the press; otherwise the
		// caller handles back.
		if (calendarVisible)
		{
			hideCalendar();
			return true;
		}
		return false;
	}

	public void setStepListener(OnCardSelectedListener stepListener)
	{
		this.stepListener = stepListener;
	}
}
