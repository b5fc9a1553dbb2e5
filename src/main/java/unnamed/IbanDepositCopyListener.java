package unnamed;

/**
 * An IBAN or a deposit number was copied from the share sheet.
 */
public interface IbanDepositCopyListener {
    void onIbanCopy(String iban);

    void onDepositCopy(String deposit);
}
