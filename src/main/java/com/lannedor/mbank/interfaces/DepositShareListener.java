package com.lannedor.mbank.interfaces;

/**
 * A deposit number or IBAN was copied from the share dialog.
 */
public interface DepositShareListener {
    void onDepositNumberCopied(String depositNumber);

    void onIbanCopied(String iban);
}
