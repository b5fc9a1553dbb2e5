/*
 * Chooses the destination account for the regular event and resolves its owner's name before
 * finishing step 3. When the view is created, a target already stored in the shared event is
 * restored; otherwise the card destination type is preselected. onDestinationTypeChanged shows the
 * one input pane that matches the chosen type. submit validates the input and checks the
 * connection, then looks for the owner name in the local Cache table. If none is found, it may
 * stop for registration, or it runs an owner lookup or an owner API call. Every path that finds an
 * owner caches it where needed, writes the target, name, type and people id into the shared event
 * and calls onStep3Completed.
 */
package com.lannedor.mbank.fragment;

import android.os.Bundle;
import androidx.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import com.google.android.material.snackbar.Snackbar;

import com.lannedor.mbank.databaseModel.Cache;
import com.lannedor.mbank.databaseModel.DestinationTypeDescription;
import com.lannedor.mbank.enums.AccountType;
import com.lannedor.mbank.enums.RegisterStatus;
import com.lannedor.mbank.enums.SnackType;
import com.lannedor.mbank.network.request.OwnerRequest;
import com.lannedor.mbank.network.response.OwnerResponse;
import com.veldetor.payboom.R;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

import unnamed.ApiClient;
import unnamed.RequestHandler;
import unnamed.ApiService;
import unnamed.NetworkUtils;
import unnamed.SnackUtil;
import unnamed.AppUtils;
import unnamed.AccountManager;
import unnamed.SettingManager;
import unnamed.ApiCallback3;
import unnamed.OnCardSelectedListener;

public class EventWizardStep3Fragment extends DestinationBasedFragment
{
	private OnCardSelectedListener stepListener;

