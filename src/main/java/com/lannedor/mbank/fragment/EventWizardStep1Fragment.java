/*
 * Lets the user pick one of six option cards as the kind of regular event. Each tap writes that
 * card's localized label into the shared RegularEventWizardFragment.regularEvent as its title,
 * then tells the step listener that step 1 is done. The next step reads that title back into its
 * own title field.
 */
package com.lannedor.mbank.fragment;

import android.os.Bundle;
import androidx.cardview.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannedor.mbank.component.AppPageFragment;
import com.veldetor.payboom.R;

import unnamed.OnCardSelectedListener;

public class EventWizardStep1Fragment extends AppPageFragment
{
	/**
	 * Only set through setStepListener; while it is null, card taps change nothing.
	 */
	private OnCardSelectedListener stepListener;
	private CardView optionCard1, optionCard2, optionCard3, optionCard4,
			optionCard5, optionCard6;

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.event_wizard_step1, container, false);
	}

	/**
	 * Looks up the six cards under contentView; setupListeners dereferences every one of them, so
	 * this must run first.
	 */
	@Override protected void bindViews()
	{
		optionCard1 = (CardView) contentView.findViewById(R.id.cv_option1);
		optionCard2 = (CardView) contentView.findViewById(R.id.cv_option2);
		optionCard3 = (CardView) contentView.findViewById(R.id.cv_option3);
		optionCard4 = (CardView) contentView.findViewById(R.id.cv_option4);
		optionCard5 = (CardView) contentView.findViewById(R.id.cv_option5);
		optionCard6 = (CardView) contentView.findViewById(R.id.cv_option6);
	}

	@Override public int getTitleResId()
	{
		return 1047;
	}

	/**
	 * Each card sends a string resource rather than its id, so the saved title is whatever text
	 * that resource holds in the current locale.
	 */
	@Override protected void setupListeners()
	{
		super.setupListeners();
		optionCard1.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View view)
			{
				selectOption(getString(R.string.event_bank_bills));
			}
		});
		optionCard2.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View view)
			{
				selectOption(getString(R.string.internet_bills));
			}
		});
		optionCard3.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View view)
			{
				selectOption(getString(R.string.credit_card_bills));
			}
		});
		optionCard4.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View view)
			{
				selectOption(getString(R.string.my_accounts));
			}
		});
		optionCard5.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View view)
			{
				selectOption(getString(R.string.other_accounts));
			}
		});
		optionCard6.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View view)
			{
				selectOption(getString(R.string.event_payments));
			}
		});
	}

	/**
	 * The title goes into the shared event before onStep1Completed, so the next step already sees
	 * it when it loads. With no listener, the method returns before writing anything.
	 */
	private void selectOption(String option)
	{
		if (stepListener == null)
			return;
		RegularEventWizardFragment.regularEvent.setTitle(option);
		stepListener.onStep1Completed();
	}

	@Override public CharSequence getFooterText()
	{
		return null;
	}

	@Override public CharSequence getTitleText()
	{
		return getString(R.string.event_title);
	}

	@Override public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
	}

	public void setStepListener(OnCardSelectedListener stepListener)
	{
		this.stepListener = stepListener;
	}

	/**
	 * Returning false leaves back handling to the caller; this step has no local state to unwind.
	 */
	@Override public boolean handleBackPress()
	{
		return false;
	}
}
