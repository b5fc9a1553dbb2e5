package unnamed;

import android.content.Context;

import com.lannedor.mbank.interfaces.ChoosePeriodListener;
import com.lannedor.mbank.view.dialogs.EventCustomPeriodDialog;

/**
 * The custom period sheet, reporting to a PeriodCountListener.
 */
public class PeriodCountDialog extends EventCustomPeriodDialog {

    public PeriodCountDialog(Context context, int layoutId, boolean cancelable, int currentPeriod,
                             final PeriodCountListener listener) {
        super(context, layoutId, cancelable, currentPeriod, new ChoosePeriodListener() {
            @Override
            public void onNewPeriodChoose(int period) {
                listener.onPeriodCountSelected(period);
            }

            @Override
            public void onPeriodChooseCancel() {
                listener.onPeriodCountCanceled();
            }
        });
    }
}