	@Override public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Until a destination number exists, the account type defaults to DEPOSIT before the
		// layout is inflated.
		if (TextUtils.isEmpty(getDestinationNumber()))
			setAccountType(AccountType.DEPOSIT);
		return inflater.inflate(R.layout.event_wizard_step3, container, false);
	}

	@Override protected void onDestinationNumberReady()
	{
	}

	@Override protected void setupListeners()
	{
		super.setupListeners();
		goToNextButton.setOnClickListener(this::onConfirmClicked);
	}

	private void onConfirmClicked(View view)
	{
		submit();
	}

	/**
	 * Validation comes first and shows the inherited error message. The connection check comes
	 * next, so even a cached owner needs a connection before the step can finish.
	 */
	private void submit()
	{
		if (!isInputValid())
		{
			SnackUtil.showSnack(getContext(),
					contentView, Snackbar.LENGTH_LONG,
					SnackType.WARNING, getErrorMessage());
			return;
		}
		if (!NetworkUtils.checkConnection(getContext(), getView()))
			return;

		// findCachedOwner returns an empty string when no row exists. After trimming, a blank name
		// counts the same as no cache entry.
		String owner = findCachedOwner(getDestinationNumber());
		if (owner != null)
			owner = owner.trim();
		// A cached owner finishes the step without any network request.
		if (owner != null && !owner.isEmpty())
		{
			RegularEventWizardFragment.regularEvent.setTarget(getDestinationNumber());
			RegularEventWizardFragment.regularEvent.setTargetName(owner);
			RegularEventWizardFragment.regularEvent.setTargetType(getAccountType().getCode());
			RegularEventWizardFragment.regularEvent.setPeopleId(getPeopleId());
			stepListener.onStep3Completed();
		}
		else
		{

			// If registration is not complete and the type code equals the DEPOSIT or IBAN
			// ordinal, a registration snack is shown and nothing is written.
			if (!SettingManager.getInstance().getRegisterStatus().equals(RegisterStatus.COMPLETE)
					&& (getAccountType().getCode() == AccountType.DEPOSIT.ordinal() || getAccountType().getCode() == AccountType.IBAN.ordinal()))
			{
				SnackUtil.showRegistrationSnack(getActivity(), destinationInputTextCard, presenterHolder);
				return;
			}

			// A boolean resource decides between the RequestHandler lookup and a direct owner API
			// request.
			if (getResources().getBoolean(R.bool.source_require_owner_lookup))
			{
				showOwnerLookup();
			}
			else
			{

				// CARD_SHETAB is sent as the CARD name, and the current card's pan goes with the
				// request.
				OwnerRequest ownerRequest = OwnerRequest.newBuilder()
						.number(getDestinationNumber())
						.type(getAccountType() == AccountType.CARD_SHETAB ? AccountType.CARD.name() : getAccountType().name())
						.pan(AccountManager.getCurrentCard().getPan())
						.build();

				Call<OwnerResponse> ownerResponseCall = ApiClient.getInstance().createService(ApiService.class).getOwner(ownerRequest);
				startProgress();
				ownerResponseCall.enqueue(new ApiCallback3<OwnerResponse>(getBaseActivity(), "get_owner")
				{
					@Override public void onSuccess(@NonNull Call<OwnerResponse> call, @NonNull Response<OwnerResponse> response)
					{
						// A null body leaves the step unfinished, with nothing cached or written.
						if (response.body() == null)
							return;
						// Caching before the writes means a later submit for the same number takes
						// the cached path.
						cacheOwner(response.body(), getDestinationNumber(), getAccountType());
						String owner = response.body().getName();
						if (owner != null)
							owner = owner.trim();
						RegularEventWizardFragment.regularEvent.setTarget(getDestinationNumber());
						RegularEventWizardFragment.regularEvent.setTargetName(owner);
						RegularEventWizardFragment.regularEvent.setTargetType(getAccountType().getCode());
						RegularEventWizardFragment.regularEvent.setPeopleId(getPeopleId());
						stepListener.onStep3Completed();
					}
				});
			}
		}
	}

	/**
	 * For INS_TRANSFER nothing is requested. Other types run the lookup with saveOwnerAndFinish as
	 * the success callback and onLookupError for failures.
	 */
	private void showOwnerLookup()
	{
		if (getAccountType() != AccountType.INS_TRANSFER)
			RequestHandler.getInstance()
					.inquireOwner(activity,
							contentView,
							getDestinationNumber(),
							"10000",
							this::saveOwnerAndFinish,
							EventWizardStep3Fragment::onLookupError);
	}

	private static void onLookupError(String s)
	{
		// lookup failures are ignored here
	}

	/**
	 * The untrimmed name is cached under the CARD name for Shetab cards; findCachedOwner's caller
	 * trims it again on read.
	 */
	private void saveOwnerAndFinish(String owner)
	{
		Cache.newBuilder()
				.number(getDestinationNumber())
				.owner(owner)
				.type(getAccountType() == AccountType.CARD_SHETAB ? AccountType.CARD.name() : getAccountType().name())
				.build()
				.save();

		owner = owner.trim();

		RegularEventWizardFragment.regularEvent.setTarget(getDestinationNumber());
		RegularEventWizardFragment.regularEvent.setTargetName(owner);
		RegularEventWizardFragment.regularEvent.setTargetType(getAccountType().getCode());
		RegularEventWizardFragment.regularEvent.setPeopleId(getPeopleId());
		stepListener.onStep3Completed();
	}

	@Override public void onViewCreated(@NonNull View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		initDestinationRecycler();
		// A non-empty stored target is restored with CARD mapped back to CARD_SHETAB, the reverse
		// of how owners are cached. Otherwise the first DESTINATION_TYPE_DESCRIPTION row for the
		// CARD_SHETAB code is selected, which needs at least one such row to exist.
		boolean target_alive = false;
		if (RegularEventWizardFragment.regularEvent.getTarget() != null && !RegularEventWizardFragment.regularEvent.getTarget().isEmpty())
		{
			AccountType targetType = AccountType.getAccountType(RegularEventWizardFragment.regularEvent.getTargetType());
			targetType = targetType == AccountType.CARD ? AccountType.CARD_SHETAB : targetType;
			fillDestinationNumber(RegularEventWizardFragment.regularEvent.getTarget(), targetType, true);
			target_alive = true;
		}
		if (!target_alive)
		{
			int destination_type = AccountType.CARD_SHETAB.getCode();
			List<DestinationTypeDescription> all = DestinationTypeDescription.findWithQuery(DestinationTypeDescription.class,
					"SELECT * FROM `DESTINATION_TYPE_DESCRIPTION` WHERE `DESTINATION_TYPE`=" + destination_type);
			selectDestinationType(all.get(0));
		}


	}

	/**
	 * All four input panes, plus the institutional container, are hidden first, and then only the
	 * pane for the chosen type is shown. Focus and the keyboard move only when needsFocus is set
	 * and the number container is visible. Types other than the four listed leave every pane
	 * hidden and the account type unchanged.
	 */
	@Override protected void onDestinationTypeChanged(int destinationTypeCode, boolean needsFocus)
	{
		AccountType accountType = AccountType.getAccountType(destinationTypeCode);
		accountType = accountType == AccountType.CARD ? AccountType.CARD_SHETAB : accountType;

		institutionalContainer.setVisibility(View.GONE);
		destinationInputTextCard.setVisibility(View.GONE);
		destinationInputTextAccount.setVisibility(View.GONE);
		destinationInputTextSheba.setVisibility(View.GONE);

		switch (accountType)
		{
			case DEPOSIT:
				destinationInputTextAccount.setVisibility(View.VISIBLE);
				setAccountType(AccountType.DEPOSIT);
				if (needsFocus && destinationNumberContainer.getVisibility() == View.VISIBLE)
				{
					accountInput1.requestFocus();
					AppUtils.showKeyboard(accountInput1, getActivity());
				}
				break;
			case LOAN_NUMBER:
				destinationInputTextAccount.setVisibility(View.VISIBLE);
				setAccountType(AccountType.LOAN_NUMBER);
				if (needsFocus && destinationNumberContainer.getVisibility() == View.VISIBLE)
				{
					accountInput1.requestFocus();
					AppUtils.showKeyboard(accountInput1, getActivity());
				}
				break;
			case CARD_SHETAB:
				destinationInputTextCard.setVisibility(View.VISIBLE);
				setAccountType(AccountType.CARD_SHETAB);
				if (needsFocus && destinationNumberContainer.getVisibility() == View.VISIBLE)
				{
					cardInput1.requestFocus();
					AppUtils.showKeyboard(cardInput1, getActivity());
				}
				break;
			case IBAN:
				destinationInputTextSheba.setVisibility(View.VISIBLE);
				setAccountType(AccountType.IBAN);
				if (needsFocus && destinationNumberContainer.getVisibility() == View.VISIBLE)
				{
					ibanInput.requestFocus();
					AppUtils.showKeyboard(ibanInput, getActivity());
				}
				break;
		}
	}

	private boolean isInputValid()
	{
		return validateDestination();
	}

	@Override public CharSequence getTitleText()
	{
		return getString(R.string.destination_info);
	}

	@Override public int getTitleResId()
	{
		return 1049;
	}

	@Override public CharSequence getFooterText()
	{
		return null;
	}

	/**
	 * Returns the inherited errorMessage, which submit shows when validation fails.
	 */
	public String getErrorMessage()
	{
		return errorMessage;
	}

	/**
	 * Matches on number only, whatever the type, and takes the first row; it returns an empty
	 * string, never null, when there is none.
	 */
	private String findCachedOwner(String destinationNumber)
	{
		List<Cache> caches = Cache.find(Cache.class, "`number`=?", destinationNumber);
		if (caches != null && caches.size() != 0)
		{
			return caches.get(0).getOwner();
		}
		return "";
	}

	public void setStepListener(OnCardSelectedListener stepListener)
	{
		this.stepListener = stepListener;
	}

	/**
	 * Stores the API's owner name under the number, with CARD_SHETAB saved as CARD, so
	 * findCachedOwner can find it later.
	 */
	private void cacheOwner(OwnerResponse ownerResponse, String destinationNumber, AccountType accountType)
	{
		Cache.newBuilder()
				.number(destinationNumber)
				.owner(ownerResponse.getName())
				.type(accountType == AccountType.CARD_SHETAB ? AccountType.CARD.name() : accountType.name())
				.build()
				.save();
	}
}
