package unnamed;

/**
 * Told when the account list has been fetched from the server and saved.
 */
public interface AccountListListener {

    void onAccountsLoaded();
}
