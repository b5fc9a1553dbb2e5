/*
 * One callback per completed wizard step, one to four, plus event confirmation.
 */
package com.lannedor.mbank.interfaces;

public interface EventWizardListener {
    void onStep1Complete();

    void onStep2Complete();

    void onStep3Complete();

    void onStep4Complete();

    void onEventConfirmed();
}
