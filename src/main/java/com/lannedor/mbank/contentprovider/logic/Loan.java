/*
 * Declares a serializable type whose nested enum names two kinds of transfer.
 */
package com.lannedor.mbank.contentprovider.logic;

import java.io.Serializable;

public class Loan implements Serializable {

    public enum TransferType {
        payaOrSatna, transfer
    }
}
