/*
 * Offers six subject cards as the first step of an event wizard. A tap looks up the card's string
 * resource and passes it through the static dispatchSubject to onSubjectChosen. That method stores
 * the text as the title of the shared EventWizardState.regularEvent and calls the callback's
 * onReasonSelected. setCallback must be called before taps have any effect.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;

import com.lannedor.mbank.sina.R;

public class EventWizardStep1Fragment extends BaseFragment {

    /**
     * Found in findViews and wired in bindListeners, so findViews must run first or the listener
     * setup fails on null cards.
     */
    public CardView homeInstallmentCard;
    public CardView homeRentCard;
    public CardView carRentCard;
    public CardView installmentCard;
    public CardView saveMoneyCard;
    public CardView otherCard;

    /**
     * Set through setCallback; while it is null, taps change nothing.
     */
    public ReasonSelectionListener callback;

    /**
     * Static bridge that the anonymous click listeners use to reach onSubjectChosen.
     */
    public static void dispatchSubject(EventWizardStep1Fragment fragment, String chosenSubject) {
        fragment.onSubjectChosen(chosenSubject);
    }

    @Override
    public CharSequence getTitle() {
        return getString(R.string.event_wizard_step1_title);
    }

    @Override
    public CharSequence getSubtitle() {
        return null;
    }

    @Override
    public void findViews() {
        // Looks up views in rootView, so it relies on the layout that onCreateView inflates.
        homeInstallmentCard = rootView.findViewById(R.id.home_installment);
        homeRentCard = rootView.findViewById(R.id.home_rent);
        carRentCard = rootView.findViewById(R.id.car_rent);
        installmentCard = rootView.findViewById(R.id.installment);
        saveMoneyCard = rootView.findViewById(R.id.save_money);
        otherCard = rootView.findViewById(R.id.other);
    }

    @Override
    public void bindListeners() {
        super.bindListeners();
        // Each card sends its localized label text, not an id, so the stored title is in the
        // current language.
        homeInstallmentCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchSubject(EventWizardStep1Fragment.this, getString(R.string.home_installment));
            }
        });
        homeRentCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchSubject(EventWizardStep1Fragment.this, getString(R.string.home_rent));
            }
        });
        carRentCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchSubject(EventWizardStep1Fragment.this, getString(R.string.car_installment));
            }
        });
        installmentCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchSubject(EventWizardStep1Fragment.this, getString(R.string.installment));
            }
        });
        saveMoneyCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchSubject(EventWizardStep1Fragment.this, getString(R.string.save_money));
            }
        });
        otherCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchSubject(EventWizardStep1Fragment.this, getString(R.string.other_subjects));
            }
        });
    }

    @Override
    public int getPageId() {
        return 1047;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_event_wizard_step1, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * The null check comes before the write, so with no callback the shared event keeps its
     * previous title.
     */
    public final void onSubjectChosen(String chosenSubject) {
        if (callback == null) return;
        // regularEvent is static, so this title stays visible to any code that reads the shared
        // wizard state afterwards.
        EventWizardState.regularEvent.setTitle(chosenSubject);
        callback.onReasonSelected();
    }

    public void setCallback(ReasonSelectionListener callback) {
        this.callback = callback;
    }
}
