/*
 * Shows the money transfer rules screen. After authentication it fetches transfer constraints from
 * the server and fills one section of limit and fee rows for each of six transfer kinds. It also
 * writes each kind's floor, ceiling and description into the matching stored
 * DestinationTypeDescription record. Control runs refresh, then generalAuthentication,
 * onAuthenticationComplete, requestRules and showTransferRules. showTransferRules calls
 * bindLimitViews for each section present and then the matching apply method. bindLimitViews
 * depends on the view fields set in bindViews, hides rows that have no usable value, and returns
 * the minimum and maximum it chose; the apply methods store these with nulls turned into 0.
 */
package com.lannedor.mbank.fragment;

import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannedor.mbank.R;
import com.lannedor.mbank.component.AppPageFragment;
import com.lannedor.mbank.databaseModel.DestinationTypeDescription;
import com.lannedor.mbank.network.BaseModel.BaseRequest;
import com.lannedor.mbank.network.request.MoneyTransferRulesRequest;
import com.lannedor.mbank.network.response.TransferConstraintInfoResponseBean;
import com.lannedor.mbank.network.response.TransferConstraintResponseBeanClient;
import com.lannedor.mbank.network.service.TransferService;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

import unnamed.ApiClient;
import unnamed.ApiCallback3;
import unnamed.AmountFormatter;
import com.lannedor.mbank.common.AuthenticationManager;
import unnamed.SnackUtil;
import com.lannedor.mbank.interfaces.AuthenticationListener;

/**
 * Receives authentication results through the AuthenticationListener callbacks, which match the
 * request id that refresh passes in.
 */
public class MoneyTransferRulesFragment extends AppPageFragment implements AuthenticationListener {

    /**
     * Views of the normal transfer section. Each value TextView is expected to sit directly inside
     * its own row view, because bindLimitViews hides a value by hiding that parent.
     */
    private View normalTransferContainer;
    private TextView normalTransferHeaderView;
    private TextView normalTransferFeeView;
    private TextView normalTransferMinAmountView;
    private TextView normalTransferDefaultMaxView;
    private TextView normalTransferDailyOwnDepositView;
    private TextView normalTransferMaxOtherDepositView;
    private TextView normalTransferMaxOwnDepositView;
    private TextView normalTransferDailyOtherDepositView;
    private TextView normalTransferMonthlyOwnDepositView;
    private TextView normalTransferMonthlyOtherDepositView;


    /**
     * Views of the ach transfer section, in the same layout pattern as the normal section.
     */
    private View achTransferContainer;
    private TextView achTransferHeaderView;
    private TextView achTransferFeeView;
    private TextView achTransferMinAmountView;
    private TextView achTransferDefaultMaxView;
    private TextView achTransferDailyOwnDepositView;
    private TextView achTransferMaxOtherDepositView;
    private TextView achTransferMaxOwnDepositView;
    private TextView achTransferDailyOtherDepositView;
    private TextView achTransferMonthlyOwnDepositView;
    private TextView achTransferMonthlyOtherDepositView;

    /**
     * Views of the rtgs transfer section. Their values come from the same response bean that
     * applyAchAndRtgsRules later stores.
     */
    private View rtgsTransferContainer;
    private TextView rtgsTransferHeaderView;
    private TextView rtgsTransferFeeView;
    private TextView rtgsTransferMinAmountView;
    private TextView rtgsTransferDefaultMaxView;
    private TextView rtgsTransferDailyOwnDepositView;
    private TextView rtgsTransferMaxOtherDepositView;
    private TextView rtgsTransferMaxOwnDepositView;
    private TextView rtgsTransferDailyOtherDepositView;
    private TextView rtgsTransferMonthlyOwnDepositView;
    private TextView rtgsTransferMonthlyOtherDepositView;

    /**
     * Views of the card to deposit section, bound and filled the same way as the other sections.
     */
    private View cardToDepositTransferContainer;
    private TextView cardToDepositTransferHeaderView;
    private TextView cardToDepositTransferFeeView;
    private TextView cardToDepositTransferMinAmountView;
    private TextView cardToDepositTransferDefaultMaxView;
    private TextView cardToDepositTransferDailyOwnDepositView;
    private TextView cardToDepositTransferMaxOtherDepositView;
    private TextView cardToDepositTransferMaxOwnDepositView;
    private TextView cardToDepositTransferDailyOtherDepositView;
    private TextView cardToDepositTransferMonthlyOwnDepositView;
    private TextView cardToDepositTransferMonthlyOtherDepositView;

    /**
     * Views of the internal card to card section. Its header is the only one whose text is set in
     * code.
     */
    private View internalCardTransferContainer;
    private TextView internalCardTransferHeaderView;
    private TextView internalCardTransferFeeView;
    private TextView internalCardTransferMinAmountView;
    private TextView internalCardTransferDefaultMaxView;
    private TextView internalCardTransferDailyOwnDepositView;
    private TextView internalCardTransferMaxOtherDepositView;
    private TextView internalCardTransferMaxOwnDepositView;
    private TextView internalCardTransferDailyOtherDepositView;
    private TextView internalCardTransferMonthlyOwnDepositView;
    private TextView internalCardTransferMonthlyOtherDepositView;

