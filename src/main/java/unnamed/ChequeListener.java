package unnamed;

/**
 * Lets the cheque screen search the transferred cheques of its transfer-cheque page.
 */
public interface ChequeListener {

    void onSearchForTransferCheque(String query, String type);
}
