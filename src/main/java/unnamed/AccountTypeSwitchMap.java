/*
 * Holds three lookup tables that turn an AccountType constant, by its ordinal, into a small case
 * number from 1 to 6. Each table is sized to the number of AccountType constants and is filled
 * once in the static initializer. Any constant a table does not assign keeps the default 0. The
 * three tables number the same constants in different orders.
 */
package unnamed;

import com.lannedor.mbank.enums.AccountType;

public final class AccountTypeSwitchMap {
    /**
     * Indexed by ordinal: CARD gives 1, CARD_SHETAB 2, DEPOSIT 3, LOAN_NUMBER 4, IBAN 5 and
     * INS_TRANSFER 6.
     */
    public static final int[] $SwitchMap$com$ada$mbank$enums$AccountType = new int[AccountType.values().length];
    public static final int[] $SwitchMap$com$ada$mbank$enums$AccountType$;
    public static final int[] $SwitchMap$com$ada$mbank$enums$AccountType$$;

    static {
        // The constants are kept in locals so the later tables reuse the same ordinals.
        AccountType card = AccountType.CARD;
        $SwitchMap$com$ada$mbank$enums$AccountType[card.ordinal()] = 1;
        AccountType cardShetab = AccountType.CARD_SHETAB;
        $SwitchMap$com$ada$mbank$enums$AccountType[cardShetab.ordinal()] = 2;
        AccountType deposit = AccountType.DEPOSIT;
        $SwitchMap$com$ada$mbank$enums$AccountType[deposit.ordinal()] = 3;
        AccountType loanNumber = AccountType.LOAN_NUMBER;
        $SwitchMap$com$ada$mbank$enums$AccountType[loanNumber.ordinal()] = 4;
        AccountType iban = AccountType.IBAN;
        $SwitchMap$com$ada$mbank$enums$AccountType[iban.ordinal()] = 5;
        AccountType insTransfer = AccountType.INS_TRANSFER;
        $SwitchMap$com$ada$mbank$enums$AccountType[insTransfer.ordinal()] = 6;
        // Second table: INS_TRANSFER gets no entry, so looking it up here returns 0.
        $SwitchMap$com$ada$mbank$enums$AccountType$ = new int[AccountType.values().length];
        $SwitchMap$com$ada$mbank$enums$AccountType$[deposit.ordinal()] = 1;
        $SwitchMap$com$ada$mbank$enums$AccountType$[loanNumber.ordinal()] = 2;
        $SwitchMap$com$ada$mbank$enums$AccountType$[card.ordinal()] = 3;
        $SwitchMap$com$ada$mbank$enums$AccountType$[cardShetab.ordinal()] = 4;
        $SwitchMap$com$ada$mbank$enums$AccountType$[iban.ordinal()] = 5;
        // Third table puts IBAN first and again covers INS_TRANSFER as 6.
        $SwitchMap$com$ada$mbank$enums$AccountType$$ = new int[AccountType.values().length];
        $SwitchMap$com$ada$mbank$enums$AccountType$$[iban.ordinal()] = 1;
        $SwitchMap$com$ada$mbank$enums$AccountType$$[card.ordinal()] = 2;
        $SwitchMap$com$ada$mbank$enums$AccountType$$[cardShetab.ordinal()] = 3;
        $SwitchMap$com$ada$mbank$enums$AccountType$$[deposit.ordinal()] = 4;
        $SwitchMap$com$ada$mbank$enums$AccountType$$[loanNumber.ordinal()] = 5;
        $SwitchMap$com$ada$mbank$enums$AccountType$$[insTransfer.ordinal()] = 6;
    }
}
