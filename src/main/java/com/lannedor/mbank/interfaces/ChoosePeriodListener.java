package com.lannedor.mbank.interfaces;

/**
 * A repeat period chosen in the custom period dialog, or its cancellation.
 */
public interface ChoosePeriodListener {
    void onNewPeriodChoose(int period);

    void onPeriodChooseCancel();
}
