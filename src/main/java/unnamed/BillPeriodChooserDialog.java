/*
 * Shows a dialog for picking a mid-term or end-term bill period and reports the pick to a
 * BillPeriodListener when the user confirms. The base constructor receives the layout.
 * registerWidgets binds the two radio buttons and the confirm button, and setListeners wires their
 * clicks. Radio clicks update midTermSelected. Confirm passes that flag to the listener and
 * dismisses the dialog. setListener stores the listener and preselects mid-term.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.RadioButton;

import com.lannedor.mbank.sina.R;

public class BillPeriodChooserDialog extends BaseDialog implements View.OnClickListener {
   public RadioButton endTermRadio;
   public RadioButton midTermRadio;
    /**
     * Mirrors which radio is checked; true means mid-term. This is the only value the confirm
     * button reports.
     */
    public boolean midTermSelected;
    public View confirmButton;
    public BillPeriodListener listener;

    public BillPeriodChooserDialog(Context context) {
        super(context, R.layout.bill_period_chooser_dialog, true);
    }

    @Override
    public void registerWidgets() {
        endTermRadio = (RadioButton) findViewById(R.id.endTerm_rb);
        midTermRadio = (RadioButton) findViewById(R.id.midTerm_rb);
        confirmButton = findViewById(R.id.btn_confirm_alert_bill_period);
    }


    @Override
    public void setListeners() {
        midTermRadio.setOnClickListener(this);
        endTermRadio.setOnClickListener(this);
        confirmButton.setOnClickListener(this::onConfirmClick);
    }

    private void onConfirmClick(View view) {
        // The listener is only assigned in setListener, so setListener must run before the user
        // can confirm.
        listener.onPeriodSelected(midTermSelected);
        dismiss();
    }

    public final void selectMidTerm() {
        endTermRadio.setChecked(false);
        midTermRadio.setChecked(true);
        midTermSelected=true;
    }

    public void setListener(BillPeriodListener listener) {
        this.listener = listener;
        // Storing a listener also resets the choice to mid-term, so the dialog opens with mid-term
        // preselected.
        selectMidTerm();
    }

    @Override
    public void onClick(View v) {
        // Each branch checks one radio and clears the other by hand and keeps midTermSelected in
        // step. The radios are not relied on to be exclusive by themselves.
        switch (v.getId()) {
            case R.id.midTerm_rb:
                midTermRadio.setChecked(true);
                endTermRadio.setChecked(false);
                midTermSelected=true;
                break;

            case R.id.endTerm_rb:
                midTermRadio.setChecked(false);
                endTermRadio.setChecked(true);
                midTermSelected=false;
                break;
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * The period chosen: true for mid-term. The dialog reports onPeriodSelected, which defaults to
     * onChoosePeriodClick.
     */
    public interface BillPeriodListener {
        void onChoosePeriodClick(boolean midTerm);

        default void onPeriodSelected(boolean midTerm) {
            onChoosePeriodClick(midTerm);
        }
    }
}