    /**
     * Views of the shetabi card to card section, the last one handled in showTransferRules.
     */
    private View shetabiCardTransferContainer;
    private TextView shetabiCardTransferHeaderView;
    private TextView shetabiCardTransferFeeView;
    private TextView shetabiCardTransferMinAmountView;
    private TextView shetabiCardTransferDefaultMaxView;
    private TextView shetabiCardTransferDailyOwnDepositView;
    private TextView shetabiCardTransferMaxOtherDepositView;
    private TextView shetabiCardTransferMaxOwnDepositView;
    private TextView shetabiCardTransferDailyOtherDepositView;
    private TextView shetabiCardTransferMonthlyOwnDepositView;
    private TextView shetabiCardTransferMonthlyOtherDepositView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.activity_money_transfer_rules, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs every time the view is created, so a recreated view starts a new authentication and
        // fetch instead of reusing earlier results.
        refresh();
    }

    /**
     * Fills every section field from the layout. showTransferRules and bindLimitViews dereference
     * these fields without null checks, so each id must exist in activity_money_transfer_rules.
     */
    @Override
    protected void bindViews() {
        normalTransferContainer = findViewById(R.id.normalTransferContainer);
        normalTransferHeaderView = (TextView) findViewById(R.id.normalTransferHeaderView);
        normalTransferMinAmountView = (TextView) findViewById(R.id.normalTransferMinAmountView);
        normalTransferDefaultMaxView = (TextView) findViewById(R.id.normalTransferDefaultMaxView);
        normalTransferMaxOwnDepositView = (TextView) findViewById(R.id.normalTransferMaxOwnDepositView);
        normalTransferDailyOwnDepositView = (TextView) findViewById(R.id.normalTransferDailyOwnDepositView);
        normalTransferMonthlyOwnDepositView = (TextView) findViewById(R.id.normalTransferMonthlyOwnDepositView);
        normalTransferMaxOtherDepositView = (TextView) findViewById(R.id.normalTransferMaxOtherDepositView);
        normalTransferDailyOtherDepositView = (TextView) findViewById(R.id.normalTransferDailyOtherDepositView);
        normalTransferMonthlyOtherDepositView = (TextView) findViewById(R.id.normalTransferMonthlyOtherDepositView);
        normalTransferFeeView = (TextView) findViewById(R.id.normalTransferFeeView);

        achTransferContainer = findViewById(R.id.achTransferContainer);
        achTransferHeaderView = (TextView) findViewById(R.id.achTransferHeaderView);
        achTransferMinAmountView = (TextView) findViewById(R.id.achTransferMinAmountView);
        achTransferDefaultMaxView = (TextView) findViewById(R.id.achTransferDefaultMaxView);
        achTransferMaxOwnDepositView = (TextView) findViewById(R.id.achTransferMaxOwnDepositView);
        achTransferDailyOwnDepositView = (TextView) findViewById(R.id.achTransferDailyOwnDepositView);
        achTransferMonthlyOwnDepositView = (TextView) findViewById(R.id.achTransferMonthlyOwnDepositView);
        achTransferMaxOtherDepositView = (TextView) findViewById(R.id.achTransferMaxOtherDepositView);
        achTransferDailyOtherDepositView = (TextView) findViewById(R.id.achTransferDailyOtherDepositView);
        achTransferMonthlyOtherDepositView = (TextView) findViewById(R.id.achTransferMonthlyOtherDepositView);
        achTransferFeeView = (TextView) findViewById(R.id.achTransferFeeView);

        rtgsTransferContainer = findViewById(R.id.rtgsTransferContainer);
        rtgsTransferHeaderView = (TextView) findViewById(R.id.rtgsTransferHeaderView);
        rtgsTransferMinAmountView = (TextView) findViewById(R.id.rtgsTransferMinAmountView);
        rtgsTransferDefaultMaxView = (TextView) findViewById(R.id.rtgsTransferDefaultMaxView);
        rtgsTransferMaxOwnDepositView = (TextView) findViewById(R.id.rtgsTransferMaxOwnDepositView);
        rtgsTransferDailyOwnDepositView = (TextView) findViewById(R.id.rtgsTransferDailyOwnDepositView);
        rtgsTransferMonthlyOwnDepositView = (TextView) findViewById(R.id.rtgsTransferMonthlyOwnDepositView);
        rtgsTransferMaxOtherDepositView = (TextView) findViewById(R.id.rtgsTransferMaxOtherDepositView);
        rtgsTransferDailyOtherDepositView = (TextView) findViewById(R.id.rtgsTransferDailyOtherDepositView);
        rtgsTransferMonthlyOtherDepositView = (TextView) findViewById(R.id.rtgsTransferMonthlyOtherDepositView);
        rtgsTransferFeeView = (TextView) findViewById(R.id.rtgsTransferFeeView);

        cardToDepositTransferContainer = findViewById(R.id.cardToDepositTransferContainer);
        cardToDepositTransferHeaderView = (TextView) findViewById(R.id.cardToDepositTransferHeaderView);
        cardToDepositTransferMinAmountView = (TextView) findViewById(R.id.cardToDepositTransferMinAmountView);
        cardToDepositTransferDefaultMaxView = (TextView) findViewById(R.id.cardToDepositTransferDefaultMaxView);
        cardToDepositTransferMaxOwnDepositView = (TextView) findViewById(R.id.cardToDepositTransferMaxOwnDepositView);
        cardToDepositTransferDailyOwnDepositView = (TextView) findViewById(R.id.cardToDepositTransferDailyOwnDepositView);
        cardToDepositTransferMonthlyOwnDepositView = (TextView) findViewById(R.id.cardToDepositTransferMonthlyOwnDepositView);
        cardToDepositTransferMaxOtherDepositView = (TextView) findViewById(R.id.cardToDepositTransferMaxOtherDepositView);
        cardToDepositTransferDailyOtherDepositView = (TextView) findViewById(R.id.cardToDepositTransferDailyOtherDepositView);
        cardToDepositTransferMonthlyOtherDepositView = (TextView) findViewById(R.id.cardToDepositTransferMonthlyOtherDepositView);
        cardToDepositTransferFeeView = (TextView) findViewById(R.id.cardToDepositTransferFeeView);

        internalCardTransferContainer = findViewById(R.id.internalCardTransferContainer);
        internalCardTransferHeaderView = (TextView) findViewById(R.id.internalCardTransferHeaderView);
        internalCardTransferMinAmountView = (TextView) findViewById(R.id.internalCardTransferMinAmountView);
        internalCardTransferDefaultMaxView = (TextView) findViewById(R.id.internalCardTransferDefaultMaxView);
        internalCardTransferMaxOwnDepositView = (TextView) findViewById(R.id.internalCardTransferMaxOwnDepositView);
        internalCardTransferDailyOwnDepositView = (TextView) findViewById(R.id.internalCardTransferDailyOwnDepositView);
        internalCardTransferMonthlyOwnDepositView = (TextView) findViewById(R.id.internalCardTransferMonthlyOwnDepositView);
        internalCardTransferMaxOtherDepositView = (TextView) findViewById(R.id.internalCardTransferMaxOtherDepositView);
        internalCardTransferDailyOtherDepositView = (TextView) findViewById(R.id.internalCardTransferDailyOtherDepositView);
        internalCardTransferMonthlyOtherDepositView = (TextView) findViewById(R.id.internalCardTransferMonthlyOtherDepositView);
        internalCardTransferFeeView = (TextView) findViewById(R.id.internalCardTransferFeeView);
        // Builds the internal card header from a format string that takes the app name. The other
        // headers keep whatever text the layout gives them.
        internalCardTransferHeaderView.setText(getString(R.string.transfer_rules_internal_card_header, getString(R.string.app_name)));

        shetabiCardTransferContainer = findViewById(R.id.shetabiCardTransferContainer);
        shetabiCardTransferHeaderView = (TextView) findViewById(R.id.shetabiCardTransferHeaderView);
        shetabiCardTransferMinAmountView = (TextView) findViewById(R.id.shetabiCardTransferMinAmountView);
        shetabiCardTransferDefaultMaxView = (TextView) findViewById(R.id.shetabiCardTransferDefaultMaxView);
        shetabiCardTransferMaxOwnDepositView = (TextView) findViewById(R.id.shetabiCardTransferMaxOwnDepositView);
        shetabiCardTransferDailyOwnDepositView = (TextView) findViewById(R.id.shetabiCardTransferDailyOwnDepositView);
        shetabiCardTransferMonthlyOwnDepositView = (TextView) findViewById(R.id.shetabiCardTransferMonthlyOwnDepositView);
        shetabiCardTransferMaxOtherDepositView = (TextView) findViewById(R.id.shetabiCardTransferMaxOtherDepositView);
        shetabiCardTransferDailyOtherDepositView = (TextView) findViewById(R.id.shetabiCardTransferDailyOtherDepositView);
        shetabiCardTransferMonthlyOtherDepositView = (TextView) findViewById(R.id.shetabiCardTransferMonthlyOtherDepositView);
        shetabiCardTransferFeeView = (TextView) findViewById(R.id.shetabiCardTransferFeeView);
    }

    /**
     * Shows the sections from one response and persists the chosen limits. A null sub-bean hides
     * its container and skips its apply step, so that kind's stored record keeps its previous
     * values. The section order does not matter for display, but the ach and rtgs sections must
     * both be bound before applyAchAndRtgsRules runs, because it needs both results at once.
     */
    private void showTransferRules(TransferConstraintResponseBeanClient bean) {
        TransferConstraintInfoResponseBean normalTransfer = bean.getNormalTransfer();
        TransferConstraintInfoResponseBean achNormalTransfer = bean.getAchNormalTransfer();
        TransferConstraintInfoResponseBean rtgsNormalTransfer = bean.getRtgsNormalTransfer();
        TransferConstraintInfoResponseBean cardToDepositTransfer = bean.getCardToDepositTransfer();
        TransferConstraintInfoResponseBean internalCardToCard = bean.getInternalCardToCard();
        TransferConstraintInfoResponseBean shetabiCardToCard = bean.getShetabiCardToCard();
        TransferConstraintInfoResponseBean instituteTransfer = bean.getInstituteTransfer();

        // Loaded once and shared by every apply method. The entries are changed in place and saved
        // one by one, so earlier apply calls never affect which entries later calls find.
        List<DestinationTypeDescription> destinationDescriptionList = DestinationTypeDescription.find(DestinationTypeDescription.class, null);

        // Each present section goes through the same two steps: bindLimitViews shows the rows and
        // returns a (min, max) pair, and an apply method stores that pair.
        if (normalTransfer != null) {
            Pair<Long, Long> normalTransferAmounts = bindLimitViews(normalTransfer, normalTransferHeaderView,
                    normalTransferMinAmountView, normalTransferDefaultMaxView,
                    normalTransferMaxOwnDepositView, normalTransferDailyOwnDepositView, normalTransferMonthlyOwnDepositView,
                    normalTransferMaxOtherDepositView, normalTransferDailyOtherDepositView, normalTransferMonthlyOtherDepositView,
                    normalTransferFeeView);
            applyNormalTransferRule(destinationDescriptionList, normalTransfer, normalTransferAmounts);
        } else {
            normalTransferContainer.setVisibility(View.GONE);
        }

        // Declared outside the if so the pair stays null when the ach section is missing.
        // applyAchAndRtgsRules reads that null as "skip ach".
        Pair<Long, Long> achTransferAmounts = null;
        if (achNormalTransfer != null) {
            achTransferAmounts = bindLimitViews(achNormalTransfer, achTransferHeaderView,
                    achTransferMinAmountView, achTransferDefaultMaxView,
                    achTransferMaxOwnDepositView, achTransferDailyOwnDepositView, achTransferMonthlyOwnDepositView,
                    achTransferMaxOtherDepositView, achTransferDailyOtherDepositView, achTransferMonthlyOtherDepositView,
                    achTransferFeeView);
        } else {
            achTransferContainer.setVisibility(View.GONE);
        }

        Pair<Long, Long> rtgsTransferAmounts = null;
        if (rtgsNormalTransfer != null) {
            rtgsTransferAmounts = bindLimitViews(rtgsNormalTransfer, rtgsTransferHeaderView,
                    rtgsTransferMinAmountView, rtgsTransferDefaultMaxView,
                    rtgsTransferMaxOwnDepositView, rtgsTransferDailyOwnDepositView, rtgsTransferMonthlyOwnDepositView,
                    rtgsTransferMaxOtherDepositView, rtgsTransferDailyOtherDepositView, rtgsTransferMonthlyOtherDepositView,
                    rtgsTransferFeeView);
        } else {
            rtgsTransferContainer.setVisibility(View.GONE);
        }


        // Called even when both ach and rtgs are missing. In that case both of its halves are
        // skipped and nothing is saved.
        applyAchAndRtgsRules(destinationDescriptionList, achNormalTransfer, achTransferAmounts, rtgsNormalTransfer,
                rtgsTransferAmounts);

        if (cardToDepositTransfer != null) {
            Pair<Long, Long> cardToDepositTransferAmounts = bindLimitViews(cardToDepositTransfer, cardToDepositTransferHeaderView,
                    cardToDepositTransferMinAmountView, cardToDepositTransferDefaultMaxView,
                    cardToDepositTransferMaxOwnDepositView, cardToDepositTransferDailyOwnDepositView, cardToDepositTransferMonthlyOwnDepositView,
                    cardToDepositTransferMaxOtherDepositView, cardToDepositTransferDailyOtherDepositView, cardToDepositTransferMonthlyOtherDepositView,
                    cardToDepositTransferFeeView);
            applyCardToDepositRule(destinationDescriptionList, cardToDepositTransfer, cardToDepositTransferAmounts);
        } else {
            cardToDepositTransferContainer.setVisibility(View.GONE);
        }


        if (internalCardToCard != null) {
            Pair<Long, Long> internalCardTransferAmounts = bindLimitViews(internalCardToCard, internalCardTransferHeaderView,
                    internalCardTransferMinAmountView, internalCardTransferDefaultMaxView,
                    internalCardTransferMaxOwnDepositView, internalCardTransferDailyOwnDepositView, internalCardTransferMonthlyOwnDepositView,
                    internalCardTransferMaxOtherDepositView, internalCardTransferDailyOtherDepositView, internalCardTransferMonthlyOtherDepositView,
                    internalCardTransferFeeView);
            applyInternalCardRule(destinationDescriptionList, internalCardToCard, internalCardTransferAmounts);
        } else {
            internalCardTransferContainer.setVisibility(View.GONE);
        }

        if (shetabiCardToCard != null) {
            Pair<Long, Long> shetabiCardTransferAmounts = bindLimitViews(shetabiCardToCard, shetabiCardTransferHeaderView,
                    shetabiCardTransferMinAmountView, shetabiCardTransferDefaultMaxView,
                    shetabiCardTransferMaxOwnDepositView, shetabiCardTransferDailyOwnDepositView, shetabiCardTransferMonthlyOwnDepositView,
                    shetabiCardTransferMaxOtherDepositView, shetabiCardTransferDailyOtherDepositView, shetabiCardTransferMonthlyOtherDepositView,
                    shetabiCardTransferFeeView);
            applyShetabiCardRule(destinationDescriptionList, shetabiCardToCard, shetabiCardTransferAmounts);
        } else {
            shetabiCardTransferContainer.setVisibility(View.GONE);
        }

        // The institute kind has no view section. Only its description is stored, through
        // applyInstituteRule.
        if (instituteTransfer != null) {
            applyInstituteRule(destinationDescriptionList, instituteTransfer);
        }

    }

    /**
     * Updates the first list entry whose code is 1005 and saves it right away. The break ends the
     * scan, so a later entry with the same code keeps its old values, and an empty list or no
     * match saves nothing. A null side of the pair is stored as 0: for example, (null, 20000000)
     * gives floor 0 and ceiling 20000000.
     */
    private void applyNormalTransferRule(List<DestinationTypeDescription> destinationDescriptionList, TransferConstraintInfoResponseBean normalTransferConstraint,
                                         Pair<Long, Long> amounts) {
        for (int i = 0; i < destinationDescriptionList.size(); i++) {
            DestinationTypeDescription destinationTypeDescription = destinationDescriptionList.get(i);
            if (destinationTypeDescription.getCode() == 1005) {
                long floor = amounts.first != null ? amounts.first : 0;
                long ceiling = amounts.second != null ? amounts.second : 0;
                destinationTypeDescription.setFloor(floor);
                destinationTypeDescription.setCeiling(ceiling);
                destinationTypeDescription.setDestinationTypeDescription(normalTransferConstraint.getDescription());
                destinationTypeDescription.save();
                break;
            }
        }
    }

    /**
     * Each half runs only when both its bean and its amount pair are non-null; the pair is null
     * exactly when the section was missing. The entries are found and changed first, and saving
     * waits until after both loops so the shared-description step can change the rtgs entry before
     * it is written. An entry that was found is saved once.
     */
    private void applyAchAndRtgsRules(List<DestinationTypeDescription> destinationDescriptionList, @Nullable TransferConstraintInfoResponseBean achNormalTransfer,
                                      @Nullable Pair<Long, Long> achTransferAmounts, @Nullable TransferConstraintInfoResponseBean rtgsNormalTransfer,
                                      @Nullable Pair<Long, Long> rtgsTransferAmounts) {
        DestinationTypeDescription achDestinationTypeDescription = null;
        if (achNormalTransfer != null && achTransferAmounts != null) {
            for (int i = 0; i < destinationDescriptionList.size(); i++) {
                DestinationTypeDescription destinationTypeDescription = destinationDescriptionList.get(i);
                if (destinationTypeDescription.getCode() == 1001) {
                    achDestinationTypeDescription = destinationTypeDescription;
                    long floor = achTransferAmounts.first != null ? achTransferAmounts.first : 0;
                    long ceiling = achTransferAmounts.second != null ? achTransferAmounts.second : 0;
                    destinationTypeDescription.setFloor(floor);
                    destinationTypeDescription.setCeiling(ceiling);
                    destinationTypeDescription.setDestinationTypeDescription(achNormalTransfer.getDescription());
                    break;
                }
            }
        }

        // Same search as the ach half, but for code 1002. It takes floor and ceiling from the rtgs
        // pair and its own description, which the step below may overwrite.
        DestinationTypeDescription rtgsDestinationTypeDescription = null;
        if (rtgsNormalTransfer != null && rtgsTransferAmounts != null) {
            for (int i = 0; i < destinationDescriptionList.size(); i++) {
                DestinationTypeDescription destinationTypeDescription = destinationDescriptionList.get(i);
                if (destinationTypeDescription.getCode() == 1002) {
                    rtgsDestinationTypeDescription = destinationTypeDescription;
                    long floor = rtgsTransferAmounts.first != null ? rtgsTransferAmounts.first : 0;
                    long ceiling = rtgsTransferAmounts.second != null ? rtgsTransferAmounts.second : 0;
                    rtgsDestinationTypeDescription.setFloor(floor);
                    rtgsDestinationTypeDescription.setCeiling(ceiling);
                    rtgsDestinationTypeDescription.setDestinationTypeDescription(rtgsNormalTransfer.getDescription());
                    break;
                }
            }
        }

        // When both entries exist, the RTGS entry shares the ACH description
        if (achDestinationTypeDescription != null && rtgsDestinationTypeDescription != null) {
            rtgsDestinationTypeDescription.setDestinationTypeDescription(achDestinationTypeDescription.getDestinationTypeDescription());
            achDestinationTypeDescription.setDestinationTypeDescription(achDestinationTypeDescription.getDestinationTypeDescription());
            achDestinationTypeDescription.save();
            rtgsDestinationTypeDescription.save();
        } else if (achDestinationTypeDescription != null)
            achDestinationTypeDescription.save();
        else if (rtgsDestinationTypeDescription != null)
            rtgsDestinationTypeDescription.save();
    }

    /**
     * Stores the card to deposit limits in the first entry with code 1003, in the same find,
     * null-to-0, save and stop pattern as applyNormalTransferRule.
     */
    private void applyCardToDepositRule(List<DestinationTypeDescription> destinationDescriptionList, TransferConstraintInfoResponseBean cardToDepositTransfer,
                                        Pair<Long, Long> cardToDepositTransferAmounts) {
        for (int i = 0; i < destinationDescriptionList.size(); i++) {
            DestinationTypeDescription destinationTypeDescription = destinationDescriptionList.get(i);
            if (destinationTypeDescription.getCode() == 1003) {
                long floor = cardToDepositTransferAmounts.first != null ? cardToDepositTransferAmounts.first : 0;
                long ceiling = cardToDepositTransferAmounts.second != null ? cardToDepositTransferAmounts.second : 0;
                destinationTypeDescription.setFloor(floor);
                destinationTypeDescription.setCeiling(ceiling);
                destinationTypeDescription.setDestinationTypeDescription(cardToDepositTransfer.getDescription());
                destinationTypeDescription.save();
                break;
            }
        }
    }

    /**
     * Stores the internal card to card limits in the first entry with code 1004. Nulls become 0,
     * and the scan stops after the first save.
     */
    private void applyInternalCardRule(List<DestinationTypeDescription> destinationDescriptionList, TransferConstraintInfoResponseBean internalCardToCard,
                                       Pair<Long, Long> internalCardTransferAmounts) {
        for (int i = 0; i < destinationDescriptionList.size(); i++) {
            DestinationTypeDescription destinationTypeDescription = destinationDescriptionList.get(i);
            if (destinationTypeDescription.getCode() == 1004) {
                long floor = internalCardTransferAmounts.first != null ? internalCardTransferAmounts.first : 0;
                long ceiling = internalCardTransferAmounts.second != null ? internalCardTransferAmounts.second : 0;
                destinationTypeDescription.setFloor(floor);
                destinationTypeDescription.setCeiling(ceiling);
                destinationTypeDescription.setDestinationTypeDescription(internalCardToCard.getDescription());
                destinationTypeDescription.save();
                break;
            }
        }
    }

    /**
     * Stores the shetabi card to card limits in the first entry with code 1006, following the same
     * single-match pattern as the other apply methods.
     */
    private void applyShetabiCardRule(List<DestinationTypeDescription> destinationDescriptionList, TransferConstraintInfoResponseBean shetabiCardToCard,
                                      Pair<Long, Long> shetabiCardTransferAmounts) {
        for (int i = 0; i < destinationDescriptionList.size(); i++) {
            DestinationTypeDescription destinationTypeDescription = destinationDescriptionList.get(i);
            if (destinationTypeDescription.getCode() == 1006) {
                long floor = shetabiCardTransferAmounts.first != null ? shetabiCardTransferAmounts.first : 0;
                long ceiling = shetabiCardTransferAmounts.second != null ? shetabiCardTransferAmounts.second : 0;
                destinationTypeDescription.setFloor(floor);
                destinationTypeDescription.setCeiling(ceiling);
                destinationTypeDescription.setDestinationTypeDescription(shetabiCardToCard.getDescription());
                destinationTypeDescription.save();
                break;
            }
        }
    }

    /**
     * Changes only the description of the first entry with code 1007. Its floor and ceiling stay
     * as they were stored, since this kind has no amounts on screen.
     */
    private void applyInstituteRule(List<DestinationTypeDescription> destinationDescriptionList, TransferConstraintInfoResponseBean instituteTransfer) {
        for (int i = 0; i < destinationDescriptionList.size(); i++) {
            DestinationTypeDescription destinationTypeDescription = destinationDescriptionList.get(i);
            if (destinationTypeDescription.getCode() == 1007) {
                destinationTypeDescription.setDestinationTypeDescription(instituteTransfer.getDescription());
                destinationTypeDescription.save();
                break;
            }
        }
    }

    /**
     * Fills one section and returns (min, max); either side may be null. The minimum is
     * minTransferAmount if it is positive, otherwise defaultMin if that is positive. The maximum
     * is the larger positive value of the own and other deposit limits, with defaultMax used only
     * when neither is positive. Each row with no value is hidden through its parent view.
     */
    private Pair<Long, Long> bindLimitViews(TransferConstraintInfoResponseBean transferBean,
                                            TextView header,
                                            TextView transferMin,
                                            TextView transferDefaultMax,
                                            TextView transferMaxOwnDeposit,
                                            TextView dailyTransferMaxToOwnDeposit,
                                            TextView monthlyTransferMaxToOwnDeposit,
                                            TextView transferMaxOtherDeposit,
                                            TextView dailyTransferMaxToOtherDeposit,
                                            TextView monthlyTransferMaxToOtherDeposit,
                                            TextView fee) {
        Long transferMaxAmount = null;
        Long transferMinAmount = null;
        boolean weHaveNoFee = false;
        // No fee when each of min and max fee is null or 0. For example, minFee null and maxFee 0
        // hide the fee row. This test runs first, so 0 and 0 never reach the single-fee branch.
        if ((transferBean.getMinFee() == null || transferBean.getMinFee() == 0) &&
                (transferBean.getMaxFee() == null || transferBean.getMaxFee() == 0))
            weHaveNoFee = true;
        boolean weHaveASingleFee = false;
        // equals compares the boxed values, so a single fee needs both fees non-null and equal.
        // For example, 5000 and 5000 show just the formatted 5000.
        if (transferBean.getMinFee() != null && transferBean.getMaxFee() != null &&
                transferBean.getMinFee().equals(transferBean.getMaxFee()))
            weHaveASingleFee = true;

        SpannableStringBuilder feeStringBuilder = new SpannableStringBuilder();
        if (weHaveNoFee) {
            feeStringBuilder.append("0");
        } else if (weHaveASingleFee) {
            feeStringBuilder.append(AmountFormatter.formatAmount(transferBean.getMaxFee()));
        } else {
            // Range text: the "from" string, the formatted minimum, the "to" string, and the
            // formatted maximum. A null side is formatted as 0, so minFee null with maxFee 2000
            // shows a range from 0 to 2000.
            feeStringBuilder.append(getString(R.string.from)).append(" ").append(AmountFormatter.formatAmount(transferBean.getMinFee() != null ? transferBean.getMinFee() : 0))
                    .append(" ").append(getString(R.string.to)).append(" ").append(AmountFormatter.formatAmount(transferBean.getMaxFee() != null ? transferBean.getMaxFee() : 0));
        }
        if (weHaveNoFee) {
            // Hides the whole fee row. The text built above is then never set on the view.
            View feeRow = (View) fee.getParent();
            feeRow.setVisibility(View.GONE);
        } else {
            fee.setText(feeStringBuilder);
        }

        // minTransferAmount takes precedence. For example, minTransferAmount 0 with defaultMin
        // 10000 uses 10000, while 0 and null leave the minimum null and hide the row.
        if (transferBean.getMinTransferAmount() != null && transferBean.getMinTransferAmount() > 0) {
            transferMinAmount = transferBean.getMinTransferAmount();
        } else if (transferBean.getDefaultMin() != null && transferBean.getDefaultMin() > 0) {
            transferMinAmount = transferBean.getDefaultMin();
        }
        if (transferMinAmount == null) {
            View transferMinRow = (View) transferMin.getParent();
            transferMinRow.setVisibility(View.GONE);
        } else {
            transferMin.setText(AmountFormatter.formatAmount(transferMinAmount));
        }

        // Only a positive own deposit limit seeds the maximum. Null or values of 0 or less leave
        // it null and hide this row.
        if (transferBean.getMaxTransferAmountToOwnDeposit() != null && transferBean.getMaxTransferAmountToOwnDeposit() > 0)
            transferMaxAmount = transferBean.getMaxTransferAmountToOwnDeposit();
        if (transferMaxAmount == null) {
            View transferMaxOwnDepositRow = (View) transferMaxOwnDeposit.getParent();
            transferMaxOwnDepositRow.setVisibility(View.GONE);
        } else {
            transferMaxOwnDeposit.setText(AmountFormatter.formatAmount(transferMaxAmount));
        }

        // The daily and monthly rows test for non-zero rather than positive. Any non-null,
        // non-zero value is shown, and these values never feed the returned maximum.
        if (transferBean.getMaxTransferAmountDailyToOwnDeposit() != null && transferBean.getMaxTransferAmountDailyToOwnDeposit() != 0) {
            dailyTransferMaxToOwnDeposit.setText(AmountFormatter.formatAmount(transferBean.getMaxTransferAmountDailyToOwnDeposit()));
        } else {
            View dailyOwnDepositRow = (View) dailyTransferMaxToOwnDeposit.getParent();
            dailyOwnDepositRow.setVisibility(View.GONE);
        }

        if (transferBean.getMaxTransferAmountMonthlyToOwnDeposit() != null && transferBean.getMaxTransferAmountMonthlyToOwnDeposit() != 0) {
            monthlyTransferMaxToOwnDeposit.setText(AmountFormatter.formatAmount(transferBean.getMaxTransferAmountMonthlyToOwnDeposit()));
        } else {
            View monthlyOwnDepositRow = (View) monthlyTransferMaxToOwnDeposit.getParent();
            monthlyOwnDepositRow.setVisibility(View.GONE);
        }

        // The other deposit limit uses the same positive test. When it is shown, it can also raise
        // the maximum computed from the own deposit limit.
        Long transferMaxOtherAmount = null;
        if (transferBean.getMaxTransferAmountToOtherDeposit() != null && transferBean.getMaxTransferAmountToOtherDeposit() > 0)
            transferMaxOtherAmount = transferBean.getMaxTransferAmountToOtherDeposit();
        if (transferMaxOtherAmount == null) {
            View transferMaxOtherDepositRow = (View) transferMaxOtherDeposit.getParent();
            transferMaxOtherDepositRow.setVisibility(View.GONE);
        } else {
            // For example, own 5000000 and other 10000000 give a maximum of 10000000, while own
            // 10000000 and other 5000000 keep 10000000.
            transferMaxOtherDeposit.setText(AmountFormatter.formatAmount(transferMaxOtherAmount));
            // The overall maximum is the larger of the own and other deposit limits
            if (transferMaxAmount == null || transferMaxAmount < transferMaxOtherAmount)
                transferMaxAmount = transferMaxOtherAmount;
        }

        if (transferBean.getMaxTransferAmountDailyToOtherDeposit() != null && transferBean.getMaxTransferAmountDailyToOtherDeposit() != 0) {
            dailyTransferMaxToOtherDeposit.setText(AmountFormatter.formatAmount(transferBean.getMaxTransferAmountDailyToOtherDeposit()));
        } else {
            View dailyOtherDepositRow = (View) dailyTransferMaxToOtherDeposit.getParent();
            dailyOtherDepositRow.setVisibility(View.GONE);
        }

        if (transferBean.getMaxTransferAmountMonthlyToOtherDeposit() != null && transferBean.getMaxTransferAmountMonthlyToOtherDeposit() != 0) {
            monthlyTransferMaxToOtherDeposit.setText(AmountFormatter.formatAmount(transferBean.getMaxTransferAmountMonthlyToOtherDeposit()));
        } else {
            View monthlyOtherDepositRow = (View) monthlyTransferMaxToOtherDeposit.getParent();
            monthlyOtherDepositRow.setVisibility(View.GONE);
        }

        // The default maximum row appears only when neither per-deposit limit set a maximum.
        // Otherwise it is hidden even if defaultMax is positive. For example, both limits null and
        // defaultMax 2000000 show 2000000 and return it as the maximum.
        if (transferMaxAmount == null && transferBean.getDefaultMax() != null && transferBean.getDefaultMax() > 0) {
            transferDefaultMax.setText(AmountFormatter.formatAmount(transferBean.getDefaultMax()));
            transferMaxAmount = transferBean.getDefaultMax();
        } else {
            View transferDefaultMaxRow = (View) transferDefaultMax.getParent();
            transferDefaultMaxRow.setVisibility(View.GONE);
        }

        // Hide the whole section when the minimum exceeds the maximum
        if (transferMinAmount != null && transferMaxAmount != null && transferMinAmount > transferMaxAmount) {
            // Goes two levels up from the fee view, past the fee row, to hide the enclosing
            // section view. For example, a minimum of 3000000 against a maximum of 2000000 hides
            // it, yet the pair is still returned and stored.
            View feeSpace = (View) fee.getParent().getParent();
            feeSpace.setVisibility(View.GONE);
        }

        // This pair is the only result the apply methods receive. Anything hidden above that is
        // not min or max is not stored.
        return Pair.create(transferMinAmount, transferMaxAmount);
    }

    @Override
    public CharSequence getTitleText() {
        // Screen title shown by the page framework from AppPageFragment.
        return getString(R.string.transfer_rules);
    }

    @Override
    public int getTitleResId() {
        return 1046;
    }

    @Nullable
    @Override
    public CharSequence getFooterText() {
        // A null return means this page has no footer text.
        return null;
    }

    public void refresh() {
        // Starts authentication with request id 510. The result arrives in one of the
        // AuthenticationListener callbacks below, and only onAuthenticationComplete continues to
        // the fetch.
        AuthenticationManager.getInstance().generalAuthentication(this, 510, true);
    }

    @Override
    public void onAuthenticationComplete(int id, BaseRequest.Builder common, long waitMillis) {
        // Ignores completions for other ids, so only the request started in refresh triggers the
        // fetch.
        if (id == 510) {
            requestRules(common);
        }
    }

    @Override
    public void onRegisterNotComplete(int id, long waitMillis, AppPageFragment fragment) {
        // Registration is not complete, so no rules are requested and only an error snackbar is
        // shown.
        SnackUtil.showError(this);
    }

    /**
     * Left empty, so this case shows nothing and makes no request.
     */
    @Override
    public void onCardInformationNotComplete(int id, long waitMillis) {

    }

    /**
     * Sends the rules request built from the common fields that authentication supplied.
     */
    private void requestRules(BaseRequest.Builder common) {
        // The progress indicator starts before the call is queued.
        startProgress();
        MoneyTransferRulesRequest request = new MoneyTransferRulesRequest.Builder(common).build();
        ApiClient.getInstance().createService(TransferService.class)
                .getRules(request)
                .enqueue(new ApiCallback3<TransferConstraintResponseBeanClient>(getBaseActivity(), "get_rules") {
                    @Override
                    public void onSuccessResponse(Call<TransferConstraintResponseBeanClient> call,
                                                  Response<TransferConstraintResponseBeanClient> response) {
                        // The response body is passed straight to showTransferRules, which reads
                        // it without a null check.
                        showTransferRules(response.body());
                    }
                });
    }

}
